/*
 * Renders EstatesModel entries as cards with features, price, category, address and an image. Rows
 * are inflated from layoutId into a ViewHolder that looks up its five views once. Each bind copies
 * one model into those views, loads the image through Glide and plays a 250 ms slide-in animation.
 * Taps on the whole row go to onItemClickListener with the bound position.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class MyEstatesAdapter(context: Context, data: MutableList<EstatesModel>, layoutId: Int) :
    ParentRecyclerAdapter<EstatesModel>(context, data, layoutId){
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
        // The cast holds because onCreateViewHolder always builds this ViewHolder.
        val viewHolder   = holder as MyEstatesAdapter.ViewHolder
        val model: EstatesModel = data.get(position)
        viewHolder.features.text = model.features
        // The Rial resource text is appended with no separator. A price of 500 reads as "500"
        // immediately followed by that text.
        viewHolder.price.text = model.price.toString()+mcontext.getString(R.string.Rial)
        viewHolder.category.text = model.category
        viewHolder.address.text = model.address

        // Glide decodes model.image as a Bitmap into the row's ImageView. On a recycled row, the
        // new request replaces the one made for the earlier item.
        Glide.with(mcontext)
            .asBitmap()
            .load(model.image)
            .into(viewHolder.image)

        val animation: Animation =
            AnimationUtils.loadAnimation(mcontext, R.anim.item_animation_from_bottom)
        animation.duration = 250
        viewHolder.itemView.startAnimation(animation)

        // The listener is set on itemView rather than on one text view, so a tap anywhere in the
        // card reports the position captured at bind time.
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            onItemClickListener.onItemClick(it, position)
        })
    }
    /**
     * The lookups run once per inflated row, so later binds reuse these references instead of
     * searching the view tree again.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView){
        internal var features :TextView
        internal var image: ImageView
        internal var price  : TextView
        internal var category  : TextView
        internal var address    : TextView
        init {
            features = itemView.findViewById(R.id.feature)
            image   = itemView.findViewById(R.id.image)
            price   = itemView.findViewById(R.id.price)
            category = itemView.findViewById(R.id.categor)
            address     = itemView.findViewById(R.id.address)
        }
    }
}
