/*
 * Holds a nullable archive string and a nullable list of FileModel entries, both null until
 * assigned.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class ArchiveModel:Serializable {
    var archive:String?=null
    var files:ArrayList<FileModel>?=null
}
