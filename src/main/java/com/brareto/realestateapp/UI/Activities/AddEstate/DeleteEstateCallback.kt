/*
 * Reports the result of the delete request. Both callbacks hide the progress dialog, a "1" value
 * closes the screen, and any other value shows the server's msg.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the result of the delete request started from DeleteEstateClickListener. On success it shows the
 * server message and leaves the screen.
 */
class DeleteEstateCallback(private val listener: DeleteEstateClickListener): Callback<TermsResponse> {
    override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
        listener.review.hideProgressDialog()
       // A non-2xx response only hides the progress dialog and shows no message.
       if(response.isSuccessful){
           if (response.body()?.value == "1"){
               CommonUtil.makeToast(listener.review.mContext, response.body()?.data!!)
               listener.review.onBackPressed()
               listener.review.finish()
           }
           else{
               CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
           }
       }
    }

    override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
        // Errors raised before any response are shown through CommonUtil and then printed.
        CommonUtil.handleException(listener.review.mContext, t)
        t.printStackTrace()
        listener.review.hideProgressDialog()
    }
}
