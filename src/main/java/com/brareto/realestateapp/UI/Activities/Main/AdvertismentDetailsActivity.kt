/*
 * Shows a property listing: it fetches estate details by id and fills the text views, an image
 * slider, a features web page and a map with price-labelled markers for similar estates. Opening
 * this screen does not stay on it: initializeComponents passes the "id" extra on to
 * AdvertismentDetails and finishes this instance. The rest of the class shares state across calls.
 * The id is reused for the favourite, details and conversation requests; reciver and link come
 * from the details response; hmap maps each marker to the estate it stands for. getData needs
 * myEstatesAdapter and googleMap to be set first, because both are lateinit and are touched in its
 * success callback.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.AddEstateResponse
import com.brareto.realestateapp.Models.ConversationIdResponse
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.UI.Controllers.SlidersAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.bumptech.glide.Glide
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes item clicks from the similar-estates list, map readiness and marker clicks, and GPS
 * tracker events. Every path that opens another listing starts a new instance of this activity and
 * finishes the current one.
 */
class AdvertismentDetailsActivity:ParentActivity(),OnItemClickListener,OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,GpsTrakerListener {

    lateinit var estate_info: LinearLayout
    lateinit var info_image: ImageView
    lateinit var info_text: TextView
    lateinit var advertiser: LinearLayout
    lateinit var advertiser_image: ImageView
    lateinit var advertiser_text: TextView
    lateinit var similar: LinearLayout
    lateinit var similar_image: ImageView
    lateinit var similar_text: TextView
    lateinit var advert_lay: LinearLayout
    lateinit var info_lay: LinearLayout
    lateinit var similar_lay: LinearLayout
    lateinit var image: CircleImageView
    lateinit var name: TextView
    lateinit var phone: TextView
    lateinit var chat: TextView
    lateinit var map: MapView
    lateinit var myEstatesAdapter: MyEstatesAdapter
    lateinit var linearLayoutManager:LinearLayoutManager
    lateinit var ads:RecyclerView
    lateinit var estatesModel: EstatesModel
    lateinit var features:WebView
    lateinit var viewPager: CardSliderViewPager
    var estates = ArrayList<EstatesModel>()
   lateinit var back:ImageView
    lateinit var category:TextView
    lateinit var views:TextView
    lateinit var price:TextView
    lateinit var fav:ImageView
    lateinit var share:ImageView
    lateinit var ads_num:TextView
    lateinit var address:TextView
    lateinit var title:TextView
    lateinit var details:TextView
    /**
     * mLat and mLng hold the last GPS fix as decimal strings written by getCurrentLocation. They
     * stay empty until a fix with both coordinates non-zero is read.
     */
    var mLng = ""
    var mLat = ""
    /**
     * Holds the first address line that Geocoder returned for the last fix. It stays at its
     * previous value when the lookup finds nothing or throws an IOException.
     */
    var result = ""
    /**
     * The estate id taken from the "id" extra. The favourite, details and conversation requests
     * all send this value.
     */
    var id=0
    /**
     * The advertiser's user id, copied from data.user in getData. getID sends it as the receiver,
     * so it is 0 until a details response has arrived.
     */
    var reciver=0
    internal lateinit var gps: GPSTracker
    private var mAlertDialog: AlertDialog? = null
    /**
     * Set by onStartTracker and never cleared. Until it is set, onTrackerSuccess ignores every
     * fix.
     */
    internal var startTracker: Boolean=false
    internal lateinit var geocoder: Geocoder
    internal lateinit var googleMap: GoogleMap
    internal lateinit var markerOptions: MarkerOptions
    internal lateinit var myMarker: Marker
    /**
     * The share link from the details response. It stays empty until getData succeeds.
     */
    var link=""
    /**
     * The id extra defaults to 0 when absent. The method then hands that id to AdvertismentDetails
     * and finishes, so no view of this instance is bound, no map started and no permission asked.
     */
    override fun initializeComponents() {
        id=intent.getIntExtra("id",0)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        val intent = Intent(this,AdvertismentDetails::class.java)
        intent.putExtra("id",id)
        startActivity(intent)
        finish()
        return
        estate_info = findViewById(R.id.estate_info)
        info_image = findViewById(R.id.info_image)
        info_text = findViewById(R.id.info_text)
        advertiser = findViewById(R.id.advertiser)
        advertiser_image = findViewById(R.id.advertiser_image)
        advertiser_text = findViewById(R.id.advertiser_text)
        similar = findViewById(R.id.similar)
        similar_image = findViewById(R.id.similar_image)
        similar_text = findViewById(R.id.similar_text)
        info_lay = findViewById(R.id.info_lay)
        advert_lay = findViewById(R.id.advert_lay)
        similar_lay = findViewById(R.id.similar_lay)
        image = findViewById(R.id.image)
        name = findViewById(R.id.name)
        phone = findViewById(R.id.phone)
        chat = findViewById(R.id.chat)
        map = findViewById(R.id.map)
        ads = findViewById(R.id.ads)
        back=findViewById(R.id.back)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        features = findViewById(R.id.features)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        viewPager = findViewById(R.id.viewPager)
        category=findViewById(R.id.category)
        name=findViewById(R.id.name)
        phone=findViewById(R.id.phone)
        views=findViewById(R.id.views)
        price=findViewById(R.id.price)
        fav=findViewById(R.id.fav)
        share=findViewById(R.id.share)
        ads_num=findViewById(R.id.ads_num)
        address=findViewById(R.id.address)
        details=findViewById(R.id.details)
        title=findViewById(R.id.title)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        val webSettings = features.settings
        webSettings.userAgentString=lang.appLanguage
        webSettings.javaScriptEnabled=true
        CommonUtil.setConfig(lang.appLanguage, mContext)
        map.onCreate(mSavedInstanceState)
        map.onResume()
        map.getMapAsync(this)
        try {
            MapsInitializer.initialize(mContext!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        back.setOnClickListener { startActivity(Intent(this@AdvertismentDetailsActivity,SearchActivity::class.java)) ; finish() }
        title.text=getString(R.string.property_details)
        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        myEstatesAdapter =MyEstatesAdapter(mContext,estates,R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        ads.layoutManager = linearLayoutManager
        ads.adapter = myEstatesAdapter
        share.setOnClickListener { CommonUtil.ShareProductName(mContext,link,"") }
        estate_info.setOnClickListener {
            CommonUtil.setConfig(lang.appLanguage, mContext)
            estate_info.background = mContext.resources.getDrawable(R.drawable.blue_shape)
            info_image.setImageResource(R.mipmap.active_info)
            info_text.visibility = View.VISIBLE
            advertiser.background = mContext.resources.getDrawable(R.color.colorWhite)
            advertiser_image.setImageResource(R.mipmap.user_non)
            advertiser_text.visibility = View.GONE
            similar.background = mContext.resources.getDrawable(R.color.colorWhite)
            similar_image.setImageResource(R.mipmap.gray_ads)
            similar_text.visibility = View.GONE
            info_lay.visibility = View.VISIBLE
            advert_lay.visibility = View.GONE
            similar_lay.visibility = View.GONE
        }
        advertiser.setOnClickListener {
            CommonUtil.setConfig(lang.appLanguage, mContext)
            estate_info.background = mContext.resources.getDrawable(R.color.colorWhite)
            info_image.setImageResource(R.mipmap.gray_info_non)
            info_text.visibility = View.GONE
            advertiser.background = mContext.resources.getDrawable(R.drawable.blue_shape)
            advertiser_image.setImageResource(R.mipmap.active_user)
            advertiser_text.visibility = View.VISIBLE
            similar.background = mContext.resources.getDrawable(R.color.colorWhite)
            similar_image.setImageResource(R.mipmap.gray_ads)
            similar_text.visibility = View.GONE
            info_lay.visibility = View.GONE
            advert_lay.visibility = View.VISIBLE
            similar_lay.visibility = View.GONE
        }
        similar.setOnClickListener {
            CommonUtil.setConfig(lang.appLanguage, mContext)
            estate_info.background = mContext.resources.getDrawable(R.color.colorWhite)
            info_image.setImageResource(R.mipmap.gray_info_non)
            info_text.visibility = View.GONE
            advertiser.background = mContext.resources.getDrawable(R.color.colorWhite)
            advertiser_image.setImageResource(R.mipmap.user_non)
            advertiser_text.visibility = View.GONE
            similar.background = mContext.resources.getDrawable(R.drawable.blue_shape)
            similar_image.setImageResource(R.mipmap.blue_ads_acctive)
            similar_text.visibility = View.VISIBLE
            info_lay.visibility = View.GONE
            advert_lay.visibility = View.GONE
            similar_lay.visibility = View.VISIBLE
        }
        getLocationWithPermission(null,null)
        chat.setOnClickListener {
            if (user.loginStatus!!) {
                getID()
            } else {
                CommonUtil.makeToast(mContext!!,getString(R.string.you_visitor))
            }
        }
        fav.setOnClickListener {
            if (user.loginStatus!!){
                showProgressDialog(getString(R.string.please_wait))
                // The token is appended after "Bearer" and a space, and the
                // same form is used in getID.
                Client.getClient()?.create(Service::class.java)?.AddFav("Bearer " + user.userData.token,
                    lang.appLanguage, id)?.enqueue(object : Callback<AddEstateResponse> {
                    override fun onResponse(call: Call<AddEstateResponse>, response: Response<AddEstateResponse>) {
                        hideProgressDialog()
                        if (response.isSuccessful) {

                            if (response.body()?.value.equals("1")) {
                                CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                if (response.body()?.data != 1) {
                                    fav.setImageResource(R.mipmap.white_fav)
                                } else {
                                    fav.setImageResource(R.mipmap.like_active)
                                }

                            } else {
                                CommonUtil.makeToast(mContext, response.body()?.msg!!)

                            }
                        }
                    }

                    override fun onFailure(call: Call<AddEstateResponse>, t: Throwable) {
                        hideProgressDialog()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                    }
                })
            }else{
                CommonUtil.makeToast(mContext!!,getString(R.string.you_visitor))
            }


        }
    }
    /**
     * Runs the default back handling and then also opens SearchActivity, so back leads to the
     * search screen rather than to whatever was under this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@AdvertismentDetailsActivity,SearchActivity::class.java))
        finish()
    }
    /**
     * Reads the id from this activity's estates list at the clicked position and reopens this
     * activity for that estate. A position past the end of that list throws
     * IndexOutOfBoundsException.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent =Intent(this, AdvertismentDetailsActivity::class.java)
        intent.putExtra("id",estates.get(position).id)
        startActivity(intent)
        finish()

    }
    /**
     * Asks the server for a conversation between the user and reciver about estate id. Because
     * reciver is filled only by getData, calling this before a details response sends 0.
     */
    fun getID(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.Conversation("Bearer " + user.userData.token,lang.appLanguage,reciver,id)?.enqueue(object :
            Callback<ConversationIdResponse> {
            override fun onFailure(call: Call<ConversationIdResponse>, t: Throwable) {
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
                hideProgressDialog()
            }

            // On HTTP success with value "1", opens ChatActivity with the conversation id,
            // receiver id and last page under the extras "id", "receiver" and "lastpage". Any
            // other value shows the server message. A non-successful HTTP response only closes the
            // progress dialog.
            override fun onResponse(call: Call<ConversationIdResponse>, response: Response<ConversationIdResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        val intent = Intent(this@AdvertismentDetailsActivity,ChatActivity::class.java)
                        intent.putExtra("id",response.body()?.data?.conversation_id)
                        intent.putExtra("receiver",response.body()?.data?.receiver_id)
                        intent.putExtra("lastpage",response.body()?.data?.lastPage)
                        startActivity(intent)
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }
        })

    }

    /**
     * Stores the map so addShop and getData can draw on it, and routes marker taps to
     * onMarkerClick. Any getData success that arrives before this point finds googleMap
     * uninitialised.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        this.googleMap.setOnMarkerClickListener(this)

    }

    /**
     * addShop titles every marker with an empty string, so its markers never match the fixed title
     * here and go to the lookup branch. A marker with that fixed title triggers nothing.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
       if (marker.title == "موقعى"){

       }else{
           // Only markers recorded in hmap open a listing. A marker that is not in the map is
           // ignored.
           if (hmap.containsKey(marker)) {
               estatesModel = hmap[marker]!!
               val intent = Intent(this,AdvertismentDetailsActivity::class.java)
               intent.putExtra("id",estatesModel.id)
               startActivity(intent)
               finish()
           }
       }
        // Returning false lets the map run its default marker handling as well.
        return false
    }

    /**
     * Closes the progress dialog on the first fix after tracking has started where neither
     * coordinate is exactly 0.0. For example, lat 24.7 with log 0.0 leaves the dialog showing.
     */
    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker){
            if (lat!=0.0 && log!=0.0){
                hideProgressDialog()
            }
        }
    }

    /**
     * Arms onTrackerSuccess. No progress dialog is opened here.
     */
    override fun onStartTracker() {
        startTracker=true
    }

    /**
     * Creates a fresh GPSTracker with this activity as listener on every call, replacing the gps
     * field, and then reads a location only if access is already granted.
     */
    fun getLocationWithPermission(type: String?, category: Int?) {
        gps = GPSTracker(mContext!!, this)
        // When canMakeSmores with LOLLIPOP_MR1 returns true, both fine and coarse location must
        // already be held. When it returns false, the location is read without any permission
        // check.
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getCurrentLocation(type,category)
                Log.e("GPS","2")
            } else {
                CommonUtil.PrintLogE("Permission not granted")
                // The permission request uses request code 800 and is made only on API 23 or
                // higher. On lower levels, a missing permission leads to no request and no
                // location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(PermissionUtils.GPS_PERMISSION, 800)
                    Log.e("GPS","1")
                }
            }
        } else {
            Log.e("GPS","3")
            getCurrentLocation(type,category)
        }
    }

    /**
     * Reads one fix from gps. If the tracker reports it cannot get a location, shows a dialog
     * whose button opens the system location settings with request code 300.
     */
    internal fun getCurrentLocation(type: String?, category: Int?) {
        gps.getLocation()
        if (!gps.canGetLocation()) {
            mAlertDialog = DialogUtil.showAlertDialog(mContext!!, getString(R.string.gps_detecting),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        mAlertDialog?.dismiss()
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, 300)
                    }
                })
        } else {
            // A fix is used only when both latitude and longitude are non-zero. For example, 24.7
            // and 0.0 leaves mLat, mLng and result unchanged.
            if (gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {

                user.loginStatus!!
                mLat = gps.getLatitude().toString()
                mLng = gps.getLongitude().toString()

                // The coordinates go through their string form and back to Double before the
                // Geocoder call, which asks for at most one address.
                geocoder = Geocoder(mContext, Locale.getDefault())
                try {

                    // An empty list shows the detect-location toast. An IOException is swallowed,
                    // leaving result as it was.
                    val addressList = geocoder.getFromLocation(mLat.toDouble(), mLng.toDouble(), 1)
                    if (addressList.isEmpty()) {
                        Toast.makeText(mContext, resources.getString(R.string.detect_location), Toast.LENGTH_SHORT).show()
                    } else {
                        result = addressList[0].getAddressLine(0)
                        Log.e("address",result)
                    }
                } catch (ex: IOException) {

                }
            }

        }

    }

    /**
     * Requests the details of estate id. The token is passed as given, with no "Bearer " prefix
     * added here, together with the language and the lat and lng strings.
     */
    fun getData(  lat: String, lng: String,token: String?){
        showProgressDialog(getString(R.string.please_wait))
        CommonUtil.setConfig(lang.appLanguage,mContext)
        Client.getClient()?.create(Service::class.java)?.EstateDetails(  token, lang.appLanguage  ,id,lat, lng)?.enqueue(object :
            Callback<EstateDetailsResponse> {
            override fun onResponse(call: Call<EstateDetailsResponse>, response: Response<EstateDetailsResponse>) {
                hideProgressDialog()
            if (response.isSuccessful){
                // Every field below is read only when the body value equals "1". Any other value,
                // or an HTTP error, leaves the screen as it was apart from closing the progress
                // dialog.
                if (response.body()?.value.equals("1")){
                    // The similar list and its markers come from the same data.estates list. A
                    // null list throws NullPointerException before any view is filled.
                    myEstatesAdapter.updateAll(response.body()?.data?.estates!!)
                    if (!response.body()?.data?.estates!!.isEmpty()){
                        // The map is cleared before markers are added, so markers from an earlier
                        // response do not stay. hmap is not cleared, so it keeps entries for the
                        // removed markers.
                        googleMap.clear()
                        for (i in 0..response.body()?.data?.estates!!.size-1){
                            addShop(response.body()?.data?.estates?.get(i)!!)
                        }
                    }else{
                        googleMap.clear()
                    }
                    // A null images list throws here, which stops the text fields below from being
                    // filled.
                    initSliderAds(response.body()?.data?.images!!)
                    category.text=response.body()?.data?.category
                    views.text=response.body()?.data?.views
                    // The price string has the localised Rial text appended directly. For example,
                    // "1500" becomes "1500" followed by that string, and a null price gives the
                    // text "null" followed by it.
                    price.text=response.body()?.data?.price+getString(R.string.Rial)
                    CommonUtil.setConfig(lang.appLanguage,mContext)
                    features.loadUrl(response.body()?.data?.features_url!!)

                    CommonUtil.setConfig(lang.appLanguage,mContext)
                    address.text=response.body()?.data?.address
                    ads_num.text=response.body()?.data?.number.toString()
                    details.text=response.body()?.data?.details
                    Glide.with(mContext).asBitmap().load(response.body()?.data?.avatar).into(image)
                    phone.text=response.body()?.data?.phone
                    name.text=response.body()?.data?.username
                    ads_num.text=response.body()?.data?.number.toString()
                    // reciver and link are required. A null user or share_link throws, and then
                    // the visibility and favourite icon updates below are skipped.
                    reciver=response.body()?.data?.user!!
                    link=response.body()?.data?.share_link!!
                    // The advertiser's avatar, name, phone and chat button show only when
                    // show_info is exactly 1. Any other value, including null, hides all four.
                    if (response.body()?.data?.show_info != 1) {
                        image.visibility = View.GONE
                        name.visibility = View.GONE
                        phone.visibility = View.GONE
                        chat.visibility = View.GONE
                    }else{
                        image.visibility = View.VISIBLE
                        name.visibility = View.VISIBLE
                        phone.visibility = View.VISIBLE
                        chat.visibility = View.VISIBLE
                    }
                    // The filled heart shows only when is_favorite is exactly 1.
                    if (response.body()?.data?.is_favorite!= 1) {
                        fav.setImageResource(R.mipmap.white_fav)
                    } else {
                        fav.setImageResource(R.mipmap.like_active)
                    }
                }

                }

            }

            override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }
        })
    }
    /**
     * An empty image list hides the slider. A non-empty list gets a new SlidersAdapter each time,
     * replacing the previous one.
     */
    fun initSliderAds(list: ArrayList<String>) {

        if (list.isEmpty()) {
            viewPager.visibility = View.GONE
        } else {
            viewPager.visibility = View.VISIBLE
            viewPager.setAdapter(SlidersAdapter(mContext!!, list))

        }

    }
    /**
     * Links each marker added by addShop to its estate so onMarkerClick can open the right
     * listing. Entries are only ever added.
     */
    internal var hmap = HashMap<Marker, EstatesModel>()

    /**
     * Adds one marker for an estate, labelled with its price plus the Rial text. It also moves the
     * camera to that estate at zoom 10, so after a loop the camera ends on the last estate. A null
     * lat or lng throws NullPointerException.
     */
    @SuppressLint("NewApi")
    internal fun addShop(shopModel: EstatesModel) {
        // The marker position goes through Float, which keeps about seven significant digits. For
        // example, "24.71234567" is placed near 24.712345, while the camera call below uses the
        // full Double.
        markerOptions = MarkerOptions().position(LatLng(shopModel.lat!!.toFloat().toDouble(), shopModel.lng!!.toFloat().toDouble())).title("")
            .icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(shopModel.price+getString(R.string.Rial))))
        myMarker = googleMap.addMarker(markerOptions)
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(shopModel.lat!!.toDouble(), shopModel.lng!!.toDouble()),10f))
        // The Marker returned by addMarker is the key, so a click on that same marker finds its
        // estate.
        hmap.put(myMarker, shopModel)
    }

    /**
     * Renders the custom_blue_marker layout, with the pink marker image and the given text, into a
     * bitmap for use as a marker icon.
     */
    @SuppressLint("InflateParams")
    private fun createStoreMarker(text:String): Bitmap {
        val markerLayout = layoutInflater.inflate(R.layout.custom_blue_marker, null)
        val markerImage = markerLayout
            .findViewById<ImageView>(R.id.marker_image)
            markerImage.setImageResource(R.mipmap.pink_marker)
        val markerText = markerLayout.findViewById<TextView>(R.id.marker_text)
            markerText.text = text

        // Measuring with UNSPECIFIED lets the layout take its natural size, and layout then
        // applies it. Without these steps the measured width and height would be 0, and
        // createBitmap rejects a zero size.
        markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        markerLayout.layout(0, 0, markerLayout.measuredWidth, markerLayout.measuredHeight)
        // An ARGB_8888 bitmap keeps transparency, so only the drawn marker appears on the map.
        val bitmap = Bitmap.createBitmap(markerLayout.measuredWidth, markerLayout.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }


    /**
     * Reports activity_advertisement_details as the layout resource for this screen.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_advertisement_details
    }

    /**
     * Required by OnItemClickListener. Text changes cause no action here.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
}
