/*
 * Shows advertising terms fetched from the server and, on acceptance, forwards the "type" and
 * "marketing" extras it received to CategoryActivity. initializeComponents reads the extras, binds
 * the views, starts the request through getData and wires the buttons. The request's callback
 * fills the terms text when the server answers, and the accept button works whether or not that
 * has happened yet.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.widget.Button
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

class AddingTermsActivity : ParentActivity() {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var terms: TextView
    lateinit var accept: Button
    var type = ""
    var marketing = 0
    override fun getLayoutResource(): Int {
        return R.layout.activity_terms
    }


    override fun initializeComponents() {
     // The "type" extra is required: if the caller omits it, !! throws and the screen fails to
     // open. marketing falls back to 0.
     type = this.getIntent().getStringExtra("type")!!
        marketing = this.getIntent().getIntExtra("marketing", 0)

        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        terms = findViewById(R.id.terms)

        accept = findViewById(R.id.accept)

        back.setOnClickListener {

                onBackPressed()
                finish()
        }
       title.text=getString(R.string.Advertising_Terms)
        getData()

        // Accept does not finish this screen, so coming back from CategoryActivity lands on the
        // terms again. type and marketing are passed on unchanged.
        accept.setOnClickListener {
            val intent = Intent(this, CategoryActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("marketing", marketing)
            startActivity(intent)        }

    }


    /**
     * Shows a progress dialog, then asynchronously calls the service's About endpoint with the
     * current app language. Both callback paths hide the dialog again.
     */
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        val client = Client.getClient()
        if(client != null) {
            var service = client.create(Service::class.java)
            if (service != null) {
                var termsCall = service.About(lang.getAppLanguage())
                if(termsCall != null) {
                    termsCall.enqueue(object : Callback<TermsResponse> {
                        override fun onResponse(

                            call: Call<TermsResponse>,
                            response: Response<TermsResponse>
                        ) {
                            hideProgressDialog()
                            // A non-2xx HTTP response only hides the dialog: no message appears
                            // and the terms text keeps its layout value.
                            if (response.isSuccessful) {
                                // The body's value field marks success with the string "1". For
                                // example, value "0" shows the server's msg in a toast instead of
                                // the terms.
                                if (response.body()?.value.equals("1")) {

                                    terms.text = response.body()?.data


                                } else {
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)


                                }

                            }
                        }

                        // Connection errors or responses that cannot be read arrive here and are
                        // handed to CommonUtil.handleException with the activity context.
                        override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                            hideProgressDialog()
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                        }
                    })
                }
            }
        }
    }

}
