/*
 * Handles the next button of the image edit screen. It reads the activity's token, language,
 * estate id, picked paths and deleted ids, then chooses one of two Service calls: EditImage when
 * no new file was picked, and EditImages, which adds the multipart files, otherwise. The answer
 * comes back through the activity's progress dialog and toasts. The activity finishes only when
 * value is "1".
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.view.View
import com.brareto.realestateapp.Models.EditEstateResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Sends the image edit: the newly picked files as images[] parts, and the ids of the images
 * marked for deletion as delete_images.
 */
class NextClickListener(private val activity: EditImagesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showProgressDialog(activity.getString(R.string.please_wait))
        val service = Client.getClient()?.create(Service::class.java)
        val token = "Bearer " + activity.user.userData.token
        // The ids are joined with commas, e.g. [4, 9] becomes "4,9"; with nothing marked, an empty
        // string is sent.
        val deleted = activity.IDs.joinToString(",")
        val call = if (activity.imageBasePaths.isEmpty()) {
            service?.EditImage(activity.lang.appLanguage, token, activity.id, deleted)
        } else {
            val files: ArrayList<MultipartBody.Part> = ArrayList()
            for (path in activity.imageBasePaths) {
                val file = File(path)
                // Each file is sent with a wildcard media type and keeps its own file name inside
                // the images[] part.
                val body = RequestBody.create(MediaType.parse("*/*"), file)
                files.add(MultipartBody.Part.createFormData("images[]", file.name, body))
            }
            service?.EditImages(activity.lang.appLanguage, token, activity.id, files, deleted)
        }
        // Client posts callbacks to the main looper, so both branches can touch the activity's
        // dialog and toasts directly.
        call?.enqueue(object : Callback<EditEstateResponse> {
            override fun onFailure(call: Call<EditEstateResponse>, t: Throwable) {
                CommonUtil.handleException(activity.mContext, t)
                t.printStackTrace()
                activity.hideProgressDialog()
            }

            override fun onResponse(call: Call<EditEstateResponse>, response: Response<EditEstateResponse>) {
                activity.hideProgressDialog()
                if (response.isSuccessful) {
                    // equals on a null body value is false, so a missing body takes the msg
                    // branch.
                    if (response.body()?.value.equals("1")) {
                        CommonUtil.makeToast(activity.mContext, activity.getString(R.string.data_updated))
                        activity.finish()
                    } else {
                        CommonUtil.makeToast(activity.mContext, response.body()?.msg!!)
                    }
                }
            }
        })
    }
}
