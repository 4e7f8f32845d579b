/*
 * Shows a titled, scrollable list of ListModel names in a centered dialog that back presses and
 * outside taps do not close. onCreate sets the window up and then calls initializeComponents,
 * which finds the views and connects the ListAdapter and the caller's listener. The views are
 * looked up only there, so they stay null until the dialog is first created. An empty list makes
 * the no-data layout visible. Row taps go straight to the caller's listener, and the dialog does
 * not dismiss itself on a tap.
 */
package com.brareto.realestateapp.UI.Views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ListAdapter

/**
 * SearchDialog without the search box: taps on a name reach onItemClickListener with the
 * position in mItemsList; the caller dismisses the dialog.
 */
class ListDialog(
    internal var mContext: Context,
    internal var onItemClickListener: OnItemClickListener,
    internal var mItemsList: ArrayList<ListModel>,
    internal var title: String
) : Dialog(mContext) {

    /**
     * Found in initializeComponents; null before the dialog is created.
     */
    internal var tv_title: TextView? = null
    internal var rvRecycle: RecyclerView? = null
    internal var lay_no_data: LinearLayout? = null
    internal var iv_close: ImageView? = null
    /**
     * lateinit: reading these before onCreate has run throws.
     */
    internal lateinit var mLinearLayoutManager: LinearLayoutManager
    internal lateinit var mListAdapter: ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.list_dialog)
        // The window shrinks to its content instead of using the dialog's default size.
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        // Only the close icon closes it.
        setCancelable(false)
        initializeComponents()
    }

    private fun initializeComponents() {
        tv_title = findViewById(R.id.title)
        rvRecycle = findViewById(R.id.rv_recycle)
        lay_no_data = findViewById(R.id.lay_no_data)
        iv_close = findViewById(R.id.close)
        tv_title!!.text = title

        mLinearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvRecycle!!.layoutManager = mLinearLayoutManager
        // The adapter keeps mItemsList itself, so positions it reports index straight into the
        // caller's list.
        mListAdapter = ListAdapter(mContext, mItemsList, R.layout.recycle_list)
        mListAdapter.setOnItemClickListener(onItemClickListener)
        rvRecycle!!.adapter = mListAdapter

        // Checked only once, at creation; a list that changes later neither shows nor hides this
        // layout.
        if (mItemsList.size == 0) {
            lay_no_data!!.visibility = View.VISIBLE
        }
        iv_close?.setOnClickListener { dismiss() }
    }
}
