/*
 * Shows the marketing agreements text, fetched in the app's language, on a reused about-app
 * screen. initializeComponents binds the back button, title and text view, then calls getData. Its
 * callback either fills the text view or shows the server's message.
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

class MarketingAgrementActivity : ParentActivity() {
    lateinit var back:ImageView
    lateinit var title:TextView
    lateinit var about:TextView

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        about = findViewById(R.id.about_app)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.Marketing_Agreements)
        getData()
    }

    override fun getLayoutResource(): Int {
        // Shares the about-app layout; this screen sets its own title and body text.
        return R.layout.activity_about_app

    }
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Marketing(lang.appLanguage)?.enqueue(object :
            Callback<TermsResponse> {
            override fun onResponse(
                call: Call<TermsResponse>,
                response: retrofit2.Response<TermsResponse>
            ) {
                hideProgressDialog()
                // On a successful HTTP call, value "1" means data holds the text; any other value
                // shows the response msg as a toast. A non-successful HTTP code does nothing
                // beyond hiding the dialog.
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        about.text = response.body()?.data

                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            // Retrofit failures hide the dialog and pass the throwable to
            // CommonUtil.handleException, leaving the text view unchanged.
            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

        })

    }
    }
