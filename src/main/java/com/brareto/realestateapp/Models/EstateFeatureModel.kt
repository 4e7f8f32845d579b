package com.brareto.realestateapp.Models

import java.io.Serializable

class EstateFeatureModel:Serializable {
    /**
     * Gson sets these by name; a missing key stays null rather than empty.
     */
    var feature:String?=null
    var value:String?=null
    /**
     * An empty icon means no icon is loaded.
     */
    var icon:String?=null
}
