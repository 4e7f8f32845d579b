/*
 * Lists OptionsModel names in a RecyclerView. Each row is inflated from layoutId into a ViewHolder
 * that caches its name view. Binding sets the text and forwards taps on that text to
 * onItemClickListener with the row's position. Unlike the other list adapters here, it binds rows
 * without an entry animation.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.OptionsModel
import com.brareto.realestateapp.R

class OptionAdapter(context: Context, data: MutableList<OptionsModel>, layoutId: Int) :
    ParentRecyclerAdapter<OptionsModel>(context, data, layoutId) {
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
        // The cast holds because onCreateViewHolder only creates this ViewHolder.
        val viewHolder = holder as ViewHolder
        val optionModel: OptionsModel = data.get(position)
        viewHolder.name.text = optionModel.name

        // Only the name view receives taps, and each one reports the position captured when the
        // row was bound.
        viewHolder.name.setOnClickListener(View.OnClickListener {
            onItemClickListener.onItemClick(it, position)
        })

    }


    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        internal var name: TextView

        init {
            name = itemView.findViewById(R.id.name)
        }
    }
}
