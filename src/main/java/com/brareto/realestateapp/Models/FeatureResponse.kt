/*
 * Response extending BaseResponse whose data is a nullable list of FeaturesModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class FeatureResponse:BaseResponse(),Serializable {
    var data:ArrayList<FeaturesModel>?=null
}
