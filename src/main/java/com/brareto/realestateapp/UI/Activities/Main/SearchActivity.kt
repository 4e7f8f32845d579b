/*
 * Shows estates as price-labelled markers on a Google map around the user's GPS fix, with a side
 * drawer of category and feature filters. initializeComponents wires the bottom bar, starts the
 * MapView, loads categories and builds the drawer through sideMenu; onMapReady then loads estates
 * near the fix and reloads at the camera centre whenever the camera stops. Three request paths
 * redraw the map: getData with coordinates calls the Home endpoint, getData with a category calls
 * Filter and rebuilds the feature rows, and getDatas calls Filter with address and date flag but
 * keeps the rows. They share hmap, cat, models and sel, and each success clears the map and hmap
 * before adding markers. onItemClick receives clicks from the category strip, both dialogs and the
 * feature rows.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Models.FeaturesModel
import com.brareto.realestateapp.Models.FilterResponse
import com.brareto.realestateapp.Models.HomeResponse
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.Model
import com.brareto.realestateapp.Models.OptionsModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Controllers.CategoryAdapter
import com.brareto.realestateapp.UI.Controllers.FeatureAdapter
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.UI.Views.OptionDialog
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.infideap.drawerbehavior.AdvanceDrawerLayout

import java.io.IOException
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements its own map-ready, marker-click, GPS-tracker and item-click callbacks, so the
 * listeners registered in this class call back into it.
 */
class SearchActivity : ParentActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    GpsTrakerListener, OnItemClickListener {
    lateinit var map: MapView
    lateinit var drawer_layout: AdvanceDrawerLayout
    lateinit var order :LinearLayout
    lateinit var chat :LinearLayout
    lateinit var add :ImageView
    lateinit var menu :LinearLayout
    lateinit var profile :LinearLayout
    /**
     * Popup card holding the request and add-estate entries; the add button toggles it and each
     * launch from it hides it again.
     */
    lateinit var lay1 :CardView
    lateinit var request :LinearLayout
    lateinit var add_estate :LinearLayout
    lateinit var orders :Button
    lateinit var list :CardView
    lateinit var mode :CardView
    lateinit var location :CardView
    lateinit var close :ImageView
    lateinit var image :ImageView
    lateinit var categor:TextView
    lateinit var price:TextView
    lateinit var feature:TextView
    lateinit var address:TextView
    lateinit var search :ImageView
    lateinit var cats :RecyclerView
    /**
     * Overlay with the tapped estate's details; ShowEstate makes it visible and the close button
     * hides it.
     */
    lateinit var ad_lay :RelativeLayout
    lateinit var estate_lay :CardView
     lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var feLinearLayoutManager: LinearLayoutManager
    /**
     * A new tracker is created on every getLocationWithPermission call, so later reads of latitude
     * and longitude use the most recent one.
     */
    internal lateinit var gps: GPSTracker
    /**
     * Kept so the GPS prompt's own button can dismiss it before opening the settings screen.
     */
    private var mAlertDialog: AlertDialog? = null
    internal lateinit var geocoder: Geocoder
    lateinit var filter_lay :LinearLayout
    lateinit var addr :EditText
    lateinit var features: RecyclerView
    lateinit var category: LinearLayout
    lateinit var estate_type :TextView
    lateinit var result_lay :LinearLayout
    lateinit var _result :TextView
    lateinit var _switch :Switch
    /**
     * mLng and mLat hold the last usable fix as text and stay empty until getCurrentLocation sees
     * a fix with both coordinates non-zero.
     */
    var mLng: String = ""
    var mLat: String = ""
    /**
     * Address line from the reverse geocode, written on the UI thread after the background lookup;
     * in this class it is only logged.
     */
    var result = ""
     lateinit var listModel: ListModel
    lateinit var listDialog1: OptionDialog
    /**
     * Feature filters as Model entries, serialized with Gson into the feature argument of
     * getDatas; result_lay rebuilds the list from the adapter, while single feature taps replace
     * one entry.
     */
    var models= ArrayList<Model>()
    /**
     * Adapter index of the select-type feature whose OptionDialog is open, so the picked option is
     * written back to that row.
     */
    var pos = 0
    var selected = 0
    lateinit var categoryModel:ListModel
    internal lateinit var googleMap: GoogleMap
    /**
     * Current category id sent with every Home and Filter request; it starts null, meaning no
     * category.
     */
    var cat:Int?=null
     /**
      * Only read, as the type argument of the Home request, so the map keeps asking for offers.
      */
     var type:String="offers"
    internal lateinit var markerOptions: MarkerOptions
    /**
     * Switch state sent as the date argument of getDatas: 1 when checked, 0 otherwise.
     */
    var sel:Int=0
    /**
     * Last marker added, whether the user's pin from putMapMarker or an estate marker from
     * addShop.
     */
    internal lateinit var myMarker: Marker
    lateinit var listDialog : ListDialog
    /**
     * Set by onMarkerClick just before ShowEstate shows the card whose click opens this estate's
     * details by id.
     */
    lateinit var estatesModel: EstatesModel
    lateinit var featurAdapter : FeatureAdapter
   lateinit var   categoryAdapter : CategoryAdapter
    /**
     * Keys are the Marker objects returned by addMarker, which are the same objects onMarkerClick
     * receives back.
     */
    internal var hmap:HashMap<Marker,EstatesModel> = HashMap()
    /**
     * Starting list for the first FeatureAdapter; Filter responses install a new adapter with
     * their own list instead of filling this one.
     */
    var featureModels =ArrayList<FeaturesModel>()
    var listModels=ArrayList<ListModel>()
   /**
    * Category list with the "all" entry at index 0 once loaded; positions from strip and dialog
    * clicks index into it, so it has to match what the adapter shows.
    */
   var categoryModels=ArrayList<ListModel>()
    var optionModels = ArrayList<OptionsModel>()

      /**
       * Sets up views and listeners; order matters because later listeners and sideMenu use views
       * found above them. loadCategories is started before categoryAdapter is created, but
       * Retrofit delivers its callback on the main thread, after this method has returned.
       */
      override fun initializeComponents() {
          lang.appLanguage = lang.appLanguage
          map = findViewById<MapView>(R.id.map)
          drawer_layout = findViewById<AdvanceDrawerLayout>(R.id.drawer_layout)
          order = findViewById<LinearLayout>(R.id.order)
          chat = findViewById<LinearLayout>(R.id.chat)
          add = findViewById<ImageView>(R.id.add)
          menu = findViewById<LinearLayout>(R.id.menu)
          profile = findViewById<LinearLayout>(R.id.profile)
          
          // Orders and chats need a logged-in user; visitors only get a toast.
          order.setOnClickListener{
              if (user.loginStatus!!) {
                  startActivity(Intent(this@SearchActivity, OrdersActivity::class.java))
              } else {
                  CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
              }
          }
          
          chat.setOnClickListener {
              if (user.loginStatus!!) {
                  startActivity(Intent(this@SearchActivity, ChatsActivity::class.java))
              } else {
                  CommonUtil.makeToast(mContext,getString(R.string.you_visitor
                  ))
              }
          }
          
          // The menu opens one of two menu activities, chosen by login state.
          menu.setOnClickListener {
              if (user.loginStatus!!) {
                  startActivity(Intent(this@SearchActivity, MenueActivity::class.java))
              } else {
                  startActivity(Intent(this@SearchActivity, MenuActivity::class.java))
              }
          }
          
          // The MapView forwards lifecycle calls by hand: onCreate with the saved state, then
          // onResume, before getMapAsync so that onMapReady can fire; onPause, onResume and
          // onDestroy follow the activity's.
          map.onCreate(mSavedInstanceState)
          map.onResume()
          map.getMapAsync(this)
          // Initialization errors are printed and otherwise ignored, so the screen still opens.
          try {
              MapsInitializer.initialize(mContext!!)
          } catch (e: Exception) {
              e.printStackTrace()
          }

          lay1 = findViewById<CardView>(R.id.lay1)
          request = findViewById<LinearLayout>(R.id.request)
          add_estate = findViewById<LinearLayout>(R.id.add_estate)
          
          add.setOnClickListener {
              if (lay1.visibility==View.GONE){
                  lay1.visibility = View.VISIBLE
              }else{
                  lay1.visibility = View.GONE
              }
          }

          // Request and add_estate both open AddingTermsActivity and differ only in the type
          // extra, "request" or "add", with marketing 0; visitors go to login instead.
          request.setOnClickListener {
              if (user.loginStatus!!) {
                  val intent = Intent(this,AddingTermsActivity::class.java)
                  intent.putExtra("type","request")
                  intent.putExtra("marketing",0)
                  startActivity(intent)
                  lay1.visibility = View.GONE
              } else {
                  startActivity(Intent(this,LoginActivity::class.java))
              }
          }

          add_estate.setOnClickListener {
              if (user.loginStatus!!) {
                  val intent = Intent(this,AddingTermsActivity::class.java)
                  intent.putExtra("type","add")
                  intent.putExtra("marketing",0)
                  startActivity(intent)
                  lay1.visibility = View.GONE
              } else {
                  startActivity(Intent(this,LoginActivity::class.java))
              }
          }

          // Opens the user's own ads, or login for visitors.
          profile.setOnClickListener {
              if (user.loginStatus!!) {
                  startActivity(Intent(this, MyAdsActivity::class.java))
                  lay1.visibility = View.GONE
              } else {
                  startActivity(Intent(this,LoginActivity::class.java))
              }
          }

          // Fetches categories asynchronously; the response fills categoryModels, updates the
          // strip adapter and builds the category dialog.
          loadCategories()
          orders = findViewById<Button>(R.id.orders)
          list = findViewById<CardView>(R.id.list)
          mode = findViewById<CardView>(R.id.mode)
          location = findViewById<CardView>(R.id.location)
          cats = findViewById<RecyclerView>(R.id.cats)
          search = findViewById<ImageView>(R.id.search)
          filter_lay = findViewById<LinearLayout>(R.id.filter_lay)

          linearLayoutManager =
              LinearLayoutManager(mContext!!, LinearLayoutManager.HORIZONTAL, false)
          // The adapter starts with categories, but clicks are resolved against categoryModels,
          // which loadCategories fills and passes to updateAll.
          categoryAdapter = CategoryAdapter(mContext!!, categories, R.layout.recycle_categories)
          categoryAdapter.onItemClickListener = this
          cats.layoutManager = linearLayoutManager
          cats.adapter = categoryAdapter

          ad_lay = findViewById<RelativeLayout>(R.id.ad_lay)
          estate_lay = findViewById<CardView>(R.id.estate_lay)
          close = findViewById<ImageView>(R.id.close)
          image = findViewById<ImageView>(R.id.image)
          categor = findViewById<TextView>(R.id.categor)
          price = findViewById<TextView>(R.id.price)
          feature = findViewById<TextView>(R.id.feature)
          address = findViewById<TextView>(R.id.address)
          sideMenu()
          // Hides the estate overlay without changing the map.
          close.setOnClickListener {
              ad_lay.visibility = View.GONE
          }
          
          estate_lay.setOnClickListener {
              val intent = Intent(this, AdvertismentDetailsActivity::class.java)
              intent.putExtra("id", estatesModel.id)
              startActivity(intent)
          }
          
          // Passes the last fix as strings; both are empty until getCurrentLocation has seen a
          // non-zero fix.
          list.setOnClickListener {
              val intent = Intent(this, ListActivity::class.java)
              intent.putExtra("lat", mLat)
              intent.putExtra("lng", mLng)
              startActivity(intent)
          }

          // Switches between satellite and normal; any type other than satellite goes to
          // satellite.
          mode.setOnClickListener {
              if (googleMap.mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                  googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
              } else {
                  googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
              }
          }
          
          // Adds a new pin at the tracker's position on each tap; earlier pins stay until a data
          // reload clears the map.
          location.setOnClickListener {
              putMapMarker(gps.latitude, gps.longitude)
          }

          orders.setOnClickListener {
              startActivity(Intent(this, RequestActivity::class.java))
          }
      }

     /**
      * finishAffinity closes this activity together with the activities below it in the task that
      * share its affinity, so back leaves the app's screens.
      */
     override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Keeps the map and makes this class the marker-click listener. With location permission it
     * loads Home data near the fix, zooms to it at level 9, drops the user pin, which animates
     * again to level 10, and from then on reloads at the camera centre each time the camera stops.
     */
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map!!
        googleMap.setOnMarkerClickListener(this@SearchActivity)
        // Without either location permission this returns before the camera listener is set up, so
        // panning will not reload data until onMapReady runs again with permission granted, as
        // onRequestPermissionsResult has it do.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Creates a fresh tracker and, with a usable fix, starts the Home request; the gps reads
        // just below use this new tracker.
        getLocationWithPermission(type,cat)
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    gps.latitude,
                    gps.longitude
                ), 9.0f
            )
        )

        // putMapMarker's own animation to zoom 10 takes over from the zoom-9 animation above.
        putMapMarker(gps.latitude,gps.longitude)
        // Each stop, including the end of the animations above, sends the camera target as strings
        // with the current type and cat, replacing the markers around the previous point.
        googleMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                Log.e("jjjj", "uuuuuuu")
                getData(googleMap.cameraPosition.target.latitude.toString(), googleMap.cameraPosition.target.longitude.toString(),type,cat)
            }

        })
    }
    /**
     * Each return to the screen re-checks location and so re-requests Home data near the fix.
     */
    override fun onResume() {
        super.onResume()
        map.onResume()
        getLocationWithPermission(type,cat)
    }
    /**
     * The map is paused before the activity's own pause, and destroyed before the activity's own
     * destroy.
     */
    override fun onPause() {
        map.onPause()
        super.onPause()
    }
    override fun onDestroy() {
        map.onDestroy()
        super.onDestroy()
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant to request 800 sets up what onMapReady skipped without permission.
        if (requestCode == 800 && ::googleMap.isInitialized) onMapReady(googleMap)
    }
    /**
     * Hides the progress dialog once the tracker has started and a fix arrives whose coordinates
     * are not exactly 0.0; a null coordinate also passes, since null != 0.0 is true.
     */
    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker&& lat!=0.0 && log!=0.0){
            hideProgressDialog()


        }
    }
    override fun onStartTracker() {
         startTracker = true
         

     }
    /**
     * Set by onStartTracker and never reset in this class.
     */
    internal var startTracker: Boolean = false
    /**
     * Builds a new GPSTracker with this activity as listener, then either asks for location
     * permissions with request code 800 or goes on to getCurrentLocation. When
     * PermissionUtils.canMakeSmores(LOLLIPOP_MR1) returns false, the permission check is skipped
     * and the fix is read straight away.
     */
    fun getLocationWithPermission(type: String, category: Int?) {
        gps = GPSTracker(mContext!!, this)
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            // Both fine and coarse permission are required here, while onMapReady goes on with
            // either one.
            if (!PermissionUtils.hasPermissions(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) || !PermissionUtils.hasPermissions(
                    mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                CommonUtil.PrintLogE("Permission not granted")
                // requestPermissions exists only from API 23 on; below that no request is made and
                // no fix is read on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(
                        PermissionUtils.GPS_PERMISSION,
                        800
                    )
                    Log.e("GPS", "1")
                }
            } else {
                getCurrentLocation(type,category)
                Log.e("GPS", "2")
            }
        } else {
            Log.e("GPS", "3")
            getCurrentLocation(type,category)
        }
    }
    /**
     * Reads the tracker. With location unavailable it offers the location settings screen; with
     * both coordinates non-zero it loads Home data at the fix, stores the fix and reverse-geocodes
     * it. A fix with either coordinate exactly 0.0 does nothing.
     */
    internal fun getCurrentLocation(type: String, category: Int?) {
        gps.getLocation()
        if (!gps.canGetLocation()) {
            mAlertDialog = DialogUtil.showAlertDialog(
                mContext!!,
                getString(R.string.gps_detecting),
                DialogInterface.OnClickListener { _, _ ->
                    mAlertDialog?.dismiss()
                    // On return from settings, onResume runs getLocationWithPermission again,
                    // which repeats this check.
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        300
                    )
                })

        } else {
            if (gps.getLatitude() != 0.0) {
                if (gps.getLongitude() != 0.0) {
                    // The request uses the fresh fix directly; mLat and mLng are set right after
                    // and are what the list button passes on to ListActivity as strings.
                    getData(gps.getLatitude().toString(), gps.getLongitude().toString(),type,category)
                    mLat = gps.getLatitude().toString()
                    mLng = gps.getLongitude().toString()
                    geocoder =
                        Geocoder(mContext, Locale.getDefault())
                        // The lookup waits on the network, so it runs off the UI thread and its
                        // outcome is shown back on it.
                        Thread {
                        try {
                            // Only one match is requested, so addresses[0] is the only entry read.
                            // An IOException is caught and ignored, leaving result unchanged and
                            // showing nothing.
                            val addresses: List<Address> =
                                geocoder.getFromLocation(mLat.toDouble(), mLng.toDouble(), 1)
                            runOnUiThread {
                            if (addresses.isEmpty()) {
                                Toast.makeText(
                                    mContext,
                                    resources.getString(R.string.detect_location),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                result = addresses[0].getAddressLine(0)
                                Log.e("address", result)
                            }
                            }
                        } catch (e: IOException) {
                        }
                        }.start()

                }
            }
        }
    }
     /**
      * Clicks are told apart by view id: R.id.cat from the category strip, R.id.name from a row in
      * either dialog, and any other id from a feature row.
      */
     override fun onItemClick(view: View, position: Int) {
         if (view.id ==R.id.cat){
             // The strip marks the chosen position and the model's selected flag is set before the
             // list is redrawn.
             categoryAdapter.setSelected(position)
             listModel=categoryModels.get(position)
                 categoryModels.get(position).setSelected(true)

             categoryAdapter.notifyDataSetChanged()
             // Category id 0 is the "all" entry that loadCategories and showCategoryDialog insert at index 0,
             // so it maps to a null category and the server applies no category filter; any other
             // id, or a null id, is passed on unchanged.
             if (categoryModels.get(position).id==null || categoryModels.get(position).id!=0 ){
                 cat  =categoryModels.get(position).id
                 // Strip clicks reload Home data around the GPS fix for that category, so the map
                 // jumps back to the user's area rather than staying at the camera centre.
                 getLocationWithPermission(type, categoryModels.get(position).id)
             }else{
                 cat=null
                 getLocationWithPermission(type,null)
             }
         }else if (view.id==R.id.name){
             // selected tells which dialog raised this click on R.id.name: 0 is the category
             // ListDialog, which the category row sets before showCategoryDialog, and 1 is the OptionDialog,
             // set when a "select" feature is tapped.
             if (selected==0){
                 // A dialog pick also selects the same strip position, since both show
                 // categoryModels, and reloads through the Filter path, which rebuilds the feature
                 // rows for the new category. For example position 0 is "all" with id 0, so cat
                 // becomes null and Filter gets no category.
                 listDialog.dismiss()
                 categoryAdapter.setSelected(position)
                 listModel=categoryModels.get(position)
                 categoryModels.get(position).setSelected(true)

                 categoryAdapter.notifyDataSetChanged()
                 categoryModel = categoryModels.get(position)
                 // Shows the chosen category name in the drawer's category field.
                 estate_type.setText(categoryModel.name)
                 if (categoryModel.id==null || categoryModel.id!=0 ){
                     cat  =categoryModels.get(position).id
                     getData(cat,null)
                 }else{
                     cat=null
                     getData(cat,null)
                 }

             }else{
                listDialog1.dismiss()
                 // Stores the picked option's name for display and its id, as a string, as the
                 // value sent for that row.
                 featurAdapter.data.get(pos).value = optionModels.get(position).name
                 featurAdapter.data.get(pos).value_id =optionModels.get(position).id.toString()

                 featurAdapter.notifyItemChanged(pos)
                 // Sent with the current category filter, as the other feature requests are.
                 getDatas(cat, Gson().toJson(models), addr.text.toString(), sel)

             }

         }else{
             // Select rows open an OptionDialog listing their options; setting pos and selected to
             // 1 routes the pick back into the R.id.name branch above.
             if (featurAdapter.data.get(position).type=="select"){
                 pos = position
                 selected = 1
                // options is asserted non-null, so a select row without options throws here.
                optionModels = featurAdapter.data.get(position).options!!
                 listDialog1 = OptionDialog(mContext!!,this,optionModels,featurAdapter.data.get(position).name!!)
                 listDialog1.show()
             }
             else if (featurAdapter.data.get(position).type == "text"){
                 // The 1800 ms delay lets the feature row finish taking input before its value_id
                 // is read. Each tap replaces the feature's earlier Model in models with its
                 // current value.
                 Handler().postDelayed({
                     val item = featurAdapter.data.get(position)
                     // For example, tapping feature 7 twice leaves a single Model with feature_id
                     // "7" holding the later value_id.
                     models.removeAll { it.feature_id == item.feature_id.toString() }
                     models.add(Model(item.feature_id.toString(), item.value_id, item.type))
                     getDatas(cat, Gson().toJson(models), addr.text.toString(), sel)
                 }, 1800)
             }
             else if (featurAdapter.data.get(position).type == "number"){
                 // Number rows follow the same replace-then-resend step as text rows.
                 Handler().postDelayed({
                     val item = featurAdapter.data.get(position)
                     models.removeAll { it.feature_id == item.feature_id.toString() }
                     models.add(Model(item.feature_id.toString(), item.value_id, item.type))
                     getDatas(cat, Gson().toJson(models), addr.text.toString(), sel)
                 }, 1800)
             }
             else if (featurAdapter.data.get(position).type == "switch"){
                 Log.e("tt","2")
                 // Switch rows also replace their entry after the delay and resend with the
                 // current category, address and date flag.
                 Handler().postDelayed({
                     val item = featurAdapter.data.get(position)
                     models.removeAll { it.feature_id == item.feature_id.toString() }
                     models.add(Model(item.feature_id.toString(), item.value_id, item.type))
                     getDatas(cat, Gson().toJson(models), addr.text.toString(), sel)
                 }, 1800)
             }else if (featurAdapter.data.get(position).type == "radio"){
                 Log.e("tt","1")
                 // Radio rows follow the same delayed replace-then-resend step.
                 Handler().postDelayed({
                     val item = featurAdapter.data.get(position)
                     models.removeAll { it.feature_id == item.feature_id.toString() }
                     models.add(Model(item.feature_id.toString(), item.value_id, item.type))
                     getDatas(cat, Gson().toJson(models), addr.text.toString(), sel)
                 }, 1800)
             }
         }
     }

     /**
      * Called by FeatureAdapter when a text row changes. It resends the current models and the
      * address with the current category filter.
      */
     override fun onTextChanged(view: View, position: Int) {
         // Other row types are ignored. models is not rebuilt here, so the features sent are
         // whatever the delayed taps or result_lay last stored.
         if (featurAdapter.data.get(position).type=="text"){
             getDatas(cat, Gson().toJson(models), addr.text.toString(), sel)
         }
     }

     /**
      * The layout for this screen; initializeComponents looks up its views by id.
      */
     override fun getLayoutResource(): Int {
       return R.layout.search_fragment
     }

      /**
       * Home request for estates around a point, with the current category and null as the last
       * argument. On value "1" it empties hmap and the map and adds one marker per estate; any
       * other value shows the server's msg, and an unsuccessful HTTP response only hides the
       * progress dialog.
       */
      fun getData(lat: String, lng: String,type: String,category: Int?) {
          val retrofit = Client.getClient()
          if (retrofit != null) {
              val service = retrofit.create(Service::class.java)
              if (service != null) {
                  val call = service.Home(
                      lang.appLanguage,
                      type,
                      lat,
                      lng,
                      category,null
                  )
                  if (call != null) {
                      call.enqueue(object : Callback<HomeResponse> {
                          override fun onResponse(call: Call<HomeResponse>, response: Response<HomeResponse>) {
                              hideProgressDialog()
                              if (response.isSuccessful) {
                                  if (response.body()?.value == "1") {
                                      hmap.clear()
                                      if (response.body()?.data?.isEmpty()!!) {
                                          // Clearing removes every marker, including the user pin
                                          // from putMapMarker.
                                          googleMap.clear()

                                      } else {
                                          googleMap.clear()
                                          // 0..size-1 covers every index; with one estate it is
                                          // 0..0.
                                          for (i in 0..(response.body()?.data?.size!! -1)){
                                              addShop(response.body()?.data?.get(i)!!)
                                          }
                                      }
                                  } else {
                                      CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                  }
                              }
                          }

                          // Network failures hide the progress dialog and leave the current
                          // markers on the map.
                          override fun onFailure(call: Call<HomeResponse>, t: Throwable) {
                              hideProgressDialog()
                              CommonUtil.handleException(mContext!!, t)
                              t.printStackTrace()
                          }
                      })
                  }
              }
          }
      }

      /**
       * Adds a pin at the given point and animates to zoom 10; a null coordinate throws at the !!
       * casts.
       */
      fun putMapMarker(lat: Double?, log: Double?) {
          val myLatlng = LatLng(lat!!, log!!)
          myMarker = googleMap.addMarker(
              MarkerOptions()
                  .position(myLatlng)
                  .title("")
                  .icon(BitmapDescriptorFactory.fromResource(R.mipmap.placeholder_full))
          )

          googleMap.animateCamera(
              CameraUpdateFactory.newLatLngZoom(
                  myLatlng,
                  10.0f
              )
          )
      }

      /**
       * Each estate gets a price-label marker, and the marker is mapped to its model in hmap so
       * onMarkerClick can find it. hmap is emptied whenever the map is cleared for new estates.
       */
      internal fun addShop(shopModel: EstatesModel) {
          Log.e("estate", Gson().toJson(shopModel))
          markerOptions = MarkerOptions()
              .position(LatLng(shopModel.lat!!.toFloat().toDouble(),shopModel.lng!!.toFloat().toDouble()))
              .title("")
              .icon(
                  BitmapDescriptorFactory.fromBitmap(
                      createStoreMarker(shopModel.price+getString(R.string.Rial))
                  )
              )

          myMarker = googleMap.addMarker(markerOptions)

          hmap.put(myMarker,shopModel)
      }
    /**
     * Renders custom_marker off screen: inflate without a parent, measure with UNSPECIFIED so it
     * takes its natural size, lay it out at that size, then draw it into an ARGB_8888 bitmap of
     * the same size. Without measure and layout the measured size would be 0 and createBitmap
     * would throw.
     */
    private fun createStoreMarker(
        text: String

    ): Bitmap {
        val markerLayout = layoutInflater.inflate(R.layout.custom_marker, null)
        val markerImage = markerLayout.findViewById<ImageView>(R.id.marker_image)
        val markerText = markerLayout.findViewById<TextView>(R.id.marker_text)
        markerImage.setImageResource(R.mipmap.pink_marker)
        markerText.text = text
        markerLayout.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        markerLayout.layout(
            0,
            0,
            markerLayout.measuredWidth,
            markerLayout.measuredHeight
        )
        val bitmap = Bitmap.createBitmap(
            markerLayout.measuredWidth,
            markerLayout.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }

     override fun onMarkerClick(marker: Marker): Boolean {
         // Markers titled with this fixed string are skipped before the hmap lookup; markers
         // missing from hmap, such as the user pin, open nothing.
         if (marker.title !="موقعى"){
             if (hmap.containsKey(marker)) {
                 estatesModel = hmap.get(marker)!!
                 ShowEstate(estatesModel)
             }
         }
         // Returning false lets the map's default marker handling run as well.
         return false
     }
    /**
     * Fills the overlay from the model; Glide loads the image asynchronously into image.
     */
    fun ShowEstate(estatesModel: EstatesModel) {
        ad_lay.visibility = View.VISIBLE
        Glide.with(mContext!!).load(estatesModel.image).into(image)
        categor.text = estatesModel.category
        price.text = estatesModel.price+getString(R.string.Rial)
        feature.text = estatesModel.features
        address.text = estatesModel.address

    }

      /**
       * Configures both drawer edges, binds the filter views inside the drawer and starts the
       * first Filter request. The later setRadius calls with 0f replace the 150f set just above,
       * so both edges end with a radius of 0.
       */
      fun sideMenu() {
          drawer_layout.useCustomBehavior(Gravity.START)
          drawer_layout.useCustomBehavior(Gravity.END)
          drawer_layout.setRadius(Gravity.START, 150f)
          drawer_layout.setRadius(Gravity.END, 150f)
          drawer_layout.setViewScale(Gravity.START, 1f)
          drawer_layout.setViewScale(Gravity.END, 1f)
          drawer_layout.setViewElevation(Gravity.START, 0f)
          drawer_layout.setViewElevation(Gravity.END, 0f)
          drawer_layout.setDrawerElevation(Gravity.START, 10F)
          drawer_layout.setDrawerElevation(Gravity.END, 10F)
          drawer_layout.setContrastThreshold(2F)
          drawer_layout.setRadius(Gravity.START, 0f)
          drawer_layout.setRadius(Gravity.END, 0f)
          search.setOnClickListener {
              drawer_layout.openDrawer(Gravity.START)
          }
          // These views are looked up through drawer_layout because they live inside the drawer.
          addr = drawer_layout.findViewById<EditText>(R.id.addr)
          features = drawer_layout.findViewById<RecyclerView>(R.id.features)
          category = drawer_layout.findViewById<LinearLayout>(R.id.category)
          estate_type = drawer_layout.findViewById<TextView>(R.id.estate_type)
          result_lay = drawer_layout.findViewById<LinearLayout>(R.id.result_lay)
          _result = drawer_layout.findViewById<TextView>(R.id.result)
          _switch = drawer_layout.findViewById<Switch>(R.id._switch)
          feLinearLayoutManager =
              LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
          // This adapter lasts until the first Filter response installs a new FeatureAdapter;
          // reads of featurAdapter.data then see the rows from that response.
          featurAdapter= FeatureAdapter(mContext!!,featureModels,R.layout.recycle_feature)
          featurAdapter.onItemClickListener = this
          features.layoutManager = feLinearLayoutManager
          features.adapter = featurAdapter
          // Filter with no category and no features loads the feature rows and result count, with
          // a progress dialog shown until the response.
          getData(cat,null)

         
          category.setOnClickListener{
              selected =0
              showCategoryDialog()

          }

          // Rebuilds models from every row with a non-empty value_id, skipping total_price,
          // address_search and textarea rows, then sends them; an empty list goes as null. For
          // example rows with value_ids "", "3" and "5", the last a textarea, give one Model.
          result_lay.setOnClickListener {
              models.clear()
              // With no rows the range is 0..-1, which is empty, so nothing is added and null is
              // sent.
              for (i in 0..(featurAdapter.data.size -1)){
                if (featurAdapter.data.get(i).value_id != ""&& featurAdapter.data.get(i).type !="total_price"&&featurAdapter.data.get(i).type !="address_search"&&featurAdapter.data.get(i).type !="textarea") {
                    models.add(Model(featurAdapter.data.get(i).feature_id.toString(), featurAdapter.data.get(i).value_id, featurAdapter.data.get(i).type))

                }
            }
              Log.e("model",Gson().toJson(models))
              if (models.isEmpty()){
                  getDatas(cat,null,addr.text.toString(),sel)
              }else{
                  getDatas(cat, Gson().toJson(models),addr.text.toString(),sel)
              }
              drawer_layout.closeDrawer(Gravity.START)
          }

         // Each keystroke sends its own Filter request with the new text; each response redraws
         // the map, so the last one to arrive decides what is shown.
         addr.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

             }

             override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                 if (models.isEmpty()){
                     getDatas(cat,null,s.toString(),sel)
                 }else{
                     getDatas(cat, Gson().toJson(models),s.toString(),sel)
                 }

             }

             override fun afterTextChanged(s: Editable?) {

             }
         })

         // Both branches send null for features, while the other getDatas calls send models
         // whenever it has entries.
         _switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
             override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                 if (isChecked ){
                     sel =1
                      getDatas(cat,null,addr.text.toString(),sel)
                 }else{
                     sel =0
                     getDatas(cat,null,addr.text.toString(),sel)
                 }
             }

         })
      }


      /**
       * Filter request with no address and no date that, on success, replaces the feature rows
       * with those returned, updates the result count and redraws the estate markers. It runs for
       * the first drawer load and after a category is picked in the dialog.
       */
      fun getData(category: Int?,feature: String?) {
          showProgressDialog(getString(R.string.please_wait))
          val retrofit = Client.getClient()
          if (retrofit != null) {
              val service = retrofit.create(Service::class.java)
              if (service != null) {
                  val call = service.Filter(
                      lang.appLanguage,
                      category,
                      feature,null, null
                  )
                  if (call != null) {
                      call.enqueue(object : Callback<FilterResponse> {
                          override fun onResponse(
                              call: Call<FilterResponse>,
                              response: Response<FilterResponse>
                          ) {
                              hideProgressDialog()
                              if (response.isSuccessful) {
                                  if (response.body()?.value == "1") {
                                      // A new layout manager and adapter are installed instead of
                                      // updating the old adapter, so values held in the previous
                                      // rows are dropped.
                                      feLinearLayoutManager =
                                          LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                                      featurAdapter = FeatureAdapter(
                                          mContext!!,
                                          response.body()?.data!!,
                                          R.layout.recycle_feature
                                      )
                                      featurAdapter.onItemClickListener = this@SearchActivity
                                      features.layoutManager = feLinearLayoutManager
                                      features.adapter = featurAdapter
                                      Log.e("feat",Gson().toJson(featurAdapter.data))
                                      // The count is the response's search value followed by the
                                      // Advertisement string; a search of 12 shows "12" and then
                                      // that string.
                                      _result.text = response.body()?.search.toString()+getString(R.string.Advertisement)
                                      hmap.clear()
                                      if (response.body()?.estates?.isEmpty()!!) {
                                          googleMap.clear()

                                      } else {
                                          googleMap.clear()
                                          for (i in 0..(response.body()?.estates?.size!! -1)){
                                              addShop(response.body()?.estates?.get(i)!!)
                                          }
                                      }
                                  } else {
                                      CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                  }
                              }
                          }
                          override fun onFailure(call: Call<FilterResponse>, t: Throwable) {
                              hideProgressDialog()
                              CommonUtil.handleException(mContext!!, t)
                              t.printStackTrace()
                          }
                      })
                  }
              }
          }
      }

      /**
       * Same Filter endpoint with address and date flag, but it keeps the current feature rows and
       * only updates the result count and the markers. It shows no progress dialog of its own.
       */
      fun getDatas(category: Int?,feature: String?,address:String?,date:Int?) {
          val retrofit = Client.getClient()
          if (retrofit != null) {
              val service = retrofit.create(Service::class.java)
              if (service != null) {
                  val call = service.Filter(
                      lang.appLanguage,
                      category,
                      feature,address, date
                  )
                  if (call != null) {
                      call.enqueue(object : Callback<FilterResponse> {
                          override fun onResponse(
                              call: Call<FilterResponse>,
                              response: Response<FilterResponse>
                          ) {
                              hideProgressDialog()
                              if (response.isSuccessful) {
                                  if (response.body()?.value == "1") {
                                      _result.text = response.body()?.search.toString()+getString(R.string.Advertisement)
                                      hmap.clear()
                                      if (response.body()?.estates?.isEmpty()!!) {
                                          googleMap.clear()

                                      } else {
                                          googleMap.clear()
                                          for (i in 0..(response.body()?.estates?.size!! -1)){
                                              addShop(response.body()?.estates?.get(i)!!)
                                          }
                                      }
                                  } else {
                                      CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                  }
                              }
                          }
                          override fun onFailure(call: Call<FilterResponse>, t: Throwable) {
                              hideProgressDialog()
                              CommonUtil.handleException(mContext!!, t)
                              t.printStackTrace()
                          }
                      })
                  }
              }
          }
      }
      /**
       * Empty list the category adapter is created with; loaded lists arrive through updateAll.
       */
      var categories = ArrayList<ListModel>()
      fun loadCategories(){
          val retrofit = Client.getClient()
          if (retrofit != null) {
              val service = retrofit.create(Service::class.java)
              if (service != null) {
                  val call = service.Category(
                      lang.appLanguage
                  )
                  if (call != null) {
                      call.enqueue(object : Callback<ListResponse> {
                          override fun onResponse(
                              call: Call<ListResponse>, response: Response<ListResponse>) {
                              hideProgressDialog()
                              if (response.isSuccessful) {
                                  if (response.body()?.value == "1") {
                                      // Inserting the "all" entry with id 0 at index 0 shifts the
                                      // server's categories by one, so the server's item at index
                                      // 2 shows at position 3.
                                      categoryModels = response.body()?.data!!
                                      categoryModels.add(0,ListModel(0,getString(R.string.all)))
                                      categoryAdapter.updateAll(categoryModels)
                                      // The dialog is built here but only shown by showCategoryDialog;
                                      // onItemClick dismisses listDialog, so it must exist before
                                      // a category row is clicked.
                                      listDialog = ListDialog(mContext!!,this@SearchActivity,categoryModels,getString(R.string.estate_type))

                                  } else {
                                      CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                  }
                              }
                          }
                          override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                              hideProgressDialog()
                              CommonUtil.handleException(mContext!!, t)
                              t.printStackTrace()
                          }
                      })
                  }
              }
          }
      }
      /**
       * Same request as loadCategories, but it shows a progress dialog and then opens the category
       * dialog once the list has arrived.
       */
      fun showCategoryDialog(){
          showProgressDialog(getString(R.string.please_wait))
          val retrofit = Client.getClient()
          if (retrofit != null) {
              val service = retrofit.create(Service::class.java)
              if (service != null) {
                  val call = service.Category(
                      lang.appLanguage
                  )
                  if (call != null) {
                      call.enqueue(object : Callback<ListResponse> {
                          override fun onResponse(
                              call: Call<ListResponse>, response: Response<ListResponse>) {
                              hideProgressDialog()
                              if (response.isSuccessful) {
                                  if (response.body()?.value == "1") {
                                      categoryModels = response.body()?.data!!
                                      // Same "all" entry as in loadCategories, so both category
                                      // loaders leave categoryModels with the same layout before
                                      // the dialog is shown.
                                      categoryModels.add(0,ListModel(0,getString(R.string.all)))
                                      categoryAdapter.updateAll(categoryModels)
                                      // A new dialog replaces the one built by loadCategories so
                                      // it lists the categories just fetched.
                                      listDialog = ListDialog(mContext!!,this@SearchActivity,categoryModels,getString(R.string.estate_type))
                                      listDialog.show()

                                  } else {
                                      CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                  }
                              }
                          }
                          // On failure no dialog opens and the progress dialog is hidden.
                          override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                              hideProgressDialog()
                              CommonUtil.handleException(mContext!!, t)
                              t.printStackTrace()
                          }
                      })
                  }
              }
          }
      }

   }
