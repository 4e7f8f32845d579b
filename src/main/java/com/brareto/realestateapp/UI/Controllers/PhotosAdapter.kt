/*
 * Shows a list of ImagesModel items as rows, each with a picture and a delete icon.
 * onCreateViewHolder inflates the layout passed to the constructor and wraps it in the inner
 * ViewHolder. The ViewHolder looks up both image views once. onBindViewHolder then loads the
 * item's image into the row and sends delete taps to the inherited onItemClickListener.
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
import com.brareto.realestateapp.Models.ImagesModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class PhotosAdapter(context: Context,  data: MutableList<ImagesModel>, layoutId: Int
) : ParentRecyclerAdapter<ImagesModel>(context, data, layoutId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {

        // attachToRoot is false: the row takes the parent's layout params, but the RecyclerView
        // attaches it itself.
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
        val imageModel = data.get(position)

        // asBitmap makes Glide decode the source as a single still bitmap.
        Glide.with(mcontext).asBitmap().load(imageModel.image).into(holder.image)
        // The handler gets the tapped delete icon and the bound position, and decides itself what
        // to remove.
        holder.delete.setOnClickListener {
            onItemClickListener.onItemClick(it, position)
        }

    }

    /**
     * Looks up the views once per inflated row so that binding does not search the view tree
     * again.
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
