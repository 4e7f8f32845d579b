package com.brareto.realestateapp.GPS

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Reads the position from the GPS and network providers. 0.0 in latitude or longitude means no
 * fix yet; callers check the location permissions before getLocation.
 */
class GPSTracker(private val mContext: Context, private val listener: GpsTrakerListener) : LocationListener {

    @JvmField
    var latitude = 0.0
    @JvmField
    var longitude = 0.0
    private var canGetLocation = false
    private val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun getLatitude(): Double = latitude

    fun getLongitude(): Double = longitude

    /**
     * True when the last getLocation found an enabled provider.
     */
    fun canGetLocation(): Boolean = canGetLocation

    /**
     * Subscribes to every enabled provider and takes the last known position, GPS first. Later
     * fixes arrive through onLocationChanged on the main looper.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        var location: Location? = null
        canGetLocation = false
        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue
            }
            canGetLocation = true
            // Zero time and zero distance ask for every fix the provider reports. Each enabled
            // provider is registered on every call.
            locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper())
            // GPS is checked first, so its last known position wins; the network one is used only
            // when GPS has none.
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider)
            }
        }
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
        }
        // Coordinates from an earlier fix are kept when no last known location is found, so
        // onStartTracker fires only while either is still exactly 0.0.
        if (latitude == 0.0 || longitude == 0.0) {
            listener.onStartTracker()
        }
        return location
    }

    /**
     * Overwrites both coordinates on each update and reports them; it runs on the main looper
     * given at registration.
     */
    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        listener.onTrackerSuccess(latitude, longitude)
    }
}
