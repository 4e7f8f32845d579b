package com.brareto.realestateapp.Utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

object PermissionUtils {

    @JvmField
    val IMAGE_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @JvmField
    val GPS_PERMISSION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    @JvmField
    val CALL_PHONE = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * True when the device runs a newer API level than version.
     */
    fun canMakeSmores(version: Int): Boolean {
        // Strictly greater: with version 22 this is false on API 22 and true from API 23 on.
        return Build.VERSION.SDK_INT > version
    }

    /**
     * False without a context; otherwise true only when every permission is granted.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context == null) {
            return false
        }
        // With no permissions passed, all() returns true. Any single denied permission makes the
        // whole result false.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
