/*
 * Signs a user in with phone and password, or lets them go to the search screen without signing
 * in. During setup the device ID is read at once, but the Firebase messaging token is requested
 * asynchronously. The token reaches deviceID only when that request succeeds, so a login sent
 * earlier carries deviceID's initial value. The login button checks both fields, then Login sends
 * the credentials, token, platform name, device ID and app language. The server's value field
 * picks the next screen.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : ParentActivity() {

    lateinit var phone: EditText
    lateinit var password: EditText
    lateinit var forgot_pass:TextView
    lateinit var register:TextView
    lateinit var login:Button
    lateinit var skip:TextView
    /**
     * Filled in initializeComponents and sent with every login request.
     */
    var androidId: String = ""
    /**
     * Holds the Firebase messaging token once the fetch started at setup succeeds; if that fetch
     * fails, it keeps its initial value.
     */
    var deviceID: String = ""


    override fun getLayoutResource(): Int {
        return R.layout.activity_login
    }

    override fun initializeComponents() {

        androidId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }
                deviceID = task.result
                Log.e("device", deviceID)
            })

        phone =findViewById(R.id.phone)
        password =findViewById(R.id.password)
       skip = findViewById(R.id.visitor)
        forgot_pass = findViewById(R.id.forgot_pass)
        login = findViewById(R.id.login)
        register = findViewById(R.id.register)
        register.setOnClickListener {
            startActivity(Intent(this,RegisterActivity::class.java))

        }
        forgot_pass.setOnClickListener {
            startActivity(Intent(this,ForgotPasswordActivity::class.java))

        }
        skip.setOnClickListener {
            // Entering without credentials sets loginStatus to false before the search screen
            // opens. This activity is not finished, so pressing back returns here.
            user.loginStatus = false
            startActivity(Intent(this,SearchActivity::class.java))

        }
        login.setOnClickListener {


            // If a check returns true the click stops, so Login runs only after phone and then
            // password pass CommonUtil's checks.
            if (CommonUtil.checkEditError(phone,getString(R.string.enter_phone)))
                return@setOnClickListener
            if (CommonUtil.checkEditError(password,getString(R.string.enter_password)))
                return@setOnClickListener

            Login()
        }
    }


    fun Login() {
        // Both callbacks close this dialog before doing anything else.
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.Login(phone.text.toString(), password.text.toString(),deviceID, "android",androidId,lang.appLanguage)
            ?.enqueue(object : Callback<UserResponse> {
                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                    Log.e("error", Gson().toJson(t))
                }

                override fun onResponse(call: Call<UserResponse>,
                                        response: Response<UserResponse>) {
                    hideProgressDialog()
                    // An unsuccessful HTTP response only closes the dialog. Otherwise the body's
                    // value field decides the outcome.
                    if (response.isSuccessful) {
                        // Value "1" means signed in: the session is stored and search opens. This
                        // screen is finished, so back does not return to login.
                        if (response.body()?.value.equals("1")){
                            user.loginStatus = true
                            user.setUserData(response.body()?.data!!)
                            var intent =Intent(this@LoginActivity,SearchActivity::class.java)
                            startActivity(intent)
                            finish()
                        }else if (response.body()?.value.equals("2")){
                            // account not activated yet, go to the activation code screen
                            var intent =Intent(this@LoginActivity,ActiviateCodeActivity::class.java)
                            // The activation screen receives the returned user data under the key
                            // "user".
                            intent.putExtra("user",response.body()?.data)
                            startActivity(intent)
                            finish()
                        }else{
                            // Any value other than "1" or "2" shows the server's msg as a toast
                            // and stays on this screen.
                            CommonUtil.makeToast(mContext,response.body()?.msg!!)
                        }
                    }
                }

            })


    }
}
