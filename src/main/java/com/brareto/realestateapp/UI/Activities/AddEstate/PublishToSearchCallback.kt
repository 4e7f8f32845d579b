/*
 * Handles the reply to the publish request sent with last argument 0, used when review.puplishing
 * is 1. On success with value "1", it opens SearchActivity and finishes the review activity. Any
 * other value shows the server's msg. Network failures go to CommonUtil.handleException. The
 * dialog is hidden in each case.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PublishToSearchCallback // constructor
(private val listener: PublishClickListener) : Callback<EstateDetailsResponse> {

    override fun onResponse(call: Call<EstateDetailsResponse>, response: Response<EstateDetailsResponse>) {
        listener.review.hideProgressDialog()
        if (response.isSuccessful) {
            if (response.body()?.value.equals("1")){
                listener.review.startActivity(Intent(listener.review, SearchActivity::class.java))
                listener.review.finish()
            }else{
                CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
            }
        }
    }
    // The dialog is hidden after the error is reported, so the activity is no longer blocked.
    override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
        CommonUtil.handleException(listener.review.mContext, t)
        t.printStackTrace()
        listener.review.hideProgressDialog()
    }

}
