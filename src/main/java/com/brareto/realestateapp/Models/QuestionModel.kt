package com.brareto.realestateapp.Models

import java.io.Serializable

/**
 * Gson fills both fields by name; either may be null.
 */
class QuestionModel:Serializable {
    /**
     * Question and answer are shown as plain text.
     */
    var question:String?=null
    var answer:String?=null
}
