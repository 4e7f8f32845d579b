/*
 * Handles the server's reply to an archive request made from the review screen. On a successful
 * response whose value is "1", the archive text goes into the given EditText and the returned
 * files go to the review's images adapter through updateAll. Any other value shows the server's
 * msg as a toast. A network failure is passed to CommonUtil.handleException.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.widget.EditText
import com.brareto.realestateapp.Models.ArchiveResponse
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ArchiveCallback // constructor
(private val review: AdvertisementReview, private val archiveText: EditText) : Callback<ArchiveResponse> {

    override fun onResponse(call: Call<ArchiveResponse>, response: Response<ArchiveResponse>) {
        review.hideProgressDialog()
        // The progress dialog is already hidden, so an HTTP error status ends here with nothing
        // shown.
        if (response.isSuccessful) {
            // If the body or its value is null, the check is false, so only an exact "1" counts as
            // success.
            if (response.body()?.value.equals("1")){
                archiveText.setText(response.body()?.data?.archive)
                review.imagesAdapter.updateAll(response.body()?.data?.files!!)
            }else{
                CommonUtil.makeToast(review.mContext, response.body()?.msg!!)
            }
        }
    }
    override fun onFailure(call: Call<ArchiveResponse>, t: Throwable) {
        CommonUtil.handleException(review.mContext, t)
        t.printStackTrace()
        review.hideProgressDialog()
    }

}
