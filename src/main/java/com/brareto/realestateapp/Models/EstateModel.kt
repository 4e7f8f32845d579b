package com.brareto.realestateapp.Models

import java.io.Serializable

class EstateModel:Serializable {
    var id:Int?=null
    /**
     * "offers" or "orders"; an id of 0 means no estate is linked.
     */
    var type:String?=null
    var category:String?=null
    var price:String?=null
    /**
     * features is a single String here, unlike the FeaturesModel list used for editing.
     */
    var features:String?=null
    var address:String?=null
}
