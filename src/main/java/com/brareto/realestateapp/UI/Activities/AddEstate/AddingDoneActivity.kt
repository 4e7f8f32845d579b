/*
 * Confirmation screen shown after an advertisement is posted. It titles the toolbar, then opens
 * SearchActivity and finishes itself through the back arrow, the system back key, or a chained
 * delay, whichever fires first.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity

class AddingDoneActivity : ParentActivity() {

    lateinit var back: ImageView
    lateinit var title: TextView
    var isSplashFinishid = false
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, so the
     * delayed navigation runs there. onDestroy clears whatever it still holds.
     */
    val handler = Handler()
    override fun getLayoutResource(): Int {
        return R.layout.activity_adding_done
    }

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)

        title.text = getString(R.string.Confirmation_of_posting_the_advertisement)
        back.setOnClickListener {


            // The back arrow skips the wait, and the pending timer is then dropped in onDestroy.
            startActivity(Intent(this@AddingDoneActivity, SearchActivity::class.java))
            finish()
        }


        // Return to the search screen after the confirmation has been shown for a while
        handler.postDelayed(Runnable() {
            // The inner delay is posted only when the outer one fires, so navigation happens about
            // 1800 + 2100 = 3900 ms after the components are initialized.
            handler.postDelayed(Runnable() {
                isSplashFinishid = true
                var intent = Intent(this@AddingDoneActivity, SearchActivity::class.java)
                startActivity(intent)
                finish()
            }, 2100)
        }, 1800)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,SearchActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // A screen left by back before the delay ends must not open the search screen again
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
