/*
 * Shows a loan calculator web page whose address comes from the server instead of being fixed in
 * the app. initializeComponents binds the views, turns on JavaScript in the WebView, sets the
 * title and then calls getData. getData requests the web links in the app language and loads the
 * loan_calculator link into the WebView once the reply reports value "1".
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebSettings
import android.webkit.WebView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.WebResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebActivity : ParentActivity() {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var web:WebView
    override fun getLayoutResource(): Int {
        return R.layout.activity_web
    }

    override fun initializeComponents() {
        back=findViewById(R.id.back)
        title=findViewById(R.id.title)
        web=findViewById(R.id.web)
        // JavaScript is switched on before any page is loaded, so the fetched page can run its
        // scripts on its first load.
        val  webSettings: WebSettings = web.getSettings()
        webSettings.javaScriptEnabled = true
        title.text=getString(R.string.Finance_Calculator)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        getData()
    }
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        // If any step of the safe-call chain yields null, call is null and nothing is enqueued.
        val call: Call<WebResponse>? = Client.getClient()?.create(Service::class.java)?.WebLinks(lang.getAppLanguage())
        call?.enqueue(object : Callback<WebResponse> {
            override fun onResponse(
                call: Call<WebResponse>,
                response: Response<WebResponse>
            ) {
                // The dialog is hidden before the checks so every reply clears it; a
                // non-successful HTTP status then ends with no further action.
                hideProgressDialog()
                if (response.isSuccessful) {
                    // value "1" means success; any other value, including a missing body, falls
                    // through to the message toast, a connection error when there is no message.
                    if (response.body()?.value.equals("1")) {
                        // A success body without data.loan_calculator throws at the !! instead of
                        // loading anything.
                        web.loadUrl(response.body()?.data?.loan_calculator!!)
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg ?: getString(R.string.connection_error))
                    }
                }
            }

            override fun onFailure(call: Call<WebResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

        })
    }
}
