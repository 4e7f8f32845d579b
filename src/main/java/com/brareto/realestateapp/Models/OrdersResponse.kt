/*
 * Response carrying a nullable OrdersModel list as data plus a nullable ListModel categories list.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class OrdersResponse:BaseResponse(),Serializable {
    var data:ArrayList<OrdersModel>?=null
    var categories:ArrayList<ListModel>?=null
}
