/*
 * Shows a horizontal strip of categories and a vertical list of orders near the user's position,
 * both filled from the server. initializeComponents wires the two lists and pull-to-refresh, then
 * calls getLocationWithPermission, which checks location permission before getCurrentLocation
 * reads a fix and passes it to getData. getData enqueues the Orders request, and its callback
 * refills both adapters and switches between the list, empty-state and no-internet layouts.
 * Category clicks reload with that category's id, and order clicks open the details screen. When
 * permission is missing or location is off, loading resumes through request codes 800 and 300.
 */
package com.brareto.realestateapp.UI.Fragments

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.BaseFragment
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.OrdersModel
import com.brareto.realestateapp.Models.OrdersResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Controllers.CatsAdapter
import com.brareto.realestateapp.UI.Controllers.OrderAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.google.gson.Gson

import java.io.IOException
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the click listener for both adapters and as the tracker listener handed to every
 * GPSTracker this fragment creates.
 */
class RequestsFragment : BaseFragment(), OnItemClickListener, GpsTrakerListener {
    /**
     * Set to the last clicked category in onItemClick.
     */
    lateinit var listModel: ListModel
    lateinit var cats: RecyclerView
    lateinit var rv_recycle: RecyclerView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var linearLayoutManager1: LinearLayoutManager
    lateinit var categoryAdapter: CatsAdapter
    lateinit var orderAdapter: OrderAdapter
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    internal var tvNoContent: TextView? = null
    /**
     * Replaced by the server's list on each successful load, with an entry for all categories
     * inserted at index 0 with id 0.
     */
    var categories = ArrayList<ListModel>()
    /**
     * Coordinates of the last nonzero fix, kept as strings because getData sends them as strings;
     * they stay empty until such a fix arrives.
     */
    var mLat = ""
    var mLng = ""
    lateinit var gps: GPSTracker
    /**
     * Becomes true once the tracker calls onStartTracker; until then onTrackerSuccess does
     * nothing.
     */
    internal var startTracker = false
    lateinit var geocoder: Geocoder
    /**
     * First address line of the last successful geocode; a failed or empty lookup leaves the
     * previous value.
     */
    var result = ""
    var orders = ArrayList<OrdersModel>()
    lateinit var offers: Button

    override fun initializeComponents(view: View) {

        // Reapplies the stored app language, the same value later sent with every Orders request.
        getLang().setAppLanguage(getLang().appLanguage)

        offers = view.findViewById(R.id.offers)
        // Swaps this fragment for SearchFragment in the home container and adds the swap to the
        // back stack, so Back returns to this list.
        offers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = SearchFragment.newInstance()

                activity?.supportFragmentManager?.beginTransaction()?.replace(
                    R.id.home_fragment_container,
                    fragment, "findThisFragment"
                )?.addToBackStack(null)?.commit()
            }
        })
        cats = view.findViewById(R.id.cats)
        rv_recycle = view.findViewById(R.id.rv_recycle)


        layNoInternet = view.findViewById(R.id.lay_no_internet)
        layNoItem = view.findViewById(R.id.lay_no_item)
        tvNoContent = view.findViewById(R.id.tv_no_content)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)

        // Horizontal layout for the category strip.
        linearLayoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.HORIZONTAL, false)
        categoryAdapter = CatsAdapter(mContext!!, categories, R.layout.recycle_categories)
        // Both adapters report to onItemClick, which tells them apart by the clicked view's id.
        categoryAdapter.onItemClickListener = this
        cats.layoutManager = linearLayoutManager

        cats.adapter = categoryAdapter
        // Vertical layout for the order list.
        linearLayoutManager1 = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)

        orderAdapter = OrderAdapter(mContext!!, orders, R.layout.recycler_orders)
        orderAdapter.onItemClickListener = this
        rv_recycle.layoutManager = linearLayoutManager1
        rv_recycle.adapter = orderAdapter

        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // A refresh always reloads with no category filter, even when a category is selected in
        // the strip.
        swipeRefresh!!.setOnRefreshListener {
            getLocationWithPermission("orders", null)

        }
        // The first load starts here, when the view is set up.
        getLocationWithPermission("orders", null)

    }

    companion object {
        fun newInstance(): RequestsFragment {
            // The arguments bundle is empty; the fragment needs no inputs.
            val args = Bundle()

            val fragment = RequestsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fargment_home_orders
    }

    /**
     * A click on a view with id cat comes from the category strip; any other view is taken as an
     * order row, and position indexes orders.
     */
    override fun onItemClick(view: View, position: Int) {

        if (view.getId() == R.id.cat) {
            categoryAdapter.setSelected(position)
            listModel = categories.get(position)
            categories[position].selected=true
            categoryAdapter.notifyDataSetChanged()
            // The all entry inserted by getData has id 0, so clicking position 0 sends a null
            // category, meaning no filter; a category with id 5 sends 5.
            if (categories[position].id==0) {
                getLocationWithPermission("orders",null)
            } else {
                getLocationWithPermission("orders", categories[position].id)
            }
        }else{

            val intent = Intent(activity!!, RequestDetailsActivity::class.java)
            // The details activity receives the order id under the key "id".
            intent.putExtra("id", orders[position].id)
            startActivity(intent)
        }
    }

    override fun onTextChanged(view: View, position: Int) {

    }

    /**
     * Hides the progress dialog only after tracking has started and only when neither coordinate
     * equals 0.0.
     */
    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker) {
            if (lat != 0.0 && log != 0.0)
                hideProgressDialog()
        }
    }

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

    fun getLocationWithPermission(type: String, category: Int?) {
        // A new tracker is made on every call and stored in gps, which getCurrentLocation reads,
        // so this method must run before getCurrentLocation.
        gps = GPSTracker(mContext!!, this)
        // Check if Android M or higher
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            // Show Location
            if (PermissionUtils.hasPermissions(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) && PermissionUtils.hasPermissions(
                    mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                // Both fine and coarse location must be granted; if either is missing, the spinner
                // stops and nothing loads until the grant arrives.
                getCurrentLocation(type, category)
                Log.e("GPS","2")

            } else {
                CommonUtil.PrintLogE("Permission not granted")
                swipeRefresh!!.isRefreshing = false
                // requestPermissions is only called from Android M on; below that, a denied
                // permission just ends the refresh.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Request code 800 marks the location permission request; a grant loads the
                    // list through onRequestPermissionsResult.
                    requestPermissions(
                        PermissionUtils.GPS_PERMISSION,
                        800
                    )
                    Log.e("GPS","1")
                }
            }
        } else {
            // Pre-Android M so can show location
            Log.e("GPS","3")
            getCurrentLocation(type, category)
        }
    }

    /**
     * Kept in a field so the dialog's own button can dismiss it before opening the settings
     * screen.
     */
    private var mAlertDialog: AlertDialog? = null
    internal fun getCurrentLocation(type: String, category: Int?) {
        // Refreshes the tracker before canGetLocation and the coordinates are read.
        gps.getLocation()

        // When location cannot be read, the refresh spinner stops and the user is sent to the
        // location settings screen with request code 300; onActivityResult loads on return.
        if (!gps.canGetLocation()) {
            swipeRefresh!!.isRefreshing = false
            mAlertDialog = DialogUtil.showAlertDialog(mContext!!, getString(R.string.gps_detecting),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (mAlertDialog != null)
                            mAlertDialog!!.dismiss()
                        startActivityForResult(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            300
                        )

                    }
                })
        } else {
            // A fix of exactly 0.0 on either axis is treated as "no fix yet", so no request is
            // sent, no address is looked up and the refresh spinner stops.
            if (gps.latitude != 0.0 && gps.longitude != 0.0) {
                mLat = gps.latitude.toString()
                mLng = gps.longitude.toString()
                // The order request starts before geocoding, so the list does not wait for the
                // address lookup.
                getData(mLat, mLng, type, category)

                // A new geocoder using the device locale is made for each fix.
                geocoder = Geocoder(mContext, Locale.getDefault())

                Thread {
                try {

                    // Geocoding waits on the network, so it runs on this worker thread and its
                    // outcome is shown on the UI thread; an IOException is dropped and result
                    // keeps its last value.
                    val addresses: List<Address> = geocoder.getFromLocation(mLat.toDouble(), mLng.toDouble(), 1)

                    // If the fragment is no longer attached, activity is null and the outcome of
                    // the lookup is dropped.
                    activity?.runOnUiThread {
                    if (addresses.isEmpty()) {
                        Toast.makeText(
                            mContext,
                            mContext!!.resources.getString(R.string.detect_location),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {

                        // Only the first line of the single address asked for is kept.
                        result = addresses[0].getAddressLine(0)
                        Log.e("address", result)
                    }
                    }

                } catch (e: IOException) {

                }
                }.start()


            } else swipeRefresh!!.isRefreshing = false
        }

    }

    fun getData(lat: String, lng: String, type: String, category: Int?) {

        // Both callbacks hide this dialog and stop the refresh spinner, so each load ends with no
        // progress shown.
        showProgressDialog(getString(R.string.please_wait))
        // Sends the app language, the type, the coordinates and the optional category; the last
        // argument is always null here.
        Client.getClient()?.create(Service::class.java)?.Orders(
            getLang().appLanguage,
            type,
            lat,
            lng,
            category,
            null
        )
            ?.enqueue(object : Callback<OrdersResponse> {
                // A network or parsing failure shows the no-internet layout and hides the
                // empty-state layout.
                override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()
                    layNoInternet!!.visibility = View.VISIBLE
                    layNoItem!!.visibility = View.GONE
                    swipeRefresh!!.isRefreshing = false
                }

                override fun onResponse(
                    call: Call<OrdersResponse>,
                    response: Response<OrdersResponse>
                ) {
                    hideProgressDialog()
                    swipeRefresh!!.isRefreshing = false
                    // A response that is not HTTP success only hides the progress UI, so both
                    // lists keep their previous contents.
                    if (response.isSuccessful) {
                        // The server signals success with value "1"; any other value shows the
                        // server's msg as a toast and leaves the lists unchanged.
                        if (response.body()?.value.equals("1")) {
                            // Empties the old list object before the field is pointed at the
                            // server's list.
                            categories.clear()

                            categories = response.body()?.categories!!
                            // With three categories from the server the strip shows four entries:
                            // all, with id 0, followed by the three in server order.
                            categories.add(0, ListModel(0,getString(R.string.all)))
                            categoryAdapter.updateAll(categories)
                            // An empty order list empties the adapter and shows the empty-state
                            // layout.
                            if (response.body()?.data!!.isEmpty()) {
                                // The adapter is still updated with the empty list, so rows from
                                // an earlier load are removed.
                                orderAdapter.updateAll(response.body()?.data!!)
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                            } else {
                                Log.e("data", Gson().toJson(response.body()?.data))
                                layNoItem!!.visibility = View.GONE
                                layNoInternet!!.visibility = View.GONE
                                // Makes the order list visible whenever it has data.
                                rv_recycle.visibility = View.VISIBLE
                                orderAdapter.updateAll(response.body()?.data!!)
                            }
                        } else {

                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)

                        }

                    }
                }
            })
    }
}
