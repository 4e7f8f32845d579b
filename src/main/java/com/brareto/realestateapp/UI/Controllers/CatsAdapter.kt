/*
 * Shows category names as a single-choice list where the row at `selected` is drawn with a blue
 * shape and white text, and the others white with accent text. Each bind stores the match result
 * in its ListModel before styling, and a click passes the row's view and position to the parent's
 * onItemClickListener. A change made through setSelected appears only once rows are bound again.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.R

class CatsAdapter(context: Context, data: MutableList<ListModel>, layoutId: Int) : ParentRecyclerAdapter<ListModel>(context, data, layoutId) {

    /**
     * The JVM setter name is changed so the property's setter and the explicit setSelected(Int) do
     * not have the same signature.
     */
    @set:JvmName("selected")
    var selected = 0
    /**
     * This only records the index, so a refresh is needed before the highlight moves.
     */
    fun setSelected(position: Int) { selected = position }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext).inflate(layoutId, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Wraps getCurrentTextColor and setTextColor so a colour can be assigned with textColor = ….
     */
    var TextView.textColor: Int
        get() = getCurrentTextColor()
        set(v) = setTextColor(v)


    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
         val viewHolder = holder as ViewHolder
        val catModel: ListModel = data.get(position)
        viewHolder.cat.setText(catModel.getName())

        //set the selected state of the model
        catModel.setSelected(selected == position)


        // This follows the flag set on the previous line. For example, with selected 0, row 0 gets
        // blue_shape and every other row gets the white branch.
        if (catModel.getSelected()!!) {
            viewHolder.cat.setBackground(mcontext.getDrawable(R.drawable.blue_shape))
            viewHolder.cat.textColor = mcontext.getResources().getColor(R.color.colorWhite)
        } else {
            // Recycled holders may carry the selected style, so the unselected look must be set
            // explicitly here too.
            viewHolder.cat.setBackground(mcontext.getDrawable(R.color.colorWhite))
            viewHolder.cat.textColor = mcontext.getResources().getColor(R.color.colorAccent)
        }

        // This captures the position passed to this bind, and each rebind replaces the listener.
        viewHolder.cat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener.onItemClick(view, position)


            }
        })


    }




    /**
     * Keeps the single TextView found once per inflated row.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

         internal var cat: TextView
        init {
            cat = itemView.findViewById(R.id.cat)
        }
    }
}
