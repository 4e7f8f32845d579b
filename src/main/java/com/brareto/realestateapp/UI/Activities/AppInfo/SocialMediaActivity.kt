/*
 * Shows the app's contact details and social media links, and sends a user's complaint, both
 * through the same Contact call of the Retrofit Service. During setup, getData calls Contact with
 * null name, phone and message, then fills the phone, email and address views and stores the
 * twitter, instagram and snapchat links in twitt, insta and snap. The three icon listeners read
 * those fields only when tapped, so a tap before the reply arrives, or for a network the reply
 * lacks, finds an empty string and does nothing. The send button validates the form, posts it with
 * the app language, and closes the screen when the server answers with value "1".
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.ContactResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil.Companion.checkEditError
import com.brareto.realestateapp.Utils.CommonUtil.Companion.checkLength
import com.brareto.realestateapp.Utils.CommonUtil.Companion.handleException
import com.brareto.realestateapp.Utils.CommonUtil.Companion.makeToast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SocialMediaActivity : ParentActivity() {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var phone: TextView
    lateinit var email: TextView
    lateinit var address: TextView
    lateinit var name: EditText
    lateinit var email_add: EditText
    lateinit var complaint: EditText
    lateinit var send: Button
    lateinit var twitter: ImageView
    lateinit var instgram: ImageView
    lateinit var snapchat: ImageView
    /**
     * Each link stays empty until a successful getData reply sets it, and the click listeners
     * treat empty as no link.
     */
    var twitt = ""
    var insta = ""
    var snap = ""
    override fun getLayoutResource(): Int {
        return R.layout.activity_contact_media
    }

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        phone = findViewById(R.id.phone)
        email = findViewById(R.id.email)
        address = findViewById(R.id.address)
        name = findViewById(R.id.name)
        email_add = findViewById(R.id.email_add)
        complaint = findViewById(R.id.complaint)
        send = findViewById(R.id.send)
        twitter = findViewById(R.id.twitter)
        instgram = findViewById(R.id.instgram)
        snapchat = findViewById(R.id.snapchat)
        getData()
        twitter.setOnClickListener {
            if (twitt != "") {
                if (twitt.startsWith("http")) {
                    Log.e("here", "333")
                    val callIntent = Intent(Intent.ACTION_VIEW)
                    callIntent.data = Uri.parse(twitt)
                    startActivity(callIntent)
                } else {
                    Log.e("here", "4444")
                    val callIntent = Intent(Intent.ACTION_VIEW)
                    callIntent.data = Uri.parse("https://" + twitt)
                    startActivity(callIntent)
                }
            }
        }
        // Reads insta at tap time, so it uses whatever the latest getData reply stored, with the
        // same prefix rule as twitter.
        instgram.setOnClickListener {
            if (insta != "") {
                if (insta.startsWith("http")) {
                    Log.e("here", "333")
                    val callIntent = Intent(Intent.ACTION_VIEW)
                    callIntent.data = Uri.parse(insta)
                    startActivity(callIntent)
                } else {
                    Log.e("here", "4444")
                    val callIntent = Intent(Intent.ACTION_VIEW)
                    callIntent.data = Uri.parse("https://" + insta)
                    startActivity(callIntent)
                }
            }
        }
        // Same prefix rule again, reading snap when tapped.
        snapchat.setOnClickListener {
            if (snap != "") {
                if (snap.startsWith("http")) {
                    Log.e("here", "333")
                    val callIntent = Intent(Intent.ACTION_VIEW)
                    callIntent.data = Uri.parse(snap)
                    startActivity(callIntent)
                } else {
                    Log.e("here", "4444")
                    val callIntent = Intent(Intent.ACTION_VIEW)
                    callIntent.data = Uri.parse("https://" + snap)
                    startActivity(callIntent)
                }
            }
        }

        // Runs the normal back handling, then calls finish to end this activity.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }

        title.setText(R.string.Means_of_communication)
        send.setOnClickListener {
            // The checks run left to right with short-circuit &&, so later checks do not run once
            // one returns true. checkLength receives the phone-length message and 9 for the text
            // in email_add, and that text is sent as the second Contact argument.
            if (!checkEditError(name, getString(R.string.full_name)) &&
                !checkEditError(email_add,getString(R.string.phone_number))
                &&!checkLength(email_add,getString(R.string.phone_length),9)
                &&!checkEditError(complaint, getString(R.string.complaint))
            ) {
                showProgressDialog(getString(R.string.please_wait))
                // The request carries lang.appLanguage, then the name, email_add and complaint
                // texts, in that order. The safe calls skip sending when getClient or create
                // yields null.
                Client.getClient()?.create(Service::class.java)?.Contact(lang.appLanguage,name.text.toString(),
                 email_add.text.toString(),complaint.text.toString())?.enqueue(object : Callback<ContactResponse> {
                    override fun onFailure(call: Call<ContactResponse>, t: Throwable) {
                        hideProgressDialog()
                        handleException(mContext, t)
                        t.printStackTrace()
                    }

                    // The dialog is hidden first on every reply, and an unsuccessful HTTP status
                    // shows nothing more. Value "1" means accepted, so the server message is shown
                    // and the screen closes. Any other value shows the message and keeps the form
                    // filled for another try.
                    override fun onResponse(call: Call<ContactResponse>, response: Response<ContactResponse>) {
                        hideProgressDialog()
                        if (response.isSuccessful){
                            if (response.body()?.value.equals("1")) {
                                makeToast(mContext, response.body()?.msg!!)
                                onBackPressed()
                                finish()

                            } else {
                                makeToast(mContext, response.body()?.msg!!)
                            }
                        }
                    }})
            }
        }
    }

    // Loads the contact details and the social media links
    fun getData() {
        // Contact is reused with null name, phone and message, and its reply carries data and
        // socials that fill this screen.
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Contact(lang.appLanguage,null,null,null)?.enqueue(object : Callback<ContactResponse> {
            override fun onFailure(call: Call<ContactResponse>, t: Throwable) {
                hideProgressDialog()
                handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<ContactResponse>, response: Response<ContactResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        phone.setText(response.body()?.data?.phone)
                        email.setText(response.body()?.data?.email)
                        address.setText(response.body()?.data?.address)
                        // For an empty socials list, 0..size-1 is 0..-1 and the loop does not run,
                        // so all three links stay empty. Names are compared exactly and
                        // case-sensitively. If a name appears twice, the later entry's link wins,
                        // and any other name is ignored.
                        for (i in 0..response.body()?.socials!!.size-1)
                        {
                            if (response.body()?.socials?.get(i)?.name.equals("twitter"))
                            {
                                twitt = response.body()?.socials?.get(i)?.link!!
                            }
                            else if (response.body()?.socials?.get(i)?.name.equals("instagram"))
                            {
                                insta = response.body()?.socials?.get(i)?.link!!

                            }
                            else if (response.body()?.socials?.get(i)?.name.equals("snapchat"))
                            {
                                snap = response.body()?.socials?.get(i)?.link!!

                            }


                        }
                    } else {
                        // A value other than "1" only shows the server message, so the contact
                        // views and links keep their earlier contents.
                        makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }})
    }
}
