/*
 * Response carrying a list of ChatModel items, its PaginationModel paging info and one
 * EstateModel.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ChatResponse:BaseResponse(),Serializable {
    var paginate:PaginationModel?=null
    var data:ArrayList<ChatModel>?=null
    var estate:EstateModel?=null
}
