/*
 * Waits 2100 ms on the calling thread's Looper, then hands activity and position to
 * FeatureSearchTask2.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.os.Handler

internal class DelayedFeatureSearch2(
    val activity: SearchActivity,
    val position: Int,
) : Runnable {
    override fun run() {
        Handler().postDelayed(FeatureSearchTask2(this), 2100L)
    }
}
