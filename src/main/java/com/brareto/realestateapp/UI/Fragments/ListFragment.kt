/*
 * Shows estate offers near a given latitude and longitude in a vertical list, sorted by either
 * "latest" or "price". initializeComponents binds the views, attaches the adapter and listeners,
 * and loads the first page. The initial load, swipe-to-refresh and both sort buttons all go
 * through getData. getData enqueues one request and, in its callback, shows the no-internet
 * layout, shows the no-item layout, refills the adapter or shows the server message. Tapping a row
 * opens the details screen for that estate, and the map card swaps in SearchFragment.
 */
package com.brareto.realestateapp.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.BaseFragment
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Models.HomeResponse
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
 * Implements OnItemClickListener so that row clicks from MyEstatesAdapter come back to onItemClick
 * here.
 */
class ListFragment : BaseFragment(), OnItemClickListener {
    lateinit var map:CardView
    lateinit var price: RadioButton
    lateinit var latest: RadioButton
    lateinit var rv_recycle: RecyclerView
    internal var layNoInternet: RelativeLayout?=null
    internal var layNoItem: RelativeLayout?=null
    internal var tvNoContent: TextView? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var myEstatesAdapter: MyEstatesAdapter
    /**
     * This list is handed to the adapter when it is built, and onItemClick indexes into it by
     * adapter position.
     */
    var estates = ArrayList<EstatesModel>()
    var lat: String = ""
    var lng: String = ""
    /**
     * The sort key sent with every request. It starts as "latest", the radio buttons change it,
     * and swipe refresh reuses it so a refresh keeps the current sort.
     */
    var type: String = "latest"

    companion object {
        /**
         * Puts lat and lng into the arguments bundle. initializeComponents reads both with !!, so
         * an instance created without this factory throws there.
         */
        fun newInstance(lat: String, lng: String): ListFragment {
            val args = Bundle()
            val fragment = ListFragment()
            args.putString("lat", lat)
            args.putString("lng", lng)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResource(): Int {
     return R.layout.fragment_list
    }

    override fun initializeComponents(view: View) {
        lang.setAppLanguage(lang.appLanguage)
        lat = arguments?.getString("lat")!!
        lng = arguments?.getString("lng")!!
        latest = view.findViewById(R.id.latest)
        price = view.findViewById(R.id.price)
        rv_recycle = view.findViewById(R.id.rv_recycle)
        layNoInternet = view.findViewById(R.id.lay_no_internet)
        layNoItem = view.findViewById(R.id.lay_no_item)
        tvNoContent = view.findViewById(R.id.tv_no_content)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        map = view.findViewById(R.id.map)
        // The layout manager and adapter must be set before the first getData call so its results
        // have somewhere to render.
        linearLayoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        myEstatesAdapter = MyEstatesAdapter(mContext!!, estates, R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.adapter = myEstatesAdapter
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorAccent)
        // Refresh repeats the request with the current type rather than resetting the sort.
        swipeRefresh!!.setOnRefreshListener {
            getData(lat,lng,type)
        }
        getData(lat,lng,type)
        price.setOnClickListener {
            type = "price"
            getData(lat,lng,type)
        }
        latest.setOnClickListener {
            type = "latest"
            getData(lat,lng,type)
        }
        // Replaces whatever is in home_fragment_container with SearchFragment and adds the change
        // to the back stack, so Back returns to this list. With no activity attached, the safe
        // calls make this a no-op.
        map.setOnClickListener {
            val frag = SearchFragment.newInstance()
            val manager: FragmentManager? = activity?.supportFragmentManager
            val ft = manager?.beginTransaction()
            ft?.replace(R.id.home_fragment_container, frag, "findThisFragment")
                ?.addToBackStack(null)
                ?.commit()
        }

    }

    fun getData(lat: String, lng: String, type: String) {
        // Both status layouts are hidden first, so a banner from an earlier result does not linger
        // while the new request is pending.
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        // The arguments are the app language, the "offers" section, the coordinates, a null value,
        // and the sort type.
        Client.getClient()?.create(Service::class.java)?.Home(lang.appLanguage,"offers",lat,lng,null,type)
            ?.enqueue(object :
                Callback<HomeResponse> {
                // On a network or parsing failure, only the no-internet layout is shown and the
                // refresh spinner is stopped.
                override fun onFailure(call: Call<HomeResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                    layNoInternet!!.visibility = View.VISIBLE
                    layNoItem!!.visibility = View.GONE

                    swipeRefresh!!.isRefreshing = false
                }

                override fun onResponse(
                    call: Call<HomeResponse>,
                    response: Response<HomeResponse>
                ) {
                    hideProgressDialog()
                    // The spinner is cleared before any checks, so it stops for every response,
                    // including unsuccessful HTTP codes, which otherwise change nothing.
                    swipeRefresh!!.isRefreshing = false
                    if (response.isSuccessful) {
                        // A value of "1" is treated as success. Any other value shows the server's
                        // msg as a toast.
                        if (response.body()?.value.equals("1")) {
                            // An empty data list shows the no-item message without calling
                            // updateAll, so the adapter keeps whatever it showed before.
                            if (response.body()?.data!!.isEmpty()) {
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                            } else {
                                myEstatesAdapter.updateAll(response.body()?.data!!)
                            }
                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    }
                }
            })
    }
    override fun onItemClick(view: View, position: Int) {
        // Passes the selected estate's id to AdvertismentDetailsActivity under the "id" extra.
        val intent = Intent(activity, AdvertismentDetailsActivity::class.java)
        intent.putExtra("id",estates[position].id)
        startActivity(intent)
    }
    /**
     * Required by OnItemClickListener, but this screen has no text input to react to.
     */
    override fun onTextChanged(view: View, position: Int) {
    }


}
