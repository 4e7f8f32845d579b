/*
 * Fetches the app's about text from the server and shows it on this screen. initializeComponents
 * binds the views, makes the back button close the screen, sets the header title and starts
 * getData. getData shows a progress dialog and sends the AboutApp request in the current app
 * language. Every callback hides the dialog; a success fills the text view and other outcomes are
 * reported by toast or by CommonUtil.handleException.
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

class AboutAppActivity : ParentActivity() {

    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var about:TextView
    override fun getLayoutResource(): Int {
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
        title.text = getString(R.string.about_app)
        getData()
    }
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        // The safe calls give a null call when getClient or create returns null, and then no
        // request is enqueued.
        val call: Call<TermsResponse>? = Client.getClient()?.create(Service::class.java)?.AboutApp(lang.appLanguage)

        call?.enqueue(object : Callback<TermsResponse>{
            override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                hideProgressDialog()
                // An unsuccessful HTTP response only hides the dialog and leaves the text
                // unchanged.
                if (response.isSuccessful){
                    // The nullable String equals gives false for a null body or value, so only a
                    // literal "1" shows the text.
                    if (response.body()?.value.equals("1")){
                        about.text = response.body()?.data
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

        })
    }

}
