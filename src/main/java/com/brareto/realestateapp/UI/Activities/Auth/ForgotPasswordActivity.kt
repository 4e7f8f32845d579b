/*
 * Starts password recovery from a phone number. A confirm tap checks the phone field with
 * CommonUtil.checkEditError and calls ForgotPass only if that check passes. ForgotPass sends the
 * number in the app language. Value "1" moves on to NewPasswordActivity with the returned data,
 * and any other value toasts the server message.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : ParentActivity() {
    lateinit var phone: EditText
    lateinit var confirm: Button

    override fun getLayoutResource(): Int {
        return R.layout.activity_forgot_password
    }

    override fun initializeComponents() {
        phone = findViewById(R.id.phone)
        confirm = findViewById(R.id.confirm)
        confirm.setOnClickListener {
            if (CommonUtil.checkEditError(phone, getString(R.string.phone_number))) {
                return@setOnClickListener
            }
            ForgotPass()
        }
    }

    fun ForgotPass() {
        showProgressDialog(getString(R.string.please_wait))
        // The number is sent exactly as typed, with no trimming or reformatting.
        val call: Call<UserResponse>? = Client.getClient()?.create(Service::class.java)
            ?.ForGot(phone.text.toString(),lang.getAppLanguage())
        call?.enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
                hideProgressDialog()
            }

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        val intent = Intent(this@ForgotPasswordActivity, NewPasswordActivity::class.java)
                        // The reply's data object is passed on to NewPasswordActivity as the
                        // "data" extra.
                        intent.putExtra("data",response.body()?.data)
                        startActivity(intent)
                        // Finishing here means back from NewPasswordActivity skips the phone entry
                        // screen.
                        finish()
                    } else {
                        // A reply that is not "1" and has no msg throws at the !!.
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }
        })
    }
}
