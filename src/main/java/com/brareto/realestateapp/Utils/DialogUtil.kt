package com.brareto.realestateapp.Utils

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.brareto.realestateapp.R

object DialogUtil {

    /**
     * The dialog is already showing when returned.
     */
    fun showProgressDialog(context: Context, message: String, cancelable: Boolean): ProgressDialog {
        // The caller owns the dialog and must dismiss it; with cancelable false, back does not
        // close it.
        val dialog = ProgressDialog(context)
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        dialog.show()
        return dialog
    }

    /**
     * Shows message with listener on the positive button; the caller dismisses the dialog.
     */
    fun showAlertDialog(context: Context, message: String, listener: DialogInterface.OnClickListener): AlertDialog {
        // show() builds and displays the dialog in one step. There is no negative button, and the
        // builder's default cancelable setting is left as it is.
        return AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.confirm, listener)
            .show()
    }
}
