/*
 * Collects the features, total price and description for a new estate listing, then submits the
 * listing. On start it reads the category, image paths, location, city, neighbourhood and
 * marketing flag from the launching intent. It then requests the category's features and shows
 * them through a FeatureAdapter in a vertical RecyclerView. Tapping a "select" feature opens an
 * OptionDialog, and the pick comes back to the same onItemClick, which writes it into the row
 * stored in pos. Next builds Model entries from the adapter data, checks the price, and sends
 * AddProperty either without files or as multipart with images. A "1" reply opens
 * AdvertisementReviewActivity.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.AddEstateResponse
import com.brareto.realestateapp.Models.FeatureResponse
import com.brareto.realestateapp.Models.FeaturesModel
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.Model
import com.brareto.realestateapp.Models.OptionsModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.FeatureAdapter
import com.brareto.realestateapp.UI.Views.OptionDialog
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.gson.Gson

import java.io.File
import java.io.Serializable

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One OnItemClickListener serves both the feature list and the option dialog, and onItemClick
 * tells them apart by the clicked view's id.
 */
class FeaturesActivity:ParentActivity(),OnItemClickListener{
    lateinit var back:ImageView
    lateinit var title:TextView
    lateinit var next:Button
    lateinit var lay:RecyclerView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var featureAdapter: FeatureAdapter
    lateinit var listModel:ListModel
    lateinit var price:EditText
    lateinit var details:EditText
    /**
     * These defaults only matter until initializeComponents overwrites them from the intent
     * extras.
     */
    var imgs:ArrayList<String> = ArrayList()
    var lat:String = ""
    var lng:String = ""
    var address:String = ""
    var city = 0
    var neigh = 0
    var marketing = 0
    var name:String = ""
    /**
     * comps is the list handed to the FeatureAdapter at construction; onItemClick looks features
     * up in comps by row position, while the Next handler reads featureAdapter.data.
     */
    var comps:ArrayList<FeaturesModel> = ArrayList()
    var optionModels:ArrayList<OptionsModel> = ArrayList()
    /**
     * listDialog and pos are assigned only when a "select" row is tapped, so the dialog-item
     * branch of onItemClick relies on that having happened first.
     */
    lateinit var listDialog: OptionDialog
    var pos = 0
    /**
     * Rebuilt from scratch on every Next press and sent as a JSON string.
     */
    var models:ArrayList<Model> = ArrayList()
    override fun getLayoutResource(): Int {
        return R.layout.activity_features
    }

    override fun initializeComponents() {
        marketing = intent.getIntExtra("marketing",0)
        // The casts and !! make a missing "cat", "imgs", "lat", "lng" or "address" extra throw
        // here, so the caller must always supply them.
        listModel = intent.getSerializableExtra("cat") as ListModel
        imgs = intent.getStringArrayListExtra("imgs") as ArrayList<String>
        lat = intent.getStringExtra("lat")!!
        lng = intent.getStringExtra("lng")!!
        address = intent.getStringExtra("address")!!
        city = intent.getIntExtra("city",0)
        neigh = intent.getIntExtra("neigh",0)
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        next = findViewById(R.id.next)
        lay = findViewById(R.id.lay)
        price = findViewById(R.id.price)
        details = findViewById(R.id.details)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.Enter_advertisement_details)
        linearLayoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
        // The adapter calls back into this activity for row clicks.
        featureAdapter = FeatureAdapter(mContext,comps,R.layout.recycle_feature)
        featureAdapter.setOnItemClickListener(this)
        lay.layoutManager = linearLayoutManager
        lay.adapter = featureAdapter
        // Starts the feature request; until it answers, the list is whatever comps holds.
        getData()
        next.setOnClickListener {
            // Clearing first keeps repeated taps from sending duplicate entries.
            models.clear()
            // Collect the filled-in features, skipping the price and free-text fields
            for (i in 0 until featureAdapter.data.size){
                val feature = featureAdapter.data.get(i)
                // An empty value_id marks a feature with no choice made. For example, a "select"
                // row with feature_id 3 and value_id "7" becomes Model("3","7","select").
                // "total_price" and "textarea" rows are left out; the price and details fields are
                // sent as their own arguments.
                if (!feature.value_id.equals("") && !feature.type.equals("total_price") && !feature.type.equals("textarea")){
                    models.add(Model(feature.feature_id.toString(),feature.value_id,feature.type))
                }
            }
            Log.e("model",Gson().toJson(models))
            // A true result ends the handler before any request is made.
            if (CommonUtil.checkEditError(price, getString(R.string.total_price))){
                return@setOnClickListener
            }
            // With no chosen features, the user only gets a toast and nothing is sent.
            if (models.isEmpty()){
                CommonUtil.makeToast(mContext, getString(R.string.Enter_advertisement_details))
            }else{
                // The image list decides which AddProperty overload is called: this one takes no
                // file parts.
                if (imgs.isEmpty()){
                showProgressDialog(getString(R.string.please_wait))
                // The token is joined to "Bearer" with a space between them, and the same form is
                // used in every request in this class.
                Client.getClient()?.create(Service::class.java)?.AddProperty(lang.appLanguage,"Bearer "+user.userData.token,listModel.id!!,address,lat,lng,city,neigh
                    ,price.text.toString(),details.text.toString(),Gson().toJson(models),marketing)
                    ?.enqueue(object :Callback<AddEstateResponse>{
                        override fun onFailure(call: Call<AddEstateResponse>, t: Throwable) {
                            hideProgressDialog()
                            CommonUtil.handleException(mContext,t)
                            t.printStackTrace()
                        }

                        override fun onResponse(
                            call: Call<AddEstateResponse>,
                            response: Response<AddEstateResponse>
                        ) {
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                // The body's value "1" is the success flag; any other value shows
                                // the server's msg instead.
                                if (response.body()?.value.equals("1")) {
                                    val intent = Intent(this@FeaturesActivity,AdvertisementReviewActivity::class.java)
                                    // The response data is passed on under the key "id" for the
                                    // review screen.
                                    intent.putExtra("id",response.body()?.data as Serializable?)
                                    startActivity(intent)
                                    finish()
                                }else{
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }
                        }

                    })
            }else{
                // Each stored path becomes one multipart part named "images[]" with a wildcard
                // media type and the file's own name, so the server receives them as an array.
                val files : ArrayList<MultipartBody.Part> = ArrayList()
                for (i in 0..imgs.size-1){
                    val file = File(imgs[i])
                    val pictureBody = RequestBody.create(MediaType.parse("*/*"), file)
                    val picture =
                        MultipartBody.Part.createFormData("images[]", file.name, pictureBody)
                    files.add(picture)
                }

              // This overload matches the file-less one but adds the parts before the marketing
              // flag.
              showProgressDialog(getString(R.string.please_wait))
                Client.getClient()?.create(Service::class.java)?.
                AddProperty(lang.appLanguage,"Bearer "+user.userData.token,listModel.id!!,address,lat,lng,city,neigh
                    ,price.text.toString(),details.text.toString(),Gson().toJson(models),files,marketing)
                    ?.enqueue(object :Callback<AddEstateResponse>{
                        override fun onFailure(call: Call<AddEstateResponse>, t: Throwable) {
                            hideProgressDialog()
                            CommonUtil.handleException(mContext,t)
                            t.printStackTrace()
                        }
                        override fun onResponse(
                            call: Call<AddEstateResponse>,
                            response: Response<AddEstateResponse>
                        ) {
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                if (response.body()?.value.equals("1")) {
                                    // As in the branch without images, this screen is finished so
                                    // back does not return to the form.
                                    val intent =Intent(this@FeaturesActivity,AdvertisementReviewActivity::class.java)
                                    intent.putExtra("id",response.body()?.data as Serializable?)
                                    startActivity(intent)
                                    finish()
                                }else{
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }
                        }

                    })
            }
            }
        }
    }

    /**
     * Required by OnItemClickListener; text edits are not tracked here.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
    /**
     * Fetches the features for the chosen category id, with a progress dialog shown until the
     * callback runs.
     */
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Features(lang.appLanguage,"Bearer "+user.userData.token,listModel.id!!)
            ?.enqueue(object :Callback<FeatureResponse>{
                override fun onFailure(call: Call<FeatureResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext,t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<FeatureResponse>,
                    response: Response<FeatureResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                                // On success the adapter's content is replaced with the returned
                                // features; !! throws if data is null.
                                featureAdapter.updateAll(response.body()?.data!!)


                        }else{
                            // A non-"1" value shows the server message, and !! throws if msg is
                            // null.
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }
                    }
                }

            })
    }

    override fun onItemClick(view: View, position: Int) {
        when(view.id){
            // A click on an item's name view comes from the OptionDialog, where position indexes
            // optionModels rather than the feature list.
            R.id.name ->{
                listDialog.dismiss()
                // Both the display value and the id are stored on the row saved in pos, and only
                // that row is redrawn. The id is what the Next handler later sends.
                featureAdapter.data.get(pos).value = optionModels.get(position).name
                featureAdapter.data.get(pos).value_id = optionModels.get(position).id.toString()
                featureAdapter.notifyItemChanged(pos)
            }else ->{
            // Only "select" features react to a tap. Other types, such as text inputs, are ignored
            // here.
            when(comps.get(position).type){
                "select" ->{
                    pos = position
                    // The options are kept in optionModels so the dialog's later click can look
                    // them up by position.
                    optionModels = comps.get(position).options!!
                    listDialog = OptionDialog(mContext,this,optionModels,comps.get(position).name!!)
                    listDialog.show()
                }

            }
        }
        }
    }
}
