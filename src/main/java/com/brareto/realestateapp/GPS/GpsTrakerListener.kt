/*
 * Callback contract for the start of a GPS tracker and its location results.
 */
package com.brareto.realestateapp.GPS

interface GpsTrakerListener {
    fun onTrackerSuccess(lat: Double?, log: Double?)

    fun onStartTracker()
}
