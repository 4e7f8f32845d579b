/*
 * Response carrying nullable EstatesModel and FeaturesModel lists plus a nullable Int search
 * value.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class FilterResponse:BaseResponse(),Serializable {
    var estates:ArrayList<EstatesModel>?=null
    var data:ArrayList<FeaturesModel>?=null
    var search:Int?=null
}
