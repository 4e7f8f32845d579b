/*
 * Response extending BaseResponse that carries one nullable EditEstateModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class EditEstateResponse:BaseResponse(),Serializable {
    var data:EditEstateModel?=null
}
