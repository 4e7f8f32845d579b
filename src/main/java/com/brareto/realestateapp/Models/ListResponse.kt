/*
 * Response extending BaseResponse whose data is a nullable list of ListModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ListResponse:BaseResponse(),Serializable {
    var data:ArrayList<ListModel>?=null
}
