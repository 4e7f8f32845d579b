/*
 * Holds four nullable Int paging values: current page, last page, items per page and total.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class PaginationModel:Serializable {

    var currentPage:Int?=null
    var lastPage:Int?=null
    var perPage:Int?=null
    var total:Int?=null
}
