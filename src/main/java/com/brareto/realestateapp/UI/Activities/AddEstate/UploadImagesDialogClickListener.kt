/*
 * Runs when the button inside the picture-upload dialog is tapped. It closes the dialog, then
 * either starts the Pix picker in picture mode or asks the activity for the image permissions with
 * request code 400. It reads the activity and options from the UploadImagesClickListener that
 * created it.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.app.Dialog
import android.os.Build
import android.view.View

import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils

class UploadImagesDialogClickListener(
        private val listener: UploadImagesClickListener,
        private val dialog: Dialog
) : View.OnClickListener {
    /**
     * Same permission flow as the video button but with pictureOptions, so only pictures can be
     * picked.
     */
    override fun onClick(v: View?) {
        // Dismissed first, so the dialog closes whether the picker starts or permissions are
        // requested.
        dialog.dismiss()

        // When canMakeSmores(LOLLIPOP_MR1) is false, the picker starts at once without any
        // permission check.
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(listener.activity.mContext, Manifest.permission.CAMERA) &&
                    PermissionUtils.hasPermissions(listener.activity.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtils.hasPermissions(
                            listener.activity.mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )) {
                com.fxn.pix.Pix.start(listener.activity, listener.pictureOptions)
                CommonUtil.PrintLogE("Permission is granted before")
            }
            else {
                CommonUtil.PrintLogE("Permission not granted")
                // Below API 23 no request is made and the picker does not start, so the tap only
                // closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //Method was added in API level 23
                    listener.activity.requestPermissions(PermissionUtils.IMAGE_PERMISSIONS, 400)
            }
        }
        else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            com.fxn.pix.Pix.start(listener.activity, listener.pictureOptions)
        }


    }
}
