/*
 * Response extending BaseResponse whose data is a nullable list of CommentsModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class CommentsResponse:BaseResponse(),Serializable {
    var data:ArrayList<CommentsModel>?=null
}
