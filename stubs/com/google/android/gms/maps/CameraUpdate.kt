package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/** Stand-in for the Google Maps SDK's CameraUpdate: the position a camera move goes to. */
class CameraUpdate internal constructor(internal val position: CameraPosition)
