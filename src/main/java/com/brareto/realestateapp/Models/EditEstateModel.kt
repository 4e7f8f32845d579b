package com.brareto.realestateapp.Models

import java.io.Serializable

class EditEstateModel:Serializable {
    /**
     * Current feature answers of the estate; value holds what the edit request sends.
     */
    var features:ArrayList<FeaturesModel>?=null
    var price:String?=null
    var details:String?=null
    var images:ArrayList<ImagesModel>?=null
    var city_id:Int?=null
    var city:String?=null
    var neighborhood_id:Int?=null
    var neighborhood:String?=null
    var address:String?=null
    /**
     * The coordinates arrive as Strings and must be parsed before they can be used as numbers.
     */
    var lat:String?=null
    var lng:String?=null
}
