/*
 * Runs the sign-up screen. It validates the form fields in a fixed order, loads a country list
 * from the server into a ListDialog, and posts the registration together with the FCM token and
 * the Android ID. On success it opens ActiviateCodeActivity with the returned user. State is
 * shared across callbacks: deviceID is filled asynchronously by Firebase, and listModels and
 * listModel are set by getCountry and onItemClick before Register reads the chosen country's id.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AppInfo.UserGideActivity
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.firebase.messaging.FirebaseMessaging

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : ParentActivity(), OnItemClickListener {

    /**
     * Assigned only in onItemClick when a country row is picked; Register dereferences
     * listModel.id, so a country must have been chosen before Register runs.
     */
    lateinit var listModel: ListModel
    /**
     * Replaced by each successful getCountry response, so onItemClick positions always index the
     * list that the currently shown dialog was built from.
     */
    var listModels = ArrayList<ListModel>()
    lateinit var register: Button
    lateinit var login:TextView
    lateinit var name: EditText
    lateinit var phone: EditText
    lateinit var city: TextView
    lateinit var email: EditText
    lateinit var password: EditText
    lateinit var confirm_password: EditText
    /**
     * Read once in initializeComponents and sent as the last device argument of SignUp.
     */
    var androidId = ""
    lateinit var listDialog: ListDialog
    lateinit var check:LinearLayout
    lateinit var terms: TextView
    /**
     * Starts empty and is overwritten only when the token request succeeds; a sign-up sent before
     * that, or after a failed fetch, carries the initial value.
     */
    var deviceID = ""

    override fun initializeComponents() {
        androidId = Settings.Secure.getString(mContext!!.contentResolver, Settings.Secure.ANDROID_ID)

        // The token request is asynchronous and completes independently of the view setup below,
        // typically while the user is still filling the form.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            deviceID = task.result
            Log.e("device", "FCM registration token received")
        }
        name = findViewById(R.id.name)
        phone = findViewById(R.id.phone)
        city = findViewById(R.id.city)
        password = findViewById(R.id.password)
        confirm_password = findViewById(R.id.confirm_pass)
        register = findViewById(R.id.register)
        login = findViewById(R.id.login)
        check = findViewById(R.id.check)
        terms = findViewById(R.id.terms)
        email = findViewById(R.id.email)
        terms.setOnClickListener {
            startActivity(Intent(this,UserGideActivity::class.java))
            }
        register.setOnClickListener {
            // Checks run top to bottom and the first one that fails ends the click, so only one
            // error is reported at a time; checkLength receives 9 for the phone and 6 for the
            // password.
            if (CommonUtil.checkEditError(name, getString(R.string.enter_name))) {
                return@setOnClickListener
            }
            if (CommonUtil.checkEditError(phone, getString(R.string.enter_phone))) {
                return@setOnClickListener
            }
            if (CommonUtil.checkLength(phone, getString(R.string.phone_length), 9)) {
                return@setOnClickListener
            }
            if (CommonUtil.checkEditError(email, getString(R.string.email))) {
                return@setOnClickListener
            }
            // Unlike the other checks, isEmailValid signals a problem by returning false, hence
            // the negation.
            if (!CommonUtil.isEmailValid(email, getString(R.string.correct_email))) {
                return@setOnClickListener
            }
            if (CommonUtil.checkTextError(city, getString(R.string.Country))) {
                return@setOnClickListener
            }
            if (CommonUtil.checkEditError(password, getString(R.string.password))) {
                return@setOnClickListener
            }
            if (CommonUtil.checkLength(password, getString(R.string.password_length), 6)) {
                return@setOnClickListener
            }
            if (CommonUtil.checkEditError(confirm_password, getString(R.string.confirm_password))) {
                return@setOnClickListener
            }
            // The two password texts are compared exactly, so a mismatch only shows a toast and no
            // request is sent.
            if (password.text.toString() != confirm_password.text.toString()) {
                CommonUtil.makeToast(mContext, getString(R.string.password_not_match))
            } else {
                Register()
            }
        }

        // Each tap on the city field fetches the country list again rather than reusing
        // listModels.
        city.setOnClickListener {
            getCountry()
        }

        login.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing here removes the register screen, so back from login does not return to
            // it.
            finish()
        }
    }

    fun getCountry() {
        // The progress dialog is hidden in both onResponse and onFailure.
        showProgressDialog(getString(R.string.please_wait))
        val client = Client.getClient()
        if (client != null) {
            val service = client.create(Service::class.java)
            val call = service.getCountries(lang.appLanguage)
            call?.enqueue(object : Callback<ListResponse> {
                override fun onResponse(
                    call: Call<ListResponse>,
                    response: Response<ListResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // A value of "1" means success; any other value, including a missing body,
                        // falls to the server message branch, and a non-successful HTTP response
                        // only hides the progress dialog.
                        if (response.body()?.value.equals("1")) {
                            listModels = response.body()?.data!!
                            // This activity is passed as the click listener, so a row tap arrives
                            // in onItemClick below.
                            listDialog = ListDialog(
                                mContext,
                                this@RegisterActivity, listModels,
                                getString(R.string.Country)
                            )
                            listDialog.show()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }
                    }
                }

                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }
            })
        }

    }


    fun Register() {
        showProgressDialog(getString(R.string.please_wait))
        val client = Client.getClient()
        if (client != null) {
            val service: Service = client.create(Service::class.java)
            // Arguments go in this order: name, phone, email, selected country id, password, FCM
            // token, the literal platform "android", Android ID, and app language.
            val call: Call<UserResponse>? = service.SignUp(
                name.text.toString(), phone.text.toString(), email.text.toString(), listModel.id!!, password.text.toString(), deviceID, "android", androidId
                , lang.appLanguage
            )
            call?.enqueue(object : Callback<UserResponse?> {
                override fun onFailure(call: Call<UserResponse?>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }

                override fun onResponse(
                    call: Call<UserResponse?>,
                    response: Response<UserResponse?>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            val intent = Intent(this@RegisterActivity, ActiviateCodeActivity::class.java)
                            // The returned user data travels under the "user" extra; finish() then
                            // keeps the user from navigating back to a completed form.
                            intent.putExtra("user", response.body()?.data)
                            startActivity(intent)
                            finish()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }
                    }
                }
            })
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_register

    override fun onItemClick(view: View, position: Int) {
        // Only clicks whose view id is R.id.name are handled; for example, position 2 selects
        // listModels[2], closes the dialog, and shows that country's name in the city field.
        when(view.id){
            R.id.name ->{
                listDialog.dismiss()
                listModel = listModels[position]
                city.text = listModel.name
            }
        }
    }

    /**
     * Required by OnItemClickListener and intentionally does nothing on this screen.
     */
    override fun onTextChanged(view: View, position: Int) {
    }
}
