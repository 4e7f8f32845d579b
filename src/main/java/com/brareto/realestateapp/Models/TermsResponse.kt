/*
 * Response extending BaseResponse whose data is a single nullable String, which stays null until
 * assigned.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class TermsResponse:BaseResponse(), Serializable {
    var data:String?=null
}
