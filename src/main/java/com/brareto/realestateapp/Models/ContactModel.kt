package com.brareto.realestateapp.Models

import java.io.Serializable

/**
 * Gson fills these from the reply by their exact field names.
 */
class ContactModel:Serializable {
    /**
     * Contact details shown as plain text; all nullable.
     */
    var phone:String?=null
    var email:String?=null
    var address:String?=null
}
