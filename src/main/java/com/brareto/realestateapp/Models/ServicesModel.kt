package com.brareto.realestateapp.Models

import java.io.Serializable

class ServicesModel:Serializable {
    /**
     * Passed between screens as a Serializable extra.
     */
    var id:Int?=null
    var name:String?=null
    /**
     * A String reference to the image, not image data.
     */
    var image:String?=null
}
