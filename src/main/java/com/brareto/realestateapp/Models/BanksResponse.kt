/*
 * Response extending BaseResponse whose data is a nullable list of BanksModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class BanksResponse:BaseResponse(),Serializable {
    var data:ArrayList<BanksModel>?=null
}
