/*
 * Shows one estate advertisement for review and lets its owner publish it or withdraw it. The
 * estate id comes from the launching intent and is used by every EstateDetails request. getData
 * fills the views and stores the current published flag in puplishing. The publish button reads
 * that flag to choose the value it sends and the screen to open next, so it acts on the real state
 * only after getData has run. Each network call opens a progress dialog first and closes it in
 * both the response and the failure callback.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Models.EstateFeatureModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.UI.Controllers.EstateFeatureAdapter
import com.brareto.realestateapp.UI.Controllers.SlidersAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.github.islamkhsh.CardSliderViewPager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvertisementReviewActivity : ParentActivity() {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var viewPager: CardSliderViewPager
    lateinit var category: TextView
    lateinit var price: TextView
    lateinit var address: TextView
    lateinit var features: WebView
    lateinit var ads_num:TextView
    lateinit var details:TextView
    lateinit var publish:Button
    /**
     * Published flag loaded by getData, where 1 means published. Any other value, including the
     * starting 0, makes the publish button send 1.
     */
    var puplishing:Int = 0

    lateinit var estateFeatureAdapter: EstateFeatureAdapter
    lateinit var gridLayoutManager: GridLayoutManager
    var estateFeatureModels = ArrayList<EstateFeatureModel>()

  /**
   * Read from the "id" intent extra, and 0 when that extra is absent. It is forwarded to
   * AdvertisementReview and sent with each EstateDetails request, after the "Bearer " prefix on
   * the user's token.
   */
  var id = 0
    override fun initializeComponents() {
        id = intent.getIntExtra("id",0)
        CommonUtil.setConfig(lang.appLanguage, mContext)
        // The review itself is shown by AdvertisementReview; this screen closes right away
        val intent = Intent(this, AdvertisementReview::class.java)
        intent.putExtra("id",id)
        startActivity(intent)
        finish()
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        viewPager = findViewById(R.id.viewPager)
        category = findViewById(R.id.category)
        price = findViewById(R.id.price)
        address = findViewById(R.id.address)
        features = findViewById(R.id.features)
        // JavaScript is enabled for the features page loaded in getData. The user-agent string is
        // replaced by the app language code, so that page request carries the language instead of
        // the default browser identifier.
        val settings: WebSettings = features.getSettings()
        settings.javaScriptEnabled = true
        settings.userAgentString = lang.appLanguage
        address = findViewById(R.id.address)
        ads_num = findViewById(R.id.ads_num)
        details = findViewById(R.id.details)
        publish = findViewById(R.id.publish)

        // Runs the normal back handling and then finishes this activity explicitly.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.Review_advertisement_details)
        // The last EstateDetails argument picks the action. When puplishing is 1 it sends 0 and
        // opens SearchActivity on success; otherwise it sends 1 and opens AddingDoneActivity.
        // Example: after getData loads published = 1, a tap sends 0.
        publish.setOnClickListener {
            if (puplishing==1){
                showProgressDialog(getString(R.string.please_wait))
                Client.getClient()?.create(Service::class.java)?.EstateDetails("Bearer " + user.userData.token,lang.appLanguage,id,0)
                    ?.enqueue(object :
                        Callback<EstateDetailsResponse> {
                        override fun onResponse(
                            call: Call<EstateDetailsResponse>,
                            response: Response<EstateDetailsResponse>
                        ) {
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                // A successful HTTP reply whose value is not "1" counts as
                                // refused, and its msg is shown as a toast. A non-successful HTTP
                                // code only closes the dialog.
                                if (response.body()?.value.equals("1")) {
                                    startActivity(Intent(this@AdvertisementReviewActivity, SearchActivity::class.java))
                                    finish()
                                } else {
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }

                        }

                        // Connection or conversion failures go to CommonUtil.handleException and
                        // the stack trace is printed; the dialog is closed last.
                        override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                            hideProgressDialog()
                        }
                    })}else{
                showProgressDialog(getString(R.string.please_wait))
                Client.getClient()?.create(Service::class.java)?.EstateDetails("Bearer " + user.userData.token,lang.appLanguage,id,1)
                    ?.enqueue(object :
                        Callback<EstateDetailsResponse> {
                        override fun onResponse(
                            call: Call<EstateDetailsResponse>,
                            response: Response<EstateDetailsResponse>
                        ) {
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                if (response.body()?.value.equals("1")) {
                                    startActivity(Intent(this@AdvertisementReviewActivity, AddingDoneActivity::class.java))
                                    finish()
                                } else {
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }

                        }

                        override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                            hideProgressDialog()
                        }
                    })
            }

        }

    }

    /**
     * Requests the estate with null in the position where the publish button sends 0 or 1. On a
     * "1" reply it fills the slider, the text fields and the features WebView.
     */
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.EstateDetails("Bearer " + user.userData.token,lang.appLanguage,id,null)
            ?.enqueue(object :
                Callback<EstateDetailsResponse> {
                override fun onResponse(
                    call: Call<EstateDetailsResponse>,
                    response: Response<EstateDetailsResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            initSliderAds(response.body()?.data?.images!!)
                            category.text = response.body()?.data?.category
                            // The number is followed directly by the currency string, so a price
                            // of 1500 is shown as "1500" joined to the R.string.Rial text.
                            price.text = response.body()?.data?.price.toString() + getString(R.string.Rial)
                            CommonUtil.setConfig(lang.appLanguage, mContext)
                            // The features section is a web page loaded from features_url into the
                            // WebView configured in initializeComponents. CommonUtil.setConfig is
                            // called with the app language both before and after the load.
                            features.loadUrl(response.body()?.data?.features_url!!)
                            CommonUtil.setConfig(lang.appLanguage, mContext)
                            address.text = response.body()?.data?.address
                            ads_num.text = response.body()?.data?.number.toString()
                            details.text = response.body()?.data?.details
                            // Kept so the publish button knows the current state. The label names
                            // the opposite action: "unpublish" when the flag is 1 and "publish"
                            // otherwise.
                            puplishing = response.body()?.data?.published!!
                            if (response.body()?.data?.published== 1){
                                publish.text = getString(R.string.unpublish)
                            }else{
                                publish.text = getString(R.string.publish)
                            }


                    } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }
                    }

                }

                override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }
            })
    }
    /**
     * An empty image list hides the slider completely. Otherwise the pager is made visible and
     * backed by a SlidersAdapter over the given strings.
     */
    fun initSliderAds(list: ArrayList<String>) {
        if (list.isEmpty()) viewPager.visibility = View.GONE
        else {
            viewPager.visibility = View.VISIBLE
            viewPager.adapter =
                SlidersAdapter(mContext, list)
        }
    }

    /**
     * Supplies the layout that holds every view id looked up in initializeComponents.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_advertise_review
    }
}
