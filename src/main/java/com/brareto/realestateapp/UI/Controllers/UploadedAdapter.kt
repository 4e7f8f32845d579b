/*
 * Shows plain image URL strings as read-only thumbnails. It reuses a row layout that has a delete
 * icon. onCreateViewHolder inflates the constructor's layout into the inner ViewHolder.
 * onBindViewHolder loads the string with Glide and hides the delete icon.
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

class UploadedAdapter(context: Context, data: MutableList<String>, layoutId: Int
) : ParentRecyclerAdapter<String>(context, data, layoutId) {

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
        val image = data.get(position)

        // The string itself is the image source, decoded as a single still bitmap.
        Glide.with(mcontext).asBitmap().load(image).into(holder.image)
        // The icon is hidden on every bind. No click listener is set, so these rows cannot be
        // removed from here.
        holder.delete.visibility = View.GONE


    }

    /**
     * Looks up the image and the unused delete icon from the shared row layout.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        internal var image: ImageView
        internal var delete: ImageView


        init {
            image = itemView.findViewById(R.id.image)
            delete = itemView.findViewById(R.id.delete)

        }
    }
}
