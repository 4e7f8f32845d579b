/*
 * Shows services from the server as a two-column grid, in the app's language, and opens a request
 * screen for the service that is tapped. initializeComponents binds the views and gives the
 * adapter the shared listModels list. It also hooks swipe-to-refresh up to getData and then calls
 * getData once. Each getData call hides both empty-state layouts and shows a progress dialog
 * before it enqueues a Retrofit request. The request's callbacks then pass the data to the
 * adapter, show the no-items layout, or show the no-internet layout on failure.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ServicesModel
import com.brareto.realestateapp.Models.ServicesResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ServicesAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServicesActivity : ParentActivity(), OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        // The tapped position indexes listModels, the list the adapter was built with, and that
        // ServicesModel is sent under the "service" extra.
        startActivity(Intent(this,RequestServiceActivity::class.java).putExtra("service",listModels.get(position)))
    }

    /**
     * OnItemClickListener requires this method, and this screen has nothing to do on text changes.
     */
    override fun onTextChanged(view: View, position: Int) {}

    lateinit var rv_recycle: RecyclerView
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    internal var tvNoContent: TextView? = null
    /**
     * The adapter receives this same list at construction, and onItemClick reads from it by
     * position.
     */
    var listModels: ArrayList<ServicesModel> = ArrayList()
    lateinit var back: ImageView
    lateinit var title: TextView
    var swipeRefresh: SwipeRefreshLayout? = null
    lateinit var servicesAdapter: ServicesAdapter
    lateinit var gridLayoutManager: GridLayoutManager

    override fun getLayoutResource(): Int {
        return R.layout.activity_services
    }

    override fun initializeComponents() {
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById<RelativeLayout>(R.id.lay_no_internet)
        back = findViewById<ImageView>(R.id.back)
        layNoItem = findViewById<RelativeLayout>(R.id.lay_no_item)
        title = findViewById<TextView>(R.id.title)
        tvNoContent = findViewById<TextView>(R.id.tv_no_content)
        swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // Two columns per row.
        gridLayoutManager=GridLayoutManager(mContext,2)
        servicesAdapter = ServicesAdapter(mContext, listModels, R.layout.recycle_services)
        servicesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = gridLayoutManager
        rv_recycle.adapter = servicesAdapter
        title.text=getString(R.string.Services)
        // onBackPressed runs first, and then finish is called explicitly.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }

        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // A pull reruns the whole request, and both callbacks turn the refresh indicator off.
        swipeRefresh!!.setOnRefreshListener {
            getData()
        }
// The first load runs only after swipeRefresh and the layouts are bound, because the callbacks
// dereference them with !!.
getData()
    }

    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        // Both empty-state layouts are hidden before the request so that a previous result does
        // not stay on screen while loading.
        layNoInternet!!.setVisibility(View.GONE)
        layNoItem!!.setVisibility(View.GONE)

        Client.getClient()?.create(Service::class.java)?.Services(getLang().getAppLanguage())?.enqueue(object : Callback<ServicesResponse> {
            override fun onResponse(call: Call<ServicesResponse>, response: Response<ServicesResponse>) {
                hideProgressDialog()
                swipeRefresh!!.setRefreshing(false)
                // The screen changes only when the HTTP call succeeds and value equals "1". For
                // example, value "0" only dismisses the dialog and the refresh indicator.
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        // An empty data list shows the no-item layout with its message, and any
                        // other list goes to the adapter's updateAll.
                        if (response.body()?.data!!.isEmpty()) {
                            layNoItem!!.visibility = View.VISIBLE
                            layNoInternet!!.visibility = View.GONE
                            tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)

                        } else {
                            servicesAdapter.updateAll(response.body()?.data!!)
                        }
                    }
                }


            }

            // A transport or parsing failure is passed to CommonUtil.handleException, and the
            // no-internet layout is shown in place of the no-item layout.
            override fun onFailure(call: Call<ServicesResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
                layNoInternet!!.visibility = View.VISIBLE
                layNoItem!!.visibility = View.GONE
                swipeRefresh!!.setRefreshing(false)

            }
        })
    }

}
