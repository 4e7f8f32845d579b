package com.brareto.realestateapp.Models

import java.io.Serializable

class FeaturesModel:Serializable {
    /**
     * Must be non-null for any shown input, because the edit adapter uses it with !! as the view
     * id.
     */
    var feature_id:Int?=null
    /**
     * number, text, switch, radio or select picks the widget; other types are not shown as inputs.
     */
    var type:String?=null
    var name:String?=null
    var value:String?=null
    var value_id:String?=null
    var options:ArrayList<OptionsModel>?=null
}
