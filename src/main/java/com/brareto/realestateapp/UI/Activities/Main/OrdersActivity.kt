/*
 * Shows the signed-in user's orders in a pull-to-refresh list, with a bottom bar that leads to
 * search, chat, menu, profile and the add-estate screens. initializeComponents binds every view
 * and wires the click handlers, most of which branch on user.loginStatus. It then attaches
 * OrderAdapter, built over the shared orders list, to the RecyclerView. Only for a logged-in user
 * does it register the refresh listener and call getData, which enqueues an asynchronous request
 * whose callbacks switch between the list, the no-item layout and the no-internet layout. Tapping
 * a row opens request details for that order's estate_id.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.OrdersModel
import com.brareto.realestateapp.Models.OrdersResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Controllers.OrderAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the adapter's item listener, so row taps arrive in onItemClick below.
 */
class OrdersActivity: ParentActivity(), OnItemClickListener {
    override fun getLayoutResource(): Int {
        return R.layout.fragment_orders
    }
    /**
     * The lateinit views are assigned only in initializeComponents; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  add_order:ImageView
    lateinit var  rv_recycle:RecyclerView
    lateinit var  profile:LinearLayout
    lateinit var  add_estate:LinearLayout
    lateinit var  request:LinearLayout
    lateinit var  search:LinearLayout
    lateinit var  chat:LinearLayout
    lateinit var  add:ImageView
    lateinit var  menu:LinearLayout
    /**
     * The same list instance is given to OrderAdapter and is read by position in onItemClick.
     */
    var  orders = ArrayList<OrdersModel>()
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    internal var tvNoContent: TextView? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    lateinit var orderAdapter: OrderAdapter
    /**
     * A pop-up card that the add button shows and hides; it is hidden again after launching
     * request, add-estate or profile.
     */
    lateinit var lay1 :CardView
    lateinit var  linearLayoutManager1: LinearLayoutManager
    override  fun initializeComponents() {
        lang.appLanguage = lang.appLanguage
        add_order= findViewById(R.id.add_order)
        rv_recycle=findViewById(R.id.rv_recycle)
        profile=findViewById(R.id.profile)
        layNoInternet = findViewById(R.id.lay_no_internet)

        layNoItem = findViewById(R.id.lay_no_item)
        tvNoContent = findViewById(R.id. tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        lay1=findViewById(R.id.lay1)
        request=findViewById(R.id.request)
        add_estate=findViewById(R.id.add_estate)
        search=findViewById(R.id.search)
        chat=findViewById(R.id.chat)
        add=findViewById(R.id.add)
        menu=findViewById(R.id.menu)
        search.setOnClickListener {
            startActivity(Intent(this,SearchActivity::class.java))

        }
        chat.setOnClickListener {
            // loginStatus is force-unwrapped here and in the handlers below, so a null status
            // throws; visitors get a toast instead of the chat list.
            if (user.loginStatus!!) {
                startActivity(Intent(this, ChatsActivity::class.java))

            }else {
                CommonUtil.makeToast(mContext, getString(R.string.you_visitor))
            }



        }
        menu.setOnClickListener {
            // Logged-in users and visitors are routed to two different menu activities.
            if (user.loginStatus!!){
                startActivity(Intent(this,MenueActivity::class.java))

            }else{
                startActivity(Intent(this,MenuActivity::class.java))

            }

        }

        add.setOnClickListener {
            // Toggles the card: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes GONE.
            if (lay1.visibility==View.GONE){
                lay1.visibility=View.VISIBLE

            }else{
                lay1.visibility=View.GONE
            }
        }
        request.setOnClickListener {
            // Visitors go to login; members open the terms screen with type "request" and
            // marketing 0.
            if (user.loginStatus!!){
                val intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type", "request")

                intent.putExtra("marketing",0)

                startActivity(intent)

                lay1.visibility=View.GONE
            }else{
                startActivity(Intent(this, LoginActivity::class.java))

            }



        }
        add_estate.setOnClickListener {
            // Same flow as request, differing only in the type extra "add".
            if (user.loginStatus!!){
                val intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type", "add")

                intent.putExtra("marketing",0)

                startActivity(intent)

                lay1.visibility=View.GONE
            }else{
                startActivity(Intent(this, LoginActivity::class.java))

            }
        }
        profile.setOnClickListener {
            if (user.loginStatus!!){
                startActivity(Intent(this, MyAdsActivity::class.java))
                lay1.visibility=View.GONE
            }else{
                startActivity(Intent(this, LoginActivity::class.java))

            }

        }
        linearLayoutManager1 = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        // Each row is inflated from recycler_orders and filled from the orders list.
        orderAdapter = OrderAdapter(mContext!!,orders , R.layout.recycler_orders)
        orderAdapter.setOnItemClickListener(this)
        rv_recycle!!.setLayoutManager(linearLayoutManager1)
        rv_recycle!!.setAdapter(orderAdapter)
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorAccent)
        // For visitors no fetch runs and no refresh listener is set, so the list stays empty and
        // the empty-state layouts keep their layout-defined visibility.
        if (user.loginStatus!!) {
            swipeRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getData()
                }
            })
            getData()
        }
        // Opens AddTypeActivity without any login check, unlike the bar buttons.
        add_order.setOnClickListener {
            startActivity(Intent(this, AddTypeActivity::class.java))
        }
    }




    /**
     * Sends the app language and a bearer token, so it relies on user.userData.token being set; it
     * is only called for logged-in users.
     */
    fun getData(){
        // The dialog shown here is hidden at the start of both callbacks.
        showProgressDialog(getString(R.string.please_wait))
        val service = Client.getClient()?.create(Service::class.java)
        // The token is appended after "Bearer" and a space, so the header value is
        // exactly that concatenation.
        service?.InterstedOrders(lang.appLanguage, "Bearer " + user.userData.token)?.enqueue(object : Callback<OrdersResponse> {
            // Covers network errors and failures to parse the body: the no-internet layout
            // replaces the no-item layout, and any rows already shown stay in the adapter.
            override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
                layNoInternet!!.visibility = View.VISIBLE
                layNoItem!!.visibility = View.GONE
                swipeRefresh!!.isRefreshing = false




            }

            override fun onResponse(call: Call<OrdersResponse>, response: Response<OrdersResponse>) {
                hideProgressDialog()
                // The refresh spinner stops for every HTTP response; a non-2xx response changes no
                // layout.
                swipeRefresh!!.isRefreshing = false

                if (response.isSuccessful) {




                    // The server marks success with value "1"; any other value shows its msg as a
                    // toast, and a null msg throws.
                    if (response.body()?.value.equals("1")) {
                        val data = response.body()?.data
                        // A success response with null data throws here; an empty list empties the
                        // adapter and shows the no-item layout, and a list of orders hides both
                        // empty-state layouts.
                        if (data!!.isEmpty()) {
                            // Passing the empty list clears rows left from an earlier load before
                            // the no-item message is shown.
                            orderAdapter.updateAll(data)

                            layNoItem!!.visibility = View.VISIBLE
                            layNoInternet!!.visibility = View.GONE
                            tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                        }else{
                            layNoItem!!.visibility = View.GONE
                            layNoInternet!!.visibility = View.GONE
                            // Rows appear only after this call; the order list itself is never
                            // sorted or filtered here.
                            orderAdapter.updateAll(response.body()?.data!!)
                        }
                    } else {

                        CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                    }

                }
            }
        })
    }

    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(this, RequestDetailsActivity::class.java)
        // The row position indexes orders directly, for example tapping the third row sends
        // orders[2].estate_id as the "id" extra.
        intent.putExtra("id",orders.get(position).estate_id)

        startActivity(intent)

    }

    /**
     * Left empty; this screen does not use the listener's text-change callback.
     */
    override fun onTextChanged(view: View, position: Int) {
    }
}
