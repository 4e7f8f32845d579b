/*
 * Shows the signed-in user's profile and lets them open the office and edit-profile screens or
 * change their password in a dialog. Profile fields come from the Service Profile call, which is
 * sent with the stored bearer token and app language. A value of "1" stores the returned data
 * through user.setUserData and fills the views; any other value toasts the server message. The
 * same fetch runs from getData during initializeComponents and again in onResume, so the views
 * refresh whenever the screen resumes. The password dialog checks its three fields locally before
 * calling resetPassword, and a "401" reply clears the login and opens LoginActivity.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.app.Dialog
import android.content.Intent
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.BaseResponse
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import com.bumptech.glide.Glide
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : ParentActivity() {
    /**
     * The view fields are lateinit, so reading any of them before initializeComponents assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var image: ImageView
    lateinit var name: TextView
    lateinit var advertiser_num: TextView
    lateinit var ads_num: TextView
    lateinit var phone: TextView
    lateinit var country: TextView
    lateinit var office: TextView
    lateinit var change_pass: TextView


    /**
     * Binds every view first, then wires the click handlers and starts the first profile fetch.
     */
    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        image = findViewById(R.id.image)
        name = findViewById(R.id.name)
        advertiser_num = findViewById(R.id.advertiser_num)
        ads_num = findViewById(R.id.ads_num)
        phone = findViewById(R.id.phone)
        country = findViewById(R.id.country)
        office = findViewById(R.id.office)
        change_pass = findViewById(R.id.change_pass)
        office.setOnClickListener {
            startActivity(
                Intent(
                    this, OfficeActivity::class.java
                )
            )
        }
        // The response callback writes to the view fields, so this call stays after the
        // findViewById assignments above.
        getData()
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.profile)
        image.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    EditProfileActivity::class.java
                )
            )
        }
        // Full-screen dialog for changing the password
        change_pass.setOnClickListener {
            // A new Dialog is built on every tap, so text typed during an earlier opening is not
            // kept.
            val dialog = Dialog(mContext)
            // The no-title feature has to be requested before setContentView, because Android
            // rejects feature requests once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_change_password)
            // The layout is set to MATCH_PARENT in both directions so the dialog fills the screen
            // instead of wrapping its content; after setContentView, which sets a dialog window
            // back to wrap_content.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            val old_pass = dialog.findViewById<EditText>(R.id.old_pass)
            val new_pass = dialog.findViewById<EditText>(R.id.new_pass)
            val confirm_pass = dialog.findViewById<EditText>(R.id.confirm_pass)
            val confirm = dialog.findViewById<Button>(R.id.confirm)
            // findViewById may return null here, so the listener is attached only when the layout
            // contains R.id.confirm.
            confirm?.setOnClickListener {
                // The negated checks are joined with a short-circuit &&, so checking stops at the
                // first one that returns true; only the new password gets a minimum length, passed
                // as 6.
                if (!CommonUtil.checkEditError(old_pass, getString(R.string.old_password))
                    && !CommonUtil.checkEditError(new_pass, getString(R.string.new_password))
                    && !CommonUtil.checkLength(new_pass, getString(R.string.password_length), 6)
                    && !CommonUtil.checkEditError(confirm_pass, getString(R.string.confirm_password))) {
                    // This is a plain string comparison: "abc123" against "abc124" sets an error
                    // on the confirm field and sends no request.
                    if (new_pass.text.toString() != confirm_pass.text.toString()) {
                        confirm_pass.error = getString(R.string.password_not_match)
                    } else {
                        showProgressDialog(getString(R.string.please_wait))
                        // The token is prefixed with "Bearer ", and the old and new passwords are
                        // sent as the fields' plain text.
                        Client.getClient()?.create(Service::class.java)?.resetPassword(lang.appLanguage, "Bearer " + user.userData.token, old_pass.text.toString(), new_pass.text.toString())?.enqueue(object : Callback<BaseResponse> {
                            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                CommonUtil.handleException(mContext, t)
                                t.printStackTrace()
                                hideProgressDialog()
                            }

                            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                // The progress dialog closes on every server reply, including
                                // non-2xx replies, which show no message.
                                hideProgressDialog()
                                if (response.isSuccessful) {
                                    // value is compared as a string. "1" toasts msg and closes the
                                    // dialog, "401" signs the user out, and any other value toasts
                                    // msg while keeping the dialog open for another try.
                                    if (response.body()?.value.equals("1")) {
                                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                        dialog.dismiss()
                                    } else if (response.body()?.value.equals("401")) {
                                        // loginStatus is cleared before Logout, and LoginActivity
                                        // is then started on top of this screen.
                                        user.loginStatus = false
                                        user.Logout()
                                        startActivity(Intent(this@ProfileActivity, LoginActivity::class.java))
                                    } else {
                                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                    }
                                }
                            }
                        })
                    }
                }
            }
            // show runs after the listener is set, so the confirm button responds as soon as the
            // dialog appears.
            dialog.show()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_profile
    }

    /**
     * Sends the same Profile request each time the activity resumes, so edits made in
     * EditProfileActivity show on return. Unlike getData, it opens no progress dialog here, but it
     * still calls hideProgressDialog on either outcome.
     */
    override fun onResume() {
        super.onResume()
        Client.getClient()?.create(Service::class.java)?.Profile(
            "Bearer " + user.userData.token,
            lang.appLanguage, null, null, null
        )?.enqueue(object : Callback<UserResponse> {
            override fun onResponse(
                call: Call<UserResponse>,
                response: Response<UserResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        // The whole data object is saved before the views are filled, so later
                        // reads of user.userData, such as the token for the next request, get the
                        // refreshed values.
                        user.setUserData(response.body()?.data!!)
                        // asBitmap makes Glide decode the avatar as a single still bitmap before
                        // placing it in image.
                        Glide.with(mContext).asBitmap().load(response.body()?.data?.avatar).into(image)
                        advertiser_num.text = response.body()?.data?.whatsapp
                        // Kotlin's toString on a nullable receiver returns the text "null", so a
                        // missing count is shown as that word.
                        ads_num.text = response.body()?.data?.estates_count.toString()
                        phone.text = response.body()?.data?.phone
                        country.text = response.body()?.data?.country
                        name.text = response.body()?.data?.name
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
    /**
     * Shows a progress dialog, then fetches the profile; the callback hides the dialog and fills
     * the views the same way onResume does.
     */
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Profile(
            "Bearer " + user.userData.token,
            lang.appLanguage, null, null, null
        )?.enqueue(object : Callback<UserResponse> {
            override fun onResponse(
                call: Call<UserResponse>,
                response: Response<UserResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // Only "1" counts as success; for any other value, msg is toasted and the
                    // views keep their previous text.
                    if (response.body()?.value.equals("1")) {
                        user.setUserData(response.body()?.data!!)
                        Glide.with(mContext).asBitmap().load(response.body()?.data?.avatar).into(
                            image
                        )
                        advertiser_num.text = response.body()?.data?.whatsapp
                        ads_num.text = response.body()?.data?.estates_count.toString()
                        phone.text = response.body()?.data?.phone
                        country.text = response.body()?.data?.country
                        name.text = response.body()?.data?.name
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }

            // Network and conversion failures go to handleException for the message the user sees,
            // and the stack trace is also printed.
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
}
