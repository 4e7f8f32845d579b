/*
 * Shows a centered, non-cancelable dialog with a title and a vertical list of options, passing
 * item taps to the caller's listener through an adapter. If the option list is empty, it also
 * shows a no-data layout. The view fields are looked up in onCreate after setContentView, so they
 * stay null until the dialog is first shown.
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
import com.brareto.realestateapp.Models.OptionsModel
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.OptionAdapter

class OptionDialog (internal var mContext: Context
                    , internal var onItemClickListener: OnItemClickListener,
                    internal var mOptionsList: ArrayList<OptionsModel>
                    ,internal var title: String)  : Dialog(mContext){
    internal var tv_title: TextView? = null
    internal var rvRecycle: RecyclerView? = null
    internal var lay_no_data: LinearLayout? = null
    internal var iv_close: ImageView? = null

    internal var mCatsList: (List<OptionsModel>)? = null
    internal lateinit var mLinearLayoutManager: LinearLayoutManager
    internal lateinit var mListAdapter: OptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.list_dialog)
        // Both dimensions wrap the layout's content.
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        // Back presses and outside taps do not close the dialog, so the close icon is how this
        // code dismisses it.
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
        rvRecycle!!.setLayoutManager(mLinearLayoutManager)
        mListAdapter = OptionAdapter(mContext, mOptionsList, R.layout.recycle_list)
        // The adapter holds the caller's listener, so item taps go straight to the caller.
        mListAdapter.onItemClickListener = onItemClickListener

        rvRecycle!!.setAdapter(mListAdapter)
        // The list size is checked only once, at creation. The no-data layout is never hidden
        // here, so with options present its visibility comes from the layout file.
        if (mOptionsList.size == 0){
            lay_no_data!!.visibility = View.VISIBLE
        }



        iv_close?.setOnClickListener(View.OnClickListener {

            dismiss()
        })

    }
}
