package com.brareto.realestateapp.Models

import java.io.Serializable

class OptionsModel:Serializable {
    /**
     * Also used as a view id, so it must be positive.
     */
    var id:Int?=null
    /**
     * Shown as the text of the option's radio button.
     */
    var name:String?=null
}
