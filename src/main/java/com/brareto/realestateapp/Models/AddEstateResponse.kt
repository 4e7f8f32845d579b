/*
 * Response extending BaseResponse whose data is a nullable Int, which stays null until assigned.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class AddEstateResponse: BaseResponse(),Serializable {
    var data:Int?=null
}
