/*
 * Drives the app's side menu screen. initializeComponents binds every view, asks the server for
 * web links in the current language and keeps the loan calculator address in link, then wires each
 * menu row to its screen. Rows tied to an account check user.loginStatus when tapped and show a
 * visitor toast when it is false, while the header and the sign-in or logout label are set once
 * from that flag when the screen is built. The language rows store the choice and restart the app
 * from the splash screen. logout sends the session details to the server and, on any successful
 * HTTP response, clears the local session and restarts from the splash screen.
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
import retrofit2.Retrofit

class MenueActivity : ParentActivity() {

    /**
     * Views are bound before anything else because the listeners and the login-dependent setup
     * below use these lateinit fields, and reading one before its assignment throws.
     */
    override fun initializeComponents() {
        one = findViewById(R.id.one)
        two = findViewById(R.id.two)
        three = findViewById(R.id.three)
        four = findViewById(R.id.four)
        five = findViewById(R.id.five)
        six = findViewById(R.id.six)
        seven = findViewById(R.id.seven)
        eight = findViewById(R.id.eight)
        nine = findViewById(R.id.nine)
        ten = findViewById(R.id.ten)
        eleven = findViewById(R.id.eleven)
        twelve = findViewById(R.id.twelve)
        back = findViewById(R.id.back)
        ar = findViewById(R.id.ar)
        en = findViewById(R.id.en)
        main = findViewById(R.id.main)
        profile = findViewById(R.id.profile)
        image = findViewById(R.id.image)
        name = findViewById(R.id.name)
        logout = findViewById(R.id.logout)
        services = findViewById(R.id.services)
        myAds = findViewById(R.id.myAds)
        about_app = findViewById(R.id.about_app)
        contact_us = findViewById(R.id.contact_us)
        today_ads = findViewById(R.id.today_ads)
        special = findViewById(R.id.special)
        construction = findViewById(R.id.construction)
        exclusive = findViewById(R.id.exclusive)
        fav = findViewById(R.id.fav)
        marketing = findViewById(R.id.marketing)
        finance = findViewById(R.id.finance)
        // Fetch the loan calculator link used by the finance entry
        val retrofit: Retrofit? = Client.getClient()
        val service: Service? = retrofit?.create(Service::class.java)
        val call: Call<WebResponse>? = service?.WebLinks(lang.appLanguage)
        // The request is queued asynchronously, so the rest of this method runs at once and link
        // stays empty until onResponse stores a value; until then a tap on the finance row does
        // nothing.
        call?.enqueue(object : Callback<WebResponse> {
            override fun onResponse(call: Call<WebResponse>, response: Response<WebResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // A value of "1" marks success; the null-safe equals gives false when the body
                    // or its value is null, so those cases take the else branch and show the
                    // server's msg instead of storing a link.
                    if (response.body()?.value.equals("1")) {
                        link = response.body()?.data?.loan_calculator!!
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }

            // On a network or parsing failure link is left as it was, so the finance row stays
            // inactive for the life of this screen.
            override fun onFailure(call: Call<WebResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

        })
        main.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
        profile.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        fav.setOnClickListener {
            // The login flag is read at tap time, so a visitor gets the you_visitor toast instead
            // of the favourites screen.
            if (user.loginStatus!!){
                startActivity(Intent(this, FavouriteActivity::class.java))}
            else{
                CommonUtil.makeToast(mContext!!, getString(R.string.you_visitor))
        }
        }
        // The search screen is started and this menu finished, so pressing back from search does
        // not return to the menu.
        back.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
            finish()
        }
        ar.setOnClickListener {
            // The language is stored first, then finishAffinity closes every activity in this task
            // and the splash screen starts afresh, so no open screen keeps text in the old
            // language.
            lang.appLanguage = "ar"
            finishAffinity()
            startActivity(Intent(this, SplashActivity::class.java))
        }
        en.setOnClickListener {
            lang.appLanguage = "en"
            finishAffinity()
            startActivity(Intent(this, SplashActivity::class.java))
        }
        finance.setOnClickListener {
            if (link != ""){
            // An implicit ACTION_VIEW intent lets whichever installed app handles the stored
            // address open it, for example a web browser.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(link)
            startActivity(i)
        }}
        marketing.setOnClickListener {
            startActivity(Intent(this,MarketingAgrementActivity::class.java))
        }
        // This check runs once while the screen is built: a logged-in user sees the profile row,
        // their name and avatar, and a logout label, while a visitor gets a sign-in label and a
        // hidden profile row.
        if (user.loginStatus!!) {
            profile.visibility = View.VISIBLE
            logout.text = getString(R.string.logout)
            name.text = user.userData.name
            Glide.with(mContext).load(user.userData.avatar).into(image)
        } else {
            logout.text = getString(R.string.sign_in)
            profile.visibility = View.GONE
        }
        // The same row acts as logout or sign-in depending on the flag at tap time; a visitor is
        // sent to LoginActivity and the menu is closed.
        logout.setOnClickListener {
            if (user.loginStatus!!) {
                logout()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
        exclusive.setOnClickListener {
            if (user.loginStatus!!) {
                val intent = Intent(this, AddingTermsActivity::class.java)
                // AddingTermsActivity receives type "add" and marketing 1 under these keys, which
                // must match the keys that screen reads.
                intent.putExtra("type", "add")
                intent.putExtra("marketing", 1)
                startActivity(intent)
            } else {
                CommonUtil.makeToast(mContext!!, getString(R.string.you_visitor))
            }
        }
        construction.setOnClickListener {
            startActivity(Intent(this, ContrastingActivity::class.java))
        }
        special.setOnClickListener {
            startActivity(Intent(this, SpecialEstatesActivity::class.java))
        }
        today_ads.setOnClickListener {
            startActivity(Intent(this, TodayEstatesActivty::class.java))
        }
        myAds.setOnClickListener {
            // Like favourites and exclusive, my ads is open only to logged-in users; visitors get
            // the same toast.
            if (user.loginStatus!!) {
                startActivity(Intent(this, MyAdsActivity::class.java))
            } else {
                CommonUtil.makeToast(mContext!!, getString(R.string.you_visitor))
            }
        }
        services.setOnClickListener {
            startActivity(Intent(this, ServicesActivity::class.java))
        }
        about_app.setOnClickListener {
            startActivity(Intent(this, AboutAppActivity::class.java))
        }
        contact_us.setOnClickListener {
            startActivity(Intent(this, ContactActivity::class.java))
        }
    }

    /**
     * Header views filled from user.userData when logged in; logout also carries the sign-in label
     * for visitors.
     */
    lateinit var image: ImageView
    lateinit var name: TextView
    lateinit var logout: TextView


    override fun getLayoutResource(): Int {
        return R.layout.activity_menue
    }

    /**
     * Shows a progress dialog, then sends the bearer token, device id, the platform string
     * "android", the MAC address and the current language to the logOut endpoint; both callbacks
     * hide the dialog.
     */
    fun logout() {
        showProgressDialog(getString(R.string.please_wait))
        val retrofit: Retrofit? = Client.getClient()
        val service: Service? = retrofit?.create(Service::class.java)
        val call: Call<TermsResponse>? =
            service?.logOut(
                "Bearer " + user.userData.token,
                user.userData.device_id!!, "android", user.userData.mac_address!!, lang.appLanguage
            )
        call?.enqueue(object : Callback<TermsResponse> {
            // On failure the local session is kept, so the user stays logged in and can retry.
            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
                hideProgressDialog()
            }

            override fun onResponse(
                call: Call<TermsResponse>,
                response: Response<TermsResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // Both branches clear the session and restart from the splash screen in the
                    // same way; only a "1" value also shows the server's data text as a toast, and
                    // an unsuccessful HTTP response changes nothing.
                    if (response.body()?.value.equals("1")) {
                        user.loginStatus = false
                        user.Logout()
                        CommonUtil.makeToast(mContext!!, response.body()?.data!!)
                        // this@MenueActivity is needed because a bare this inside the anonymous
                        // callback refers to the Callback object, not the activity.
                        startActivity(Intent(this@MenueActivity, SplashActivity::class.java))
                        finish()
                    } else {
                        user.loginStatus = false
                        user.Logout()
                        startActivity(Intent(this@MenueActivity, SplashActivity::class.java))
                        finish()
                    }
                }
            }
        })
    }
    lateinit var main: LinearLayout
    lateinit var profile: LinearLayout
    lateinit var one: TextView
    lateinit var two: TextView
    lateinit var three: TextView
    lateinit var four: TextView
    lateinit var five: TextView
    lateinit var six: TextView
    lateinit var seven: TextView
    lateinit var eight: TextView
    lateinit var nine: TextView
    lateinit var ten: TextView
    lateinit var eleven: TextView
    lateinit var twelve: TextView
    lateinit var back: ImageView
    lateinit var ar: TextView
    lateinit var en: TextView
    lateinit var services: LinearLayout
    lateinit var myAds: LinearLayout
    lateinit var about_app: LinearLayout
    lateinit var contact_us: LinearLayout
    lateinit var today_ads: LinearLayout
    lateinit var special: LinearLayout
    lateinit var construction: LinearLayout
    lateinit var exclusive: LinearLayout
    lateinit var fav: LinearLayout
    lateinit var marketing:LinearLayout
    lateinit var finance:LinearLayout
    /**
     * Loan calculator address from the WebLinks response; it stays empty until that response
     * succeeds, which keeps the finance row inactive.
     */
    var link = ""
}
