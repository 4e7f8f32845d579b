package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.widget.ImageView

/** Stand-in for the Google Maps SDK's BitmapDescriptor: a marker image, as a bitmap or a resource. */
class BitmapDescriptor internal constructor(private val bitmap: Bitmap?, private val resId: Int) {
    internal fun applyTo(view: ImageView) {
        if (bitmap != null) view.setImageBitmap(bitmap) else view.setImageResource(resId)
    }
}
