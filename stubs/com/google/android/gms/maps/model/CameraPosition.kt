package com.google.android.gms.maps.model

/** Stand-in for the Google Maps SDK's CameraPosition (without tilt and bearing). */
data class CameraPosition(val target: LatLng, val zoom: Float)
