/*
 * Displays a list of images whose sources are plain strings. Each string is passed unchanged to
 * Glide and decoded as a bitmap into the row's single ImageView, and rows have no click handling.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class ImagesAdapter(context: Context, data: MutableList<String>, layoutId: Int) :
    ParentRecyclerAdapter<String>(context, data, layoutId) {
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

        // The string is the whole model and goes straight to Glide as the load source.
        Glide.with(mcontext).asBitmap().load(model).into(myHolder.image)
    }



    /**
     * Holds the one image view; the layout passed as layoutId must contain R.id.image.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

        internal var image : ImageView = itemView.findViewById(R.id.image)

    }


}
