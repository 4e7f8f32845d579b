package com.google.android.gms.maps

import android.content.Context

/** Stand-in for the Google Maps SDK's MapsInitializer. The stand-in maps need no setup. */
object MapsInitializer {
    fun initialize(context: Context?) {}
}
