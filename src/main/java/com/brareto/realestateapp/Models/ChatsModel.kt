package com.brareto.realestateapp.Models

import java.io.Serializable

/**
 * Every field is nullable, because Gson leaves keys absent from the reply as null.
 */
class ChatsModel:Serializable {
    var conversation_id:Int?=null
    var user_id:Int?=null
    var lastPage:Int?=null
    var username:String?=null
    var messageType:String?=null
    /**
     * Last message of the conversation; the list row reads it with !!.
     */
    var message:String?=null
    var avatar:String?=null
    var date:String?=null
}
