package com.infideap.drawerbehavior

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Stand-in for the drawerbehavior library's AdvanceDrawerLayout: a plain DrawerLayout. The custom
 * behaviour's settings (radius, view scale and elevation, contrast) are taken and not drawn.
 */
class AdvanceDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {

    fun useCustomBehavior(gravity: Int) {}

    fun setRadius(gravity: Int, radius: Float) {}

    fun setViewScale(gravity: Int, percentage: Float) {}

    fun setViewElevation(gravity: Int, elevation: Float) {}

    /** DrawerLayout has one elevation for all its drawers, so the last value set wins. */
    fun setDrawerElevation(gravity: Int, elevation: Float) {
        setDrawerElevation(elevation)
    }

    fun setContrastThreshold(threshold: Float) {}
}
