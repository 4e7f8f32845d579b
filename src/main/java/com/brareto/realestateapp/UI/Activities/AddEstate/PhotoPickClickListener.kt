/*
 * Opens the Pix image picker from the review activity with its options, checking runtime
 * permissions first when PermissionUtils.canMakeSmores holds for LOLLIPOP_MR1. In that case the
 * picker starts only when camera, read-storage and write-storage permissions are all granted.
 * Otherwise the activity asks for IMAGE_PERMISSIONS and the picker is not started from this click.
 * If the version check fails, the picker starts straight away.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.os.Build
import android.view.View
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.fxn.pix.Pix

internal class PhotoPickClickListener // constructor
(private val review: AdvertisementReview) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {

            if (PermissionUtils.hasPermissions(review.mContext, Manifest.permission.CAMERA)
                    && PermissionUtils.hasPermissions(review.mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionUtils.hasPermissions(review.mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Pix.start(review, review.options)
                CommonUtil.PrintLogE("Permission is granted before")
            } else {
                CommonUtil.PrintLogE("Permission not granted")
                // Activity.requestPermissions exists only from API 23, so this guard is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The user's answer comes back to the review activity's
                    // onRequestPermissionsResult with request code 400.
                    review.requestPermissions(PermissionUtils.IMAGE_PERMISSIONS, 400)
                }
            }

        } else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            Pix.start(review, review.options)
        }
    }

}
