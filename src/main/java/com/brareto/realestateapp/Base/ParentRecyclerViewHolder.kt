/*
 * Base RecyclerView holder that finds child views inside its item view and holds an optional
 * clickable root view.
 */
package com.brareto.realestateapp.Base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ParentRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var clickableRootView: View? = null

    fun setClickableRootView(clickableRootView: View) {
        this.clickableRootView = clickableRootView
    }

    /**
     * Returns null when no view under the item view has this id.
     */
    fun findViewById(viewId: Int): View? {
        return itemView?.findViewById(viewId)
    }
}
