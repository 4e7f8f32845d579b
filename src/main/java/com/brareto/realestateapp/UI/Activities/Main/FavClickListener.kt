/*
 * Toggles the shown advert's favourite state for a logged-in user and mirrors the server's answer
 * in the activity's heart icon. The click shows a progress dialog, enqueues one request and leaves
 * all UI changes to the callbacks, each of which first hides that dialog. The icon is not changed
 * locally before the reply, so it only reflects what the server reports.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.view.View

import com.brareto.realestateapp.Models.AddEstateResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavClickListener  (private val activity: AdvertismentDetails):View.OnClickListener {
    override fun onClick(v: View?) {
        // Without login no request is sent and only the visitor toast appears.
        if (activity.user.loginStatus!!) {
        activity.showProgressDialog(activity.getString(R.string.please_wait))
            // The token is appended after "Bearer" and a space, and the argument order
            // is token, language, id.
            Client.getClient()?.create(Service::class.java)?.AddFav("Bearer "+
                                        activity.user.userData.token,
                                        activity.lang.getAppLanguage(),
                                        activity.id)
                    ?.enqueue(object : Callback<AddEstateResponse> {
                        override fun onFailure(call: Call<AddEstateResponse>, t: Throwable) {
                            activity.hideProgressDialog()
                            // When the call fails the icon keeps its previous image.
                            CommonUtil.handleException(activity.mContext, t)
                            t.printStackTrace()
                        }

                        override fun onResponse(
                                call: Call<AddEstateResponse>,
                                response: Response<AddEstateResponse>
                        ) {
                            activity.hideProgressDialog()
                            // A response with an error status closes the dialog silently, with no
                            // toast and no icon change.
                            if (response.isSuccessful) {
                                if (response.body()?.value == "1") {
                                    // Unlike the comment and report clicks, the toast here reads
                                    // msg on success too, not data.
                                    CommonUtil.makeToast(activity.mContext, response.body()?.msg!!)
                                    // data == 1 means the advert is now a favourite
                                    if (response.body()?.data == 1)
                                        activity.fav.setImageResource(R.mipmap.like_active)
                                    else activity.fav.setImageResource(R.mipmap.white_fav)
                                }else {
                                    CommonUtil.makeToast(activity.mContext, response.body()?.msg!!)
                                }
                            }
                        }
                    })
        } else {
            CommonUtil.makeToast(activity.mContext!!, activity.getString(R.string.you_visitor))
        }
    }
}
