package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Stand-in for the Google Maps SDK's MapView: a plain FrameLayout without map tiles. It keeps its
 * [GoogleMap] and places each marker's view where the marker lies (Web Mercator, anchored at the
 * bottom centre) around the camera target at the middle. A tap on the view itself is a map click
 * at the camera target.
 */
class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    internal val mainHandler = Handler(Looper.getMainLooper())
    private val map = GoogleMap(this)

    init {
        setOnClickListener { map.mapClickListener?.onMapClick(map.cameraPosition.target) }
    }

    /** Nothing to restore: the map keeps no state across instances. */
    fun onCreate(savedInstanceState: Bundle?) {}

    /**
     * These do nothing here, while the real MapView needs each lifecycle call forwarded to run its
     * map.
     */
    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun onLowMemory() {}

    /** The callback gets the map later on the main looper, as with the real MapView. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        mainHandler.post { callback.onMapReady(map) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val camera = map.cameraPosition
        val size = 256 * resources.displayMetrics.density * 2.0.pow(camera.zoom.toDouble())
        val (cx, cy) = project(camera.target, size)
        for (marker in map.markers) {
            val (x, y) = project(marker.position, size)
            val v = marker.view
            val l = (width / 2 + x - cx - v.measuredWidth / 2).toInt()
            val t = (height / 2 + y - cy - v.measuredHeight).toInt()
            v.layout(l, t, l + v.measuredWidth, t + v.measuredHeight)
        }
    }

    private fun project(p: LatLng, size: Double): Pair<Double, Double> {
        val s = sin(Math.toRadians(p.latitude)).coerceIn(-0.9999, 0.9999)
        return (p.longitude / 360 + 0.5) * size to (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * size
    }
}
