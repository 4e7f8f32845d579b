/*
 * Response extending BaseResponse that carries one nullable WebModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class WebResponse:BaseResponse(),Serializable {
    var data:WebModel?=null
}
