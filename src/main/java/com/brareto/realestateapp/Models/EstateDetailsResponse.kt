/*
 * Response extending BaseResponse that carries one nullable EstateDetailsModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class EstateDetailsResponse:BaseResponse(),Serializable {
    var data:EstateDetailsModel?=null
}
