/*
 * Response extending BaseResponse that carries one nullable UserModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class UserResponse:BaseResponse(),Serializable {
    var data:UserModel?=null
}
