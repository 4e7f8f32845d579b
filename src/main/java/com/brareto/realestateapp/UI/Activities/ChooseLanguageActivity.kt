/*
 * Lets the user pick Arabic or English by tapping a row, then saves the pick, resets the login
 * flag and moves on to the login screen.
 */
package com.brareto.realestateapp.UI.Activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity

class ChooseLanguageActivity :ParentActivity(){
    override fun getLayoutResource(): Int {
        return R.layout.activity_choose_lang
    }

   lateinit var ar : LinearLayout
   lateinit var ar_sel : ImageView
   lateinit var en : LinearLayout
   lateinit var en_sel : ImageView
   lateinit var choose : Button
    /**
     * Starts as "ar", so pressing choose without tapping a row applies Arabic.
     */
    var language = "ar"

    override fun initializeComponents() {
        ar = findViewById(R.id.ar)
        ar_sel = findViewById(R.id.ar_sel)
        en = findViewById(R.id.en)
        en_sel = findViewById(R.id.en_sel)
        choose = findViewById(R.id.choose)

        ar.setOnClickListener {

            // Only the tapped row's check mark stays visible, and the other one is hidden with
            // GONE.
            ar_sel.visibility = View.VISIBLE
            en_sel.visibility = View.GONE
            language = "ar"
        }

        en.setOnClickListener {

            en_sel.visibility = View.VISIBLE
            ar_sel.visibility = View.GONE
            language ="en"

        }

        choose.setOnClickListener {
            lang.setAppLanguage(language)
            user.loginStatus = false
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing removes this screen from the back stack, so pressing Back on the login
            // screen does not return here.
            finish()

        }
    }

}
