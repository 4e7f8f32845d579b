/*
 * Lists saved interests, each a city, neighborhood and category shown with localized labels, plus
 * a delete button. onCreateViewHolder inflates the given layout into a ViewHolder.
 * onBindViewHolder builds the labelled texts, plays an entry animation on the row, and sends
 * delete taps to the inherited item click listener with the row position.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.InterstesModel
import com.brareto.realestateapp.R

class InterstsAdapter(context: Context, data: MutableList<InterstesModel>, layoutId: Int) :
    ParentRecyclerAdapter<InterstesModel>(context, data, layoutId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }
    var TextView.textColor :Int
        get() = currentTextColor
        set(v) {
            setTextColor(v)
        }
    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as ViewHolder
        val model = data[position]
        // Each line joins a string resource label, ": " and the model value. If the label reads
        // "City" and city is "Cairo", the row shows "City: Cairo".
        myHolder.city.text  =  mcontext.getString(R.string.city)+": "+model.city
        myHolder.neighborhood.text  =  mcontext.getString(R.string.neighborhood)+": "+model.neighborhood
        myHolder.category.text  =  mcontext.getString(R.string.category)+": "+model.category
        val animation = AnimationUtils.loadAnimation(mcontext, R.anim.item_animation_from_bottom)
        // Overrides the animation resource's own duration with 250 ms. The animation starts on
        // every bind, so rows also animate when scrolled back into view.
        animation.duration = 250
        myHolder.itemView.startAnimation(animation)
        myHolder.delete.setOnClickListener { view ->
            onItemClickListener.onItemClick(view,position)
        }
    }



    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

        internal var city : TextView = itemView.findViewById(R.id.city)
        internal var neighborhood : TextView = itemView.findViewById(R.id.neighborhood)
        internal var category : TextView = itemView.findViewById(R.id.category)
        internal var delete : ImageView = itemView.findViewById(R.id.delete)

    }

}
