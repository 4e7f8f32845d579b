/*
 * Callback contract for item clicks and text changes, each reporting the view and its position.
 */
package com.brareto.realestateapp.Listeners

import android.view.View

interface OnItemClickListener {

    fun onItemClick(view: View, position: Int)
    fun onTextChanged(view:View,position: Int)
}
