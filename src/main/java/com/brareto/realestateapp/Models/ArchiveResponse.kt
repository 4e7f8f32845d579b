/*
 * Response extending BaseResponse that carries one nullable ArchiveModel as its data.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ArchiveResponse:BaseResponse(),Serializable {
    var data:ArchiveModel?=null
}
