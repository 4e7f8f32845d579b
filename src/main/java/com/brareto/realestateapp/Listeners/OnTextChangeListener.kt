/*
 * A single callback that reports the changed text together with the position it belongs to.
 */
package com.brareto.realestateapp.Listeners

interface OnTextChangeListener {

    fun onTextChanged(text: CharSequence, position: Int)

}
