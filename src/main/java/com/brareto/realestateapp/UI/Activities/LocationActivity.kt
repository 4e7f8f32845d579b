/*
 * Lets the user choose a place on a Google map and returns its address and coordinates to the
 * calling screen. When the MapView delivers its GoogleMap, location permission is checked and the
 * device position read through gps is marked and reverse-geocoded. A map tap does the same for the
 * tapped point. Each accepted pick rewrites mLat, mLng and result, clears the map and places one
 * marker through putMapMarker, which keeps myMarker on the newest marker. The done button hands
 * result, lat and lng back only after geocoding has filled result, and the activity's lifecycle
 * calls are passed on to the MapView.
 */
package com.brareto.realestateapp.UI.Activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.io.IOException
import java.util.Locale

class LocationActivity :ParentActivity(), OnMapReadyCallback, GoogleMap.OnMapClickListener, GpsTrakerListener {


    lateinit var back:ImageView
    lateinit var  map: MapView
    internal lateinit var googleMap: GoogleMap
    internal lateinit var myMarker: Marker
    /**
     * Marker of the last tracker update, kept so the next update can remove it.
     */
    internal var trackerMarker: Marker? = null
    internal lateinit var geocoder: Geocoder
    lateinit var done:Button
    lateinit var location: CardView
    internal lateinit var gps: GPSTracker
    /**
     * Set by onStartTracker; until then onTrackerSuccess ignores every update.
     */
    internal var startTracker = false
    private var mAlertDialog: AlertDialog? = null
     /**
      * Coordinates are held as strings because they go out as the "lat" and "lng" extras; an empty
      * result means no address yet, so done does nothing.
      */
     var mLat = ""
    var mLng= ""
    var result:String = ""

    override fun onMapClick(latLng: LatLng?) {
        Log.e("LatLng", latLng.toString())

        // These first assignments store the two coordinates swapped, and they also throw if latLng
        // is null; the block below overwrites both with latitude in mLat and longitude in mLng.
        mLng = latLng?.latitude!!.toString()
        mLat = latLng?.longitude!!.toString()
        // putMapMarker reassigns myMarker each time, so this removes the marker of the previous
        // pick before a new one is added.
        if (this::myMarker.isInitialized) {
            myMarker.remove()
            putMapMarker(latLng?.latitude, latLng?.longitude)
        } else {
            putMapMarker(latLng?.latitude, latLng?.longitude)
        }

        if (latLng != null) {
            // A point with exactly 0.0 on either axis gets only the marker above, with no
            // geocoding and no change to result.
            if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                putMapMarker(latLng?.latitude, latLng?.longitude)
                mLat = latLng?.latitude.toString()
                mLng = latLng?.longitude.toString()
                // The address of an earlier spot does not belong to this one.
                result = ""


                geocoder = Geocoder(this, Locale.getDefault())
                try {
                    // Reverse geocoding runs synchronously on the main thread and asks for one
                    // result; on IOException a connection error is shown and result stays empty.
                    val addresses = geocoder.getFromLocation(mLat!!.toDouble(), mLng!!.toDouble(), 1)


                    if (addresses.isEmpty()) {
                        Toast.makeText(this, resources.getString(R.string.detect_location), Toast.LENGTH_SHORT).show()
                    } else {

                        // result is set only when an address is found, which enables the done
                        // button.
                        result = addresses[0].getAddressLine(0)
                        Log.e("address", result)
                        CommonUtil.makeToast(mContext, addresses[0].getAddressLine(0))

                    }
                } catch (e: IOException) {
                    CommonUtil.handleException(mContext, e)
                }
                // clear removes every marker, including the one above and any tracker marker, so
                // after the next line exactly one marker shows and myMarker refers to it.
                googleMap.clear()

                putMapMarker(latLng?.latitude, latLng?.longitude)

            }
        }
    }

    override fun onMapReady(readyMap: GoogleMap?) {
        // Throws if the map arrives null; the click listener is set before the first location
        // read, so taps work even when permission is missing.
        googleMap = readyMap!!
        googleMap.setOnMapClickListener(this)
        getLocationWithPermission()

    }

    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker) {
            // A fix of 0.0 on either axis is skipped and the old marker stays.
            if (lat != 0.0 && log != 0.0) {
                hideProgressDialog()

                // The marker of the previous update is replaced, so one marker follows the device.
                trackerMarker?.remove()
                putMapMarker(lat, log)
                // putMapMarker has just stored the new marker in myMarker, so this keeps a handle
                // for removal at the next update.
                trackerMarker = myMarker



            }
        }
    }

    override fun onStartTracker() {
        startTracker = true
    }

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        map = findViewById(R.id.map)
        done = findViewById(R.id.next)
        location = findViewById(R.id.location)
        back.setOnClickListener {
            onBackPressed()
            finish()
            }

        // The MapView needs these lifecycle calls forwarded by hand; getMapAsync later calls
        // onMapReady, which starts the first location read.
        map.onCreate(mSavedInstanceState)
        map.onResume()
        map.getMapAsync(this)
        try {
            // A failure here is only logged and does not stop the screen.
            MapsInitializer.initialize(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        done.setOnClickListener {
            if (result !="") {
                var intent = Intent()
                intent.putExtra("result", result)
                intent.putExtra("lat", mLat)
                intent.putExtra("lng", mLng)
                // The result code is 1, not RESULT_OK (-1), so the caller has to check for 1.
                setResult(1, intent)
                finish()
            }

        }

        location.setOnClickListener {
            // The device position becomes the chosen spot, as at start; gps exists once the map
            // is ready.
            if (this::gps.isInitialized && PermissionUtils.hasPermissions(mContext, *PermissionUtils.GPS_PERMISSION)) {
                getCurrentLocation()
            }
        }


        }

    override fun getLayoutResource(): Int {
        return R.layout.activity_location
    }

    /**
     * Throws if either coordinate is null. It adds a marker without removing any earlier one,
     * which callers handle, then animates the camera to zoom 10 centred on the point.
     */
    fun putMapMarker(lat: Double?, log: Double?) {
        val latLng = LatLng(lat!!, log!!)

        myMarker = googleMap.addMarker(
                MarkerOptions()
                        .position(latLng)
                        .title("موقعي")
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.placeholder_full))
        )

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10F))


    }

    fun getLocationWithPermission() {
        // A new tracker is made on each call, and the location button checks that it exists before
        // use.
        gps = GPSTracker(mContext, this)
        // Runtime permissions are only checked on newer Android versions
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtils.hasPermissions(
                            mContext, Manifest.permission.ACCESS_COARSE_LOCATION
                    )
            ) {

                getCurrentLocation()
                Log.e("GPS", "2")
            } else {
                CommonUtil.PrintLogE("Permission not granted")
                // The request uses code 800, which onRequestPermissionsResult matches; below M
                // nothing is requested and no location is read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.GPS_PERMISSION, 800)

                    Log.e("GPS", "1")

                }
            }

        } else {


            Log.e("GPS", "3")
            getCurrentLocation()
        }

    }

    /**
     * Asks gps for a fresh fix before reading it. If location is not available, a dialog offers
     * the location settings instead, and onActivityResult reads again on return.
     */
    internal fun getCurrentLocation() {
        gps!!.getLocation()
        // check if GPS enabled
        if (gps!!.canGetLocation()) {

            // With a 0.0 coordinate nothing changes and the previous pick, if any, stays in place.
            if (gps!!.getLatitude() != 0.0 && gps!!.getLongitude() != 0.0) {

                putMapMarker(gps!!.getLatitude(), gps!!.getLongitude())

                mLat = (gps!!.getLatitude()).toString()
                mLng = (gps!!.getLongitude()).toString()
                result = ""
                geocoder = Geocoder(this, Locale.getDefault())
                try {
                    val addresses = geocoder.getFromLocation(mLat!!.toDouble(), mLng!!.toDouble(), 1)


                    if (addresses.isEmpty()) {
                        Toast.makeText(mContext, resources.getString(R.string.detect_location), Toast.LENGTH_SHORT).show()
                    } else {
                        result = addresses[0].getAddressLine(0)
                        Log.e("address", result)
                        CommonUtil.makeToast(mContext, addresses[0].getAddressLine(0))

                    }
                } catch (e: IOException) {
                    CommonUtil.handleException(mContext, e)
                }
                // Same reset as in onMapClick: one marker remains, and myMarker is that marker.
                googleMap.clear()
                putMapMarker(gps!!.getLatitude(), gps!!.getLongitude())


            }

        } else {
            // The dialog is kept in mAlertDialog so its own button handler can dismiss it before
            // opening the settings screen with code 300.
            mAlertDialog = DialogUtil.showAlertDialog(mContext, getString(R.string.gps_detecting),
                    DialogInterface.OnClickListener(function = { dialog, which ->
                        if (mAlertDialog != null) {
                            mAlertDialog!!.dismiss()
                        }
                        val intent = Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        )
                        startActivityForResult(intent, 300)
                    }))
        }


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the user grants the request of getLocationWithPermission, the location is read.
        if (requestCode == 800 && PermissionUtils.hasPermissions(mContext, *PermissionUtils.GPS_PERMISSION)) {
            getCurrentLocation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the location settings opened with request code 300: the location is read again.
        if (requestCode == 300) {
            getCurrentLocation()
        }
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        // The MapView is paused before the activity and destroyed before it, mirroring the order
        // used in onResume.
        map.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        map.onDestroy()
        super.onDestroy()
    }


}
