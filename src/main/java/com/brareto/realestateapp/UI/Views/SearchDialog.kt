/*
 * Shows a dialog that can't be cancelled, with a title, a RecyclerView of the given items and a
 * search box. Item clicks pass straight to the supplied listener through ListAdapter. Views are
 * looked up once in initializeComponents, which onCreate calls after the layout is set, so the
 * nullable view fields are filled only from then on. Pressing the search icon rebuilds
 * mFilteredList from mItemsList and either hands it to the adapter or swaps the list for the
 * no-data layout.
 */
package com.brareto.realestateapp.UI.Views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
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
 * Dialog listing mItemsList with a search box. Filtering keeps items whose name contains the typed
 * text, case-sensitively.
 */
class SearchDialog(
    internal var mContext: Context,
    internal var onItemClickListener: OnItemClickListener,
    internal var mItemsList: ArrayList<ListModel>,
    internal var title: String
) : Dialog(mContext) {

    internal var tv_title: TextView? = null
    internal var rvRecycle: RecyclerView? = null
    internal var lay_no_data: LinearLayout? = null
    internal var iv_close: ImageView? = null
    internal var text: EditText? = null
    internal var search: ImageView? = null
    internal lateinit var mLinearLayoutManager: LinearLayoutManager
    internal lateinit var mListAdapter: ListAdapter
    /**
     * Reused across searches: it is cleared and refilled on each search press rather than
     * replaced.
     */
    var mFilteredList = ArrayList<ListModel>()
    internal var mCatsList: ArrayList<ListModel>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.search_dialog)
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        // Back presses and outside touches won't close the dialog; the close icon's handler calls
        // dismiss().
        setCancelable(false)
        initializeComponents()
    }

    private fun initializeComponents() {
        tv_title = findViewById(R.id.title)
        rvRecycle = findViewById(R.id.rv_recycle)
        lay_no_data = findViewById(R.id.lay_no_data)
        iv_close = findViewById(R.id.close)
        text = findViewById(R.id.text)
        search = findViewById(R.id.search)

        tv_title!!.text = title

        mLinearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

        rvRecycle!!.layoutManager = mLinearLayoutManager
        mListAdapter = ListAdapter(mContext, mItemsList, R.layout.recycle_list)
        mListAdapter.setOnItemClickListener(onItemClickListener)
        rvRecycle!!.adapter = mListAdapter

        search!!.setOnClickListener {
            // With an empty box nothing happens, so the list currently shown stays as it is and is
            // not reset to the full list.
            if (!text!!.text.toString().equals(""))
            {
                if (this.mFilteredList != null) {
                    this.mFilteredList.clear()
                }

                // Keep the items whose name contains the typed text
                for (i in 0 until mItemsList.size)
                {
                    // Each item's name must be non-null or the !! throws. Example: typing "Villa"
                    // keeps "Sea Villa" but drops "villa 2".
                    if (mItemsList[i].name!!.contains(text!!.text.toString())) {
                        mFilteredList.add(mItemsList[i])
                    }
                }
                // When nothing matches, the adapter keeps its old data and is only hidden; a later
                // search with matches makes it visible again with the new list.
                if (this.mFilteredList.size == 0) {
                    lay_no_data!!.visibility = View.VISIBLE
                    rvRecycle!!.visibility = View.GONE
                } else {
                    lay_no_data!!.visibility = View.GONE
                    rvRecycle!!.visibility = View.VISIBLE
                    mListAdapter.updateAll(mFilteredList)
                }
            }
        }

        // An empty source list shows the no-data layout from the start.
        if (mItemsList.size == 0){
            lay_no_data!!.visibility = View.VISIBLE
        }
        // The null check lets the dialog work with layouts that have no close view.
        if (iv_close != null) {
            iv_close!!.setOnClickListener { dismiss() }
        }
    }
}
