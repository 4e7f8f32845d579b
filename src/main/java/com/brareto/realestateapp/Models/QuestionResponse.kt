/*
 * Response extending BaseResponse whose data is a nullable list of QuestionModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class QuestionResponse:BaseResponse(),Serializable {
    var data:ArrayList<QuestionModel>?=null
}
