/*
 * Shows one property request, chosen by the "id" extra, and lets the user chat with its owner,
 * phone or WhatsApp them, or publish or unpublish the request. initializeComponents binds the
 * views, sets up the WebView, wires the click handlers and starts getData. getData's callback
 * fills the views and stores phone, whatsAppNumber, ownerId and published, which the handlers read
 * later. Until that load succeeds, those handlers work with the fields' initial empty or zero
 * values. The chat handler goes through getID to open ChattActivity, and the publish handler
 * reuses the RequestDetails call with a target state; both back paths restart SearchActivity and
 * finish this screen.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebSettings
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
import com.brareto.realestateapp.UI.Activities.Main.ChattActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestDetails : ParentActivity() {
     /**
      * Request id from the "id" extra, or 0 when the extra is absent; every service call here
      * sends it unchanged.
      */
     var id=0
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var category: TextView
    lateinit var date: TextView
    lateinit var details: TextView
    lateinit var image: CircleImageView
    lateinit var name: TextView
    lateinit var chat: TextView
     /**
      * Copied from the loaded data; it stays 0 until getData succeeds, so a publish tap before
      * then sends the target state 1.
      */
     var published=0
    lateinit var call: TextView
    lateinit var whats: TextView
    lateinit var publish: Button
    lateinit var honest: TextView
    lateinit var info: LinearLayout
    /**
     * Set by getData from data.phone; the call button dials it, and so does
     * onRequestPermissionsResult after the permission prompt.
     */
    var phone:String = ""
    /**
     * Set from the same data.phone as phone, but only the WhatsApp handler reads it.
     */
    var whatsAppNumber:String = ""
    /**
     * Owner's user id from data.user; getID sends it together with id, so a chat tap before the
     * details load sends 0.
     */
    var ownerId =0
    /**
     * Shows the page at data.features_url once getData succeeds.
     */
    lateinit var features: WebView
    override fun initializeComponents() {
        id =intent.getIntExtra("id",0)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        back=findViewById(R.id.back)
        title=findViewById(R.id.title)
        category=findViewById(R.id.category)
        date=findViewById(R.id.date)
        honest=findViewById(R.id.honest)
        features=findViewById(R.id.features)
        details=findViewById(R.id.details)
        image=findViewById(R.id.image)
        name=findViewById(R.id.name)
        chat=findViewById(R.id.chat)
        call=findViewById(R.id.call)
        whats=findViewById(R.id.whats)
        publish=findViewById(R.id.publish)
        info=findViewById(R.id.info)
        // Assigning userAgentString replaces the whole user agent, so pages in this WebView
        // receive only the language code in that header.
        val webSettings: WebSettings = features.settings
        webSettings.javaScriptEnabled = true
        webSettings.userAgentString=lang.appLanguage

        title.text=getString(R.string.details_page)
        back.setOnClickListener {
            // Starts a fresh SearchActivity instead of returning through the back stack, then
            // closes this screen.
            startActivity(Intent(this,SearchActivity::class.java))
            finish()
            }

        // Visitors load the details with a null token; logged-in users send "Bearer" and a space
        // joined to the token.
        if (user.loginStatus!!){
            getData("Bearer " + user.userData.token)
        }else{
            getData(null)
        }
        chat.setOnClickListener {
            if(user.loginStatus!!){
                // getID uses ownerId, which is only filled after getData has succeeded.
                getID()
            }else{
                CommonUtil.makeToast(mContext, getString(R.string.you_visitor))
            }
        }
        call.setOnClickListener {
            // The number comes from phone, which is filled by getData; the permission path below
            // may dial it again after the prompt.
            callWithPermission(phone)
        }
        whats.setOnClickListener {
            // Local numbers get the Saudi country code for the WhatsApp link in place of their
            // leading zero; other numbers are kept as they are
            val number = whatsAppNumber.replaceFirst(Regex("^0"), "+966")
            // The message argument is empty, so the link opens a conversation without prefilled
            // text.
            openWhatsAppConversationUsingUri(mContext, number, "")
        }
        publish.setOnClickListener{
            // The last argument sent to RequestDetails is the state to switch to: 0 when the
            // request is published now (published 1), 1 when it is not, so each tap toggles the
            // published flag.
            if(published==1){
                showProgressDialog(getString(R.string.please_wait))
                val mService: Service? = Client.getClient()?.create(Service::class.java)
                val detailsCall: Call<RequestDetailsResponse>? = mService?.RequestDetails(
                    "Bearer " + user.userData.token,
                    lang.appLanguage,
                    id, 0
                )
                detailsCall?.enqueue(object : Callback<RequestDetailsResponse> {
                    override fun onResponse(
                        call: Call<RequestDetailsResponse>,
                        response: Response<RequestDetailsResponse>
                    ) {
                        hideProgressDialog()
                        // A response that is not successful closes the dialog and shows nothing.
                        if (response.isSuccessful) {
                            // value "1" means the server accepted the change; a null body makes
                            // equals return false and falls to the else branch.
                            if (response.body()?.value.equals("1")) {
                                startActivity(Intent(this@RequestDetails, SearchActivity::class.java))
                                finish()
                            } else {
                                // A null body or msg makes the !! throw here instead of showing a
                                // toast.
                                CommonUtil.makeToast(mContext, response.body()?.msg!!)
                            }
                        }
                    }
                    // Network and conversion errors land here; the dialog is closed after the
                    // error is reported.
                    override fun onFailure(call: Call<RequestDetailsResponse>, t: Throwable) {
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                        hideProgressDialog() }
                })
            }else{
                showProgressDialog(getString(R.string.please_wait))
                val mService: Service? = Client.getClient()?.create(Service::class.java)
                val detailsCall: Call<RequestDetailsResponse>? = mService?.RequestDetails(
                    "Bearer " + user.userData.token,
                    lang.appLanguage,
                    id, 1
                )
                detailsCall?.enqueue(object : Callback<RequestDetailsResponse> {
                    override fun onResponse(
                        call: Call<RequestDetailsResponse>,
                        response: Response<RequestDetailsResponse>
                    ) {
                        hideProgressDialog()
                        if (response.isSuccessful) {
                            if (response.body()?.value.equals("1")) {
                                // A successful publish goes on to AddingDoneActivity, while a
                                // successful unpublish returns to SearchActivity; both finish this
                                // screen.
                                startActivity(Intent(this@RequestDetails, AddingDoneActivity::class.java))
                                finish()
                            } else {
                                CommonUtil.makeToast(mContext, response.body()?.msg!!)
                            }
                        }
                    }
                    override fun onFailure(call: Call<RequestDetailsResponse>, t: Throwable) {
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                        hideProgressDialog() }
                })
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,SearchActivity::class.java))
        finish()
    }

    /**
     * token is null for visitors. The last argument is null, where the publish handler passes 0 or
     * 1, so this call sends no target state.
     */
    fun getData(token:String?){
        showProgressDialog(getString(R.string.please_wait))
        CommonUtil.setConfig(lang.appLanguage, mContext)
        val mService: Service? = Client.getClient()?.create(Service::class.java)
        val detailsCall: Call<RequestDetailsResponse>? = mService?.RequestDetails(
            token,
            lang.appLanguage,
            id,null
        )
        detailsCall?.enqueue(object : Callback<RequestDetailsResponse> {
            override fun onResponse(
                call: Call<RequestDetailsResponse>,
                response: Response<RequestDetailsResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // For a null body, value?.equals("1") is false, so the else branch runs and
                    // its msg!! throws.
                    if (response.body()?.value.equals("1")) {
                        category.text=response.body()?.data?.category
                        date.text=response.body()?.data?.created
                        // Only honest equal to 0 hides the badge; any other value, null included,
                        // shows it.
                        if (response.body()?.data?.honest==0){
                            honest.visibility= View.GONE
                        }else{
                            honest.visibility= View.VISIBLE
                        }
                        CommonUtil.setConfig(lang.appLanguage, mContext)
                        // features_url is required; if it is null, the !! throws after the
                        // category, date and badge are already set.
                        features.loadUrl(response.body()?.data?.features_url!!)
                        name.text=response.body()?.data?.username
                        // Glide decodes the avatar as a bitmap and sets it into the circular image
                        // view.
                        Glide.with(mContext)
                            .asBitmap()
                            .load(response.body()?.data?.avatar)

                            .into(image)
                        details.text=response.body()?.data?.details
                        // phone, user and published all use !!; a missing one throws, and the info
                        // and publish visibility updates below never run.
                        phone=response.body()?.data?.phone!!
                        whatsAppNumber=response.body()?.data?.phone!!
                        ownerId=response.body()?.data?.user!!

                        published=response.body()?.data?.published!!
                        // The contact block is shown only when show_info is exactly 1; 0, other
                        // values or null hide it.
                        if (response.body()?.data?.show_info==1){
                            info.visibility= View.VISIBLE
                        }else{
                            info.visibility= View.GONE
                        }
                        // The publish button is hidden once published, yet the handler still has a
                        // branch for published 1.
                        if (response.body()?.data?.published==1){
                            publish.visibility=View.GONE
                        }else{
                            publish.visibility=View.VISIBLE
                        }
                        }
                         else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }
            override fun onFailure(call: Call<RequestDetailsResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
                hideProgressDialog() }
        })
    }
    /**
     * Looks up the conversation between the logged-in user and ownerId for this request. On
     * success it opens ChattActivity with the conversation id, receiver id and last page as
     * extras, and this screen stays in the back stack because it is not finished.
     */
    fun getID(){
        showProgressDialog(getString(R.string.please_wait))
        val mService: Service? = Client.getClient()?.create(Service::class.java)
        val conversationCall: Call<ConversationIdResponse>? = mService?.Conversation(
            "Bearer " + user.userData.token,
            lang.appLanguage,
            ownerId,id
        )
        conversationCall?.enqueue(object : Callback<ConversationIdResponse> {
            override fun onResponse(
                call: Call<ConversationIdResponse>,
                response: Response<ConversationIdResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // Any other value, including a null body, shows msg through !!, which throws
                    // when msg or the body is null.
                    if (response.body()?.value.equals("1")) {
                        startActivity(Intent(this@RequestDetails,ChattActivity::class.java)
                            .putExtra("id",response.body()?.data?.conversation_id)
                            .putExtra("receiver",response.body()?.data?.receiver_id)
                            .putExtra("lastpage",response.body()?.data?.lastPage))
                    }
                    else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }
            override fun onFailure(call: Call<ConversationIdResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
                hideProgressDialog() }
        })
    }
    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    internal fun callnumber(number: String) {
        val call = Intent(Intent.ACTION_DIAL)
        call.data = Uri.parse("tel:$number")
        mContext.startActivity(call)
    }
    fun callWithPermission(number:String) {


        // On versions the helper allows it checks CALL_PHONE first; when it is missing it asks for
        // it, and onRequestPermissionsResult dials whatever the answer, as dialing needs none.
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.CALL_PHONE)) {
                callnumber(number)

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 300 is the one onRequestPermissionsResult checks. Below M no
                    // request is made, so a tap without the permission does nothing.
                    ActivityCompat.requestPermissions(mContext as Activity, PermissionUtils.CALL_PHONE, 300)
                }
            }
        } else {
            callnumber(number)

        }

    }

    /**
     * Dials phone whatever the grant result is. Any request code other than 300 is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 300) {
            // Dials the phone field instead of the number passed to callWithPermission; these are
            // the same because the call button passes phone.
            callnumber(phone)
        }
    }

    fun openWhatsAppConversationUsingUri(
        context: Context,
        numberWithCountryCode: String,
        message: String
    ) {

        // Builds the click-to-chat link from the phone and text query parameters, with both values
        // placed into the query string as given.
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$numberWithCountryCode&text=$message")

        // ACTION_VIEW hands the link to whichever installed app handles it, such as WhatsApp or a
        // browser.
        val intent = Intent(Intent.ACTION_VIEW, uri)

        context.startActivity(intent)
    }
    /**
     * ParentActivity uses this layout for the screen, so every view id looked up in
     * initializeComponents must exist in it.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_request_details
    }
}
