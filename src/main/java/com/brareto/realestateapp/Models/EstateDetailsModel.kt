/*
 * Holds one estate's details page as parsed from JSON: its images, related estates, owner and
 * contact fields, flags and position as lat and Lng strings. Each field is a nullable var, so an
 * omitted key stays null.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class EstateDetailsModel:Serializable {
    var id:Int?=null
    var images:ArrayList<String>?=null
    var estates:ArrayList<EstatesModel>?=null
    var category:String?=null
    var price:String?=null
    var features_url:String?=null
    var address:String?=null
    var number:Int?=null
    var details:String?=null
    var published:Int?=null
    var phone:String?=null
    var views:String?=null
    var avatar:String?=null
    var username:String?=null
    var user:Int?=null
    var share_link:String?=null
    var show_info:Int?=null
    var is_favorite:Int?=null
    var lat:String?=null
    /**
     * Capital L is the JSON key the details page reads for the maps link.
     */
    var Lng:String?=null
}
