package com.infideap.drawerbehavior

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Stand-in for the drawerbehavior library's AdvanceDrawerLayout: a DrawerLayout where, for a side
 * given to [useCustomBehavior], the main content moves aside with the opening drawer, scaled down
 * to its view scale and raised to its view elevation. Corner radius and contrast threshold are only
 * kept (the stand-in draws no rounded corners and does not tint the status bar).
 */
class AdvanceDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {

    private class Setting {
        var viewScale = 1f
        var viewElevation = 0f
        var radius = 0f
    }

    private val settings = HashMap<Int, Setting>()
    private var contrastThreshold = 3f

    init {
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                val gravity = (drawerView.layoutParams as LayoutParams).gravity
                val setting = settings.entries.firstOrNull { side(it.key) == side(gravity) }?.value ?: return
                val content = getChildAt(0)
                val scale = 1 - (1 - setting.viewScale) * slideOffset
                content.scaleX = scale
                content.scaleY = scale
                content.elevation = setting.viewElevation * slideOffset
                val direction = if (side(gravity) == Gravity.LEFT) 1 else -1
                content.translationX = direction * drawerView.width * slideOffset
            }
        })
    }

    private fun side(gravity: Int) = Gravity.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK

    private fun setting(gravity: Int) = settings.getOrPut(gravity) { Setting() }

    fun useCustomBehavior(gravity: Int) {
        setting(gravity)
    }

    fun setRadius(gravity: Int, radius: Float) {
        setting(gravity).radius = radius
    }

    fun setViewScale(gravity: Int, percentage: Float) {
        setting(gravity).viewScale = percentage
    }

    fun setViewElevation(gravity: Int, elevation: Float) {
        setting(gravity).viewElevation = elevation
    }

    /** DrawerLayout has one elevation for all its drawers, so the last value set wins. */
    fun setDrawerElevation(gravity: Int, elevation: Float) {
        setDrawerElevation(elevation)
    }

    fun setContrastThreshold(threshold: Float) {
        contrastThreshold = threshold
    }
}
