/*
 * Shows category names as a single-choice list in which one row is highlighted. The highlighted
 * index lives in `selected`. Each bind writes whether that row matches into its ListModel and
 * styles it green with white text or white with accent text. A click passes the row's view and
 * position to the parent's onItemClickListener. Because styling happens only in onBindViewHolder,
 * a new value from setSelected shows only after the rows are bound again.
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

class CategoryAdapter (context: Context, data: MutableList<ListModel>, layoutId: Int) : ParentRecyclerAdapter<ListModel>(context, data, layoutId) {

    /**
     * Renaming the generated JVM setter stops it clashing with the explicit setSelected(Int)
     * below, which would otherwise have the same JVM signature.
     */
    @set:JvmName("selected")
    var selected = 0
    /**
     * This only stores the index and does not refresh any row by itself.
     */
    fun setSelected(position: Int) { selected = position }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ParentRecyclerViewHolder {

        val view = LayoutInflater.from(mcontext).inflate(layoutId, viewGroup, false)

        return ViewHolder(view)
    }

    /**
     * Lets the bind code assign a text colour as a property, with the getter reading
     * getCurrentTextColor.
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


        // This reads back the flag written just above, so the branch follows selected == position.
        // For example, with selected 2, only row 2 gets the green shape.
        if (catModel.getSelected()!!) {
            viewHolder.cat.setBackground(mcontext.getDrawable(R.drawable.green_shape))
            viewHolder.cat.textColor = mcontext.getResources().getColor(R.color.colorWhite)
        } else {
            // Both branches set the background and the colour because rows are recycled, and a row
            // that was once selected would otherwise keep the green look.
            viewHolder.cat.setBackground(mcontext.getDrawable(R.color.colorWhite))
            viewHolder.cat.textColor = mcontext.getResources().getColor(R.color.colorAccent)
        }

        // The listener is set again on each bind, so it reports the position this holder was last
        // bound to.
        viewHolder.cat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener.onItemClick(view, position)


            }
        })


    }




    inner class ViewHolder : ParentRecyclerViewHolder {


        internal var cat: TextView



        constructor(itemView: View) : super(itemView) {
            cat = itemView.findViewById(R.id.cat)

        }
    }
}
