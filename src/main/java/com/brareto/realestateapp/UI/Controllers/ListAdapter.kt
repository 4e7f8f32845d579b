/*
 * Shows ListModel names in a RecyclerView, one row per item of data. onCreateViewHolder inflates
 * layoutId into a ViewHolder that caches the name view. onBindViewHolder fills that view, replays
 * a slide-in animation and forwards taps on the name to onItemClickListener with the row's
 * position.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.R

class ListAdapter(context: Context, data: MutableList<ListModel>, layoutId: Int) :
    ParentRecyclerAdapter<ListModel>(context, data, layoutId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        // Passing parent with attachToRoot false lets the root's layout params resolve while the
        // RecyclerView does the attaching itself.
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
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder.
        val viewHolder = holder as ViewHolder
        val listModel: ListModel = data.get(position)
        viewHolder.name.text = listModel.name
        val animation: Animation =
            AnimationUtils.loadAnimation(mcontext, R.anim.item_animation_from_bottom)
        // This overrides the duration from the animation resource with 250 ms. The animation
        // starts on every bind, so rows animate again when scrolled back into view.
        animation.duration = 250
        viewHolder.itemView.startAnimation(animation)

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
