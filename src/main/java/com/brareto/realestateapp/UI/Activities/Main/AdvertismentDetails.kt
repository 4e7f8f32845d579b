/*
 * Shows one estate's details screen: it reads the estate id from the launching intent, binds the
 * views, starts a map and a location fix, and then asks the server for the estate's details using
 * the device's coordinates. The details response fills the text views, image slider, features web
 * page, advertiser block and favourite icon, refills the similar-estates list and places one price
 * marker per similar estate on the map. Three tabs switch which of the info, advertiser and
 * similar layouts is visible. The favourite, notes, chat and report actions each post a request
 * with the user's bearer token and show the server's message, while visitors who are not logged in
 * get a toast instead. Several handlers read estateDetailsModel, which is set only after a
 * successful details response, so they check isInitialized before using it.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ConversationIdResponse
import com.brareto.realestateapp.Models.EstateDetailsModel
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Models.AddEstateResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.UI.Controllers.SlidersAdapter
import com.brareto.realestateapp.UI.Views.ListDialog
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
 * The activity is its own listener for list rows, map readiness, marker taps and GPS tracker
 * events. Its view and state fields are declared throughout the class body and bound in
 * initializeComponents.
 */
class AdvertismentDetails : ParentActivity(), OnItemClickListener, OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener, GpsTrakerListener {

    /**
     * markerOptions and myMarker are overwritten by each addShop call, so after a map rebuild they
     * hold only the last estate's marker.
     */
    internal lateinit var markerOptions: MarkerOptions
    internal lateinit var myMarker: Marker
    /**
     * Assigned in onMapReady. getData checks isInitialized before it touches the map, so a details
     * reply that arrives before the map is ready adds no markers.
     */
    internal lateinit var googleMap: GoogleMap
    /**
     * Set in onMarkerClick from hmap just before its id is passed to the next details screen.
     */
    lateinit var estatesModel: EstatesModel
    /**
     * The fav handler reads is_favorite from this model, and RemoveFromFav and AddToFav overwrite
     * it locally after a successful reply so the next tap picks the opposite request.
     */
    lateinit var estateDetailsModel: EstateDetailsModel

    /**
     * Binds every view, configures the WebView and the map, and wires all click handlers. Near the
     * end it starts the location lookup that leads to getData, so the details request goes out
     * only after a non-zero GPS fix.
     */
    override fun initializeComponents() {
        CommonUtil.setConfig(lang.appLanguage, mContext)
        // Defaults to 0 when the extra is missing. The id is sent with every request on this
        // screen: details, favourite, comment, conversation and report.
        id = intent.getIntExtra("id", 0)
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
        back = findViewById(R.id.back)
        more = findViewById(R.id.more)
        // The more icon shows a warning image and starts the report flow, not a menu.
        more.setImageResource(R.mipmap.noun_warning)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        features = findViewById<WebView>(R.id.features)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        viewPager = findViewById(R.id.viewPager)
        category = findViewById(R.id.category)
        name = findViewById(R.id.name)
        phone = findViewById(R.id.phone)
        views = findViewById(R.id.views)
        price = findViewById(R.id.price)
        fav = findViewById(R.id.fav)
        share = findViewById(R.id.share)
        ads_num = findViewById(R.id.ads_num)
        address = findViewById(R.id.address)
        details = findViewById(R.id.details)
        title = findViewById(R.id.title)
        notes = findViewById(R.id.notes)
        save = findViewById(R.id.save)
        this.addresses = findViewById(R.id.addresses)
        CommonUtil.setConfig(lang.appLanguage, mContext)

        val settings: WebSettings = features.settings
        // The features page receives the app language as its User-Agent header, and JavaScript is
        // enabled for that page.
        settings.userAgentString = lang.appLanguage
        settings.javaScriptEnabled = true;
        CommonUtil.setConfig(lang.appLanguage, mContext)

        // MapView has to receive onCreate and onResume from the host activity before getMapAsync.
        // onDestroy passes on the end of the screen.
        map.onCreate(mSavedInstanceState)
        map.onResume()
        map.getMapAsync(this)

        try {
            // Any exception from the maps initializer is only printed, and the rest of the setup
            // carries on.
            MapsInitializer.initialize(mContext!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        back.setOnClickListener {
            onBackPressed();
            finish()
        }
        title.text = getString(R.string.property_details)
        // The similar-estates list is vertical and backed by estates. Row taps reach onItemClick,
        // which opens a new details screen for the tapped estate.
        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        myEstatesAdapter = MyEstatesAdapter(mContext, estates, R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        ads.layoutManager = linearLayoutManager
        ads.adapter = myEstatesAdapter
        // Shares link, which stays empty until the details response sets it from share_link.
        share.setOnClickListener {
            CommonUtil.ShareProductName(
                mContext,
                link, ""
            )

        }
        more.setOnClickListener {
            // Reading the Reports property starts the report-reasons request. Its getter does the
            // work and returns Unit, so the bare property name acts as a call.
            if (user.loginStatus!!) {
                Reports
            } else {
                CommonUtil.makeToast(mContext, getString(R.string.you_visitor))
            }
        }
        save.setOnClickListener {
            if (user.loginStatus!!) {
                // Notes are checked after trimming, so whitespace-only text sends nothing. Save
                // then posts the untrimmed text.
                if (!notes.text.toString().trim().isEmpty())
                    Save()
                else
                    CommonUtil.makeToast(mContext, getString(R.string.please_write_notes))
            } else {
                CommonUtil.makeToast(mContext, getString(R.string.you_visitor))

            }
        }
        // Each of the three tabs sets the same views. The tapped tab gets the blue_shape
        // background, its active icon and white text, and the other two get white backgrounds,
        // inactive icons and primary-colored text. Only the matching layout is VISIBLE, and all
        // three labels stay visible in every state. Changing one tab's look means editing all
        // three handlers the same way.
        estate_info.setOnClickListener {
            CommonUtil.setConfig(lang.appLanguage, mContext)
            estate_info.background = mContext!!.resources.getDrawable(R.drawable.blue_shape)
            info_image.setImageResource(R.mipmap.active_info)
            info_text.visibility = View.VISIBLE
            advertiser.background = mContext!!.resources.getDrawable(R.color.colorWhite)
            advertiser_image.setImageResource(R.mipmap.user_non)
            advertiser_text.visibility = View.VISIBLE
            similar.background = mContext!!.resources.getDrawable(R.color.colorWhite)
            similar_image.setImageResource(R.mipmap.gray_ads)
            similar_text.visibility = View.VISIBLE
            info_lay.visibility = View.VISIBLE
            advert_lay.visibility = View.GONE
            similar_lay.visibility = View.GONE
            info_text.setTextColor(resources.getColor(R.color.colorWhite))
            advertiser_text.setTextColor(resources.getColor(R.color.colorPrimary))
            similar_text.setTextColor(resources.getColor(R.color.colorPrimary))
        }
        // Advertiser tab: shows advert_lay and hides the info and similar layouts.
        advertiser.setOnClickListener {
            CommonUtil.setConfig(lang.appLanguage, mContext)
            estate_info.background = mContext!!.resources.getDrawable(R.color.colorWhite)
            info_image.setImageResource(R.mipmap.gray_info_non)
            info_text.visibility = View.VISIBLE
            advertiser.background = mContext!!.resources.getDrawable(R.drawable.blue_shape)
            advertiser_image.setImageResource(R.mipmap.active_user)
            advertiser_text.visibility = View.VISIBLE
            similar.background = mContext!!.resources.getDrawable(R.color.colorWhite)
            similar_image.setImageResource(R.mipmap.gray_ads)
            similar_text.visibility = View.VISIBLE
            info_lay.visibility = View.GONE
            advert_lay.visibility = View.VISIBLE
            similar_lay.visibility = View.GONE
            info_text.setTextColor(resources.getColor(R.color.colorPrimary))
            advertiser_text.setTextColor(resources.getColor(R.color.colorWhite))
            similar_text.setTextColor(resources.getColor(R.color.colorPrimary))
        }
        // Similar tab: shows similar_lay, which holds the ads list, and hides the other two
        // layouts.
        similar.setOnClickListener {
            CommonUtil.setConfig(lang.appLanguage, mContext)
            estate_info.background = mContext!!.resources.getDrawable(R.color.colorWhite)
            info_image.setImageResource(R.mipmap.gray_info_non)
            info_text.visibility = View.VISIBLE
            advertiser.background = mContext!!.resources.getDrawable(R.color.colorWhite)
            advertiser_image.setImageResource(R.mipmap.user_non)
            advertiser_text.visibility = View.VISIBLE
            similar.background = mContext!!.resources.getDrawable(R.drawable.blue_shape)
            similar_image.setImageResource(R.mipmap.blue_ads_acctive)
            similar_text.visibility = View.VISIBLE
            info_lay.visibility = View.GONE
            advert_lay.visibility = View.GONE
            similar_lay.visibility = View.VISIBLE
            info_text.setTextColor(resources.getColor(R.color.colorPrimary))
            advertiser_text.setTextColor(resources.getColor(R.color.colorPrimary))
            similar_text.setTextColor(resources.getColor(R.color.colorWhite))
        }
        // Both address views open a maps URL with daddr set to the estate's lat and Lng, once
        // estateDetailsModel has been loaded.
        address.setOnClickListener {

            if (::estateDetailsModel.isInitialized) startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "http://maps.google.com/maps?daddr="
                                + estateDetailsModel.lat + "," + estateDetailsModel.Lng
                    )
                )
            )
        }
        this.addresses.setOnClickListener {

            if (::estateDetailsModel.isInitialized) startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "http://maps.google.com/maps?daddr="
                                + estateDetailsModel.lat + "," + estateDetailsModel.Lng
                    )
                )
            )
        }
        // Called with null type and category. The fetch either runs now or later from
        // onRequestPermissionsResult under request code 800.
        getLocationWithPermission(null, null)
        chat.setOnClickListener {
            if (user.loginStatus!!)
                // Reading ID starts the conversation request with the advertiser held in reciver.
                // reciver stays 0 until the details response sets it.
                ID
            else
                CommonUtil.makeToast(mContext!!, getString(R.string.you_visitor))
        }
        phone.setOnClickListener {
            // phone_number is empty until the details response fills it, so the value dialled
            // depends on whether details have loaded.
            callWithPermission(phone_number)
        }
        fav.setOnClickListener {
            // No favourite request is sent before details load, because the current state comes
            // from the response.
            if (!::estateDetailsModel.isInitialized) return@setOnClickListener
            if (user.loginStatus!!) {
                CommonUtil.PrintLogE("fav::" + estateDetailsModel.is_favorite)
                // An is_favorite of 1 means favourited. Any other value, including the 2 that
                // RemoveFromFav stores, leads to AddToFav.
                if (estateDetailsModel.is_favorite == 1)
                    RemoveFromFav()
                else
                    AddToFav()
            } else {
                CommonUtil.makeToast(mContext, getString(R.string.you_visitor))
            }
        }
    }

    /**
     * Sends the same AddFav request as AddToFav, with the token, language and estate id. On value
     * "1" it switches the icon to white_fav and sets is_favorite to 2, so the next tap calls
     * AddToFav. Any other value only shows the message, and the icon and flag keep their state.
     */
    private fun RemoveFromFav() {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.getClient()?.create(Service::class.java)?.AddFav("Bearer " + user.userData.token, lang.appLanguage, id)
        call?.enqueue(object : Callback<AddEstateResponse> {
            override fun onResponse(call: Call<AddEstateResponse>, response: Response<AddEstateResponse>) {
                // The progress dialog is hidden first in both callbacks, so no reply path leaves
                // it on screen. A non-2xx HTTP response shows nothing further.
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        fav.setImageResource(R.mipmap.white_fav)
                        estateDetailsModel.is_favorite = 2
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
    }

    /**
     * On value "1" it sets the like_active icon and is_favorite to 1, which matches the test in
     * the fav handler. Other values only show the server message.
     */
    private fun AddToFav() {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.getClient()?.create(Service::class.java)?.AddFav("Bearer ${user.userData.token}", lang.appLanguage, id)
        call?.enqueue(object : Callback<AddEstateResponse> {
            override fun onResponse(call: Call<AddEstateResponse>, response: Response<AddEstateResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        fav.setImageResource(R.mipmap.like_active)
                        estateDetailsModel.is_favorite = 1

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
        })    }

    /**
     * Set by onStartTracker. Until then onTrackerSuccess ignores readings.
     */
    internal var startTracker = false
    /**
     * Created anew by each getLocationWithPermission call. getCurrentLocation reads it, so
     * getLocationWithPermission must run first.
     */
    internal lateinit var gps: GPSTracker
    /**
     * Kept so the settings button can dismiss the dialog it belongs to.
     */
    private var mAlertDialog: AlertDialog? = null
    /**
     * Decimal strings of the last non-zero fix, for example "24.7" and "46.6". They are parsed
     * back to doubles for the geocoder lookup.
     */
    var mLat = ""
    var mLng = ""
    internal lateinit var geocoder: Geocoder
    /**
     * Holds the first address line from the geocoder. It is only logged.
     */
    var result = ""
    /**
     * Share URL from the details response, used by the share button.
     */
    var link = ""
    /**
     * address shows the server's address text. addresses is a second view that opens the same
     * directions link.
     */
    lateinit var address: TextView
    lateinit var addresses: TextView
    lateinit var name: TextView
    lateinit var details: TextView
    lateinit var back: ImageView
    lateinit var more: ImageView
    lateinit var chat: TextView
    lateinit var phone: TextView
    lateinit var fav: ImageView
    lateinit var share: ImageView
    lateinit var save: Button
    lateinit var title: TextView
    lateinit var notes: EditText
    lateinit var advertiser_text: TextView
    lateinit var similar_text: TextView

    lateinit var map: MapView
    /**
     * Handles taps from two sources. Rows of the report-reason dialog carry view id R.id.name, and
     * every other id is treated as a tap in the similar-estates list.
     */
    override fun onItemClick(view: View, position: Int) {
        when (view.id) {
            R.id.name -> {
                listDialog.dismiss()
                // reports is filled by the Reports getter before the dialog is shown, so position
                // indexes that list.
                listModel = reports[position]
                // Reason id 1 asks the user for free text, and that text is then sent with reason
                // code 3. Every other reason sends its own id with its name as the text.
                if (listModel.id!! == 1) {
                    val dialog = Dialog(mContext)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.dialog_reason)
                    // After setContentView, which sets a dialog window back to wrap_content.
                    dialog.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    val reason: EditText = dialog.findViewById(R.id.reason)
                    val send = dialog.findViewById<Button>(R.id.send)
                    send.setOnClickListener {
                        // Whitespace-only input shows a toast and sends nothing. Otherwise the
                        // untrimmed text is posted.
                        if (!reason.text.toString().trim().isEmpty())
                            Report(3, reason.text.toString())
                        else
                            CommonUtil.makeToast(mContext, getString(R.string.other))

                    }
                    dialog.show()
                } else {
                    Report(listModel.id!!, listModel.name!!)
                }
            }
            else -> {
                // Opens AdvertismentDetailsActivity with the tapped estate's id and finishes this
                // screen, so Back does not return here.
                val intent = Intent(this, AdvertismentDetailsActivity::class.java)
                intent.putExtra("id", estates[position].id)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Posts the notes text with the estate id and token. On value "1" the toast shows the
     * response's data field, otherwise its msg field. The notes field keeps its text afterwards.
     */
    private fun Save() {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.getClient()?.create(Service::class.java)?.AddComment(
            lang.appLanguage, "Bearer " + user.userData.token,
            id, notes.text.toString()
        )
        call?.enqueue(object : Callback<TermsResponse> {
            override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        CommonUtil.makeToast(mContext, response.body()?.data!!)
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)

                    }
                }
            }

            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    lateinit var viewPager: CardSliderViewPager
    /**
     * A property whose getter starts a conversation request each time it is read. It returns Unit,
     * so reading it works as a statement. The request sends reciver and id to identify the
     * advertiser and the estate.
     */
    val ID: Unit
        get() {

            showProgressDialog(getString(R.string.please_wait))
            val call = Client.getClient()?.create(Service::class.java)?.Conversation(
                "Bearer " + user.userData.token,
                lang.appLanguage, reciver, id
            )
            call?.enqueue(object : Callback<ConversationIdResponse> {
                override fun onResponse(
                    call: Call<ConversationIdResponse>,
                    response: Response<ConversationIdResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // On "1", ChattActivity receives conversation_id, receiver_id and lastPage
                        // under the extras "id", "receiver" and "lastpage".
                        if (response.body()?.value == "1") {
                            val intent: Intent =
                                Intent(this@AdvertismentDetails, ChattActivity::class.java)
                            intent.putExtra("id", response.body()?.data?.conversation_id)
                            intent.putExtra("receiver", response.body()?.data?.receiver_id)
                            intent.putExtra("lastpage", response.body()?.data?.lastPage)

                            startActivity(intent)
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        }
                    }
                }

                override fun onFailure(call: Call<ConversationIdResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }
            })
        }

    /**
     * Markers can be added only after this runs. A details reply that arrives earlier updates the
     * rest of the screen but places no markers.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        this.googleMap.setOnMarkerClickListener(this)

    }

    /**
     * Markers from addShop have an empty title, so they pass the title check. A marker found in
     * hmap opens a details screen for its estate and finishes this one. Returning false keeps the
     * map's default marker handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // the user's own location marker does not open an estate
        if (marker.title != "\u0645\u0648\u0642\u0639\u0649") {
            if (hmap.containsKey(marker)) {
                estatesModel = hmap.get(marker)!!
                var intent = Intent(this, AdvertismentDetailsActivity::class.java)
                intent.putExtra("id", estatesModel.id)
                startActivity(intent)
                finish()

            }
        }
        return false
    }

    /**
     * Hides the progress dialog only after onStartTracker has run and both values differ from 0.0.
     * A null value also compares unequal to 0.0.
     */
    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker) {
            if (lat != 0.0 && log != 0.0) {
                hideProgressDialog()
            }

        }
    }

    override fun onStartTracker() {
        startTracker = true
    }

    /**
     * Creates the tracker, then either fetches at once or requests both location permissions. When
     * canMakeSmores fails, it fetches without checking permissions. type and category are only
     * passed on to getCurrentLocation.
     */
    fun getLocationWithPermission(type: String?, category: Int?) {
        gps = GPSTracker(mContext!!, this@AdvertismentDetails)

        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            // Both fine and coarse location are needed. If either is missing, the whole
            // GPS_PERMISSION set is requested.
            if (!PermissionUtils.hasPermissions(mContext, "android.permission.ACCESS_FINE_LOCATION")
                || !PermissionUtils.hasPermissions(mContext, "android.permission.ACCESS_COARSE_LOCATION")
            ) {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 800 is used for this location request; the fetch runs from
                    // onRequestPermissionsResult once both permissions are granted.
                    requestPermissions(PermissionUtils.GPS_PERMISSION, 800)
                    Log.e("GPS", "1")
                }
            } else {
                getCurrentLocation(type, category)
                Log.e("GPS", "2")
            }
        } else {
            Log.e("GPS", "3")
            getCurrentLocation(type, category)
        }
    }

    /**
     * Asks the tracker for a fix. If no location can be obtained, it shows an alert whose button
     * opens the system location settings with request code 300. With a usable fix it starts the
     * details request and a geocoder lookup.
     */
    internal fun getCurrentLocation(type: String?, category: Int?) {
        gps.getLocation();

        if (!gps.canGetLocation()) {
            mAlertDialog = DialogUtil.showAlertDialog(mContext!!,
                getString(R.string.gps_detecting),
                DialogInterface.OnClickListener { dialog, which ->
                    if (mAlertDialog != null)
                        mAlertDialog!!.dismiss()
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        300
                    )
                })

        } else {
            // A reading of 0.0 on either axis is skipped entirely: no estate details are
            // requested, mLat and mLng stay as they were, and no address lookup runs.
            if (gps.latitude != 0.0 && gps.longitude != 0.0) {
                // Logged-in users send their bearer token with the details request, and visitors
                // send null.
                if (user.loginStatus!!)
                    getData(
                        gps.latitude.toString(),
                        gps.longitude.toString(),
                        "Bearer " + user.userData.token
                    )
                else
                    getData(gps.latitude.toString(), gps.longitude.toString(), null)
                mLat = gps.latitude.toString()
                mLng = gps.longitude.toString()

                // Asks for at most one address. An empty list shows a toast, and an IOException is
                // caught with nothing done, leaving result unchanged.
                geocoder = Geocoder(mContext, Locale.getDefault())
                try {
                    val addresses: List<Address> =
                        geocoder.getFromLocation(mLat.toDouble(), mLng.toDouble(), 1)
                    if (addresses.isEmpty()) {
                        Toast.makeText(
                            mContext,
                            resources.getString(R.string.detect_location),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        result = addresses[0].getAddressLine(
                            0
                        )
                        Log.e("address", result)
                    }
                } catch (e: IOException) {
                }
            }
        }
    }

    /**
     * Replaced by each successful Reports response. onItemClick reads it by position.
     */
    var reports = ArrayList<ListModel>()

    /**
     * Requests details for id at the given coordinates, for example lat "24.7" and lng "46.6",
     * with a bearer token or null. Only a successful reply with value "1" changes the screen, and
     * any other reply just hides the progress dialog.
     */
    fun getData(lat: String, lng: String, token: String?) {
        showProgressDialog(getString(R.string.please_wait))
        CommonUtil.setConfig(lang.appLanguage, mContext)

        val call = Client.getClient()?.create(Service::class.java)?.EstateDetails(
            token,
            lang.appLanguage, id, lat, lng
        )
        call?.enqueue(object : Callback<EstateDetailsResponse> {
            override fun onResponse(
                call: Call<EstateDetailsResponse>, response: Response<EstateDetailsResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        // The similar-estates list is replaced before the map is rebuilt. The map
                        // is cleared in both branches so markers from an earlier response never
                        // remain; before the map is ready there are no markers to rebuild.
                        myEstatesAdapter.updateAll(response.body()?.data?.estates!!)
                        if (!::googleMap.isInitialized) {
                        } else if (response.body()!!.data!!.estates!!.isEmpty()) {
                            googleMap.clear()
                        } else {
                            googleMap.clear()
                            // Iterates indexes 0 to size − 1, for example 0, 1 and 2 for three
                            // estates. The empty case never reaches this loop.
                            for (i in 0..(response.body()?.data!!.estates!!.size) - 1) {
                                addShop(response.body()?.data?.estates!!.get(i))
                            }
                        }
                        // estateDetailsModel is assigned only here, after a response with value
                        // "1". Until then the fav and address handlers do nothing.
                        estateDetailsModel = response.body()!!.data!!

                        initSliderAds(response.body()?.data!!.images!!)
                        // phone_number and, below, reciver are stored here for the call and chat
                        // buttons.
                        phone_number = response.body()?.data!!.phone!!
                        category.text = response.body()?.data!!.category
                        views.text = response.body()?.data!!.views
                        // The price is shown with the Rial string appended, for example "500"
                        // followed by that label.
                        price.text = response.body()?.data!!.price + getString(R.string.Rial)
                        CommonUtil.setConfig(lang.appLanguage, mContext)

                        // Loaded in the WebView whose user agent was set to the app language.
                        features.loadUrl(response.body()?.data!!.features_url!!)
                        CommonUtil.setConfig(lang.appLanguage, mContext)

                        address.text = response.body()?.data!!.address
                        ads_num.text = response.body()?.data!!.number.toString()
                        details.text = response.body()?.data!!.details
                        Glide.with(mContext!!).asBitmap().load(response.body()?.data!!.avatar)
                            .into(image)
                        phone.text = response.body()!!.data!!.phone
                        name.text = response.body()?.data!!.username
                        ads_num.text = response.body()?.data!!.number.toString()

                        reciver = response.body()?.data!!.user!!
                        link = response.body()?.data!!.share_link!!
                        // A show_info of 1 shows the avatar, name, phone, chat button and report
                        // icon. Any other value hides all five.
                        if (response.body()?.data!!.show_info == 1) {
                            image.visibility = View.VISIBLE
                            name.visibility = View.VISIBLE
                            phone.visibility = View.VISIBLE
                            chat.visibility = View.VISIBLE
                            more.visibility = View.VISIBLE
                        } else {
                            image.visibility = View.GONE
                            name.visibility = View.GONE
                            phone.visibility = View.GONE
                            chat.visibility = View.GONE
                            more.visibility = View.GONE
                        }
                        // The icon follows the server's is_favorite: 1 gives like_active, and any
                        // other value gives white_fav.
                        if (response.body()!!.data!!.is_favorite == 1)
                            fav.setImageResource(R.mipmap.like_active)
                        else
                            fav.setImageResource(R.mipmap.white_fav)
                    }
                }
            }

            override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    /**
     * An empty image list hides the slider. Otherwise each call sets a new SlidersAdapter on the
     * slider.
     */
    fun initSliderAds(list: ArrayList<String>) {
        if (list.size == 0) {
            viewPager.visibility = View.GONE
        } else {
            viewPager.visibility = View.VISIBLE
            viewPager.adapter = SlidersAdapter(mContext!!, list)
        }
    }

    lateinit var info_image: ImageView
    lateinit var advertiser_image: ImageView

    lateinit var info_lay: LinearLayout
    lateinit var advert_lay: LinearLayout
    lateinit var similar_lay: LinearLayout
    lateinit var info_text: TextView

    lateinit var similar_image: ImageView

    lateinit var estate_info: LinearLayout

    lateinit var advertiser: LinearLayout

    lateinit var similar: LinearLayout
    /**
     * Estate id from the intent extra, 0 when absent.
     */
    var id = 0
    /**
     * The advertiser's user id from the details response, used by the ID getter.
     */
    var reciver = 0
    lateinit var ads: RecyclerView
    /**
     * Initial list given to MyEstatesAdapter. onItemClick reads estates[position] for the id to
     * open.
     */
    var estates = java.util.ArrayList<EstatesModel>()
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var image: CircleImageView
    lateinit var views: TextView
    lateinit var ads_num: TextView
    lateinit var category: TextView
    lateinit var price: TextView
    lateinit var features: WebView
    lateinit var myEstatesAdapter: MyEstatesAdapter

    override fun getLayoutResource(): Int {
        return R.layout.activity_advertisement_details
    }

    /**
     * getData calls this only after checking that googleMap is initialized. It builds a marker at
     * the estate's coordinates with its price drawn as the icon, records it in hmap, and animates
     * the camera to zoom 10 on that estate. After a full loop, the camera is therefore centered on
     * the last estate.
     */
    internal fun addShop(shopModel: EstatesModel) {

        markerOptions =
            MarkerOptions().position(
                LatLng(
                    shopModel.lat!!.toFloat().toDouble(),
                    shopModel.lng!!.toFloat().toDouble()
                )
            ).title("")
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        createStoreMarker(
                            shopModel.price + getString(
                                R.string.Rial
                            )
                        )
                    )
                )

        myMarker = googleMap.addMarker(markerOptions)!!

        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(shopModel.lat!!.toDouble(), shopModel.lng!!.toDouble()),
                10f
            )
        )
        hmap.put(myMarker, shopModel)
    }

    /**
     * Maps each placed marker to its estate, so onMarkerClick can find which estate was tapped.
     */
    internal var hmap = HashMap<Marker, EstatesModel>()

    /**
     * Renders the custom_blue_marker layout, with the pink_marker image and the given text, into a
     * bitmap. Measuring with UNSPECIFIED lets the view take its natural size. Layout must follow
     * measure before drawing, otherwise the measured size is 0 and createBitmap throws.
     */
    private fun createStoreMarker(text: String): Bitmap {
        val marker = layoutInflater.inflate(
            R.layout.custom_blue_marker, null
        )

        val markerImage = marker.findViewById<ImageView>(R.id.marker_image)
        val markerText = marker.findViewById<TextView>(R.id.marker_text)

        markerImage.setImageResource(R.mipmap.pink_marker)
        markerText.text = text
        marker.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        marker.layout(0, 0, marker.measuredWidth, marker.measuredHeight)

        val bitmap = Bitmap.createBitmap(
            marker.measuredWidth,
            marker.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        marker.draw(canvas)

        return bitmap
    }


    /**
     * A property whose getter starts the report-reasons request on each read. On "1" it stores the
     * reasons in reports and shows a ListDialog with this activity as listener, so row taps come
     * back to onItemClick.
     */
    val Reports: Unit
        get() {
            showProgressDialog(getString(R.string.please_wait))
            val call: Call<ListResponse>? =
                Client.getClient()?.create(Service::class.java)?.Reports(
                    lang.appLanguage,
                    "Bearer " + user.userData.token
                )
            call?.enqueue(object : Callback<ListResponse> {
                override fun onResponse(
                    call: Call<ListResponse>,
                    response: Response<ListResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value == "1") {
                            reports = response.body()!!.data!!
                            listDialog = ListDialog(
                                mContext, this@AdvertismentDetails, reports,
                                getString(R.string.report_reason)
                            )
                            listDialog.show()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }
                    }
                }

                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }
            })
        }
    lateinit var listDialog: ListDialog
    lateinit var listModel: ListModel

    /**
     * Posts a report for this estate with a reason code and a text. It is called either with a
     * listed reason's id and name, or with 3 and the user's free text.
     */
    fun Report(reason: Int, name: String) {
        showProgressDialog(getString(R.string.please_wait))
        val call: Call<TermsResponse>? =
            Client.getClient()?.create(Service::class.java)?.AddReport(
                lang.appLanguage,
                "Bearer " + user.userData.token,
                id,
                reason,
                name
            )
        call?.enqueue(object : Callback<TermsResponse> {
            override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value == "1") {
                        CommonUtil.makeToast(mContext, response.body()?.data!!)
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
                hideProgressDialog()
            }
        })
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, for example "123" becomes "tel:123",
     * and the user still places the call.
     */
    internal fun callnumber(number: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + number)
        mContext!!.startActivity(intent)
    }

    /**
     * Filled from the details response. onRequestPermissionsResult dials this field rather than a
     * passed number.
     */
    var phone_number = ""
    var l = ""
    var g = ""

    /**
     * Checks CALL_PHONE before dialling. It dials at
     * once when the permission is already held or the canMakeSmores check fails. When it has to
     * ask for permission, this tap dials once the request is answered.
     */
    fun callWithPermission(number: String) {
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!PermissionUtils.hasPermissions(mContext, "android.permission.CALL_PHONE")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 300 routes the answer to onRequestPermissionsResult. That
                    // method dials phone_number, which holds the same value when this is called
                    // from the phone button.
                    ActivityCompat.requestPermissions(
                        mContext as Activity, PermissionUtils.CALL_PHONE, 300
                    )
                }
            } else {
                callnumber(number)
            }
        } else {
            callnumber(number)
        }
    }

    /**
     * Overrides an interface callback and does nothing on this screen.
     */
    override fun onTextChanged(view: View, position: Int) {
    }

    /**
     * For code 800, the location fetch runs only when both permissions are now held, so a denial
     * means no details request is sent.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // ACTION_DIAL needs no permission, so the tap dials whatever the answer.
        if (requestCode == 300) callnumber(phone_number)
        else if (requestCode == 800 && PermissionUtils.hasPermissions(mContext, *PermissionUtils.GPS_PERMISSION)) getCurrentLocation(null, null)
    }

    override fun onDestroy() {
        map.onDestroy()
        super.onDestroy()
    }
}
