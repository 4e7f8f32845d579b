/*
 * Collects the ad's map location, city and neighborhood as one step of adding an estate, then
 * passes them to FeaturesActivity. The category, image paths and marketing value from the previous
 * screen are read at start and forwarded unchanged. City and neighborhood lists are fetched from
 * the server and shown in a SearchDialog. A tap on a row comes back through onItemClick, where the
 * shared selected flag decides which field takes it. The map location arrives from
 * LocationActivity through onActivityResult.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.LocationActivity
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdsLocationActivity : ParentActivity(), OnItemClickListener {
    override fun getLayoutResource(): Int {
        return R.layout.activity_ads_location
    }
    lateinit var back:ImageView
    lateinit var title:TextView
    lateinit var location:TextView
    lateinit var city:TextView
    lateinit var neighborhood:TextView
    lateinit var next:Button
    lateinit var listDialog: SearchDialog
    // 0 while picking a city, otherwise picking a neighborhood
    var selected:Int = 0
    /**
     * Coordinates and address stay empty strings until LocationActivity returns a result.
     */
    var mLng = ""
    var mLat = ""
    var result = ""
    /**
     * Holds whichever list the dialog is showing, and onItemClick indexes into it by position, so
     * each fetch replaces it before building its dialog.
     */
    var listModels = ArrayList<ListModel>()
    lateinit var cityModel:ListModel
    lateinit var neighborhoodModel:ListModel
    lateinit var cat:ListModel
    var marketing:Int = 0
    var imgs = ArrayList<String>()
    override fun initializeComponents() {
        // Defaults to 0 when the extra is absent.
        marketing = intent.getIntExtra("marketing",0)
        // The caller must pass a ListModel under "cat", since the cast fails otherwise.
        cat = intent.getSerializableExtra("cat") as ListModel
        imgs = intent.getStringArrayListExtra("imgs") as ArrayList<String>
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        location = findViewById(R.id.location)
        city = findViewById(R.id.city)
        neighborhood = findViewById(R.id.neighborhood)
        next = findViewById(R.id.next)

        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.Determine_the_location_of_the_ad)
        location.setOnClickListener {
            val i = Intent(this, LocationActivity::class.java)
            startActivityForResult(i, 1)
        }

        city.setOnClickListener {
            selected = 0
            getCity()
        }

        neighborhood.setOnClickListener {
            // Returns early when the city check reports an error, so a city has been chosen
            // through onItemClick before cityModel.id is read below.
            if (CommonUtil.checkTextError(city,getString(R.string.city))){
                return@setOnClickListener
            }
            selected = 1
            getNeighborhood(cityModel.id!!)
        }

        next.setOnClickListener {
            // The checks run in order and stop at the first one that reports an error, so each tap
            // flags at most one field.
            if (CommonUtil.checkTextError(location,getString(R.string.Determine_the_location_of_the_ad))){
                return@setOnClickListener
            }
            if (CommonUtil.checkTextError(city,getString(R.string.city))){
                return@setOnClickListener
            }
            if (CommonUtil.checkTextError(neighborhood,getString(R.string.neighborhood))){
                return@setOnClickListener
            }
            val i = Intent(this, FeaturesActivity::class.java)
            i.putExtra("cat",cat)
            i.putExtra("imgs",imgs)
            i.putExtra("lat",mLat)
            i.putExtra("lng",mLng)
            i.putExtra("address",result)
            // The ids are cast to Serializable to pick that putExtra overload; they travel under
            // the keys "city" and "neigh".
            i.putExtra("city",cityModel.id as Serializable)
            i.putExtra("neigh",neighborhoodModel.id as Serializable)
            i.putExtra("marketing",marketing)
            startActivity(i)
            // Finishing here means going back from the next screen skips this one.
            finish()
        }
        }

    /**
     * Shows a progress dialog and requests cities in the app language. When value is "1" it
     * replaces listModels and opens a dialog titled with the city string; any other value shows
     * the server's msg as a toast. A response that is not successful only hides the progress
     * dialog.
     */
    fun getCity(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.
        getCities(lang.getAppLanguage())?.enqueue(object : Callback<ListResponse>{
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                        listDialog = SearchDialog(mContext,this@AdsLocationActivity, listModels,getString(R.string.city))
                        listDialog.show()
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

        })
    }
    /**
     * Follows the same flow as getCity, but for the neighborhoods of the given city id and with
     * the neighborhood title.
     */
    fun getNeighborhood(id:Int){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.
        getNeighbors(lang.getAppLanguage(),id)?.enqueue(object : Callback<ListResponse>{
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                        listDialog = SearchDialog(mContext,this@AdsLocationActivity, listModels,getString(R.string.neighborhood))
                        listDialog.show()
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

        })
    }

    /**
     * Only taps on the row's name view are handled. For example, with selected 0, tapping position
     * 2 sets cityModel to listModels[2] and blanks the neighborhood text, so the next check forces
     * a fresh neighborhood pick for the new city.
     */
    override fun onItemClick(view: View, position: Int) {
        when(view.id){
            R.id.name ->{
                listDialog.dismiss()
                when(selected){
                    0->{
                        cityModel = listModels.get(position)
                        city.text = cityModel.name
                        neighborhood.text = ""
                    }
                    else->{
                        neighborhoodModel = listModels.get(position)
                        neighborhood.text = neighborhoodModel.name
                    }
                }
            }
        }
    }

    /**
     * Required by OnItemClickListener; this screen does nothing on text changes.
     */
    override fun onTextChanged(view: View, position: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Compares resultCode, not requestCode, with 1, so a returned location is applied only
        // when LocationActivity finishes with code 1.
        if (resultCode == 1) {
            // A non-null "result" is taken to mean "lat" and "lng" are present too, as both are
            // read with !!.
            if (data != null && data.getStringExtra("result") != null) {
                result = data.getStringExtra("result")!!
                mLat = data.getStringExtra("lat")!!
                mLng = data.getStringExtra("lng")!!
                location.setText(result)

            } else {
                result = this.result
                mLat = this.mLat
                mLng = this.mLng
                location.setText(result)
            }
        }
    }
}
