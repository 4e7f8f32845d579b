package com.brareto.realestateapp.Models

import java.io.Serializable

class InterstesModel:Serializable {
    /**
     * Id sent back when the interest is deleted.
     */
    var id:Int?=null
    /**
     * These hold display text only; the id above identifies the entry.
     */
    var city:String?=null
    var neighborhood:String?=null
    var category:String?=null
}
