/*
 * Lists the signed-in user's own estate ads and lets them switch between active and closed ones.
 * initializeComponents binds the views, attaches the adapter to the shared estates list and starts
 * the first load. getData sends an authenticated request for one status. Its callback refills the
 * adapter, or shows the no-content or no-internet layout. act keeps the last chosen status so the
 * radio buttons and pull to refresh load the same list. Tapping a row opens the review screen for
 * that ad's id.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Models.MyEstatesResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AdvertisementReviewActivity
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAdsActivity : ParentActivity(), OnItemClickListener {
    override fun getLayoutResource(): Int {
        return R.layout.activity_my_ads
    }
    lateinit var title : TextView
    lateinit var back : ImageView
    lateinit var rv_recycle: RecyclerView
    lateinit var myEstatesAdapter: MyEstatesAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The same list is handed to the adapter, and onItemClick indexes it by the tapped row's
     * position.
     */
    var estates = ArrayList<EstatesModel>()
    internal var tvNoContent: TextView? = null
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    lateinit var active:RadioButton
    lateinit var closed:RadioButton
    /**
     * Starts at 1, so the first load and any refresh before a radio tap show the active ads.
     */
    var act= 1

    override fun initializeComponents() {
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet =findViewById(R.id.lay_no_internet)
        back  = findViewById(R.id.back)
        layNoItem =findViewById(R.id.lay_no_item)
        title  = findViewById(R.id.title)
        tvNoContent = findViewById(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        linearLayoutManager= LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        // The adapter is built over estates and reports clicks back to this activity through
        // onItemClick.
        myEstatesAdapter= MyEstatesAdapter(mContext,estates,R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager=linearLayoutManager
        rv_recycle.adapter=myEstatesAdapter
        title.text = getString(R.string.my_ads)

        active = findViewById(R.id.active)
        closed = findViewById(R.id.closed)

        // Calls finish() as well as onBackPressed() to close the screen.
        back.setOnClickListener { onBackPressed()
        finish()}
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // A pull to refresh reloads the list the radio buttons last chose.
        swipeRefresh!!.setOnRefreshListener {
            getData(act)
        }

        // Runs as soon as the views are set up, with act still 1.
        getData(act)


        // The radio buttons fetch by status and keep it in act for the pull to refresh.
        active.setOnClickListener { act = 1; getData(act) }
        closed.setOnClickListener { act = 0; getData(act) }
    }

    // active: 1 loads the active ads, 0 the closed ones
    fun getData(active: Int) {
        // Both empty-state layouts are hidden before each request, so an earlier result's message
        // does not stay on screen while new data loads.
        showProgressDialog(getString(R.string.please_wait))
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        // The token goes as a Bearer header together with the app language and the status flag. If
        // the chain yields null, the request is not sent.
        var call = Client.getClient()?.create(Service::class.java)
            ?.MyEstates("Bearer " + user.userData.token,lang.appLanguage,active)
        if (call != null) {
            call.enqueue(object : Callback<MyEstatesResponse> {
                override fun onResponse(
                    call: Call<MyEstatesResponse>,
                    response: Response<MyEstatesResponse>
                ) {
                    // Both callbacks hide the progress dialog and stop the refresh spinner, so
                    // neither stays on screen after a pull to refresh.
                    hideProgressDialog()
                    swipeRefresh!!.isRefreshing = false
                    // A non-successful HTTP response, or a value other than "1", leaves the list
                    // as it was and both empty-state layouts hidden.
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // The data list is force-unwrapped, so a "1" response with null data
                            // throws here. An empty result empties the list too.
                            myEstatesAdapter.updateAll(response.body()?.data!!)
                            // This check runs after updateAll, so the list is already cleared when
                            // the no-content layout appears.
                            if (response.body()?.data!!.isEmpty()) {
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                            }


                        }

                    }
                }

                // Any transport error, such as no connection or a parse failure, ends here and
                // shows the no-internet layout over the list.
                override fun onFailure(call: Call<MyEstatesResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()
                    layNoInternet!!.visibility = View.VISIBLE
                    layNoItem!!.visibility = View.GONE
                    swipeRefresh!!.isRefreshing = false
                }
            })
        }
    }
    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(this,AdvertisementReviewActivity::class.java)
        // Passes the estate's id under the key "id" for the review screen.
        intent.putExtra("id",estates[position].id)
        startActivity(intent)

    }

    /**
     * Required by OnItemClickListener; this screen does nothing on text changes.
     */
    override fun onTextChanged(view: View, position: Int) {
    }
}
