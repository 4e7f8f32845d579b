/*
 * Response extending BaseResponse that carries one nullable ChatModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class SendChatResponse:BaseResponse(),Serializable {
    var data:ChatModel?=null
}
