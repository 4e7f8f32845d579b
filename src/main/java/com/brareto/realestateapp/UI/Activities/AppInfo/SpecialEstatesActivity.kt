/*
 * Shows a list of special estate offers fetched from the server for the current app language, with
 * pull-to-refresh and a details screen per item. initializeComponents binds the views, attaches
 * MyEstatesAdapter to the RecyclerView and then calls getData, which enqueues the Special request.
 * The callback fills the adapter or switches to the no-item or no-internet layouts. Taps reach
 * onItemClick, which opens AdvertismentDetailsActivity for the tapped estate.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.view.View
import android.widget.ImageView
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
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnItemClickListener so the adapter can report row taps back here; onTextChanged is
 * left empty.
 */
class SpecialEstatesActivity :ParentActivity(),OnItemClickListener{

    override fun getLayoutResource(): Int {
        return R.layout.activity_category
    }
    internal lateinit var rv_recycle: RecyclerView
    internal var layNoInternet: RelativeLayout? = null
    internal var tvNoContent: TextView? = null
    internal lateinit var back:ImageView
    lateinit var linearLayoutManager: LinearLayoutManager
    var swipeRefresh: SwipeRefreshLayout? = null
    internal var layNoItem: RelativeLayout? = null
    lateinit var title:TextView
    lateinit var myEstatesAdapter: MyEstatesAdapter
    /**
     * This list is handed to the adapter at construction, and onItemClick reads the tapped
     * estate's id from it by position.
     */
    var estates = ArrayList<EstatesModel>()

    /**
     * Views and the adapter are set up before the first getData call, because the callbacks
     * dereference swipeRefresh and both status layouts with !!.
     */
    override fun initializeComponents() {
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById(R.id.lay_no_internet)
        back = findViewById(R.id.back)
        layNoItem = findViewById(R.id.lay_no_item)
        title = findViewById(R.id.title)
        tvNoContent = findViewById(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        myEstatesAdapter = MyEstatesAdapter(mContext,estates, R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.adapter = myEstatesAdapter

        title.text =getString(R.string.special_offers)

        // Runs onBackPressed and then finish for the on-screen back arrow.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }

        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorAccent)
        // A pull-to-refresh reruns the same request; getData does not read its argument, so null
        // is passed.
        swipeRefresh!!.setOnRefreshListener {
            getData(null)
        }
        getData(null)
    }

    override fun onTextChanged(view: View, position: Int) {

    }

    /**
     * Shows the progress dialog and hides both status layouts before enqueuing, so a retry starts
     * from a clean screen; the result is handled asynchronously in the callback below.
     */
    fun getData(active: Int?) {
        showProgressDialog(getString(R.string.please_wait))
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        Client.getClient()?.create(Service::class.java)?.Special(getLang().appLanguage)
            ?.enqueue(object : Callback<MyEstatesResponse> {
                override fun onResponse(call: Call<MyEstatesResponse>, response: Response<MyEstatesResponse>) {
                    hideProgressDialog()
                    swipeRefresh!!.isRefreshing = false
                    // On an unsuccessful HTTP status or a value other than "1", only the progress
                    // dialog and refresh spinner are cleared; the list and layouts keep their
                    // state.
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // A "1" reply with an empty list shows the no-content layout and
                            // empties the adapter, so no earlier rows stay listed.
                            if (response.body()?.data!!.isEmpty()) {
                                myEstatesAdapter.updateAll(response.body()?.data!!)
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)

                            } else {
                                // A non-empty list replaces the adapter's content, and the no-item
                                // layout stays hidden from the start of getData.
                                myEstatesAdapter.updateAll(response.body()?.data!!)
                            }
                        }
                    }
                }


                // Any network or parsing failure reports through CommonUtil, shows the no-internet
                // layout and stops the refresh spinner.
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

    /**
     * Opens the details screen, passing the tapped estate's id under the "id" extra.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent =Intent(this, AdvertismentDetailsActivity::class.java)
        intent.putExtra("id",estates[position].id)
        startActivity(intent)
    }
}
