/*
 * Opens RequestDetails for the id in the launching intent and closes itself, yet still binds a
 * details screen whose views getData fills from the RequestDetails service call. getData stores
 * the owner id, phone and published flag that the chat, call, WhatsApp and publish handlers read
 * later, so those handlers only have real values after getData has succeeded. Every server call
 * goes through Client and Service with the app language, and a reply counts as success only when
 * the HTTP call succeeds and its value field equals "1". Calling passes through a CALL_PHONE check
 * that uses request code 300, and chat goes through getID to ChatActivity.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.ConversationIdResponse
import com.brareto.realestateapp.Models.RequestDetailsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.ChatActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestDetailsActivity : ParentActivity() {
    lateinit var back : ImageView
    lateinit var title : TextView
    lateinit var category : TextView
    lateinit var date : TextView
    lateinit var honest : TextView
    lateinit var features : WebView
    lateinit var details : TextView
    lateinit var name : TextView
    lateinit var image : CircleImageView
    lateinit var chat : TextView
    lateinit var call : TextView
    lateinit var whats : TextView
    /**
     * id is sent with every RequestDetails and Conversation call; ownerId, phone, whatsAppNumber
     * and published keep these defaults until getData stores the server values.
     */
    var id = 0
    var ownerId = 0
    var phone = ""
    var whatsAppNumber = ""
    lateinit var info : LinearLayout
    lateinit var publish : Button
    var published = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_request_details
    }

    override fun initializeComponents() {
        // A missing "id" extra yields 0, which is then forwarded to RequestDetails and used in
        // every server call below.
        id = intent.getIntExtra("id",0)
        CommonUtil.setConfig(lang.appLanguage,mContext)
        // Hands the request over to RequestDetails and closes this screen
        val intent = Intent(this, RequestDetails::class.java)
        intent.putExtra("id",id)
        startActivity(intent)
        finish()
        // finish() only marks the activity to close, so the view binding and listeners below still
        // run on this instance.
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        category = findViewById(R.id.category)
        date = findViewById(R.id.date)
        honest = findViewById(R.id.honest)
        features = findViewById(R.id.features)
        details = findViewById(R.id.details)
        image = findViewById(R.id.image)
        name = findViewById(R.id.name)
        chat = findViewById(R.id.chat)
        call = findViewById(R.id.call)
        whats = findViewById(R.id.whats)
        publish = findViewById(R.id.publish)
        info = findViewById(R.id.info)
        val settings = features.settings
        // JavaScript is enabled for the features page, and its User-Agent is replaced by the
        // language code, so that page receives the language instead of a browser identifier.
        settings.javaScriptEnabled = true
        settings.userAgentString = lang.appLanguage

        title.text = getString(R.string.details_page)
        back.setOnClickListener {
            startActivity(Intent(this@RequestDetailsActivity, SearchActivity::class.java))
            finish()
        }
        user.loginStatus!!

        // Guests only get a toast; logged-in users go through getID, which sends the ownerId
        // stored by getData.
        chat.setOnClickListener {
            if(user.loginStatus!!) {
                getID()
            } else{
                CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
            }
        }
        // phone is read at tap time, so it holds whatever getData last stored.
        call.setOnClickListener {
            callWithPermission(phone)        }
        whats.setOnClickListener {
            // Only a leading '0' is replaced, so a local number gets the country code and any other
            // is kept. For example, "0501234567" becomes "+966501234567".
            val number = whatsAppNumber.replaceFirst(Regex("^0"), "+966")
            openWhatsAppConversationUsingUri(mContext, number,"" )
        }
        publish.setOnClickListener {
            // published holds the last published flag from getData. The last argument sent is the
            // opposite value: an already published request is sent 0 and returns to search,
            // otherwise it is sent 1 and goes to AddingDoneActivity.
            if(published == 1) {
                showProgressDialog(getString(R.string.please_wait))
                Client.getClient()?.create(Service::class.java)
                    ?.RequestDetails("Bearer "+user.userData.token, lang.appLanguage, id,0)?.enqueue(object : Callback<RequestDetailsResponse> {
                        override fun onResponse(
                            call: Call<RequestDetailsResponse>,
                            response: Response<RequestDetailsResponse>
                        ) {
                            hideProgressDialog()
                            // A non-successful HTTP status only hides the dialog and shows no
                            // message. A null body or value compares unequal to "1" and falls to
                            // the toast branch.
                            if (response.isSuccessful) {
                                if (response.body()?.value.equals("1")) {
                                    startActivity(
                                        Intent(
                                            this@RequestDetailsActivity,
                                            SearchActivity::class.java
                                        )
                                    )
                                    finish()
                                } else {
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }
                        }

                        // Network or parsing failures are reported through handleException and
                        // clear the dialog; the screen stays open.
                        override fun onFailure(call: Call<RequestDetailsResponse>, t: Throwable) {
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                            hideProgressDialog()
                        }

                    })
            }
            else{
                showProgressDialog(getString(R.string.please_wait))
                Client.getClient()?.create(Service::class.java)
                    ?.RequestDetails("Bearer "+user.userData.token, lang.appLanguage, id,1)?.enqueue(object : Callback<RequestDetailsResponse> {
                        override fun onResponse(
                            call: Call<RequestDetailsResponse>,
                            response: Response<RequestDetailsResponse>
                        ) {
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                if (response.body()?.value.equals("1")) {
                                    startActivity(
                                        Intent(
                                            this@RequestDetailsActivity,
                                            AddingDoneActivity::class.java
                                        )
                                    )
                                    finish()
                                } else {
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }
                        }

                        override fun onFailure(call: Call<RequestDetailsResponse>, t: Throwable) {
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                            hideProgressDialog()
                        }

                    })
            }
        }

    }

    /**
     * super finishes this screen, then SearchActivity is opened in its place, the same as the back
     * icon does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@RequestDetailsActivity, SearchActivity::class.java))
        finish()
    }

    /**
     * Loads the request and fills the screen. The token is sent exactly as given, so the caller
     * must include the Bearer prefix that the other calls add themselves. The last argument is
     * null where the publish buttons pass 0 or 1, and no progress dialog is shown.
     */
    fun getData(token : String) {
        CommonUtil.setConfig(lang.appLanguage,mContext)
        Client.getClient()?.create(Service::class.java)?.RequestDetails(
            token, lang.appLanguage, id,null)
            ?.enqueue(object : Callback<RequestDetailsResponse> {
                override fun onFailure(
                    call: Call<RequestDetailsResponse>,
                    t: Throwable
                ) {
                    // A failure only reports the error; the views keep their layout defaults.
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<RequestDetailsResponse>,
                    response: Response<RequestDetailsResponse>
                ) {
                    if (response.isSuccessful){
                        if (response.body()?.value.equals("1")){
                            category.text = response.body()?.data?.category
                            date.text = response.body()?.data?.created
                            // honest shows for any value other than 0, including a missing data or
                            // honest field, because null != 0 is true.
                            if(response.body()?.data?.honest != 0){
                                honest.visibility = View.VISIBLE
                            } else{
                                honest.visibility =  View.GONE
                            }
                            CommonUtil.setConfig(lang.appLanguage,mContext)
                            // The !! reads here and below need features_url, phone, user and
                            // published in the data; a missing one throws inside this callback
                            // after the earlier views were already set.
                            features.loadUrl(response.body()?.data?.features_url!!)
                            name.text = response.body()?.data?.username
                            Glide.with(mContext).asBitmap().load(response.body()?.data?.avatar).into(image)
                            details.text = response.body()?.data?.details
                            phone = response.body()?.data?.phone!!
                            // The same phone field feeds both the dialer and WhatsApp; the
                            // WhatsApp click adds the country code later.
                            whatsAppNumber = response.body()?.data?.phone!!
                            ownerId = response.body()?.data?.user!!
                            published = response.body()?.data?.published!!
                            // Contact info shows only when show_info is exactly 1; null or any
                            // other value hides it.
                            if(response.body()?.data?.show_info != null && response.body()?.data?.show_info == 1){
                                info.visibility = View.VISIBLE
                            }
                            else{
                                info.visibility =  View.GONE
                            }

                            // The button hides once published is 1, so while visible it leads to
                            // the branch that sends 1 and then opens AddingDoneActivity.
                            if(response.body()?.data?.published != null && response.body()?.data?.published == 1){
                                publish.visibility = View.GONE
                            }
                            else{
                                publish.visibility =  View.VISIBLE
                            }

                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }

                    }
                }
            }
            )


    }


    /**
     * Opens or fetches the conversation between the current user and the request owner (ownerId)
     * for this request id.
     */
    fun getID() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.Conversation("Bearer " + user.userData.token, lang.appLanguage, ownerId, id)
            ?.enqueue(object : Callback<ConversationIdResponse> {
                override fun onFailure(call: Call<ConversationIdResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }

                override fun onResponse(
                    call: Call<ConversationIdResponse>,
                    response: Response<ConversationIdResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // The three extras go under the keys "id", "receiver" and "lastpage".
                            // This screen is not finished, so leaving the chat returns here.
                            val intent = Intent(this@RequestDetailsActivity, ChatActivity::class.java)
                            intent.putExtra(
                                "id",
                                response.body()?.data?.conversation_id as Serializable?
                            )
                            intent.putExtra(
                                "receiver",
                                response.body()?.data?.receiver_id as Serializable?
                            )
                            intent.putExtra("lastpage", response.body()?.data?.lastPage as Serializable?)

                            startActivity(intent)
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }
                    }
                }
            })
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    @SuppressLint("MissingPermission")
    internal fun callnumber(number: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        // For example, "0501234567" becomes the URI tel:0501234567.
        intent.data = Uri.parse("tel:$number")
        mContext.startActivity(intent)
    }

    fun callWithPermission(number: String) {
        // When canMakeSmores returns false for LOLLIPOP_MR1, the number is dialled at once without
        // any permission check.
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!PermissionUtils.hasPermissions(mContext, Manifest.permission.CALL_PHONE)) {
                // Below API 23 a missing permission leads to no request and no dial, so the tap
                // does nothing. From 23 onRequestPermissionsResult dials whatever the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ActivityCompat.requestPermissions(
                        mContext as Activity,
                        PermissionUtils.CALL_PHONE,
                        300
                    )
            } else {
                callnumber(number)
            }
        } else {
            callnumber(number)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 300 must match the request code passed in callWithPermission. The stored phone is
        // dialled, which is the same value the call button passes.
        if (requestCode == 300) {
            callnumber(phone)
        }
    }

    fun openWhatsAppConversationUsingUri(
        context: Context,
        numberWithCountryCode: String,
        message: String
    ) {

        // The number and message fill the phone and text query parameters, for example
        // phone=+966501234567 for a number from the WhatsApp click.
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$numberWithCountryCode&text=$message")

        val sendIntent = Intent(Intent.ACTION_VIEW, uri)
        // ACTION_VIEW hands the link to whichever installed app handles it, so the conversation
        // opens outside this screen, which stays on the back stack.
        context.startActivity(sendIntent)
    }

}
