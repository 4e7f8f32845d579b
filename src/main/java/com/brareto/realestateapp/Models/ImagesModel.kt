package com.brareto.realestateapp.Models

import java.io.Serializable

class ImagesModel:Serializable {
    /**
     * Id sent back when the image is deleted.
     */
    var id:Int?=null
    /**
     * The id, not this String, identifies the image when it is deleted.
     */
    var image:String?=null
}
