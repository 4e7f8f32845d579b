/*
 * Response extending BaseResponse that carries one nullable ConversationIdModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ConversationIdResponse:BaseResponse(),Serializable {
    var data:ConversationIdModel?=null
}
