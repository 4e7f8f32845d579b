/*
 * Checks an account activation code typed by the user and can ask the server to send the code
 * again. The UserModel in the "user" extra supplies the token that both requests send as a Bearer
 * header, so that extra must be set before this screen starts. On a confirm tap the field is
 * checked first, then check sends the code; value "1" opens LoginActivity and closes this screen,
 * and any other value toasts the server message.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActiviateCodeActivity : ParentActivity() {
    lateinit var userModel: UserModel
    lateinit var code: EditText
    lateinit var confirm: Button
    lateinit var resend: TextView

    override fun getLayoutResource(): Int {
        return R.layout.activity_activate_code
    }

    override fun initializeComponents() {
        // The cast throws if the "user" extra is missing or is not a UserModel.
        userModel = intent.getSerializableExtra("user") as UserModel
        code = findViewById(R.id.code)
        confirm = findViewById(R.id.confirm)
        resend = findViewById(R.id.resend)
        resend.setOnClickListener { Resend() }
        confirm.setOnClickListener {
            // checkEditError returns true when the field fails its check, and the tap then ends
            // without a request.
            if (CommonUtil.checkEditError(code, getString(R.string.activation_code))) {
                return@setOnClickListener
            }
            check()
        }
    }

    fun check() {
        showProgressDialog(getString(R.string.please_wait))
        // For example, a token abc becomes the header "Bearer abc"; a null token throws at the !!
        // before any request is built.
        val call: Call<UserResponse>? = Client.getClient()?.create(Service::class.java)?.CheckCode("Bearer "+ userModel.token!!, code.text.toString(),lang.getAppLanguage())
        call?.enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        val intent = Intent(this@ActiviateCodeActivity, LoginActivity::class.java)
                        // The user_type from the reply is passed to LoginActivity under the key
                        // "type".
                        intent.putExtra("type",response.body()?.data?.user_type)
                        startActivity(intent)
                        // Finishing removes this screen, so back from LoginActivity does not
                        // return to code entry.
                        this@ActiviateCodeActivity.finish()
                    } else {
                        // This relies on the server sending msg with every reply that is not "1";
                        // a null msg throws here.
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }
        })
    }
    fun Resend() {
        showProgressDialog(getString(R.string.please_wait))
        val call: Call<UserResponse>? = Client.getClient()?.create(Service::class.java)?.Resend("Bearer "+ userModel.token!!,lang.getAppLanguage())
        call?.enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
                hideProgressDialog()
            }

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // Both branches show the same msg, so the user learns the outcome only from
                    // the server's text.
                    if (response.body()?.value.equals("1")) {
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    } else {
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }
        })
    }
}
