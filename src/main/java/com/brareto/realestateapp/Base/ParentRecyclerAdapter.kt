package com.brareto.realestateapp.Base

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Listeners.OnItemClickListener

/**
 * Base for the app's list adapters: keeps the context, the row layout and the list the owner
 * handed in, and reports row taps through onItemClickListener.
 */
abstract class ParentRecyclerAdapter<T>(context: Context, data: MutableList<T>, layoutId: Int) :
    RecyclerView.Adapter<ParentRecyclerViewHolder>() {

    @JvmField
    val mcontext: Context = context
    @JvmField
    val layoutId: Int = layoutId
    /**
     * The owner's own list, never a copy; updateAll refills it in place.
     */
    @JvmField
    val data: MutableList<T> = data

    /**
     * Throws if read before a listener was set.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener

    fun getData(): MutableList<T> = data

    /**
     * The property setter is renamed on the JVM to assignOnItemClickListener, so this explicit
     * method can keep the setOnItemClickListener name without a clash.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun updateAll(list: List<T>) {
        // Copied first, so passing the adapter's own list does not clear it before the copy.
        val items = ArrayList(list)
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Reads data directly, so a change the owner makes to its list shows only after a notify call
     * or updateAll.
     */
    override fun getItemCount(): Int = data.size
}
