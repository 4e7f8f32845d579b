package com.brareto.realestateapp.Models

import java.io.Serializable

class ListModel(@JvmField var id:Int?=null, @JvmField var name:String?=null):Serializable {
    /**
     * Local selection state; false until a list marks it.
     */
    @JvmField var selected:Boolean?=false

    fun getName():String?=name
    fun getSelected():Boolean?=selected
    fun setSelected(selected:Boolean?){
        this.selected=selected
    }
}
