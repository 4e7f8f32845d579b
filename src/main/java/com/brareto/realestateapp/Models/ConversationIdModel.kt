/*
 * Holds four nullable Int values, three ids and a lastPage, all null until assigned.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ConversationIdModel:Serializable {
    var conversation_id:Int?=null
    var user_id:Int?=null
    var receiver_id:Int?=null
    var lastPage:Int?=null
}
