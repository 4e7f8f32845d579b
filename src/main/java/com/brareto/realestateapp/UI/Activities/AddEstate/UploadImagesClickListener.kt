/*
 * Opens a one-button dialog for picture uploads. It carries the activity and the picture-mode Pix
 * options taken from either AddImageActivity or EditImagesActivity, and it hands both to
 * UploadImagesDialogClickListener through this instance.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.app.Dialog
import android.view.View
import android.widget.Button

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.fxn.pix.Options

class UploadImagesClickListener(
        val activity: ParentActivity, val pictureOptions: Options
) : View.OnClickListener {
    /**
     * Both secondary constructors read the activity's pictureOptions so callers only pass the
     * activity.
     */
    constructor(activity: AddImageActivity) : this(activity, activity.pictureOptions)
    constructor(activity: EditImagesActivity) : this(activity, activity.pictureOptions)

    override fun onClick(v: View?) {
        val dialog = Dialog(activity.mContext)
        val button = Button(activity.mContext)
        button.text = activity.getString(R.string.Upload_ad_pictures)
        // The dialog is passed along so the inner listener can dismiss it.
        button.setOnClickListener(UploadImagesDialogClickListener(this, dialog))
        dialog.setContentView(button)
        dialog.show()
    }
}
