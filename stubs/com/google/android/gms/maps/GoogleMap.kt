package com.google.android.gms.maps

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Stand-in for the Google Maps SDK's GoogleMap: the camera, map type, markers and listeners of one
 * [MapView]. Each marker is shown as an ImageView child of the MapView; [markers] lists them.
 */
class GoogleMap internal constructor(private val view: MapView) {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    /** The markers on the map, oldest first. */
    val markers = ArrayList<Marker>()
    /**
     * Only stored: this stub draws no map tiles for any type.
     */
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    internal var mapClickListener: OnMapClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private val idle = Runnable { cameraIdleListener?.onCameraIdle() }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    /**
     * A tap on the marker's view goes to the marker click listener; when there is none or it
     * returns false, the map does its default and centres the camera on the marker.
     */
    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(requireNotNull(options.position) { "no position" }, options.title, ImageView(view.context), markers)
        options.icon?.applyTo(marker.view)
        marker.view.contentDescription = options.title
        marker.view.setOnClickListener {
            if (markerClickListener?.onMarkerClick(marker) != true) {
                // Unlike the SDK, no info window opens; only the camera is centred.
                animateCamera(CameraUpdate(CameraPosition(marker.position, cameraPosition.zoom)))
            }
        }
        markers.add(marker)
        view.addView(marker.view, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        return marker
    }

    fun clear() {
        markers.toList().forEach { it.remove() }
    }

    /**
     * Moves the camera at once. As after a real camera move, the idle listener is called later on
     * the main looper, once for several moves in a row. A move to where the camera already is
     * changes nothing and reports nothing.
     */
    fun animateCamera(update: CameraUpdate) {
        if (update.position == cameraPosition) return
        cameraPosition = update.position
        view.requestLayout()
        view.mainHandler.removeCallbacks(idle)
        view.mainHandler.post(idle)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
    }
}
