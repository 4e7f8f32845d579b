package com.google.android.gms.maps.model

/** Stand-in for the Google Maps SDK's MarkerOptions. */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    /**
     * A null icon leaves the marker's view without an image in this stub, whereas the SDK shows
     * its default marker.
     */
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}
