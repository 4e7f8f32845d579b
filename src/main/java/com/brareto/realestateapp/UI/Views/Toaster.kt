/*
 * Shows a message in a custom toast layout: makeToast inflates toast_custom_layout, centers the
 * text, and shows a new long-duration Toast stretched along the bottom, 70 px up. Each call builds
 * its own Toast, so makeToast never shows this instance itself.
 */
package com.brareto.realestateapp.UI.Views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.brareto.realestateapp.R

class Toaster(mContext: Context) : Toast(mContext){
    internal var mContext: Context = mContext

    fun makeToast(message: String) {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.toast_custom_layout, null)
        val text = layout.findViewById<TextView>(R.id.tv_toast_message)
        text.gravity = Gravity.CENTER
        val toast = Toast(mContext)
        text.text = message
        toast.view = layout
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.BOTTOM, 0, 70)
        toast.duration = LENGTH_LONG
        toast.show()
    }
}
