/*
 * Shows the logged-in user's orders in a vertical list, fetched asynchronously over Retrofit with
 * a bearer token and refreshable by pull-to-refresh. initializeComponents wires the views and
 * adapter, then calls getData, whose callbacks update the adapter and switch between the list, a
 * no-items layout and a no-internet layout. Tapping an order opens RequestDetailsActivity with
 * that order's estate id. The add button opens AddTypeActivity.
 */
package com.brareto.realestateapp.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.BaseFragment
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.OrdersModel
import com.brareto.realestateapp.Models.OrdersResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Activities.Main.AddTypeActivity
import com.brareto.realestateapp.UI.Controllers.OrderAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrdersFragment : BaseFragment() ,OnItemClickListener{
    /**
     * Required by OnItemClickListener; text changes from list items are ignored here.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
    internal var layNoInternet: RelativeLayout?= null
    internal var layNoItem: RelativeLayout?= null
    lateinit var rv_recycle:RecyclerView
    lateinit var linearLayoutManager1: LinearLayoutManager
    lateinit var add:ImageView
    lateinit var orderAdapter: OrderAdapter
    /**
     * Handed to OrderAdapter at construction. onItemClick also indexes into it to turn a tapped
     * position into an estate id.
     */
    var orders = ArrayList<OrdersModel>()
    internal var tvNoContent: TextView? = null
    var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * The lateinit fields and the adapter must be set up before getData runs. getData's callbacks
     * reach swipeRefresh, the layouts and orderAdapter through !! and direct access.
     */
    override fun initializeComponents(view: View) {
        lang.setAppLanguage(lang.appLanguage)
        add = view.findViewById(R.id.add)
        rv_recycle = view.findViewById(R.id.rv_recycle)
        layNoInternet = view.findViewById(R.id.lay_no_internet)
        layNoItem = view.findViewById(R.id.lay_no_item)
        tvNoContent = view.findViewById(R.id.tv_no_content)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        // Throws if the fragment has no context yet, so this must run after attachment.
        linearLayoutManager1 = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        orderAdapter = OrderAdapter(mContext!!, orders, R.layout.recycler_orders)
        orderAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = linearLayoutManager1
        rv_recycle.adapter = orderAdapter
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
// Orders are only requested for a logged-in user; otherwise the list stays empty and
// pull-to-refresh is turned off.
if (user.loginStatus!!) {
    swipeRefresh!!.setOnRefreshListener {
        getData()
    }
    getData()

} else swipeRefresh!!.isEnabled = false
        add.setOnClickListener {
            startActivity(Intent(activity,AddTypeActivity::class.java))
        }
    }
/**
 * Shows a blocking progress dialog and then enqueues the request. Both callbacks hide the dialog
 * and stop the refresh spinner, so a pull-to-refresh and the first load end the same way.
 */
fun getData(){
    showProgressDialog(getString(R.string.please_wait))
    // If Client.getClient() or create returns null, the safe calls make call null and no request
    // is sent.
    val call: Call<OrdersResponse>? = Client.getClient()?.create(Service::class.java)?.
        InterstedOrders(lang.appLanguage, "Bearer " + user.userData.token)
    call?.enqueue(object :
        Callback<OrdersResponse> {
        override fun onResponse(
            call: Call<OrdersResponse>,
            response: Response<OrdersResponse>
        ) {
            hideProgressDialog()
            swipeRefresh!!.isRefreshing = false
            // A non-2xx response falls through with no message and no layout change. Only the
            // dialog and spinner are cleared.
            if (response.isSuccessful()) {
                // A body value of "1" marks success. Any other value, including a null body, goes
                // to the toast branch, which dereferences msg with !!.
                if (response.body()?.value.equals("1")) {
                    // An empty list empties the adapter and shows the no-items layout; a list of
                    // orders hides both empty-state layouts.
                    if (response.body()?.data!!.isEmpty()) {
                        orderAdapter.updateAll(response.body()?.data!!)
                        layNoItem!!.visibility = View.VISIBLE
                        layNoInternet!!.visibility = View.GONE
                        tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                    } else {
                        layNoItem!!.visibility = View.GONE
                        layNoInternet!!.visibility = View.GONE
                        orderAdapter.updateAll(response.body()?.data!!)
                    }
                } else {
                    CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                }
            }
        }
        // Network or parsing failures show the no-internet layout and hide the no-items layout.
        // The list keeps whatever it last showed.
        override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
            hideProgressDialog()
            CommonUtil.handleException(mContext!!, t)
            t.printStackTrace()
            layNoInternet!!.visibility = View.VISIBLE
            layNoItem!!.visibility = View.GONE
            swipeRefresh!!.isRefreshing = false
        }
    })
}

    override fun getLayoutResource(): Int {
        return R.layout.fragment_orders
    }
    /**
     * The position is used directly as an index into orders. Its estate_id is passed under the
     * "id" extra.
     */
    override fun onItemClick(view: View, position: Int) {
val intent = Intent(activity,RequestDetailsActivity::class.java)
        intent.putExtra("id",orders[position].estate_id)
        startActivity(intent)
    }
    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null even though no values are stored in
         * it.
         */
        fun newInstance(): OrdersFragment {
            val args = Bundle()
            val fragment = OrdersFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
