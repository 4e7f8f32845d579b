/*
 * Displays ListModel names as chips whose look follows each model's selected flag. Binding picks a
 * blue shape with white text when the flag is true. Otherwise it picks a gray shape with
 * primary-coloured text, applying the colour through setTextColor. Taps on the chip reach
 * onItemClickListener with the row's position. The adapter only reads selected and never changes
 * it.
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

class NeighborAdapter(context: Context, data: MutableList<ListModel>, layoutId: Int) :
    ParentRecyclerAdapter<ListModel>(context, data, layoutId) {
    var selected:Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        val itemHolder = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(itemHolder)
    }

    fun getTextColor(tv: TextView): Int {
        return tv.currentTextColor
    }
    fun setTextColor(tv: TextView, color: Int) {
        tv.setTextColor(color)
    }


    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {

        val viewHolder = holder as ViewHolder
        val listModel: ListModel = data.get(position)
        viewHolder.neighbor.text = listModel.name

        // selected must be non-null here, since !! throws on null. Both branches set the
        // background and the text colour because chips are recycled. Setting only one style would
        // let a reused chip keep the previous item's look, for example blue after showing a
        // selected neighbor.
        if (!listModel.selected!!){
            viewHolder.neighbor.background = mcontext.getDrawable(R.drawable.gray_shape)
            setTextColor(viewHolder.neighbor,mcontext.getResources().getColor(R.color.colorPrimary))
        }

        else{
            viewHolder.neighbor.background = mcontext.getDrawable(R.drawable.blue_shape)
            setTextColor(viewHolder.neighbor,mcontext.getResources().getColor(R.color.colorWhite))

        }

        // Only the chip view is clickable, and it reports the position from bind time.
        viewHolder.neighbor.setOnClickListener(View.OnClickListener {
            onItemClickListener.onItemClick(it, position)
        })

    }
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView){
        internal var neighbor:TextView
        init {
            // The lookup runs once per inflated row and is reused by every later bind.
            neighbor = itemView.findViewById(R.id.neighbor)

        }
    }
}
