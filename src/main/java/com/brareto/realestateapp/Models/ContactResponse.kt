/*
 * Response carrying one nullable ContactModel plus a nullable list of SocialModel entries.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ContactResponse:BaseResponse(),Serializable {
    var data:ContactModel?=null
    var socials:ArrayList<SocialModel>?=null
}
