/*
 * Shows a review screen for one estate advertisement, chosen by the "id" intent extra, and fills
 * it from two calls to the Service API: estate details and comments. initializeComponents binds
 * the views, wires the buttons and calls getData, which shows a progress dialog and sends both
 * requests. onResume sends the same two requests again without showing the dialog. Each details
 * reply fills the image slider, the text fields, a WebView that loads the features page, and the
 * publish button text. The edit and comment buttons open other activities with the same id. The
 * pick result from onActivityResult and the deletions from onItemClick build up in the lists kept
 * at the end of the class.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.CommentsModel
import com.brareto.realestateapp.Models.CommentsResponse
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Models.EstateFeatureModel
import com.brareto.realestateapp.Models.FileModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.CommentsAdapter
import com.brareto.realestateapp.UI.Controllers.EstateFeatureAdapter
import com.brareto.realestateapp.UI.Controllers.FilesAdapter
import com.brareto.realestateapp.UI.Controllers.SlidersAdapter
import com.brareto.realestateapp.UI.Controllers.UploadedAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.fxn.pix.Options
import com.fxn.pix.Pix
import com.github.islamkhsh.CardSliderViewPager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Gets its layout from getLayoutResource and its setup from initializeComponents, and uses the
 * mContext, lang and user members of ParentActivity for context, language and auth token. It also
 * serves as the OnItemClickListener for list item clicks.
 */
class AdvertisementReview : ParentActivity(), OnItemClickListener {
    lateinit var reportsLayoutManager: LinearLayoutManager
    lateinit var report: ImageView
    lateinit var title: TextView
    lateinit var viewPager: CardSliderViewPager
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var back: ImageView
    lateinit var publish: Button
    lateinit var category: TextView
    lateinit var price: TextView
    lateinit var address: TextView
    lateinit var ads_num: TextView
    /**
     * Holds the published flag from the latest successful details reply, set again on every
     * reload. It stays 0 until the first reply arrives.
     */
    var puplishing: Int = 0
    lateinit var features: WebView
    lateinit var details: TextView
    /**
     * The estate id read from the intent. Every request and every launched edit screen uses this
     * value.
     */
    var id: Int = 0
    lateinit var more: TextView
    lateinit var lay: LinearLayout
    lateinit var edit_images: TextView
    lateinit var edit_location: TextView
    lateinit var edit_details: TextView
    lateinit var delete: TextView
    lateinit var cancel: Button
    lateinit var special: ImageView
    lateinit var reports: RecyclerView
    /**
     * Backs reportsAdapter. The adapter keeps this list, so its contents are what the reports list
     * shows.
     */
    var reportsModels = ArrayList<CommentsModel>()
    lateinit var reportsAdapter: CommentsAdapter
    lateinit var comments: RecyclerView
    lateinit var imglinearLayoutManager: LinearLayoutManager
    /**
     * Backs commentsAdapter, which both comment requests refresh through updateAll.
     */
    var commentsModels = ArrayList<CommentsModel>()
    var estateFeatureModels = ArrayList<EstateFeatureModel>()
    var imageList = ArrayList<String>()
    /**
     * Holds the rows shown by imagesAdapter. onItemClick removes entries from it by position.
     */
    var files = ArrayList<FileModel>()

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var commentsAdapter: CommentsAdapter
    lateinit var estateFeatureAdapter: EstateFeatureAdapter
    lateinit var uploadedAdapter: UploadedAdapter
    lateinit var imagesAdapter: FilesAdapter
    lateinit var uplolinearLayoutManager: LinearLayoutManager
    lateinit var report_lay: LinearLayout

    @SuppressLint("SetJavaScriptEnabled")
    override fun initializeComponents() {
        // If the extra is missing, getIntExtra returns 0, and that 0 is then sent with every
        // request.
        id = intent.getIntExtra("id", 0)

        // Applies the chosen app language to the context before any strings are read or views are
        // filled.
        CommonUtil.setConfig(lang.appLanguage, mContext)

        back = findViewById(R.id.back)
        title=findViewById(R.id.title)
        more = findViewById(R.id.more)
        report=findViewById(R.id.report)
        report_lay=findViewById(R.id.report_lay)
        reports=findViewById(R.id.reports)
        viewPager = findViewById(R.id.viewPager)
        category = findViewById(R.id.category)
        price = findViewById(R.id.price)
        address = findViewById(R.id.address)
        features = findViewById(R.id.features)
        address = findViewById(R.id.address)
        ads_num = findViewById(R.id.ads_num)
        details = findViewById(R.id.details)
        publish = findViewById(R.id.publish)
        special = findViewById(R.id.special)
        lay = findViewById(R.id.lay)
        edit_images = findViewById(R.id.edit_images)
        edit_location = findViewById(R.id.edit_location)
        edit_details = findViewById(R.id.edit_details)
        delete = findViewById(R.id.delete)
        cancel = findViewById(R.id.cancel)
        comments = findViewById(R.id.comments)
        // Comments and reports use the same row layout, each with its own vertical manager and
        // adapter over its own list.
        linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        commentsAdapter = CommentsAdapter(mContext, commentsModels, R.layout.recycle_comment)
        comments.layoutManager = linearLayoutManager
        comments.adapter = commentsAdapter

        reportsLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        reportsAdapter = CommentsAdapter(mContext, reportsModels, R.layout.recycle_comment)
        reports.layoutManager = reportsLayoutManager
        reports.adapter = reportsAdapter
        // The three edit buttons and the report icon each start their own activity and pass only
        // the estate id. When the user comes back, onResume refreshes the data.
        edit_location.setOnClickListener {
            val intent = Intent(this@AdvertisementReview, EditLocationActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
        edit_images.setOnClickListener {
            var intent = Intent(this@AdvertisementReview, EditImagesActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
        edit_details.setOnClickListener {
            var intent = Intent(this@AdvertisementReview, EditFeaturesActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
        more.setOnClickListener {

            // The more button toggles the options panel, and cancel only hides it. For example,
            // two taps on more leave the panel hidden again.
            if (lay.visibility == View.GONE) {
                lay.visibility = View.VISIBLE

            } else {
                lay.visibility = View.GONE
            }
        }
        // The special and delete listeners and, further down, the publish listener receive this
        // activity as their argument.
        special.setOnClickListener(DialogOpenListener(this))
        delete.setOnClickListener(DeleteEstateClickListener(this))
        cancel.setOnClickListener {
            lay.visibility = View.GONE
        }
        report.setOnClickListener {
            var intent = Intent(this@AdvertisementReview, CommentsActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }

        // These settings are set before getData runs, so the first features page loads with
        // JavaScript on and the custom user agent.
        val webSettings: WebSettings = features.getSettings()
        webSettings.setJavaScriptEnabled(true)
        // The user-agent string is set to the app language value itself, so every page loaded in
        // this WebView receives the language that way.
        webSettings.setUserAgentString(lang.appLanguage)
        // Runs before the back button and publish listeners are set. The replies arrive
        // asynchronously, so they don't depend on that order.
        getData()

        // Calls onBackPressed and then also calls finish on this activity.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text =getString(R.string.Review_advertisement_details)
        publish.setOnClickListener(PublishClickListener(this))
    }
    /**
     * onResume also runs each time the activity returns to the front, for example after an edit
     * screen closes. At that point it fetches details and comments again, so changes made there
     * are shown here.
     */
    override fun onResume(){
        super.onResume()
        // getClient can return null, so the safe-call chain skips the request silently in that
        // case.
        Client.getClient()
            ?.create(Service::class.java)
            ?.EstateDetails("Bearer " + user.userData.token, lang.appLanguage, id, null)
            ?.enqueue(object : Callback<EstateDetailsResponse> {
                override fun onResponse(
                    call: Call<EstateDetailsResponse>,
                    response: Response<EstateDetailsResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // The server reports success with the string "1" in value. Any other value
                        // makes the code show msg as a toast and leaves the views as they were.
                        if ("1".equals(response.body()?.value)) {
                            // Filled first so the slider is updated before the text fields. images
                            // must be present, or the !! throws inside the callback.
                            initSliderAds((response.body()?.data?.images)!!)
                            category.setText(response.body()?.data?.category)
                            // The Rial label is appended right after the price with no separator,
                            // so a price "1500" shows as "1500" directly followed by the label
                            // text.
                            price.setText(response.body()?.data?.price+getString(R.string.Rial))
                            CommonUtil.setConfig(lang.appLanguage, mContext)
                            // The language config is applied both before and after the features
                            // page starts loading.
                            features.loadUrl(response.body()?.data?.features_url!!)
                            CommonUtil.setConfig(lang.appLanguage, mContext)
                            address.setText(response.body()?.data?.address)
                            ads_num.setText(response.body()?.data?.number.toString())
                            details.setText(response.body()?.data?.details)
                            // The button text follows the same flag: 1 gives "unpublish", and any
                            // other value gives "publish".
                            puplishing=response.body()?.data?.published!!
                            if (response.body()?.data?.published==1){
                                publish.setText(getString(R.string.unpublish))
                            }else{
                                publish.setText(getString(R.string.publish))
                            }
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        }

                    }
                }

                // A network failure is shown through handleException and logged. The progress
                // dialog is also dismissed, so the screen is not left blocked.
                override fun onFailure(call: Call<EstateDetailsResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }

            })


        // Sent right after the details request without waiting for it. The two replies can arrive
        // in either order.
        Client.getClient()
            ?.create(Service::class.java)
            ?.Comments(lang.appLanguage,"Bearer " + user.userData.token,id)
            ?.enqueue(object : Callback<CommentsResponse> {
                override fun onResponse(
                    call: Call<CommentsResponse>,
                    response: Response<CommentsResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if ("1".equals(response.body()?.value)) {
                            // Replaces the adapter contents with the reply list, so reloading
                            // shows the server list and does not add duplicates.
                            commentsAdapter.updateAll(response.body()?.data!!)
                        }
                        else{
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        }
                    }
                }

                override fun onFailure(call: Call<CommentsResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }
            })
    }
    /**
     * Does the same work as onResume, except it first shows the progress dialog. Both callbacks
     * hide that dialog, so whichever reply arrives first dismisses it.
     */
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()
            ?.create(Service::class.java)
            ?.EstateDetails("Bearer " + user.userData.token, lang.appLanguage, id, null)
            ?.enqueue(object : Callback<EstateDetailsResponse> {
                override fun onResponse(
                    call: Call<EstateDetailsResponse>,
                    response: Response<EstateDetailsResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if ("1".equals(response.body()?.value)) {
                            initSliderAds((response.body()?.data?.images)!!)
                            category.setText(response.body()?.data?.category)
                            price.setText(response.body()?.data?.price+getString(R.string.Rial))
                            CommonUtil.setConfig(lang.appLanguage, mContext)
                            features.loadUrl(response.body()?.data?.features_url!!)
                            CommonUtil.setConfig(lang.appLanguage, mContext)
                            address.setText(response.body()?.data?.address)
                            ads_num.setText(response.body()?.data?.number.toString())
                            details.setText(response.body()?.data?.details)
                            puplishing=response.body()?.data?.published!!
                            if (response.body()?.data?.published==1){
                                publish.setText(getString(R.string.unpublish))
                            }else{
                                publish.setText(getString(R.string.publish))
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


        Client.getClient()
            ?.create(Service::class.java)
            ?.Comments(lang.appLanguage,"Bearer " + user.userData.token,id)
            ?.enqueue(object : Callback<CommentsResponse> {
                override fun onResponse(
                    call: Call<CommentsResponse>,
                    response: Response<CommentsResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if ("1".equals(response.body()?.value)) {
                            commentsAdapter.updateAll(response.body()?.data!!)
                        }
                        else{
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        }
                    }
                }

                override fun onFailure(call: Call<CommentsResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                    hideProgressDialog()
                }
            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_advertise_review
    }

    /**
     * An empty list hides the pager. Otherwise each call puts in a new SlidersAdapter, so a reload
     * replaces the earlier images and does not append to them.
     */
    fun initSliderAds(list: ArrayList<String>) {

        if (list.isEmpty()) viewPager.visibility = View.GONE else {
            viewPager.visibility = View.VISIBLE
            viewPager.adapter = SlidersAdapter(mContext, list)
        }
    }
    override fun onItemClick(view: View, position: Int) {

        // Only clicks on a view with the delete id are handled. All other clicks, and all
        // onTextChanged calls, do nothing.
        if (view.id == R.id.delete) {
            // The id is read before the row is removed. After removal the same position points to
            // the next file, which would record the wrong id.
            IDs.add(files.get(position).id!!)
            // Removes by element, not by index, and then tells imagesAdapter to redraw all of its
            // rows.
            files.remove(files.get(position))
            imagesAdapter.notifyDataSetChanged()
            Log.e("ids", Gson().toJson(IDs))

        }
    }

    override fun onTextChanged(view: View, position: Int) {

    }
    /**
     * Receives the paths from the last picker result. It is also given to the picker options as
     * its preselected list.
     */
    internal var returnValue: ArrayList<String>? = ArrayList()
    /**
     * Picker settings: request code 100 (matched in onActivityResult), at most 8 selections, rear
     * camera, portrait only, videos up to 30 seconds, and both images and videos allowed.
     */
    internal var options: Options = Options.init()
        .setRequestCode(100)
        .setCount(8)
        .setFrontfacing(false)
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT)
        .setPath("/pix/images")
        .setVideoDurationLimitinSeconds(30)
        .setMode(Options.Mode.All)
    /**
     * Collects the picked paths shown by uploadedAdapter. Nothing in this file clears it.
     */
    var imageBasePaths = ArrayList<String>()
    /**
     * Collects the ids of files deleted through onItemClick. Entries are only ever added here,
     * never removed.
     */
    var IDs = ArrayList<Int>()
    /**
     * Only request code 100, the picker code set in options, is handled. Results for any other
     * code fall through with nothing done.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // Any non-zero result code counts as a pick. Zero is Activity.RESULT_CANCELED, so
                // a cancelled picker changes nothing.
                if (resultCode != 0) {
                    returnValue =
                        data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                    // The new picks are appended, not swapped in, so imageBasePaths grows with
                    // each pick; picking 3 and then 2 gives 5 entries.
                    for (i in 0..returnValue!!.size - 1) {
                        imageBasePaths.add(returnValue!!.get(i))
                    }
                    // uploadedAdapter is refreshed only when at least one path has been collected
                    // so far.
                    if (imageBasePaths.size != 0) {
                            uploadedAdapter.updateAll(imageBasePaths)
                    }
                    Log.e("pathsss", Gson().toJson(returnValue))
                }
            }
        }
    }
}
