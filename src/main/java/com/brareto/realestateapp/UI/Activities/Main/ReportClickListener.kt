/*
 * Sends a report about the shown advert with the reason typed in the given field, then closes the
 * dialog holding that field once the server accepts it. The click validates the reason, shows a
 * progress dialog and enqueues one request whose callbacks hide that dialog again. Unlike the
 * comment and favourite clicks, no login status is checked before sending, so the stored token is
 * sent as it is.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.app.Dialog
import android.view.View
import android.widget.EditText

import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportClickListener (private val activity:AdvertismentDetails, private val reason:EditText,
private val dialog:Dialog?):View.OnClickListener {
    override fun onClick(v: View?) {
        if (CommonUtil.checkEditError(reason, activity.getString(R.string.report_reason))) {
            return
        }
        activity.showProgressDialog(activity.getString(R.string.please_wait))
        Client.getClient()
            ?.create(Service::class.java)
            ?.AddReport(activity.lang.getAppLanguage(),
                "Bearer " + activity.user.userData.token,
                activity.id, activity.listModel.id!!, reason.text.toString()
            )
            ?.enqueue(object : Callback<TermsResponse> {
                override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                    CommonUtil.handleException(activity.mContext, t)
                    t.printStackTrace()
                    activity.hideProgressDialog()
                }

                override fun onResponse(
                    call: Call<TermsResponse>,
                    response: Response<TermsResponse>
                ) {
                    activity.hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value == "1") {
                            CommonUtil.makeToast(activity.mContext, response.body()?.data!!)
                            // The dialog may be null, in which case only the toast appears, and
                            // after a refused report the dialog stays open so the reason can be
                            // edited.
                            if (dialog != null)
                                dialog.dismiss()

                        } else {
                            CommonUtil.makeToast(activity.mContext, response.body()?.msg!!)
                        }
                    }
                }
            })
    }
}
