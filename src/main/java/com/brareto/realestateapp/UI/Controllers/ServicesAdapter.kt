/*
 * Shows ServicesModel items as coloured cards with a name and a Glide-loaded image.
 * onCreateViewHolder builds the inner ViewHolder from the constructor's layout. onBindViewHolder
 * fills in the text and image, chooses one of four colour sets by position, and plays a slide-in
 * animation. It also sends taps on the whole card to the inherited onItemClickListener.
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

import androidx.cardview.widget.CardView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.ServicesModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class ServicesAdapter(context: Context,  data: MutableList<ServicesModel>, layoutId: Int
) : ParentRecyclerAdapter<ServicesModel>(context, data, layoutId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {

        val view = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(view)

    }

    var TextView.textColor: Int
        get() = currentTextColor
        set(value) {
            setTextColor(value)
        }

    override fun onBindViewHolder(viewHolder: ParentRecyclerViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder
        val serviceModel = data.get(position)
        holder.name.setText(serviceModel.name)

        // Glide loads the image asynchronously into the recycled ImageView.
        Glide.with(mcontext).load(serviceModel.image).into(holder.image)
        // Rows cycle through four palettes by position. For example, position 6 gives 6 % 4 = 2,
        // so color3, color11 and color7 are used. Every branch sets all three colours, so a
        // recycled row never keeps the previous row's palette.
        when (position % 4) {
            0 -> {
                // Each palette sets the outer card background, the image card background and the
                // name colour.
                holder.card.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color1))
                holder.card_img.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color9))
                holder.name.setTextColor(mcontext.getResources().getColor(R.color.color5))
            }
            1 -> {
                holder.card.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color2))
                holder.card_img.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color10))
                holder.name.setTextColor(mcontext.getResources().getColor(R.color.color6))
            }
            2 -> {
                holder.card.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color3))
                holder.card_img.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color11))
                holder.name.setTextColor(mcontext.getResources().getColor(R.color.color7))
            }
            3 -> {
                holder.card.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color4))
                holder.card_img.setCardBackgroundColor(mcontext.getResources().getColor(R.color.color12))
                holder.name.setTextColor(mcontext.getResources().getColor(R.color.color8))
            }

        }
        // The animation is reloaded on every bind. Rows therefore animate again each time they
        // scroll back into view.
        val animation = AnimationUtils.loadAnimation(mcontext, R.anim.item_animation_from_bottom)
        // The duration set here overrides whatever the animation resource declares.
        animation.setDuration(250)
        holder.itemView.startAnimation(animation)
        // A tap anywhere on the card reports the position it was bound with.
        holder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(it, position)
        }

    }

    /**
     * Holds the name text, the outer card, the card around the image and the image itself.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        internal var name: TextView
        internal var card: CardView
        internal var card_img : CardView
        internal var image: ImageView


        init {
            name = itemView.findViewById(R.id.name)
            card = itemView.findViewById(R.id.card)
            card_img = itemView.findViewById(R.id.car_img)
            image = itemView.findViewById(R.id.image)

        }
    }
}
