package com.brareto.realestateapp.Models

import java.io.Serializable

class FileModel:Serializable {
    /**
     * Id sent back when the file is deleted.
     */
    var id:Int?=null
    /**
     * Nullable; a reply without this key leaves it null.
     */
    var file:String?=null
}
