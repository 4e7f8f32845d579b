package com.brareto.realestateapp.Models

import java.io.Serializable

class ChatModel:Serializable {
    var id:Int?=null
    var conversation_id:Int?=null
    /**
     * The snake_case names must match the JSON keys exactly, because Gson maps fields by name.
     */
    var receiver_id:Int?=null
    var message:String?=null
    /**
     * "text" or "file". Written by the chat screens too, so every field stays a settable var.
     */
    var messageType:String?=null
    var created:String?=null
    var avatar:String?=null
}
