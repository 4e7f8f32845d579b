/*
 * Holds one request's details as parsed from JSON. Each field is a nullable var, so a key the
 * server leaves out stays null.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class RequestDetailsModel:Serializable {
    var category:String?=null
    var created:String?=null
    var features_url:String?=null
    var username:String?=null
    var avatar:String?=null
    var details:String?=null
    var phone:String?=null
    var honest:Int?=null
    /**
     * 1 shows the requester's contact details.
     */
    var show_info:Int?=null
    var user:Int?=null
    var published:Int?=null
}
