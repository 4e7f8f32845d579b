/*
 * Response extending BaseResponse whose data is a nullable list of EstatesModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class MyEstatesResponse:BaseResponse(),Serializable {
    var data:ArrayList<EstatesModel>?=null
}
