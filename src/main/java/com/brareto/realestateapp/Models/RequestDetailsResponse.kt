/*
 * Response extending BaseResponse that carries one nullable RequestDetailsModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class RequestDetailsResponse:BaseResponse(),Serializable {
    var data:RequestDetailsModel?=null
}
