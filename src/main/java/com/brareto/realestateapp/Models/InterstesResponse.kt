/*
 * Response extending BaseResponse whose data is a nullable list of InterstesModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class InterstesResponse:BaseResponse(),Serializable {
    var data:ArrayList<InterstesModel>?=null
}
