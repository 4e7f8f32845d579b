/*
 * Response extending BaseResponse whose data is a nullable list of ServicesModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ServicesResponse:BaseResponse(),Serializable {
    var data:ArrayList<ServicesModel>?=null
}
