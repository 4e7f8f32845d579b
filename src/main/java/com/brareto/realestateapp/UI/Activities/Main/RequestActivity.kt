/*
 * Shows a list of orders for the device's current location, with a horizontal category strip above
 * it and a bottom bar that opens other screens. initializeComponents wires the views and both
 * adapters, then calls getLocationWithPermission. That method checks location permission and hands
 * over to getCurrentLocation, which reads a GPS fix and passes its coordinates to getData. getData
 * fetches orders and categories and refills both adapters. Pull-to-refresh, category taps, a
 * granted permission (request 800) and a return from location settings (request 300) all re-enter
 * this same path with type "orders".
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.OrdersModel
import com.brareto.realestateapp.Models.OrdersResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Controllers.CatsAdapter
import com.brareto.realestateapp.UI.Controllers.OrderAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.google.gson.Gson

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is the click listener for both adapters and the listener for GPSTracker, so
 * onItemClick tells category taps from order taps by the tapped view's id.
 */
class RequestActivity : ParentActivity(), OnItemClickListener, GpsTrakerListener {
    internal lateinit var gps: GPSTracker
    /**
     * Stays false until onStartTracker runs; before that, onTrackerSuccess never hides the
     * progress dialog.
     */
    internal var startTracker: Boolean = false

    var swipeRefresh: SwipeRefreshLayout? = null
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    internal var tvNoContent: TextView? = null

    private var mAlertDialog: AlertDialog? = null
    /**
     * Replaced by the server's list on each successful load, with an "all" entry at index 0, so
     * positions from onItemClick index straight into it.
     */
    var categories: ArrayList<ListModel> = ArrayList()
    lateinit var categoryAdapter: CatsAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var cats: RecyclerView
    /**
     * mLat and mLng keep the last non-zero fix as strings and feed the geocoder lookup; result
     * keeps the first address line it returned.
     */
    var mLng = ""
    var mLat = ""
    var result = ""
    internal lateinit var geocoder: Geocoder

    lateinit var offers: Button

    lateinit var rv_recycle: RecyclerView
    lateinit var linearLayoutManager1: LinearLayoutManager
    /**
     * onItemClick reads order ids from this list, which is the one passed to OrderAdapter when it
     * is built.
     */
    var orders: ArrayList<OrdersModel> = ArrayList()
    lateinit var orderAdapter: OrderAdapter


    lateinit var order : LinearLayout
    lateinit var chat : LinearLayout
    lateinit var add : ImageView
    lateinit var menu : LinearLayout
    lateinit var profile : LinearLayout

    lateinit var request : LinearLayout
    lateinit var add_estate : LinearLayout
    lateinit var lay1 : CardView
    /**
     * Holds the last tapped category; it is set only in onItemClick.
     */
    lateinit var listModel: ListModel


    override fun initializeComponents() {
        // Sets the app language to the value getAppLanguage returns, before any view is looked up.
        getLang().setAppLanguage(getLang().getAppLanguage())

        offers = findViewById(R.id.offers)
        offers.setOnClickListener {
            startActivity(Intent(this,SearchActivity::class.java))
        }

        cats = findViewById(R.id.cats)
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById(R.id.lay_no_internet)
        layNoItem = findViewById(R.id.lay_no_item)
        tvNoContent = findViewById(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)

        order = findViewById(R.id.order)
        chat = findViewById(R.id.chat)
        add = findViewById(R.id.add)
        menu = findViewById(R.id.menu)
        profile = findViewById(R.id.profile)

        order.setOnClickListener {
            // Logged-in users open their orders; visitors only get a toast, not the login screen.
            if (user.loginStatus!!){
                startActivity(Intent(this,OrdersActivity::class.java))
            }
            else{
                CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
            }
        }

        chat.setOnClickListener {
            if (user.loginStatus!!){
                startActivity(Intent(this,ChatsActivity::class.java))
            }
            else{
                CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
            }
        }

        // The menu leads to MenueActivity for logged-in users and to MenuActivity for visitors.
        menu.setOnClickListener {
            if (user.loginStatus!!){
                startActivity(Intent(this,MenueActivity::class.java))
            }
            else{
                startActivity(Intent(this,MenuActivity::class.java))

            }
        }

         lay1= findViewById(R.id.lay1)
        request = findViewById(R.id.request)
        add_estate = findViewById(R.id.add_estate)

        // The add button toggles the lay1 card that holds the request and add_estate choices.
        add.setOnClickListener {
            if (lay1.visibility == View.GONE) {
                lay1.visibility = View.VISIBLE
            } else {
                lay1.visibility = View.GONE
            }
        }
        // Request and add_estate both open AddingTermsActivity with marketing 0 and differ only in
        // the "type" extra ("request" or "add"). After launching, they hide lay1; visitors go to
        // LoginActivity instead.
        request.setOnClickListener {
            if (user.loginStatus!!){
                val intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type", "request")
                intent.putExtra("marketing", 0)
                startActivity(intent)
                lay1.visibility = View.GONE
            }
            else{
                startActivity(Intent(this,LoginActivity::class.java))
            }

        }
        // Profile opens MyAdsActivity for logged-in users and LoginActivity for visitors, closing
        // lay1 on the way.
        profile.setOnClickListener {
            if (user.loginStatus!!){
                startActivity(Intent(this, MyAdsActivity::class.java))
                lay1.visibility = View.GONE
            }
            else{
                startActivity(Intent(this,LoginActivity::class.java))
            }

        }
        add_estate.setOnClickListener {
            if (user.loginStatus!!){
                val intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type", "add")
                intent.putExtra("marketing", 0)
                startActivity(intent)
                lay1.visibility = View.GONE
            }
            else{
                startActivity(Intent(this,LoginActivity::class.java))
            }

        }

        // Both adapters get this activity as their click listener, so onItemClick serves the
        // category strip and the order list.
        linearLayoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.HORIZONTAL, false)
        categoryAdapter = CatsAdapter(mContext!!, categories, R.layout.recycle_categories)
        categoryAdapter.setOnItemClickListener(this)
        cats.setLayoutManager(linearLayoutManager)
        cats.setAdapter(categoryAdapter)

        linearLayoutManager1 = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        orderAdapter = OrderAdapter(mContext!!, orders, R.layout.recycler_orders)
        orderAdapter.setOnItemClickListener(this)
        rv_recycle.setLayoutManager(linearLayoutManager1)
        rv_recycle.setAdapter(orderAdapter)


        swipeRefresh!!.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorAccent
        )
        // A refresh always reloads with no category filter, even when a category was selected
        // before.
        swipeRefresh!!.setOnRefreshListener {
            getLocationWithPermission("orders",null)
        }

        // The first load starts here, once every view and adapter it touches has been set.
        getLocationWithPermission("orders",null)


    }

    /**
     * A tap on the category view marks that entry in the adapter and in the model, then reloads
     * filtered by its id.
     */
    override fun onItemClick(view: View, position: Int) {
        if (view.id == R.id.cat) {
            categoryAdapter.setSelected(position)
            listModel = categories[position]
            categories[position].setSelected(true)
            categoryAdapter.notifyDataSetChanged()
            // category id 0 is the "all" entry and loads without a category filter
            if (categories[position].id==0){
                getLocationWithPermission("orders",null)
            }
            else{
                getLocationWithPermission("orders",categories[position].id)
            }

        }
        else {
            // A tap on any other view counts as an order tap, and that order's id goes to
            // RequestDetailsActivity under the "id" extra.
            val intent = Intent(this, RequestDetailsActivity::class.java)
            intent.putExtra("id",orders[position].id)
            startActivity(intent)
        }

    }

    /**
     * Hides the progress dialog only after onStartTracker and only when both coordinates are
     * non-zero. A fix of lat 0.0 keeps the dialog up.
     */
    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker) {
            if (lat != 0.0 && log != 0.0)
                hideProgressDialog()
        }
    }

    /**
     * Required by OnItemClickListener; this screen reacts to no text changes.
     */
    override fun onTextChanged(view: View, position: Int) {

    }

    /**
     * Called by the tracker, and it unlocks the dialog hiding in onTrackerSuccess.
     */
    override fun onStartTracker() {
        startTracker = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once request 800 is granted, the orders load as on a pull-to-refresh.
        if (requestCode == 800 && PermissionUtils.hasPermissions(mContext, *PermissionUtils.GPS_PERMISSION)) getLocationWithPermission("orders", null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the location settings of request 300, the orders load with the new state.
        if (requestCode == 300) getLocationWithPermission("orders", null)
    }

    /**
     * Supplies the layout that ParentActivity inflates for this screen.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fargment_home_orders
    }

    /**
     * A new GPSTracker is built on every call, so getCurrentLocation reads from the latest one. If
     * canMakeSmores is false, no permission check is made and the location is read directly. Fine
     * and coarse location must both be granted. Without them the spinner stops, and below API M
     * nothing is requested, so no load follows.
     */
    fun getLocationWithPermission(type: String, category: Int?) {
        gps = GPSTracker(mContext!!, this)
        if (PermissionUtils.canMakeSmores(android.os.Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                getCurrentLocation(type, category)
                // The log tags "1", "2" and "3" show which branch of the permission check ran.
                Log.e("GPS", "2")

            } else {
                CommonUtil.PrintLogE("Permission not granted")
                swipeRefresh!!.isRefreshing = false
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Request code 800 identifies this location permission request; the data is
                    // fetched by onRequestPermissionsResult once it is granted.
                    requestPermissions(PermissionUtils.GPS_PERMISSION, 800)
                    Log.e("GPS", "1")
                }
            }
        } else {
            Log.e("GPS", "3")
            getCurrentLocation(type, category)
        }
    }

    internal fun getCurrentLocation(type: String,category: Int?) {
        // getLocation is called before canGetLocation, so the check sees the tracker's state after
        // that read.
        gps.getLocation()
        // When location is off, the refresh spinner stops and the user is sent to system location
        // settings with request code 300; onActivityResult loads the data on return.
        if (!gps.canGetLocation()) {
            swipeRefresh!!.isRefreshing = false
            mAlertDialog =
                DialogUtil.showAlertDialog(mContext!!,
                    getString(R.string.gps_detecting),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (mAlertDialog != null) mAlertDialog!!.dismiss()
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, 300)
                    })
        } else {
            // A reading of exactly 0.0 for either coordinate is treated as "no fix yet": no
            // request is sent and the refresh spinner is stopped.
            if (gps.latitude != 0.0 && gps.longitude != 0.0) {
                // getData is sent the tracker's coordinates directly, before mLat and mLng are
                // updated. The address lookup below has no effect on the request.
                getData(
                    gps.latitude.toString(), gps.longitude.toString(), type,category)
                mLat = gps.latitude.toString()
                mLng = gps.longitude.toString()
                // A new Geocoder is made for each fix, using the device's default locale for
                // address text.
                geocoder = Geocoder(mContext, Locale.getDefault())
                // The lookup waits on the network, so it runs off the UI thread and its outcome is
                // shown back on it.
                Thread {
                try {
                    // Asks for at most one result; only the first address line of that result is
                    // kept.
                    val addresses = geocoder.getFromLocation(
                        mLat.toDouble(),
                        mLng.toDouble(), 1
                    )
                    // Toast and logging touch the UI, so they go back through runOnUiThread.
                    runOnUiThread {
                    if (addresses.isEmpty()) {
                        Toast.makeText(mContext, resources.getString(R.string.detect_location), Toast.LENGTH_SHORT).show()

                    } else {
                        result = (addresses[0].getAddressLine(0))
                        Log.e("address", result!!)

                    }
                    }
                } catch (e: IOException) {
                }
                }.start()
            } else swipeRefresh!!.isRefreshing = false
        }
    }

    /**
     * Shows the progress dialog, then enqueues the Orders call with the app language, type,
     * coordinates and category. A null category means no filter, and the last argument is always
     * null. The response arrives in the callback below, which updates both adapters and the empty
     * and no-internet layouts.
     */
    fun getData(lat: String ,lng: String ,type: String,category: Int?) {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Orders(getLang()!!.getAppLanguage(),type,lat,lng,category,null)?.enqueue(object :
            Callback<OrdersResponse> {
            override fun onResponse(call: Call<OrdersResponse>, response: Response<OrdersResponse>) {
                // The dialog and the spinner stop before the response is checked, so both end on
                // every outcome that reaches here.
                hideProgressDialog()
                swipeRefresh!!.isRefreshing = false
                if (response.isSuccessful) {
                    // The body value "1" means success; any other value shows the server's msg as
                    // a toast.
                    if (response.body()?.value.equals("1")) {
                        categories.clear()
                        categories = response.body()?.categories!!
                        // An "all" entry with id 0 goes in front of the server's categories after
                        // every load. For example, three categories from the server become four,
                        // with "all" at position 0, and onItemClick reloads unfiltered for id 0.
                        categories.add(0,ListModel(0,getString(R.string.all)))
                        categoryAdapter.updateAll(categories)

                          // An empty order list empties the list and shows the no-content layout
                          // with a hint instead.
                          if (response.body()?.data!!.isEmpty()) {
                              // The adapter gets the empty list so that orders from an earlier
                              // load are no longer shown.
                              orderAdapter.updateAll(response.body()?.data!!)
                              layNoItem!!.visibility = View.VISIBLE
                              layNoInternet!!.visibility = View.GONE
                              tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)

                          } else {

                          Log.e("data", Gson().toJson(response.body()?.data))
                          layNoItem!!.visibility = View.GONE
                          layNoInternet!!.visibility = View.GONE
                          // The list is made visible again here because the empty branch leaves
                          // its visibility as it was.
                          rv_recycle.visibility = View.VISIBLE

                         orderAdapter.updateAll(response.body()?.data!!)
                                                }

                     }
                    else {
                         CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                           }
                }

            }

            // On a network failure the no-internet layout is shown instead of the empty one, and
            // the error goes to CommonUtil.handleException.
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

}
