package com.brareto.realestateapp.Models

import java.io.Serializable

class OrdersModel:Serializable {
    var id:Int?=null
    var estate_id:Int?=null
    var category:String?=null
    var price:String?=null
    var city:String?=null
    /**
     * neighborhoods is a single String, not a list.
     */
    var neighborhoods:String?=null
    var applicant:String?=null
    /**
     * Null or non-zero both count as not honest.
     */
    var honest:Int?=null
}
