/*
 * Response extending BaseResponse that carries one nullable FeesModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class FeesResponse:BaseResponse(),Serializable {

    var data:FeesModel?=null
}
