/*
 * Handles the reply to the publish request sent with last argument 1. Both outcomes hide the
 * progress dialog first. A value of "1" opens AddingDoneActivity and finishes the review activity,
 * so Back does not return to it. Any other value shows the server's msg as a toast.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PublishToDoneCallback // constructor
(private val listener: PublishClickListener) : Callback<EstateDetailsResponse> {

    override fun onResponse(call: Call<EstateDetailsResponse>, response: Response<EstateDetailsResponse>) {
        listener.review.hideProgressDialog()
        if (response.isSuccessful) {
            // A null body or value fails this comparison, so it falls to the toast branch.
            if (response.body()?.value.equals("1")){
                listener.review.startActivity(Intent(listener.review, AddingDoneActivity::class.java))
                listener.review.finish()
            }else{
                CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
            }
        }
    }
    override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
        CommonUtil.handleException(listener.review.mContext, t)
        t.printStackTrace()
        listener.review.hideProgressDialog()
    }

}
