package com.google.android.gms.maps.model

import android.graphics.Bitmap

/** Stand-in for the Google Maps SDK's BitmapDescriptorFactory. */
object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(null, resourceId)

    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image, 0)
}
