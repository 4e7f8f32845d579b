/*
 * Shows chosen files as image thumbnails, each with a delete button. ViewHolder caches the image
 * and delete views. onBindViewHolder loads model.file through Glide as a bitmap and routes delete
 * taps to the inherited item click listener with the row position, leaving the removal itself to
 * that listener.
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
import com.brareto.realestateapp.Models.FileModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class FilesAdapter(context: Context, data: MutableList<FileModel>, layoutId: Int) :
    ParentRecyclerAdapter<FileModel>(context, data, layoutId) {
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

        // asBitmap decodes the source as a still bitmap, so an animated source shows a single
        // frame.
        Glide.with(mcontext).asBitmap().load(model.file).into(myHolder.image)

        // Only the delete icon is clickable; a tap on the thumbnail itself reports nothing.
        myHolder.delete.setOnClickListener { view ->
            onItemClickListener.onItemClick(view,position)

        }
    }



    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

        internal var image : ImageView = itemView.findViewById(R.id.image)
        internal var delete : ImageView = itemView.findViewById(R.id.delete)

    }


}
