package com.google.android.gms.maps.model

/** Stand-in for the Google Maps SDK's LatLng: a point in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)
