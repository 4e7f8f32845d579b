/*
 * Response carrying a nullable ListModel list of categories and a nullable EstatesModel data list.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class HomeResponse:BaseResponse(),Serializable {
    var categories:ArrayList<ListModel>?=null
    var data:ArrayList<EstatesModel>?=null
}
