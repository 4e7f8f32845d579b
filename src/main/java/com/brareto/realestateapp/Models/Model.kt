package com.brareto.realestateapp.Models

import java.io.Serializable

/**
 * One answered feature, sent as JSON inside the features parameter.
 */
class Model(var feature_id:String?=null, var value:String?=null, var type:String?=null):Serializable
