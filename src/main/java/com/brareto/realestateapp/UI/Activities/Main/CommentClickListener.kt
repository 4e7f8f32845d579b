/*
 * Sends the text typed in the activity's notes field as a comment on the shown advert, but only
 * for a logged-in user. A click checks login, validates the field, shows a progress dialog and
 * enqueues one asynchronous request, and both callbacks hide that dialog before anything else, so
 * it never stays open whatever the outcome.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.view.View

import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentClickListener (private val activity:AdvertismentDetails):View.OnClickListener {
    override fun onClick(v: View?) {
        // Visitors get only a toast, and no request is made.
        if (activity.user.loginStatus!!) {
            // A true result from this check ends the click before the dialog is shown or any
            // network call starts.
            if (CommonUtil.checkEditError(activity.notes, activity.getString(R.string.Advertiser_notes)))
                return
            activity.showProgressDialog(activity.getString(R.string.please_wait))
            Client.getClient()
                ?.create(Service::class.java)
                ?.AddComment(activity.lang.getAppLanguage(), "Bearer "+ activity.user.userData.token,
                        activity.id, activity.notes.text.toString())
                ?.enqueue(object : Callback<TermsResponse> {
                    override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                        activity.hideProgressDialog()
                        CommonUtil.handleException(activity.mContext, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                            call: Call<TermsResponse>,
                            response: Response<TermsResponse>
                    ) {
                        activity.hideProgressDialog()
                        // A response with an error status only closes the dialog, with no message
                        // shown.
                        if (response.isSuccessful) {
                            // The server signals success with the string "1" in value: data then
                            // holds the text to show and the field is cleared for the next
                            // comment, otherwise msg is shown and the typed text is kept.
                            if (response.body()?.value == "1") {
                                CommonUtil.makeToast(activity.mContext, response.body()?.data!!)
                                activity.notes.setText("")

                            } else {
                                CommonUtil.makeToast(activity.mContext, response.body()?.msg!!)
                            }
                        }
                    }
                })
        } else {
            CommonUtil.makeToast(activity.mContext, activity.getString(R.string.you_visitor))
        }
    }
}
