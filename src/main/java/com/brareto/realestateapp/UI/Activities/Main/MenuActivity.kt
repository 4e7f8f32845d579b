/*
 * Builds the side menu screen: it binds its views, starts a background request for a web link, and
 * attaches a click handler to each menu row that opens another screen or changes app state. The
 * link field is the only state shared between parts. The WebLinks callback fills it and the
 * finance row reads it. The user and lang objects, not declared here, decide which rows need a
 * logged-in user and which language is requested. Logging out goes through logout(), which calls
 * the server and then restarts the app at SplashActivity.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Models.WebResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.AboutAppActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.ContactActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.ContrastingActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.FavouriteActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MarketingAgrementActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.ServicesActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.SpecialEstatesActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.TodayEstatesActivty
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Activities.Auth.ProfileActivity
import com.brareto.realestateapp.UI.Activities.SplashActivity
import com.brareto.realestateapp.Utils.CommonUtil
import com.bumptech.glide.Glide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuActivity : ParentActivity() {
    lateinit var one: TextView
    lateinit var two: TextView
    lateinit var three: TextView
    lateinit var four:TextView
    lateinit var five: TextView
    lateinit var six: TextView
    lateinit var seven: TextView
    lateinit var eight: TextView
    lateinit var nine: TextView
    lateinit var ten: TextView
    lateinit var eleven: TextView
    lateinit var twelve: TextView
    lateinit var back:ImageView
    lateinit var ar:TextView
    lateinit var en:TextView
    lateinit var main: LinearLayout
    lateinit var profile:LinearLayout
    lateinit var image:ImageView
    lateinit var name:TextView
    lateinit var logout :TextView
    lateinit var services:LinearLayout
    lateinit var myAds:LinearLayout
    lateinit var about_app:LinearLayout
    lateinit var contact_us:LinearLayout
    lateinit var today_ads:LinearLayout
    lateinit var special:LinearLayout
    lateinit var construction:LinearLayout
    lateinit var exclusive:LinearLayout
    lateinit var fav :LinearLayout
    lateinit var marketing:LinearLayout
    lateinit var finance:LinearLayout
    /**
     * Stays empty until the WebLinks call succeeds with value "1". The finance click handler tests
     * for this empty value to decide whether to open anything.
     */
    var link=""

    /**
     * All the findViewById assignments must run before any handler below reads these lateinit
     * fields. Reading one before it is assigned throws UninitializedPropertyAccessException.
     */
    override fun initializeComponents() {
        one=findViewById(R.id.one)
        two=findViewById(R.id.two)
        three=findViewById(R.id.three)
        four=findViewById(R.id.four)
        five=findViewById(R.id.five)
        six=findViewById(R.id.six)
        seven=findViewById(R.id.seven)
        eight=findViewById(R.id.eight)
        nine=findViewById(R.id.nine)
        ten=findViewById(R.id.ten)
        eleven=findViewById(R.id.eleven)
        twelve=findViewById(R.id.twelve)
        back=findViewById(R.id.back)
        ar=findViewById(R.id.ar)
        en=findViewById(R.id.en)
        main=findViewById(R.id.main)
        profile=findViewById(R.id.profile)
        image=findViewById(R.id.image)
        name=findViewById(R.id.name)
        logout=findViewById(R.id.logout)
        services=findViewById(R.id.services)
        myAds=findViewById(R.id.myAds)
        about_app=findViewById(R.id.about_app)
        contact_us=findViewById(R.id.contact_us)
        today_ads=findViewById(R.id.today_ads)
        special=findViewById(R.id.special)
        construction=findViewById(R.id.construction)
        exclusive=findViewById(R.id.exclusive)
        fav=findViewById(R.id.fav)
        marketing=findViewById(R.id.marketing)
        finance=findViewById(R.id.finance)
        // Fetches the loan calculator link once per screen creation. Until it arrives, or if it
        // fails, link stays empty and the finance item does nothing.
        Client.getClient()?.create(Service::class.java)?.WebLinks(lang.appLanguage)?.enqueue(object :
            Callback<WebResponse> {
            override fun onResponse(call: Call<WebResponse>, response: Response<WebResponse>) {
                hideProgressDialog()
                // A non-2xx response is dropped without a message, and link stays empty.
                if (response.isSuccessful) {
                    // The server reports success with value "1" in the body. Any other value shows
                    // the server's msg as a toast. On success, data.loan_calculator is asserted
                    // non-null with !!.
                    if (response.body()?.value == "1") {
                      link=response.body()?.data?.loan_calculator!!
                    } else {
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<WebResponse>, t: Throwable) {
                hideProgressDialog()
                // Covers transport errors such as no network. The link is left empty, so the
                // finance row stays inert for this screen instance.
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()

            }
        })
        // Tapping the main row opens SearchActivity and keeps the menu on the back stack.
        main.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,SearchActivity::class.java))
            }
        })
        profile.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,ProfileActivity::class.java))
            }
        })
        fav.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The same visitor gate appears on fav, exclusive and myAds. A user whose
                // loginStatus is false gets the you_visitor toast instead of navigating. The !!
                // requires loginStatus to be non-null.
                if (user.loginStatus!!){
                    startActivity(Intent(this@MenuActivity,FavouriteActivity::class.java))
                }else{
                    CommonUtil.makeToast(mContext!!,getString(R.string.you_visitor))
                }
            }
        })
        back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Unlike the main row, back also calls finish() so the menu is not left underneath
                // SearchActivity.
                startActivity(Intent(this@MenuActivity,SearchActivity::class.java))
                finish()
            }
        })
        ar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The language code is stored first. Then finishAffinity() closes every activity
                // in this task, and SplashActivity starts fresh. The app restarts from the
                // beginning instead of returning to screens built in the old language.
                lang.appLanguage="ar"
                finishAffinity()
                startActivity(Intent(this@MenuActivity,SplashActivity::class.java))

            }
        })
        en.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // This mirrors the Arabic handler with "en". The same store, clear and relaunch
                // order applies.
                lang.appLanguage="en"
                finishAffinity()
                startActivity(Intent(this@MenuActivity,SplashActivity::class.java))
            }
        })
        // Opens the fetched link, once there is one, in whatever app handles ACTION_VIEW for it.
        finance.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                // The Intent is built on every tap, but it is started only when link is non-empty.
                // If the link never arrived, the tap does nothing.
                if (link != "") startActivity(intent)

            }
        })
        marketing.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Opens MarketingAgrementActivity with no login check, unlike the rows gated on
                // loginStatus.
                startActivity(Intent(this@MenuActivity,MarketingAgrementActivity::class.java))
            }
        })
        // The header is set once, when the screen is created. A logged-in user sees the logout
        // label, the profile row, the name and the avatar loaded by Glide. A visitor gets the
        // sign-in label and the profile row hidden with GONE.
        if (user.loginStatus!!){
            logout.text=getString(R.string.logout)
            profile.visibility=View.VISIBLE
            name.text = user.userData.name
            Glide.with(mContext).load(user.userData.avatar).into(image)
        }else{
            logout.text=getString(R.string.sign_in)
            profile.visibility=View.GONE

        }
        logout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // One view serves both roles, matching the label chosen above. A logged-in user
                // goes through the server logout. A visitor is sent to LoginActivity, and the menu
                // finishes.
                if (user.loginStatus!!){
                    logout()
                }else{
                    startActivity(Intent(this@MenuActivity, LoginActivity::class.java))
                    finish()
                }
            }
        })
        exclusive.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if (user.loginStatus!!){
                    val intent=Intent(this@MenuActivity,AddingTermsActivity::class.java)
                    // AddingTermsActivity receives two extras: "type" set to "add" and "marketing"
                    // set to 1. This handler sets no other extras.
                    intent.putExtra("type","add")
                    intent.putExtra("marketing",1)
                    startActivity(intent)
                }else{
                    CommonUtil.makeToast(mContext!!,getString(R.string.you_visitor))

                }

            }
        })
        construction.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The construction, special, today_ads, services, about_app and contact_us rows
                // open their screens without checking login state.
                startActivity(Intent(this@MenuActivity,ContrastingActivity::class.java))
            }
        })
        special.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,SpecialEstatesActivity::class.java))
            }
        })
        today_ads.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,TodayEstatesActivty::class.java))
            }
        })
        myAds.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if (user.loginStatus!!){
                    startActivity(Intent(this@MenuActivity,MyAdsActivity::class.java))

                }else{
                    CommonUtil.makeToast(mContext!!,getString(R.string.you_visitor))

                }
            }
        })
        services.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,ServicesActivity::class.java))
            }
        })
        about_app.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,AboutAppActivity::class.java))
            }
        })
        contact_us.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@MenuActivity,ContactActivity::class.java))
            }
        })
    }

    override fun getLayoutResource(): Int {
       // Supplies the layout for this screen. Every id bound in initializeComponents must exist in
       // activity_menu, or findViewById returns null into a non-null field.
       return R.layout.activity_menu
    }
    /**
     * Shows a progress dialog and posts the logout request. The request carries the token as a
     * Bearer header, device_id, the fixed platform string "android", mac_address and the app
     * language. device_id and mac_address are asserted non-null with !!, so a null value throws
     * before the request is queued.
     */
    fun logout() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.logOut("Bearer " + user.userData.token, user.userData.device_id!!, "android", user.userData.mac_address!!, lang.appLanguage)?.enqueue(object : Callback<TermsResponse> {
            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                // On a transport failure the error is reported and the dialog is dismissed. No
                // session state is changed, so the user remains logged in locally.
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
                hideProgressDialog()

            }

            override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                hideProgressDialog()
                // On any 2xx response the local session is cleared and the app restarts at
                // SplashActivity, whatever the body's value. Only a value of "1" also shows the
                // body's data string as a toast. A non-2xx response only dismisses the dialog and
                // leaves the user logged in.
                if (response.isSuccessful) if (response.body()?.value.equals("1")) {
                    // loginStatus is set to false here, next to the call to user.Logout(). This is
                    // why the finished menu and any screen started afterwards see a visitor.
                    user.loginStatus = false
                    user.Logout()
                    CommonUtil.makeToast(mContext!!, response.body()?.data!!)
                    startActivity(Intent(this@MenuActivity, SplashActivity::class.java))
                    finish()
                } else {
                    // In this branch the server did not return "1", but the local session is
                    // cleared the same way and no message is shown.
                    user.loginStatus = false
                    user.Logout()
                    startActivity(Intent(this@MenuActivity, SplashActivity::class.java))
                    finish()
                }
            }
        })
    }
}
