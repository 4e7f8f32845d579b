/*
 * Shows the splash layout, then after two chained delays totalling 3900 ms opens SearchActivity
 * when the stored user's loginStatus is true and ChooseLanguageActivity otherwise, finishing
 * itself either way.
 */
package com.brareto.realestateapp.UI.Activities

import android.content.Intent

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity

class SplashActivity : ParentActivity() {
    var isSplashFinishid = false
    val handler = android.os.Handler()

    override fun initializeComponents() {


        handler.postDelayed({
            // The second delay is only scheduled when the first one runs, so the two add up: 1800
            // + 2100 = 3900 ms.
            handler.postDelayed({
                isSplashFinishid = true

                // Throws if user is null; a loginStatus of false or null both lead to the language
                // screen.
                if (user!!.loginStatus == true) {
                    val intent = Intent(this, SearchActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this, ChooseLanguageActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            }, 2100)

        }, 1800)
    }

    override fun onDestroy() {
        // Left by back before the delays end, the app does not open its next screen anyway.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getLayoutResource(): Int {

        return R.layout.activity_splash
    }
}
