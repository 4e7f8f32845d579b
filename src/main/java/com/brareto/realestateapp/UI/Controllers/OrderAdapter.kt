/*
 * Shows OrdersModel entries as cards with category as the title, price with the Rial suffix, city,
 * neighbourhoods, applicant and an honest badge. The ViewHolder resolves six views once per
 * inflated row. onBindViewHolder copies one model into those views, decides the badge's visibility
 * and replays a 250 ms slide-in animation. Taps on the whole card go to onItemClickListener with
 * the bound position.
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
import com.brareto.realestateapp.Models.OrdersModel
import com.brareto.realestateapp.R

class OrderAdapter(context: Context, data: MutableList<OrdersModel>, layoutId: Int) :
    ParentRecyclerAdapter<OrdersModel>(context, data, layoutId) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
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
        val viewHolder   = holder as ViewHolder
        val model: OrdersModel = data.get(position)

        // The title view shows the category field; the model has no separate title value here.
        viewHolder.title.text = model.category
        // The suffix is appended with no separator, so the text is the price's string form
        // directly followed by the Rial resource text.
        viewHolder.price.text = model.price.toString()+mcontext.getString(R.string.Rial)
        viewHolder.city.text = model.city
        viewHolder.neighborhood.text = model.neighborhoods
        viewHolder.applicant.text = model.applicant

        // Hidden only when honest is exactly 0
        if (model.honest ==null || model.honest!=0){

            // Visibility is set in both branches because rows are recycled. A bind with honest = 1
            // or null shows the badge, and a later bind with honest = 0 on the same view hides it
            // again.
            viewHolder.honest.visibility = View.VISIBLE
        }
        else
            viewHolder.honest.visibility = View.GONE


        val animation: Animation =
            AnimationUtils.loadAnimation(mcontext, R.anim.item_animation_from_bottom)
        // This replaces the resource's duration with 250 ms. The animation restarts on every bind,
        // including when a card scrolls back into view.
        animation.duration = 250
        viewHolder.itemView.startAnimation(animation)

        // Taps anywhere on the card report the position captured when the row was bound.
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            onItemClickListener.onItemClick(it, position)
        })
    }
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView){
        internal var title : TextView
        internal var city : TextView
        internal var price : TextView
        internal var neighborhood : TextView
        internal var applicant : TextView
        internal var honest : TextView
        init {
           title = itemView.findViewById(R.id.title)
            city  = itemView.findViewById(R.id.city)
            price = itemView.findViewById(R.id.price)
            neighborhood   = itemView.findViewById(R.id.neighborhood)
            applicant   = itemView.findViewById(R.id.applicant)
            honest   = itemView.findViewById(R.id.honest)
        }
    }
}
