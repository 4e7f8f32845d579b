/*
 * Shows a vertical list of comments loaded from the server for the item whose integer "id" extra
 * started this screen. initializeComponents binds the views, hands the adapter the reportsModels
 * list and runs the first load. getData handles both that first load and every pull-to-refresh. It
 * hides both status layouts, shows a progress dialog and enqueues the Reports request. Its
 * callback then shows the no-internet layout, shows an empty-state message or replaces the
 * adapter's rows.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.CommentsModel
import com.brareto.realestateapp.Models.CommentsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.CommentsAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentsActivity () : ParentActivity() {
   lateinit var back: ImageView
    lateinit var title: TextView
    internal var layNoInternet: RelativeLayout?=null
    internal var layNoItem: RelativeLayout?=null
    internal var tvNoContent: TextView?=null
    var reportsModels = ArrayList<CommentsModel>()
    lateinit var reportsAdapter: CommentsAdapter
    var swipeRefresh: SwipeRefreshLayout?=null
    lateinit var rv_recycle: androidx.recyclerview.widget.RecyclerView
    lateinit var linearLayoutManager: androidx.recyclerview.widget.LinearLayoutManager
    /**
     * Stays 0 when the intent carries no "id" extra, and that 0 is then sent as the request's id.
     */
    var id = 0
    override fun getLayoutResource(): Int {
        return R.layout.activity_reports
    }
    override fun initializeComponents() {
        // Must be read before getData is first called at the end of this method, since every
        // request uses it.
        id = intent.getIntExtra("id",0)
        rv_recycle=findViewById(R.id.rv_recycle)
        layNoInternet=findViewById(R.id.lay_no_internet)
        back=findViewById(R.id.back)
        layNoItem=findViewById(R.id.lay_no_item)
        title=findViewById(R.id.title)
        tvNoContent=findViewById(R.id.tv_no_content)
        swipeRefresh=findViewById(R.id.swipe_refresh)
        linearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(mContext, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)

        // The adapter starts from reportsModels; later loads change its rows only through
        // updateAll.
        reportsAdapter= CommentsAdapter(mContext,reportsModels,R.layout.recycle_comment)

        rv_recycle.layoutManager=linearLayoutManager
        rv_recycle.adapter=reportsAdapter
        title.text=getString(R.string.reports)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        // Initialize Swipe Refresh Layout
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,R.color.colorAccent)
        // A refresh reruns the whole request, and both callback paths switch the refresh indicator
        // off again.
        swipeRefresh!!.setOnRefreshListener { getData() }
        getData()
    }

    fun getData(){

        // Shown on every load, including refreshes, and hidden first thing in both onFailure and
        // onResponse.
        showProgressDialog(getString(R.string.please_wait))
        // Both status layouts start hidden so that only the outcome of this request decides which
        // one shows.
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        // The header is "Bearer" and a space joined to the token. Any
        // change to the header format has to match what the server expects.
        Client.getClient()?.create(Service::class.java)?.Reports(lang.appLanguage, "Bearer "+user.userData.token, id)
            ?.enqueue(object : Callback<CommentsResponse> {
                // Runs when the call could not complete or its body could not be read. It swaps to
                // the no-internet layout and keeps the empty layout hidden.
                override fun onFailure(call: Call<CommentsResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    layNoInternet!!.visibility = View.VISIBLE
                    layNoItem!!.visibility = View.GONE
                    swipeRefresh!!.isRefreshing = false
                }
                override fun onResponse(call: Call<CommentsResponse>, response: Response<CommentsResponse>) {
                    hideProgressDialog()
                    swipeRefresh!!.isRefreshing = false
                    // When the HTTP status is not successful, or value is not "1" (including a
                    // null body), only the dialog and spinner are cleared. The list keeps its old
                    // rows and both status layouts stay hidden.
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            if (response.body()?.data!!.isEmpty()) {
                                // An empty result empties the list too, so no earlier rows stay.
                                reportsAdapter.updateAll(response.body()?.data!!)
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                            } else {
                                // Replaces all current rows with the returned ones rather than
                                // appending, so a refresh never duplicates entries.
                                reportsAdapter.updateAll(response.body()?.data!!)
                            }

                        }
                    }
                }
            })
    }

}
