/*
 * Holds one nullable loan_calculator string, which stays null until assigned, and is Serializable.
 */
package com.brareto.realestateapp.Models

import java.io.Serializable

class WebModel:Serializable {
    var loan_calculator:String?=null
}
