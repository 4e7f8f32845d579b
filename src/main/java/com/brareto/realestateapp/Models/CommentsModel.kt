package com.brareto.realestateapp.Models

import java.io.Serializable

class CommentsModel:Serializable {
    /**
     * A reply without one of these keys leaves that field null, not empty.
     */
    var name:String?=null
    var created:String?=null
    /**
     * Used for both estate comments and estate reports.
     */
    var comment:String?=null
}
