package com.github.islamkhsh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Stand-in for the cardslider library's CardSliderAdapter (1.0.x): one page per item, its content
 * inflated from [getItemContentLayout] to fill the pager and filled in by [bindView].
 */
abstract class CardSliderAdapter<T>(private val items: ArrayList<T>) :
    RecyclerView.Adapter<CardSliderAdapter.CardViewHolder>() {

    class CardViewHolder(view: View) : RecyclerView.ViewHolder(view)

    abstract fun bindView(position: Int, itemContentView: View, item: T?)

    abstract fun getItemContentLayout(position: Int): Int

    override fun getItemCount() = items.size

    /** The position is used as view type so each page is inflated from its own layout. */
    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemContentLayout(viewType), parent, false)
        // Each page is not wrapped in a card here, unlike the library.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        bindView(position, holder.itemView, items[position])
    }
}
