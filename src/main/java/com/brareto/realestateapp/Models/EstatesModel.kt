package com.brareto.realestateapp.Models

import java.io.Serializable

class EstatesModel:Serializable {
    var id:Int?=null
    /**
     * Coordinates are Strings that must parse as numbers for the map marker.
     */
    var lat:String?=null
    var lng:String?=null
    var price:String?=null
    var features:String?=null
    var category:String?=null
    var address:String?=null
    /**
     * One image per estate, unlike EstateDetailsModel, which carries a list of images.
     */
    var image:String?=null
}
