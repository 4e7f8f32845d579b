/*
 * Lists an estate's features as name and value rows, each with an optional icon. Rows come from
 * the constructor's layout, and ViewHolder caches their views. onBindViewHolder copies the feature
 * and value text and decides per row whether the icon is shown and loaded through Glide.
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
import com.brareto.realestateapp.Models.EstateFeatureModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class EstateFeatureAdapter(context: Context, data: MutableList<EstateFeatureModel>, layoutId: Int) :
    ParentRecyclerAdapter<EstateFeatureModel>(context, data, layoutId) {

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
        myHolder.feature.text                       =  model.feature
        myHolder.value.text                         =  model.value
        // An empty icon string hides the image with GONE, so it takes no space. For example, icon
        // "" leaves only the feature and value text in the row.
        if (model.icon == ""){
            myHolder.icon.visibility = View.GONE
        }else{
            // Reset to VISIBLE because a recycled holder may have been hidden by an earlier row
            // that had no icon.
            myHolder.icon.visibility = View.VISIBLE
            Glide.with(mcontext).asBitmap().load(model.icon).into(myHolder.icon)
        }
    }



    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

        internal var feature : TextView = itemView.findViewById(R.id.feature)
        internal var value : TextView = itemView.findViewById(R.id.value)
        internal var icon : ImageView = itemView.findViewById(R.id.icon)

    }

}
