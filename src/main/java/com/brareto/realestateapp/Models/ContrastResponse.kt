/*
 * Response carrying two nullable ListModel lists, one for services and one for cities.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ContrastResponse:BaseResponse(),Serializable {
    var services:ArrayList<ListModel>?=null
    var cities:ArrayList<ListModel>?=null
}
