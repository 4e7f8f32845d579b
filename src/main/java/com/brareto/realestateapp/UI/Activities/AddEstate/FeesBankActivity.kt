/*
 * Shows the general advertising fee schedule, not tied to any category, and offers a way on to the
 * list of banks for payment. It reuses the fee layout of FeesActivity but relabels the pay button
 * as the payment-method entry. getData sends the same fees request with a null category id and
 * fills the text views from the callback. The pay button opens BanksActivity, and this screen
 * needs no launch extras.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.FeesResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AppInfo.BanksActivity
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeesBankActivity : ParentActivity() {
    lateinit var rent: TextView
    lateinit var sale: TextView
    lateinit var annual: TextView
    lateinit var email: TextView
    lateinit var points: TextView
    lateinit var pay: Button
    lateinit var back: ImageView
    lateinit var title: TextView
    /**
     * Same layout as FeesActivity, so both screens share the view ids looked up below.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_ad_fee

    }

    override fun initializeComponents() {
        rent = findViewById(R.id.rent)
        sale = findViewById(R.id.sale)
        annual = findViewById(R.id.annual)
        email = findViewById(R.id.email)
        points = findViewById(R.id.points)
        pay = findViewById(R.id.pay)
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        title.setText(getString(R.string.Advertising_fee))
        back.setOnClickListener { onBackPressed()
            finish()}
        // Set before getData, so the button text does not depend on how the fee request ends.
        pay.setText(getString(R.string.payment_method))
        // Runs after the views are bound, since the callback writes into them.
        getData()
        pay.setOnClickListener { startActivity(Intent(this, BanksActivity::class.java)) }
    }

    /**
     * Same call as FeesActivity.getData except that null stands in for the category id, because
     * this screen reads no intent extras.
     */
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.Fees(lang.appLanguage, "Bearer " + user.userData.token, null)
            ?.enqueue(object : Callback<FeesResponse> {
                // The dialog is hidden first, so a failure never leaves it on screen.
                override fun onFailure(call: Call<FeesResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(
                        mContext,
                        t
                    )
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<FeesResponse>,
                    response: Response<FeesResponse>
                ) {
                    hideProgressDialog()
                    // Only a 2xx status with value "1" fills the views. Any other value shows the
                    // server's msg, and a non-2xx status only hides the dialog.
                    if (response.isSuccessful()) {
                        if (response.body()?.value.equals("1")) {
                            // Fee amounts are framed as label, " : ", amount, then the currency
                            // string. The email line has no currency suffix, and points is shown
                            // exactly as returned.
                            rent.setText(getString(R.string.rental_fee)+" : " + response.body()?.data?.rental_fee + getString(R.string.Rial))
                            sale.setText(getString(R.string.Selling_Fee)+" : " + response.body()?.data?.selling_fee +getString(R.string.Rial))
                            annual.setText(getString(R.string.For_an_annual_subscription)+" : " + response.body()?.data?.annual_subscription + getString(R.string.Rial))
                            email.setText(getString(R.string.Please_contact_via_email)+" : " + response.body()?.data?.email)
                            points.setText(response.body()?.data?.explanation_points)

                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }

                    }


                }
            })
    }
}
