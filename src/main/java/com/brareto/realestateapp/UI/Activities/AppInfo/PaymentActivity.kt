/*
 * Shows the payment method screen with a single bank option. Tapping the bank option opens the
 * bank fees screen for logged-in users. Visitors get a toast instead of that screen.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.FeesBankActivity
import com.brareto.realestateapp.Utils.CommonUtil

class PaymentActivity : ParentActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_payment
    }
    lateinit var back : ImageView
    lateinit var title : TextView
    lateinit var bank : LinearLayout

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        bank = findViewById(R.id.bank)

        // The back button both calls onBackPressed() and finishes the activity.
        back.setOnClickListener { onBackPressed()
        finish()}
        title.text  = getString(R.string.payment_method)

        bank.setOnClickListener {
            // The !! makes this throw if loginStatus is null. Only true opens the bank screen, and
            // false shows the visitor toast.
            if (user.loginStatus!!) {
                startActivity(Intent(this, FeesBankActivity::class.java))
            } else {
                CommonUtil.makeToast(mContext!!, getString(R.string.you_visitor))
            }
        }
    }



}
