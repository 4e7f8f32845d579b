/*
 * Sends the archive text typed in the dialog to the Archive endpoint when save is tapped, along
 * with any picked files and the review screen's IDs. onClick picks one of four requests from two
 * tests: whether imageBasePaths is empty and whether IDs is empty. Files go as multipart parts,
 * and IDs go as one comma-joined string or null. Every callback hides the progress dialog. When
 * the body's value is "1", it writes the returned archive text back into the EditText and hands
 * the returned files to imagesAdapter; any other value shows the body's msg as a toast. It relies
 * on DialogOpenListener having set up imagesAdapter and uploadedAdapter on the review screen
 * first.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.brareto.realestateapp.Models.ArchiveResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds three things: the dialog opener, through which it reaches the review screen as
 * listener.review; the archive EditText, whose text is sent and then rewritten; and the dialog,
 * which only the text-only branch dismisses.
 */
class ArchiveClickListener (private val listener: DialogOpenListener, private val archive: EditText,private val dialog: Dialog): View.OnClickListener {
    override fun onClick(v: View?) {
        // With no picked paths, the request carries no file parts and uses the five-argument
        // Archive call.
        if (listener.review.imageBasePaths.isEmpty()){
            // With IDs empty, the IDs argument is sent as null rather than as an empty string.
            if (listener.review.IDs.isEmpty()){
                listener.review.showProgressDialog(listener.review.getString(R.string.please_wait))
                Client.getClient()?.create(Service::class.java)?.Archive(
                    listener.review.lang.appLanguage, "Bearer " +
                            listener.review.user.userData.token, listener.review.id,
                    archive.text.toString(), null
                )
                    ?.enqueue(object : Callback<ArchiveResponse> {
                        override fun onResponse(call: Call<ArchiveResponse>, response: Response<ArchiveResponse>) {
                            listener.review.hideProgressDialog()
                            if(response.isSuccessful){
                                // Success is signalled by the body's value field being the string
                                // "1", not by the HTTP status alone; a non-2xx response only hides
                                // the progress dialog.
                                if(response.body()?.value == "1"){
                                    // This branch closes the dialog on success, on a value other
                                    // than "1" and on failure; the other three branches keep it
                                    // open.
                                    dialog.dismiss()
                                    archive.setText(response.body()?.data?.archive)
                                    // Replaces the adapter's content with the server's file list,
                                    // so the dialog shows the archive as stored after the update.
                                    listener.review.imagesAdapter.updateAll(response.body()?.data?.files!!)
                                }
                                else{
                                    CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
                                    dialog.dismiss()
                                }
                            }
                        }

                        // On network or conversion errors, the exception is reported through
                        // CommonUtil and printed, then the progress dialog is hidden.
                        override fun onFailure(call: Call<ArchiveResponse>, t: Throwable) {
                            CommonUtil.handleException(listener.review.mContext, t)
                            t.printStackTrace()
                            listener.review.hideProgressDialog()
                            dialog.dismiss()
                        }
                    })
            }
            else{
                // Sends the IDs joined with commas, so IDs 4 and 9 are sent as "4,9".
                Client.getClient()?.create(Service::class.java)?.Archive(
                    listener.review.lang.appLanguage, "Bearer " +
                            listener.review.user.userData.token, listener.review.id,
                    archive.text.toString(), listener.review.IDs.joinToString (",")
                )
                    ?.enqueue(object : Callback<ArchiveResponse> {
                        override fun onResponse(call: Call<ArchiveResponse>, response: Response<ArchiveResponse>) {
                            listener.review.hideProgressDialog()
                            if(response.isSuccessful){
                                if(response.body()?.value == "1"){
                                    archive.setText(response.body()?.data?.archive)
                                    listener.review.imagesAdapter.updateAll(response.body()?.data?.files!!)
                                }
                                else{
                                    CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
                                }
                            }
                        }

                        override fun onFailure(call: Call<ArchiveResponse>, t: Throwable) {
                            CommonUtil.handleException(listener.review.mContext, t)
                            t.printStackTrace()
                            listener.review.hideProgressDialog()
                        }
                    })
            }
        }
        else{
            // Builds one part per picked path under the array-style field name upload_files[].
            val files = ArrayList<MultipartBody.Part>()
            // Walks every index of imageBasePaths; this branch is reached only when the list is
            // non-empty, so at least one part is built.
            for(i in 0..listener.review.imageBasePaths.size - 1) {
                // One multipart part per selected file
                val file = File(listener.review.imageBasePaths[i])
                // The file's bytes are sent with the wildcard media type and file.name becomes the
                // part's filename, so two paths ending in the same name give two parts that share
                // one filename.
                val requestFile: RequestBody = RequestBody.create(MediaType.parse("*/*"),file)
                files.add(MultipartBody.Part.createFormData("upload_files[]",file.name, requestFile))
            }
            if (listener.review.IDs.isEmpty()){

                listener.review.showProgressDialog(listener.review.getString(R.string.please_wait))
                // Uses the six-argument Archive call: the same fields as above plus the file
                // parts.
                Client.getClient()?.create(Service::class.java)?.Archive(
                    listener.review.lang.appLanguage, "Bearer " +
                            listener.review.user.userData.token, listener.review.id,
                    archive.text.toString(), null, files
                )
                    ?.enqueue(object : Callback<ArchiveResponse> {
                        override fun onResponse(call: Call<ArchiveResponse>, response: Response<ArchiveResponse>) {
                            listener.review.hideProgressDialog()
                            if(response.isSuccessful){
                                if(response.body()?.value == "1"){
                                    // Clears the picked paths once the server accepts them, so the
                                    // next save sends no files unless new ones are picked.
                                    listener.review.imageBasePaths.clear()
                                    archive.setText(response.body()?.data?.archive)
                                    listener.review.imagesAdapter.updateAll(response.body()?.data?.files!!)
                                    // Passes the just-cleared list, so the uploaded strip is
                                    // emptied; the sent files now appear in imagesAdapter from the
                                    // server's response.
                                    listener.review.uploadedAdapter.updateAll(listener.review.imageBasePaths)
                                }
                                else{
                                    CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
                                }
                            }
                        }

                        override fun onFailure(call: Call<ArchiveResponse>, t: Throwable) {
                            CommonUtil.handleException(listener.review.mContext, t)
                            t.printStackTrace()
                            listener.review.hideProgressDialog()
                        }
                    })
            }
            else{
                // Sends the same request as the branch above, with the IDs joined by commas, e.g.
                // 4 and 9 sent as "4,9".
                listener.review.showProgressDialog(listener.review.getString(R.string.please_wait))

                Client.getClient()?.create(Service::class.java)?.Archive(
                    listener.review.lang.appLanguage, "Bearer " +
                            listener.review.user.userData.token, listener.review.id,
                    archive.text.toString(), listener.review.IDs.joinToString (","), files
                )
                    ?.enqueue(object : Callback<ArchiveResponse> {
                        override fun onResponse(call: Call<ArchiveResponse>, response: Response<ArchiveResponse>) {
                            listener.review.hideProgressDialog()
                            if(response.isSuccessful){
                                if(response.body()?.value == "1"){
                                    // Keeps the same order as above: clear the paths, set the
                                    // text, refill imagesAdapter from the server, then empty
                                    // uploadedAdapter.
                                    listener.review.imageBasePaths.clear()
                                    archive.setText(response.body()?.data?.archive)
                                    listener.review.imagesAdapter.updateAll(response.body()?.data?.files!!)
                                    listener.review.uploadedAdapter.updateAll(listener.review.imageBasePaths)
                                }
                                else{
                                    CommonUtil.makeToast(listener.review.mContext, response.body()?.msg!!)
                                }
                            }
                        }

                        // On failure the picked paths stay in place, so another tap on save sends
                        // them again.
                        override fun onFailure(call: Call<ArchiveResponse>, t: Throwable) {
                            CommonUtil.handleException(listener.review.mContext, t)
                            t.printStackTrace()
                            listener.review.hideProgressDialog()
                        }
                    })
            }
        }

        }


}
