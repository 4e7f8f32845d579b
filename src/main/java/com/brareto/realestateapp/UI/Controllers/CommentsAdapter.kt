/*
 * Shows a list of comments, one row each, with the name, creation time and comment text copied
 * from each model. Rows are inflated from the constructor's layout id, ViewHolder looks up their
 * views once, and onBindViewHolder fills those views for each position in the shared data list.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.CommentsModel
import com.brareto.realestateapp.R

class CommentsAdapter(context: Context, data: MutableList<CommentsModel>, layoutId: Int) :
    ParentRecyclerAdapter<CommentsModel>(context, data, layoutId) {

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
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder.
        val myHolder = holder as ViewHolder
        val model = data[position]
        myHolder.name.text       =  model.name
        myHolder.created.text    =  model.created
        myHolder.comment.text    =  model.comment
    }



    /**
     * The layout must contain name, created and comment, or construction fails on a null view.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

        internal var name : TextView = itemView.findViewById(R.id.name)
        internal var created : TextView = itemView.findViewById(R.id.created)
        internal var comment : TextView = itemView.findViewById(R.id.comment)

    }

}
