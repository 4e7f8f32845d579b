/*
 * Shows each URL string in a card slider as a Glide-loaded image. Tapping any card opens
 * ImagesActivity and passes it the full list of links.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.ImagesActivity
import com.bumptech.glide.Glide
import com.github.islamkhsh.CardSliderAdapter

import java.io.Serializable

class SlidersAdapter(var context: Context, var list: ArrayList<String>) :
        CardSliderAdapter<String>(list) {
    lateinit var image: ImageView

    override fun bindView(position: Int, itemContentView: View,item: String?) {
        image = itemContentView.findViewById(R.id.image)
        Glide.with(context).load(item).into(image)
        // The whole list is sent, not only the tapped item, so the tapped position is not passed
        // on.
        itemContentView.setOnClickListener {
            var i = Intent(context, ImagesActivity::class.java)
            // The list is put under the "link" extra as a Serializable.
            i.putExtra("link", list as Serializable)
            context.startActivity(i)
        }
    }

    /**
     * All pages share the card_image_slider layout.
     */
    override fun getItemContentLayout(position: Int): Int {
        return R.layout.card_image_slider
    }

}
