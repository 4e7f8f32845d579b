/*
 * Edits the location part of an existing estate listing. On start, getEstate reads the estate's
 * current address, coordinates, city and neighborhood, and seeds the fields and models that the
 * submit button later sends. The address and coordinates come back from LocationActivity through
 * onActivityResult. City and neighborhood lists are fetched on demand into the shared listModels
 * and shown in a SearchDialog, and onItemClick uses selected to decide which model a tap fills.
 * The next button checks the three text fields and then sends everything through the same
 * EditEstate endpoint.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.EditEstateResponse
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.LocationActivity
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passes itself as the listener to every SearchDialog it builds, so a row tap in
 * either the city or the neighborhood list lands in onItemClick.
 */
class EditLocationActivity : ParentActivity(), OnItemClickListener {
    lateinit var back : ImageView
    lateinit var title : TextView
    lateinit var location: TextView
    lateinit var city: TextView
    lateinit var neighborhood: TextView
    lateinit var next : Button

    /**
     * Holds the last address text returned by LocationActivity and is what onActivityResult writes
     * into the location view.
     */
    var result=""
    /**
     * Kept as strings and sent unchanged by next; getEstate fills them from the server, and a
     * location pick overwrites them.
     */
    var mLat: String = ""
    var mLng: String = ""
    /**
     * Identifies the estate for both EditEstate calls; it is 0 when the launching intent carries
     * no "id" extra.
     */
    var id = 0
    lateinit var listDialog: SearchDialog
    // 0 while picking a city, 1 while picking a neighborhood
    var selected=0
    /**
     * Both list loaders replace this one list, so onItemClick's position always indexes whichever
     * list was fetched last, which is the list in the dialog that is open.
     */
    var listModels=ArrayList<ListModel>()
    lateinit var cityModel: ListModel
    lateinit var neighborhoodModel: ListModel

    override fun initializeComponents() {
        id = intent.getIntExtra("id",0)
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
            // The result is checked by resultCode rather than by this request code, so
            // LocationActivity must finish with result code 1 for its pick to be used.
            startActivityForResult(Intent(this, LocationActivity::class.java), 1)
        }
        // Picking a new city clears the neighborhood, so one of the new city's must be picked.
        city.setOnClickListener{
            selected=0
            loadCities()
        }
        neighborhood.setOnClickListener{
            // A true return from checkTextError stops the click, so the neighborhood list is never
            // requested while the city field is empty.
            if (CommonUtil.checkTextError(city,getString(R.string.city))){
                return@setOnClickListener
            }
            selected=1
            // cityModel is set only by getEstate or by picking a city, so the city text check
            // above is what keeps this from reaching an uninitialised cityModel.
            getNeighborhood(cityModel.id!!)
        }
        // Called after the listeners are set; until it answers, the fields are empty and cityModel
        // and neighborhoodModel stay unset.
        getEstate()
        next.setOnClickListener {
            // The checks run in screen order (location, city, neighborhood), and the first empty
            // field ends the click before any request is made.
            if (CommonUtil.checkTextError(location,getString(R.string.Determine_the_location_of_the_ad))){
                return@setOnClickListener
            }
            if (CommonUtil.checkTextError(city,getString(R.string.city))){
                return@setOnClickListener
            }
            if (CommonUtil.checkTextError(neighborhood,getString(R.string.neighborhood))){
                return@setOnClickListener
            }
            showProgressDialog(getString(R.string.please_wait))
            // The same endpoint as getEstate, but it carries the new address, coordinates and
            // model ids, with the last three arguments left null; the user's token goes in a
            // Bearer header.
            Client.getClient()?.create(Service::class.java)?.EditEstate(lang.appLanguage,"Bearer "+user.userData.token,id,location.text.toString(),mLat,mLng,cityModel.id,neighborhoodModel.id,null,null,null)?.enqueue(object : Callback<EditEstateResponse> {
                override fun onFailure(call: Call<EditEstateResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext,t)
                    t.printStackTrace()
                    hideProgressDialog()
                }

                override fun onResponse(
                    call: Call<EditEstateResponse>,
                    response: Response<EditEstateResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful){
                        // A body value of "1" means the update was accepted. Any other value shows
                        // the server's msg, and a non-successful HTTP response only hides the
                        // progress dialog.
                        if (response.body()?.value.equals("1")){
                            CommonUtil.makeToast(mContext,getString(R.string.data_updated))
                            onBackPressed()
                            finish()
                        }else {
                            CommonUtil.makeToast(mContext,response.body()?.msg!!)
                        }
                    }
                }

            })

        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_ads_location
    }

    override fun onTextChanged(view: View, position: Int) {

    }

    /**
     * Fetches the city list for the app language, stores it in listModels and shows it in a dialog
     * titled with the city label; a failure shows the handled exception and no dialog.
     */
    fun loadCities(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.getCities(lang.appLanguage)?.enqueue(object :Callback<ListResponse>{
            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                        listDialog=
                            SearchDialog(mContext, this@EditLocationActivity, listModels, getString(R.string.city))
                        listDialog.show()
                    }else {
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

        })
    }
    /**
     * Takes the chosen city's id and shows that city's neighborhoods in the same way that
     * loadCities shows cities.
     */
    fun getNeighborhood(id: Int){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.getNeighbors(lang.appLanguage,id)?.enqueue(object :Callback<ListResponse>{
            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                        listDialog=
                            SearchDialog(mContext, this@EditLocationActivity, listModels, getString(R.string.neighborhood))
                        listDialog.show()
                    }else {
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

        })
    }

    /**
     * Only taps on the row's name view count. For example, with selected 0 and position 2,
     * cityModel becomes the third city, the city text shows its name and the neighborhood text is
     * cleared.
     */
    override fun onItemClick(view: View, position: Int) {
        if (view.id == R.id.name) {
            listDialog.dismiss()
            if (selected == 0){
                cityModel = listModels.get(position)
                city.text = cityModel.name
                neighborhood.text = ""
            }else{
                neighborhoodModel = listModels.get(position)
                neighborhood.text = neighborhoodModel.name
            }
        }
    }
    /**
     * Sending only the estate id, with every editable argument null, makes EditEstate return the
     * estate's current data without changing it.
     */
    fun getEstate(){
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.EditEstate(lang.appLanguage,"Bearer "+user.userData.token,id,null,null,null,null,null,null,null,null)?.enqueue(object : Callback<EditEstateResponse> {
            override fun onFailure(call: Call<EditEstateResponse>, t: Throwable) {
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
                hideProgressDialog()
            }

            override fun onResponse(
                call: Call<EditEstateResponse>,
                response: Response<EditEstateResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        var data = response.body()?.data
                        // Seeding cityModel and neighborhoodModel from the server lets "next"
                        // resubmit the existing city and neighborhood without the user reopening
                        // either dialog.
                        cityModel = ListModel(data?.city_id,data?.city)
                        neighborhoodModel = ListModel(data?.neighborhood_id,data?.neighborhood)
                        city.text = cityModel.name
                        neighborhood.text = neighborhoodModel.name
                        // The address returned by the server is shown, but result is not set from
                        // it.
                        location.text=data?.address
                        // The coordinates are asserted non-null, so a response without lat or lng
                        // throws here instead of leaving the old values.
                        mLat = data?.lat!!
                        mLng = data?.lng!!
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

        })


    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1) {
            // A returned "result" extra is taken to mean that "lat" and "lng" are present too,
            // since both are asserted non-null below.
            if (data != null && data.getStringExtra("result") != null) {
                result = data.getStringExtra("result")!!
                mLat = data.getStringExtra("lat")!!
                mLng = data.getStringExtra("lng")!!
                location!!.text = result
            } else {
                result = result
                mLat = mLat
                mLng = mLng
                location!!.text = result

            }
        }
    }
}
