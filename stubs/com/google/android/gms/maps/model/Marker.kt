package com.google.android.gms.maps.model

import android.view.ViewGroup
import android.widget.ImageView

/** Stand-in for the Google Maps SDK's Marker; [view] is its view inside the MapView. */
class Marker internal constructor(
    val position: LatLng,
    val title: String?,
    val view: ImageView,
    private val markers: MutableList<Marker>
) {
    fun remove() {
        markers.remove(this)
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
