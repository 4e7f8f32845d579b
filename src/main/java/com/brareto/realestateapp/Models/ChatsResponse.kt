/*
 * Response extending BaseResponse whose data is a nullable list of ChatsModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ChatsResponse:BaseResponse(),Serializable {
    var data:ArrayList<ChatsModel>?=null

}
