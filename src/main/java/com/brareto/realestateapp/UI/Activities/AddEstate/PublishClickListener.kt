/*
 * Publishes the estate from the review screen by sending an estate-details request with the user's
 * bearer token, app language and estate id. The request always shows a progress dialog first. When
 * review.puplishing is 1, the last argument is 0 and PublishToSearchCallback handles the reply.
 * For any other value it is 1 and PublishToDoneCallback handles it.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.view.View
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import retrofit2.Call

internal class PublishClickListener // constructor
    (val review: AdvertisementReview) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (review.puplishing==1){
            review.showProgressDialog(review.getString(R.string.please_wait))
            val service: Service? = Client.getClient()?.create(Service::class.java)
            val call: Call<EstateDetailsResponse>? = service?.EstateDetails("Bearer " + review.user.userData.token,
                    review.lang.appLanguage, review.id, 0)
            // Passing this listener lets the callback reach the review activity to hide the dialog
            // and change screens.
            call?.enqueue(PublishToSearchCallback(this))
        }else{
            review.showProgressDialog(review.getString(R.string.please_wait))
            val service: Service? = Client.getClient()?.create(Service::class.java)
            val call: Call<EstateDetailsResponse>? = service?.EstateDetails("Bearer " + review.user.userData.token,
                    review.lang.appLanguage, review.id, 1)
            call?.enqueue(PublishToDoneCallback(this))
        }
    }

}
