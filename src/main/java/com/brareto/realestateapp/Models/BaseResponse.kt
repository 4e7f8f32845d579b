package com.brareto.realestateapp.Models

import java.io.Serializable

/**
 * Gson fills these fields by name; a key missing from the reply stays null.
 */
open class BaseResponse:Serializable {
    /**
     * "1" means success; the conversation endpoint signals it in key instead.
     */
    var value:String?=null
    var msg:String?=null
    var key:String?=null
}
