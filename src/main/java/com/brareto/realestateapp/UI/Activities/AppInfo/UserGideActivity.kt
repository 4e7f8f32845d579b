/*
 * Shows the user guide text fetched from the server. initializeComponents binds the back arrow,
 * title and text view, sets the title and calls getData once. On a body value of "1" the callback
 * puts the response's data into the text view; on any other value it toasts the server's msg.
 * Failures go to CommonUtil.handleException and leave the text unchanged.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserGideActivity : ParentActivity() {
    override fun getLayoutResource(): Int {
        // Uses the about_app layout; only the title and the loaded text set it apart here.
        return R.layout.activity_about_app
    }

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        about = findViewById(R.id.about_app)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.User_guide)
        getData()
    }
    /**
     * Shows the progress dialog before the request, and both callbacks hide it again.
     */
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Gide( lang.appLanguage)
                ?.enqueue(object : Callback<TermsResponse> {
                    override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                        hideProgressDialog()
                        if (response.isSuccessful) {
                            if (response.body()?.value.equals("1")) {
                                // The data string goes into the view exactly as received.
                                about.text = response.body()?.data

                            } else {CommonUtil.makeToast(mContext,response.body()?.msg!!)

                            }


                        }


                    }

                    override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                        hideProgressDialog()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()

                    }
                })
    }
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var about: TextView
}
