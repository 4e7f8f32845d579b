/*
 * Shows the advertising fee schedule for one listing category, then sends the user on to the next
 * step of adding or requesting an estate. initializeComponents reads the launch extras first,
 * because getData needs listModel.id and the pay button needs type, listModel and marketing.
 * getData sends the fees request asynchronously behind a progress dialog, and its callback fills
 * the five text views. The pay button routes by type: "add" goes on to AddImageActivity with the
 * category and marketing value, and any other value goes to RequestActivity with the category
 * only.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.FeesResponse
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeesActivity : ParentActivity() {
    lateinit var rent: TextView
    lateinit var sale: TextView
    lateinit var annual: TextView
    lateinit var email: TextView
    lateinit var points: TextView
    lateinit var pay: Button
    lateinit var back: ImageView
    lateinit var title: TextView
    /**
     * Defaults to 0 when the launching intent has no "marketing" extra, and is passed on unchanged
     * to AddImageActivity.
     */
    var marketing: Int = 0
    lateinit var listModel: ListModel
    var type: String = ""
    /**
     * FeesBankActivity uses the same layout, so it must contain every view id looked up in
     * initializeComponents.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_ad_fee

    }

    override fun initializeComponents() {
        // The launching intent must carry a "type" string and a serializable ListModel under
        // "cat", or these lines throw before any view is bound.
        type = intent.getStringExtra("type")!!
        marketing = intent.getIntExtra("marketing", 0)
        listModel = intent.getSerializableExtra("cat") as ListModel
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

        // Runs after the views are bound, because the response callback writes into rent, sale,
        // annual, email and points.
        getData()
        pay.setOnClickListener {
            // Only an exact match on "add" takes the image-upload path, and only that path
            // forwards marketing.
            if (type == "add") {
                var intent = Intent(this, AddImageActivity::class.java)
                intent.putExtra("cat", listModel)
                intent.putExtra("marketing", marketing)
                startActivity(intent)
            } else {
                var intent = Intent(this, RequestActivity::class.java)
                intent.putExtra("cat", listModel)
                startActivity(intent)
            }
        }
    }

    /**
     * Requests fees for this category id in the app language with the user's bearer token. The
     * result arrives later on the callback, so the views keep their layout text until then.
     */
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)
            ?.Fees(lang.appLanguage, "Bearer " + user.userData.token, listModel.id!!)
            ?.enqueue(object : Callback<FeesResponse> {
                // The dialog is hidden before the error is reported, so a failed request does not
                // leave it on screen.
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
                    // A non-2xx HTTP status only hides the dialog and changes nothing else.
                    if (response.isSuccessful()) {
                        // The API marks success with value "1", and any other value shows the
                        // server's msg as a toast.
                        if (response.body()?.value.equals("1")) {
                            // Each fee line is built as label, " : ", amount, then the currency
                            // string. For example, a rental_fee of 500 gives "<rental fee label> :
                            // 500<Rial label>".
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
