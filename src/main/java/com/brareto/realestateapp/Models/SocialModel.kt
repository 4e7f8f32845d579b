package com.brareto.realestateapp.Models

import java.io.Serializable

class SocialModel:Serializable {
    /**
     * "twitter", "instagram" or "snapchat".
     */
    var name:String?=null
    /**
     * Nullable; an entry without a link key keeps null here.
     */
    var link:String?=null
}
