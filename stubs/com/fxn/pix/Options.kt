package com.fxn.pix

import android.content.pm.ActivityInfo
import java.io.Serializable

/** Stand-in for the Pix image picker's Options (1.5.x): what [Pix] offers and how much may be picked. */
class Options private constructor() : Serializable {

    enum class Mode { All, Picture, Video }

    internal var requestCode = 0
    internal var count = 1
    internal var frontfacing = false
    internal var preSelectedUrls: ArrayList<String>? = null
    internal var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    internal var path = "Pix/Camera"
    internal var videoDurationLimitinSeconds = 40
    internal var mode = Mode.All

    fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun setCount(count: Int) = apply { this.count = count }

    /** Kept only: the stand-in has no camera. */
    fun setFrontfacing(frontfacing: Boolean) = apply { this.frontfacing = frontfacing }

    fun setPreSelectedUrls(urls: ArrayList<String>?) = apply { preSelectedUrls = urls }

    fun setScreenOrientation(orientation: Int) = apply { screenOrientation = orientation }

    fun setPath(path: String) = apply { this.path = path }

    /** Kept only: the stand-in records no video. */
    fun setVideoDurationLimitinSeconds(seconds: Int) = apply { videoDurationLimitinSeconds = seconds }

    fun setMode(mode: Mode) = apply { this.mode = mode }

    companion object {
        const val SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        @JvmStatic
        fun init() = Options()
    }
}
