/*
 * Holds a user as parsed from JSON and passed between screens as a Serializable extra. Each field
 * is a nullable var, so an omitted key stays null.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class UserModel:Serializable {
    /**
     * Sent as "Bearer " + token in the Authorization header.
     */
    var token:String?=null
    var name:String?=null
    var avatar:String?=null
    var phone:String?=null
    var country:String?=null
    var country_id:Int?=null
    var whatsapp:String?=null
    var estates_count:Int?=null
    var user_type:String?=null
    var device_id:String?=null
    var mac_address:String?=null
}
