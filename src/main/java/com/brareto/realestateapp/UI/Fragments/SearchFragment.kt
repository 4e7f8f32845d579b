/*
 * Shows property listings as price-labelled markers on a Google map and lets the user narrow them
 * through a category strip, a category dialog and a side drawer of feature filters. Once the map
 * is ready, a GPS lookup runs, and each time the camera stops the listings around the map centre
 * are fetched again through the Home endpoint; the drawer and dialogs use the Filter endpoint
 * instead. All three fetch paths clear the map and hmap and then add one marker per estate through
 * addShop, so a tapped marker can be looked up in hmap. That lookup fills the bottom card, and
 * tapping the card opens the details screen. The fields cat and models and the address text carry
 * the filter state from one Filter request to the next.
 */
package com.brareto.realestateapp.UI.Fragments

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.BaseFragment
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
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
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
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own listener for map readiness, marker taps, GPS tracker events and item clicks
 * from the category strip, both dialogs and the feature list, so onItemClick tells these callers
 * apart by the id of the clicked view.
 */
class SearchFragment : BaseFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GpsTrakerListener, OnItemClickListener {
    lateinit var map: MapView
    /**
     * Feature filters built by the result button, one Model per chosen feature value; serialised
     * with Gson as the feature argument of getDatas, and reused as they stand by later option and
     * text edits.
     */
    var models = ArrayList<Model>()
    /**
     * Last GPS position as strings, written only in getCurrentLocation when both coordinates are
     * non-zero; they stay empty until then and are what the list button passes on.
     */
    var mLng = ""
    var mLat = ""
    lateinit var orders: Button
    lateinit var search: ImageView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var cats: RecyclerView
    lateinit var list: CardView
    /**
     * Receives the first address line from the reverse geocoder for the current GPS position.
     */
    var result = ""
    lateinit var categoryAdapter: CategoryAdapter
    var categories = ArrayList<ListModel>()
    /**
     * Sent as the type argument of every Home request; nothing in this class changes it.
     */
    var type = "offers"
    lateinit var drawer_layout:AdvanceDrawerLayout
    lateinit var filter_lay:LinearLayout
    lateinit var ad_lay:RelativeLayout
    lateinit var estate_lay:CardView
    lateinit var close:ImageView
    lateinit var image:ImageView
    lateinit var categor:TextView
    lateinit var price:TextView
    lateinit var feature:TextView
    lateinit var address:TextView
    internal lateinit var googleMap: GoogleMap
    internal lateinit var myMarker: Marker
    /**
     * Set by onStartTracker; until then onTrackerSuccess leaves the progress dialog alone.
     */
    internal var startTracker = false
    internal lateinit var gps: GPSTracker
    internal lateinit var markerOptions: MarkerOptions
    /**
     * Maps each marker on the map to its estate; every fetch clears it together with
     * googleMap.clear(), so lookups only see the markers currently drawn.
     */
    internal var hmap = HashMap<Marker, EstatesModel>()
    lateinit var estatesModel: EstatesModel
    internal lateinit var geocoder: Geocoder
    private var mAlertDialog: AlertDialog? = null
    lateinit var features:RecyclerView
    lateinit var feLinearLayoutManager:LinearLayoutManager
    lateinit var featurAdapter: FeatureAdapter
    var featureModels =ArrayList<FeaturesModel>()
    lateinit var category:LinearLayout
    lateinit var estate_type:TextView
    /**
     * Tells onItemClick which dialog an R.id.name click came from: 0 for the category ListDialog,
     * 1 for the feature OptionDialog.
     */
    var selected=0
    /**
     * Current category id sent with every Filter request, or null for all categories, which is the
     * id-0 entry.
     */
    var cat:Int? = null
    var listModels = ArrayList<ListModel>()
    lateinit var addr:EditText
    /**
     * Index in featurAdapter.data of the select feature whose OptionDialog is open, so the chosen
     * option is written back to that row.
     */
    var pos=0
    lateinit var result_lay:LinearLayout
    lateinit var _result:TextView
    lateinit var _switch:Switch
    lateinit var listDialog: ListDialog
    lateinit var listModel: ListModel
    /**
     * Server categories with the synthetic all entry at index 0; both the strip and the category
     * dialog index into this list by position.
     */
    var categoryModels = ArrayList<ListModel>()
    lateinit var categoryModel: ListModel
    lateinit var listDialog1: OptionDialog
    /**
     * Options of the select feature being edited; positions from the OptionDialog index into this
     * list.
     */
    var optionModels =ArrayList<OptionsModel>()


    /**
     * loadCategories runs before categoryAdapter is assigned below, which works because the
     * Retrofit callback arrives on the main thread only after this method has returned. sideMenu
     * must come after search is looked up, since it attaches the drawer opener to it.
     */
    override fun initializeComponents(view: View) {
        lang!!.setAppLanguage(lang!!.getAppLanguage())
        map = view.findViewById(R.id.map)
        drawer_layout = view.findViewById(R.id.drawer_layout)
        // The MapView is driven by hand: onCreate and onResume must be called before getMapAsync,
        // or the map never becomes ready; onPause, onResume, onDestroy and onLowMemory follow the
        // fragment's.
        map.onCreate(mSavedInstanceState)
        map.onResume()
        map.getMapAsync(this)
        try {
            // Any exception from initialising the Maps library is only printed, so setup goes on.
            MapsInitializer.initialize(mContext!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        loadCategories()
        orders = view.findViewById(R.id.orders)
        list = view.findViewById(R.id.list)
        cats = view.findViewById(R.id.cats)
        search = view.findViewById(R.id.search)
        filter_lay = view.findViewById(R.id.filter_lay)
        linearLayoutManager = LinearLayoutManager(mContext!!, RecyclerView.HORIZONTAL, false)
        categoryAdapter=CategoryAdapter(mContext!!,categories,R.layout.recycle_categories)
        categoryAdapter.setOnItemClickListener(this@SearchFragment)
        cats.layoutManager=linearLayoutManager
        cats.adapter=categoryAdapter
        ad_lay = view.findViewById(R.id.ad_lay)
        estate_lay = view.findViewById(R.id.estate_lay)
        close = view.findViewById(R.id.close)
        image = view.findViewById(R.id.image)
        categor = view.findViewById(R.id.categor)
        price = view.findViewById(R.id.price)
        feature = view.findViewById(R.id.feature)
        address = view.findViewById(R.id.address)

        sideMenu()
        close.setOnClickListener {
            ad_lay.visibility = View.GONE
        }
        // estatesModel is set by onMarkerClick before the card is made visible, so this passes the
        // id of the estate tapped last.
        estate_lay.setOnClickListener {
            val intent = Intent(activity, AdvertismentDetailsActivity::class.java)
            intent.putExtra("id",estatesModel.id)
            startActivity(intent)
        }
        // Opens the list screen for the last stored GPS position; both strings are empty if no
        // position has been stored yet. Each call chain stops quietly if the fragment has no
        // activity.
        list.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.home_fragment_container, ListFragment.newInstance(mLat,mLng), "findThisFragment")?.addToBackStack(null)?.commit()
        }
        orders.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.home_fragment_container, RequestsFragment.newInstance(), "findThisFragment")?.addToBackStack(null)?.commit()
        }

    }


    /**
     * getLocationWithPermission must run before gps is read, because it is what assigns the
     * lateinit tracker. The camera starts at zoom 9 on the tracker's position, and each time the
     * camera comes to rest the Home endpoint is queried again for the new centre with the current
     * type and no category.
     */
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map!!
        map.setOnMarkerClickListener(this)
        getLocationWithPermission(type,null)
        val latitude = gps.latitude
        val longitude = gps.longitude
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 9f))
        googleMap!!.setOnCameraIdleListener(GoogleMap.OnCameraIdleListener {
            Log.e("jjjj", "uuuuuuu")
            getData(googleMap.cameraPosition.target.latitude.toString(),googleMap.cameraPosition.target.longitude.toString(),type,null)
        })
    }

    /**
     * Creates a fresh tracker and, once permission is granted, fetches listings again for the
     * current position each time the fragment returns, passing no category.
     */
    override fun onResume() {
        super.onResume()
        map.onResume()
        getLocationWithPermission(type,null)
    }

    /**
     * The map is paused before the fragment, the reverse of onResume, where it is resumed after.
     */
    override fun onPause() {
        map.onPause()
        super.onPause()
    }

    // The MapView belongs to the view made in onCreateView, so it is destroyed with that view.
    override fun onDestroyView() {
        map.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        map.onLowMemory()
    }

    /**
     * Closes the progress dialog once the tracker reports a position, but only after
     * onStartTracker has run and only when neither coordinate is exactly 0.0.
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

    /**
     * Builds a new GPSTracker on every call and then fetches listings for the current position.
     * When PermissionUtils.canMakeSmores(LOLLIPOP_MR1) holds, fine and coarse location must both
     * be granted; if not, on Android M and later the permissions are requested with request code
     * 800 and this call fetches nothing. When that check does not hold, the position is read
     * straight away.
     */
    fun getLocationWithPermission(type: String,category:Int?) {
        gps = GPSTracker(mContext!!, this@SearchFragment)
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                getCurrentLocation(type,category)
                Log.e("GPS", "2")
            } else {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.GPS_PERMISSION, 800)
                    Log.e("GPS", "1")
                }
            }
        } else {
            Log.e("GPS", "3")
            getCurrentLocation(type,category)
        }
    }

    /**
     * If the tracker cannot get a location, an alert offers to open the system location settings,
     * started with request code 300. A coordinate of exactly 0.0 counts as no fix, so in that case
     * nothing is fetched or stored.
     */
    internal fun getCurrentLocation(type: String,category: Int?) {
        gps!!.getLocation()

        if (!gps!!.canGetLocation()) {
            mAlertDialog = DialogUtil.showAlertDialog(mContext!!,
                getString(R.string.gps_detecting),
                DialogInterface.OnClickListener { dialog, which ->
                    if (mAlertDialog != null)
                        mAlertDialog!!.dismiss()
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(myIntent, 300)
                })
        } else {

            if (gps!!.getLatitude() != 0.0 && gps!!.getLongitude() != 0.0) {
                // The fetch starts before mLat and mLng are stored, so the two strings hold this
                // same position only after this block.
                getData(gps!!.getLatitude().toString(),gps!!.getLongitude().toString(),type,category)
                mLat = gps!!.getLatitude().toString()
                mLng = gps!!.getLongitude().toString()
                geocoder = Geocoder(mContext, Locale.getDefault())
                // The lookup waits on the network, so it runs off the UI thread and its outcome is
                // shown back on it.
                Thread {
                try {
                    // Asks for at most one address, and only its first line is kept in result; an
                    // IOException leaves result as it was.
                    val addresses = geocoder.getFromLocation(mLat.toDouble(),
                        mLng.toDouble(), 1)
                    // activity is null once the fragment is detached, and then nothing is shown.
                    activity?.runOnUiThread {
                    if (addresses.isEmpty()) {
                        Toast.makeText(mContext, mContext!!.resources.getString(R.string.detect_location), Toast.LENGTH_SHORT).show()
                    } else {
                        val address = addresses[0].getAddressLine(0)
                        result = address
                        Log.e("address", address)
                    }
                    }

                } catch (e: IOException) {
                }
                }.start()
            }
        }
    }

    /**
     * R.id.cat comes from the category strip, R.id.name from a row in either dialog, told apart by
     * selected, and R.id.layout from a row in the feature list.
     */
    override fun onItemClick(view: View, position: Int) {
        if (view.id == R.id.cat){


            categoryAdapter.setSelected(position)
            // Positions index categoryModels, which starts with the synthetic "all" entry with id
            // 0 added in loadCategories.
            listModel=categoryModels.get(position)

            categoryModels.get(position).selected=true
            categoryAdapter.notifyDataSetChanged()
            // Position 0 is the id-0 all entry, so cat becomes null and listings are fetched
            // without a category; position 2 sends categoryModels[2].id through the Home endpoint.
            if (categoryModels.get(position).id !=0){
                cat=categoryModels.get(position).id
                getLocationWithPermission(type,categoryModels.get(position).id)
            }else {
                cat=null
                getLocationWithPermission(type,null)
            }
        }else if (view.id == R.id.name){
            // Category dialog: the picked name is shown in the drawer and the Filter endpoint is
            // queried through getData, which also rebuilds the feature list for that category.
            if (selected ==0){
                listDialog.dismiss()
                categoryModel=categoryModels.get(position)
                estate_type.text=categoryModel!!.name

                if (categoryModel!!.id !=0){
                    cat=categoryModels.get(position).id
                    getData(categoryModel!!.id,null)
                }else {
                    cat=null
                    getData(null,null)
                }
            }else{
                // Option dialog: the option's name and id are written into the row at pos, the row
                // that was tapped to open the dialog, and only that row is redrawn.
                listDialog1.dismiss()
                featurAdapter.data.get(pos).value=optionModels.get(position).name
                featurAdapter.data.get(pos).value_id=optionModels.get(position).id.toString()
                featurAdapter.notifyItemChanged(pos)
                // This request sends the models list as it was last built by the result button;
                // the option chosen just now is only included once that list is rebuilt. The
                // category is the current filter, as in the other feature requests.
                getDatas(cat,Gson().toJson(models),addr.text.toString(),0)
            }
        }else if (view.id == R.id.layout){

            // A select row stores its index and sets selected to 1 before opening the OptionDialog
            // with that row's options, so the dialog's click lands in the option branch above.
            if (featurAdapter.data.get(position).type =="select"){
                pos=position
                selected =1
                optionModels =(featurAdapter.data.get(position).options)!!
                listDialog1 =OptionDialog(mContext!!,this@SearchFragment,optionModels,featurAdapter.data.get(position).name!!)
                listDialog1.show()
            }else  if (featurAdapter.data.get(position).type =="text"){
                // For a text row, a watcher is attached to the adapter's edit field and queries
                // the Filter endpoint again on each change, using the current models, category and
                // address.
                featurAdapter.edit.addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        getDatas(cat,Gson().toJson(models),addr.text.toString(),0)

                    }

                })
            }else  if (featurAdapter.data.get(position).type =="switch"){

            }
        }
    }

    /**
     * Called by the feature adapter; text-type rows run the feature query again with date 0.
     */
    override fun onTextChanged(view: View, position: Int) {
        if (featurAdapter.data.get(position).type =="text"){
            getDatas(cat,Gson().toJson(models),addr.text.toString(),0)
        }
    }



    /**
     * Queries the Home endpoint for listings around lat and lng. When value is "1", it replaces
     * all markers and hmap entries with the returned estates; for any other value it shows the
     * server's msg. An unsuccessful HTTP status changes nothing beyond hiding the progress dialog.
     */
    fun getData(lat:String,lng:String,type:String,category: Int?) {

        Client.getClient()?.create(Service::class.java)
            ?.Home(lang!!.appLanguage!!,type,lat!!,lng!!,category,null)?.enqueue(object :
                Callback<HomeResponse> {
                override fun onFailure(call: Call<HomeResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<HomeResponse>,
                    response: retrofit2.Response<HomeResponse>
                ) {
                    hideProgressDialog()


                    if (response.isSuccessful) {

                        if (response.body()?.value.equals("1")) {

                            hmap.clear()
                            if (response.body()?.data?.isEmpty()!!){
                                googleMap.clear()
                            }else {
                                googleMap.clear()
                                // The range 0..size-1 visits each estate once; three estates give
                                // indices 0, 1 and 2.
                                for (i in 0..response.body()?.data?.size?.minus(1)!!) {
                                    addShop(response.body()?.data?.get(i)!!)
                                }
                            }

                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    }
                }

            })
    }

    /**
     * Each coordinate string is parsed as a Float and widened to Double to build the LatLng, and a
     * null lat or lng throws. The title is left empty, so onMarkerClick's title check lets these
     * markers through.
     */
    internal fun addShop(shopModel: EstatesModel) {
        markerOptions = MarkerOptions()
            .position(
                LatLng(
                    shopModel.lat!!.toFloat().toDouble(), shopModel.lng!!.toFloat()
                        .toDouble()
                )
            )
            .title("")
            .icon(
                BitmapDescriptorFactory.fromBitmap(
                    createStoreMarker(shopModel.price.toString()+getString(R.string.Rial))
                )
            )

        myMarker = googleMap!!.addMarker(markerOptions)
        // Each marker is keyed to its estate so a later tap can find the model to show. The
        // entries are emptied whenever googleMap.clear() removes the markers for new estates.
        hmap!!.put(myMarker, shopModel)
    }

    /**
     * Renders the custom_marker layout to a bitmap. Measuring with UNSPECIFIED lets the layout
     * take its natural size for the given text, layout places it at that size, and the bitmap is
     * made the same size and drawn into, so a longer price label gives a wider marker.
     */
    private fun createStoreMarker(text: String): Bitmap {
        val markerLayout =
            layoutInflater.inflate(R.layout.custom_marker, null)
        val markerImage = markerLayout.findViewById<ImageView>(R.id.marker_image)
        val markerText = markerLayout.findViewById<TextView>(R.id.marker_text)

        markerImage.setImageResource(R.mipmap.pink_marker)
        markerText.text = text
        markerLayout.measure(
            View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        markerLayout.layout(0, 0, markerLayout.measuredWidth, markerLayout.measuredHeight)

        val bitmap = Bitmap.createBitmap(
            markerLayout.measuredWidth, markerLayout.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }

    /**
     * A marker whose title equals the string in the check is ignored; the others are looked up in
     * hmap. Returning false lets the map also run its default marker handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        if (marker.title != "موقعى") {
            if (hmap!!.containsKey(marker)) {
                val estate = hmap!![marker]
                estatesModel = estate!!
                ShowEstate(estate)
            }
        }


        return false
    }

    /**
     * Fills and shows the card; Glide loads the image asynchronously, so it can appear after the
     * texts.
     */
    fun ShowEstate(estatesModel: EstatesModel) {
        ad_lay.visibility = View.VISIBLE

        Glide.with(mContext!!).load(estatesModel.image).into(image)
        categor.text = estatesModel.category
        price.text = estatesModel.price.toString()+getString(R.string.Rial)
        feature.text = estatesModel.features
        address.text = estatesModel.address
    }

    /**
     * Binds the drawer views, sets up a first FeatureAdapter over featureModels, then loads the
     * unfiltered feature list, which replaces that adapter when it answers. Each side's radius is
     * set twice, and the later 0f calls are the ones in effect.
     */
    fun sideMenu() {


        drawer_layout.useCustomBehavior(Gravity.START); //assign custom behavior for "Left" drawer
        drawer_layout.useCustomBehavior(Gravity.END); //assign custom behavior for "Right" drawer
        drawer_layout.setRadius(Gravity.START, 150f);
        drawer_layout.setRadius(Gravity.END, 150f);
        drawer_layout.setViewScale(Gravity.START, 1f); //set height scale for main view (0f to 1f)
        drawer_layout.setViewScale(Gravity.END, 1f)
        drawer_layout.setViewElevation(Gravity.START, 0f); //set main view elevation when drawer open (dimension)
        drawer_layout.setViewElevation(Gravity.END, 0f); //set main view elevation when drawer open (dimension)
        drawer_layout.setDrawerElevation(Gravity.START, 10f); //set drawer view elevation (dimension)
        drawer_layout.setDrawerElevation(Gravity.END, 10f);
        drawer_layout.setContrastThreshold(2f);

        drawer_layout.setRadius(Gravity.START, 0f)
        drawer_layout.setRadius(Gravity.END, 0f)


        search.setOnClickListener {
            drawer_layout!!.openDrawer(Gravity.START)
        }
        addr =drawer_layout.findViewById(R.id.addr)
        features =drawer_layout.findViewById(R.id.features)
        category =drawer_layout.findViewById(R.id.category)
        estate_type =drawer_layout.findViewById(R.id.estate_type)
        result_lay =drawer_layout.findViewById(R.id.result_lay)
        _result =drawer_layout.findViewById(R.id.result)
        _switch =drawer_layout.findViewById(R.id._switch)
        feLinearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
         featurAdapter=FeatureAdapter(mContext!!,featureModels,R.layout.recycle_feature)
         featurAdapter.setOnItemClickListener(this@SearchFragment)
         features.layoutManager=feLinearLayoutManager
         features.adapter=featurAdapter
        // This is the two-argument overload: the Filter endpoint with no category and no feature,
        // which fills the feature list and the markers.
        getData(null,null)

        category.setOnClickListener {
            selected=0
            showCategoryDialog()
        }
        // Rebuilds models from the feature rows that have a value_id and whose type is not
        // total_price, address_search or textarea. For example, a select row with value_id "4" and
        // a total_price row with value_id "9" yield one Model holding the select row's feature_id,
        // "4" and "select". When no row qualifies, feature is sent as null instead of an empty
        // JSON list.
        result_lay.setOnClickListener {
         models.clear()
            for (i in 0..featurAdapter.data.size.minus(1)){
                if (featurAdapter.data.get(i).value_id !="" && featurAdapter.data.get(i).type !="total_price" &&featurAdapter.data.get(i).type !="address_search"&&featurAdapter.data.get(i).type !="textarea"){
                    models.add(Model(featurAdapter.data.get(i).feature_id.toString(),featurAdapter.data.get(i).value_id,featurAdapter.data.get(i).type))
                }
            }
            Log.e("model",Gson().toJson(models))
            if (models.isEmpty()){
                getDatas(cat,null,addr.text.toString(),0)
            }else {
                getDatas(cat,Gson().toJson(models),addr.text.toString(),0)
            }
            drawer_layout.closeDrawer(Gravity.START)
        }
        // Every change to the address text queries Filter with that text, the current category, no
        // feature JSON and date 0.
        addr.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                getDatas(cat,null,s.toString(),0)
            }
        })
        // The switch only changes the date argument, 1 when on and 0 when off; feature is sent as
        // null.
        _switch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                getDatas(cat,null,addr.text.toString(),1)
            }else{
                getDatas(cat,null,addr.text.toString(),0)
            }
        })
    }

    /**
     * Unlike getDatas, this path shows a progress dialog and replaces the feature list with a new
     * FeatureAdapter over the returned rows. Values chosen in earlier rows are therefore dropped,
     * and featurAdapter.data refers to the new rows from then on. It then sets the result count
     * and redraws the markers the same way the other fetches do.
     */
    fun getData(category:Int?,feature:String?) {
        showProgressDialog(getString(R.string.please_wait))

        Client.getClient()?.create(Service::class.java)
            ?.Filter(lang!!.appLanguage!!,category,feature,null,null)?.enqueue(object :
                Callback<FilterResponse> {
                override fun onFailure(call: Call<FilterResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<FilterResponse>,
                    response: retrofit2.Response<FilterResponse>
                ) {
                    hideProgressDialog()


                    if (response.isSuccessful) {

                        if (response.body()?.value.equals("1")) {
                            feLinearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

                            featurAdapter=FeatureAdapter(mContext!!,response.body()?.data!!,R.layout.recycle_feature)
                            featurAdapter.setOnItemClickListener(this@SearchFragment)
                            features.layoutManager=feLinearLayoutManager
                            features.adapter=featurAdapter
                            Log.e("feat",Gson().toJson(featurAdapter.data))
                            // The count line is the server's search value followed by the
                            // R.string.Advertisement text.
                            _result.text ="${response.body()?.search}"+getString(R.string.Advertisement)
                            hmap.clear()
                            if (response.body()?.estates?.isEmpty()!!){
                                googleMap.clear()
                            }else {
                                googleMap.clear()
                                for (i in 0..response.body()?.estates?.size?.minus(1) !!) {
                                    addShop(response.body()?.estates?.get(i)!!)
                                }
                            }


                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    }
                }

            })
    }
    /**
     * Sends category, feature JSON, address and date to the Filter endpoint and updates only the
     * count text and the markers, so the feature rows keep their chosen values. It shows no
     * progress dialog of its own.
     */
    fun getDatas(category:Int?,feature:String?,address:String?,date:Int?) {

        Client.getClient()?.create(Service::class.java)
            ?.Filter(lang!!.appLanguage!!,category,feature,address,date)?.enqueue(object :
                Callback<FilterResponse> {
                override fun onFailure(call: Call<FilterResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<FilterResponse>,
                    response: retrofit2.Response<FilterResponse>
                ) {
                    hideProgressDialog()


                    if (response.isSuccessful) {

                        if (response.body()?.value.equals("1")) {

                            _result.text ="${response.body()?.search}"+getString(R.string.Advertisement)
                            hmap.clear()
                            if (response.body()?.estates?.isEmpty()!!){
                                googleMap.clear()
                            }else {
                                googleMap.clear()
                                for (i in 0..response.body()?.estates?.size?.minus(1) !!) {
                                    addShop(response.body()?.estates?.get(i)!!)
                                }
                            }
                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    }
                }

            })
    }


    /**
     * This loads the categories for the strip and builds the dialog without showing it; showCategoryDialog
     * does the same and shows it.
     */
    fun loadCategories() {
        Client.getClient()?.create(Service::class.java)
            ?.Category(lang!!.appLanguage!!)?.enqueue(object :
                Callback<ListResponse> {
                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    hideProgressDialog()

                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<ListResponse>,
                    response: Response<ListResponse>
                ) {
                    hideProgressDialog()


                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // Index 0 becomes the all entry with id 0, which onItemClick turns
                            // into a null category.
                            categoryModels = response.body()?.data!!
                            categoryModels.add(0, ListModel(0,getString(R.string.all)))
                            categoryAdapter.updateAll(categoryModels)
                            // The dialog exists from here on, so a later category pick has a
                            // listDialog to dismiss.
                            listDialog = ListDialog(mContext!!, this@SearchFragment, categoryModels,getString(R.string.estate_type))

                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    }
                }

            })
    }

    /**
     * The progress dialog is shown here but not in loadCategories, so it waits on this request
     * alone.
     */
    fun showCategoryDialog() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.Category(lang!!.appLanguage!!)?.enqueue(object :
                Callback<ListResponse> {
                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    hideProgressDialog()

                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<ListResponse>,
                    response: Response<ListResponse>
                ) {
                    hideProgressDialog()


                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // Each opening fetches the categories again and rebuilds both the
                            // strip and the dialog from the fresh list.
                            categoryModels = response.body()?.data!!
                            categoryModels.add(0, ListModel(0,getString(R.string.all)))
                            categoryAdapter.updateAll(categoryModels)
                            listDialog = ListDialog(mContext!!, this@SearchFragment, categoryModels,getString(R.string.estate_type))
                            listDialog.show()

                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    }
                }

            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.search_fragment
    }

    companion object {

        /**
         * The arguments are an empty Bundle; the fragment takes no parameters.
         */
        fun newInstance(): SearchFragment {
            val args = Bundle()

            val fragment = SearchFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
