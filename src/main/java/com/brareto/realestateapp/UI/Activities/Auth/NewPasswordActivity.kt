/*
 * Sets a new password using a verification code, for a user handed over by the previous screen.
 * The UserModel must arrive as the "data" extra, because the cast at setup throws without it. Its
 * token authorises the request as a Bearer header. The confirm button runs the field checks in
 * order and calls NewPassword only when both password entries match. NewPassword then sends the
 * request and acts on the server's value field.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.content.Intent
import android.widget.Button
import android.widget.EditText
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

class NewPasswordActivity : ParentActivity() {
    lateinit var code: EditText
    lateinit var password: EditText
    lateinit var confirm_password: EditText
    lateinit var confirm: Button
    /**
     * Read from the intent in initializeComponents; only its token is used here.
     */
    lateinit var userModel: UserModel
    override fun getLayoutResource(): Int {
        return R.layout.activity_new_pass
    }

    override fun initializeComponents() {
        userModel = intent.getSerializableExtra("data") as UserModel
        code = findViewById(R.id.code)
        password = findViewById(R.id.password)
        confirm_password = findViewById(R.id.confirm_pass)
        confirm = findViewById(R.id.confirm)
        confirm.setOnClickListener {
            if (CommonUtil.checkEditError(code,getString(R.string.verification_code)))
                return@setOnClickListener
            if (CommonUtil.checkEditError(password,getString(R.string.new_pass)))
                return@setOnClickListener
            // Reached only once the password passes checkEditError; the length check uses the
            // password_length message with 6 as its bound.
            if (CommonUtil.checkLength(password,getString(R.string.password_length),6))
                return@setOnClickListener
            if (CommonUtil.checkEditError(confirm_password,getString(R.string.confirm_new_pass)))
                return@setOnClickListener
            // Exact string comparison. A mismatch puts an error on confirm_password and sends
            // nothing.
            if (password.text.toString() != confirm_password.text.toString()){

                confirm_password.error = getString(R.string.password_not_match)

            }else{
                NewPassword()
            }
        }

    }

    fun NewPassword(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.NewPass("Bearer "+userModel.token, password.text.toString(),code.text.toString(),lang.appLanguage)
            ?.enqueue(object : Callback<UserResponse> {
                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    // The dialog is dismissed first, so it closes whatever the error is.
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // The body's value field, not the HTTP status, chooses the branch; an
                        // unsuccessful HTTP response only closes the dialog.
                        when(response.body()?.value){
                            "1"->{
                                CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                // On success the user returns to login with user_type passed as
                                // "type". This activity is not finished, so it stays on the back
                                // stack.
                                var intent = Intent(this@NewPasswordActivity,LoginActivity::class.java)
                                intent.putExtra("type",response.body()?.data?.user_type)
                                startActivity(intent)
                            }
                            "401"->{
                                // Value "401" clears the session through loginStatus and Logout,
                                // then sends the user back to login with the same "type" extra.
                                user.loginStatus = false
                                user.Logout()
                                var intent = Intent(this@NewPasswordActivity,LoginActivity::class.java)
                                intent.putExtra("type",response.body()?.data?.user_type)

                                startActivity(intent)
                            }
                            else->{
                                CommonUtil.makeToast(mContext,response.body()?.msg!!)
                            }

                        }

                    }
                }

            })
    }
}
