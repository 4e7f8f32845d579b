/*
 * Sends a delete request for the AdvertisementReview's estate when clicked, showing that screen's
 * progress dialog first and passing the async result to DeleteEstateCallback.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.view.View

import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R

class DeleteEstateClickListener(val review: AdvertisementReview) : View.OnClickListener {

    override fun onClick(v: View) {
        review.showProgressDialog(review.getString(R.string.please_wait))
        val mService = Client.getClient()?.create(Service::class.java)
        // The request authorizes with the user's token as a Bearer header.
        val call = mService?.DeleteEstate(review.lang.appLanguage,
            "Bearer " + review.user.userData.token, review.id)
        call?.enqueue(DeleteEstateCallback(this))
    }
}
