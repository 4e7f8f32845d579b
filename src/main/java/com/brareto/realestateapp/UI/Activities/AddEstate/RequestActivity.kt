/*
 * Collects a property request for the category passed in the intent. It loads that category's
 * feature rows from the server and fetches applicant types and cities into pick dialogs; choosing
 * a city loads its neighborhoods into a grid of toggles. The activity is its own click listener
 * for both adapters and all three dialogs, and the shared `selected` flag tells onItemClick which
 * dialog produced a click. The device location is read at start and reverse-geocoded into
 * `address`. The next button validates the form, posts everything in one request and opens
 * RequestDetailsActivity with the returned data.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.GPS.GPSTracker
import com.brareto.realestateapp.GPS.GpsTrakerListener
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.AddEstateResponse
import com.brareto.realestateapp.Models.FeatureResponse
import com.brareto.realestateapp.Models.FeaturesModel
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.Model
import com.brareto.realestateapp.Models.OptionsModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.FeatureAdapter
import com.brareto.realestateapp.UI.Controllers.NeighborAdapter
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.UI.Views.OptionDialog
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil
import com.brareto.realestateapp.Utils.PermissionUtils

import com.google.gson.Gson

import java.io.IOException
import java.io.Serializable
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestActivity : ParentActivity(), OnItemClickListener, GpsTrakerListener {

    /**
     * Returned as an override of ParentActivity, so it supplies the layout this screen inflates.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_request}
    lateinit var back: ImageView
    lateinit var type: TextView
    lateinit var title: TextView

    lateinit var city: TextView
    lateinit var next: Button
    lateinit var lay: RecyclerView
    lateinit var neighborhood: RecyclerView
    lateinit var start_price: EditText
    lateinit var end_price: EditText
    lateinit var details: EditText
    lateinit var neighborAdapter: NeighborAdapter
    lateinit var featureAdapter: FeatureAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * The category read from the "cat" extra; its id is sent both when fetching feature rows and
     * when submitting.
     */
    lateinit var listModel: ListModel

    /**
     * These are assigned only in onItemClick, so reading either one before the user picks from its
     * dialog throws UninitializedPropertyAccessException.
     */
    lateinit var cityModel: ListModel
    lateinit var applicantModel: ListModel
    lateinit var cityDialog: SearchDialog
    lateinit var applicantDialog: ListDialog
    lateinit var listDialog: OptionDialog
    /**
     * Created in getLocationWithPermission, which initializeComponents calls before any location
     * read.
     */
    internal lateinit var gps: GPSTracker
    internal lateinit var geocoder: Geocoder
    /**
     * Set by onStartTracker; until then onTrackerSuccess ignores every reading.
     */
    internal var startTracker = false
    /**
     * Routes dialog clicks in onItemClick: 0 is the applicant dialog, 1 the city dialog and 2 the
     * option dialog of a select row. It is set just before the matching dialog is fetched or
     * shown.
     */
    var selected = 0
    /**
     * These start empty and are filled by getCurrentLocation or onTrackerSuccess; the submit sends
     * whatever they hold at that moment.
     */
    var lat = ""
    var lng = ""
    var address = ""
    var name = ""
    /**
     * Index of the feature row whose option dialog is open; the picked option is written into that
     * row.
     */
    var pos = 0
    private var mAlertDialog: AlertDialog? = null




    /**
     * Handed to featureAdapter. onItemClick indexes this list by the clicked position, while the
     * next button reads featureAdapter.getData().
     */
    var  comps = ArrayList<FeaturesModel>()
    /**
     * Options of the select row most recently opened; the option dialog's click position indexes
     * into it.
     */
    var  optionModels = ArrayList<OptionsModel>()
    var  models = ArrayList<Model>()
    /**
     * Holds whichever list was fetched last, cities or applicants. onItemClick indexes it with the
     * clicked position for branches 0 and 1, so it must match the dialog that is showing.
     */
    var  listModels = ArrayList<ListModel>()
    /**
     * Handed to neighborAdapter; onItemClick flips the `selected` flag of its items in place.
     */
    var neighbors = ArrayList<ListModel>()
    /**
     * Ids of the neighborhoods ticked at the moment next is pressed.
     */
    var ids = ArrayList<Int>()
    /**
     * Views and both adapters are bound before getData runs, because its response is written
     * straight into featureAdapter.
     */
    override fun initializeComponents() {

        // A missing or null "cat" extra makes this cast throw, since the target type is non-null.
        listModel = intent.getSerializableExtra("cat") as ListModel
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        next = findViewById(R.id.next)
        lay = findViewById(R.id.lay)
        start_price = findViewById(R.id.start_price)
        end_price = findViewById(R.id.end_price)
        city = findViewById(R.id.city)
        type = findViewById(R.id.type)
        neighborhood = findViewById(R.id.neighborhood)
        details = findViewById(R.id.details)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
                finish()
            }

        })
        title.text = getString(R.string.Enter_advertisement_details)






        // The neighborhood toggles are laid out five per row.
        gridLayoutManager = GridLayoutManager(mContext, 5)
        neighborAdapter = NeighborAdapter(mContext, neighbors, R.layout.recycler_neighbor)
        neighborAdapter.setOnItemClickListener(this)
        neighborhood.layoutManager = gridLayoutManager
        neighborhood.adapter = neighborAdapter



        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        featureAdapter = FeatureAdapter(mContext, comps, R.layout.recycle_feature)
        featureAdapter.setOnItemClickListener(this)
        lay.layoutManager = linearLayoutManager
        lay.adapter = featureAdapter
        // The location lookup starts before the feature fetch, so a fix can arrive while the form
        // is being filled.
        getLocationWithPermission()
        getData()
        type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Set before the fetch, so the later dialog click lands in the applicant branch of
                // onItemClick.
                selected =0
                getApplicant()
            }

        })
        city.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selected = 1
                getCity()
            }

        })
        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Rebuilt from scratch on each press, so neighborhoods untoggled since an earlier
                // press are not sent.
                ids.clear()
                for (i in 0..neighborAdapter.getData().size-1){
                    // The `!!` throws if the server sent an item without a selected flag.
                    if(neighborAdapter.getData()[i].selected!!){
                        ids.add(neighborAdapter.getData()[i].id!!)
                    }

                }
                Log.e("ids",ids.joinToString(","))
                models.clear()
                for (i in 0..featureAdapter.getData().size-1){
                    // Rows of these six types are skipped, and so is any row whose value_id is
                    // empty. Every other row becomes Model(feature id as text, value id, type); a
                    // select row with feature_id 4 and picked option id 9 gives Model("4", "9",
                    // "select").
                    if(featureAdapter.getData().get(i).type!="applicant_title"&&featureAdapter.getData().get(i).type!="cities"
                        &&featureAdapter.getData().get(i).type!="neighborhoods"&&featureAdapter.getData().get(i).type!="start_price"
                        &&featureAdapter.getData().get(i).type!="end_price"&&featureAdapter.getData().get(i).type!="textarea"
                        &&featureAdapter.getData().get(i).value_id!=""){
                    models.add(Model(featureAdapter.getData().get(i).feature_id.toString(),featureAdapter.getData().get(i).value_id,featureAdapter.getData().get(i).type))

                }}
                Log.e("model",Gson().toJson(models))
               // The checks run in this order: applicant, city, at least one neighborhood, at
               // least one feature value, start price, end price. The first one that fails stops
               // the chain, and the request goes out only when every check passes. details is
               // never checked.
               if(!CommonUtil.checkTextError(type,getString(R.string.Applicant_character))){
                   if(!CommonUtil.checkTextError(city,getString(R.string.city))){
                       if(ids.isEmpty()){
                           CommonUtil.makeToast(mContext,getString(R.string.neighborhoods))
                       }else{
                            if(models.isEmpty()){
                                CommonUtil.makeToast(mContext,getString(R.string.Enter_advertisement_details))
                            }else{
                                if(!CommonUtil.checkEditError(start_price,getString(R.string.start_price))){
                               if(!CommonUtil.checkEditError(end_price,getString(R.string.end_price))){
                                   showProgressDialog(getString(R.string.please_wait))
                                   // The header is "Bearer", a space and the token. cityModel and
                                   // applicantModel are lateinit, but the earlier text checks are
                                   // meant to ensure they were picked first. ids go out as a
                                   // comma-joined string, such as "3,7,12".
                                   val call = Client.getClient()?.create(Service::class.java)?.RequestEstate("Bearer " + user.userData.token, lang.appLanguage,
                                       listModel.id!!,cityModel.id!!,applicantModel.id!!,ids.joinToString(","),address,lat,lng
                                       ,start_price.text.toString(),end_price.text.toString(),Gson().toJson(models),details.text.toString())
                                   // The progress dialog is hidden on every path; a non-successful
                                   // HTTP status shows nothing further to the user.
                                   call?.enqueue(object : Callback<AddEstateResponse> {
                                       override fun onResponse(
                                           call: Call<AddEstateResponse>,
                                           response: Response<AddEstateResponse>
                                       ) {
                                           hideProgressDialog()
                                           if(response.isSuccessful){
                                               // A body value of "1" is this API's success marker.
                                               // If value is null, the comparison is false and the
                                               // server message is shown instead.
                                               if (response.body()?.value.equals("1")) {
                                                   val intent = Intent(this@RequestActivity,RequestDetailsActivity::class.java)
                                                   // The response data is passed under the key "id" as
                                                   // a Serializable.
                                                   intent.putExtra("id",response.body()?.data as Serializable?)
                                                   startActivity(intent)
                                                   finish()
                                               } else {
                                                   CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                               }
                                           }
                                       }

                                       override fun onFailure(call: Call<AddEstateResponse>, t: Throwable) {
                                           hideProgressDialog()
                                           CommonUtil.handleException(mContext, t)
                                           t.printStackTrace()
                                       }
                                   })
                               }
                           }
                            }

                       }

                   }
               }
            }

        })
    }
/**
 * Loads the feature rows of the current category. On success, featureAdapter.updateAll receives
 * the server list; on failure, the error goes to CommonUtil.handleException.
 */
fun getData(){
    showProgressDialog(getString(R.string.please_wait))
    val call = Client.getClient()?.create(Service::class.java)?.RequestFeatures(lang.appLanguage,

        "Bearer " +user.userData.token  ,listModel.id!!)
    call?.enqueue(object : Callback<FeatureResponse> {
        override fun onResponse(
            call: Call<FeatureResponse>,
            response: Response<FeatureResponse>
        ) {
            hideProgressDialog()
            if(response.isSuccessful){
                if (response.body()?.value.equals("1")) {
                    // The `!!` throws if a success response has no data.
                    featureAdapter.updateAll(response.body()?.data!!)

                } else {
                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                }
            }
        }

        override fun onFailure(call: Call<FeatureResponse>, t: Throwable) {
            hideProgressDialog()
            CommonUtil.handleException(mContext, t)
            t.printStackTrace()
        }
    })

}
    /**
     * Fetches the city list, keeps it in listModels and opens a SearchDialog whose clicks come
     * back to onItemClick with selected at 1.
     */
    fun getCity() {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.getClient()?.create(Service::class.java)?.getCities(lang.appLanguage)
        call?.enqueue(object : Callback<ListResponse> {
            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if(response.isSuccessful){
                    if (response.body()?.value.equals("1")) {
                        // This overwrites any applicant list held earlier, so positions from an
                        // older dialog no longer apply.
                        listModels = response.body()?.data!!
                        cityDialog = SearchDialog(mContext,this@RequestActivity,listModels,getString(R.string.city))
                        cityDialog.show()
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)

                    }
                }

            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
    /**
     * Fetches applicant types into listModels and opens a ListDialog; its clicks arrive in
     * onItemClick with selected at 0.
     */
    fun getApplicant() {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.getClient()?.create(Service::class.java)?.Applicants(lang.appLanguage)
        call?.enqueue(object : Callback<ListResponse> {
            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if(response.isSuccessful){
                    if (response.body()?.value.equals("1")) {
                        listModels = response.body()?.data!!
                        applicantDialog = ListDialog(mContext,this@RequestActivity,listModels,getString(R.string.Applicant_character))
                        applicantDialog.show()
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)

                    }
                }

            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
    /**
     * Loads the neighborhoods of the given city id into the grid through
     * neighborAdapter.updateAll. It is called each time a city is picked.
     */
    fun getNeighborhood(id:Int) {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.getClient()?.create(Service::class.java)?.getNeighbors(lang.appLanguage,id)
        call?.enqueue(object : Callback<ListResponse> {
            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if(response.isSuccessful){
                    if (response.body()?.value.equals("1")) {
                        neighborAdapter.updateAll(response.body()?.data!!)
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)

                    }
                }

            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }


    /**
     * Dispatches on the clicked view's id. R.id.name comes from the three dialogs, R.id.neighbor
     * from the neighborhood grid, and any other id is treated as a feature-row click.
     */
    override fun onItemClick(view: View, position: Int) {
      if(view.id==R.id.name){
          if(selected==0){
              applicantDialog.dismiss()
              applicantModel = listModels.get(position)
              type.text = applicantModel.name
          }else if(selected ==1){
              cityDialog.dismiss()
              cityModel = listModels.get(position)
              city.text = cityModel.name
              // Picking a city starts the neighborhood fetch for that city at once.
              getNeighborhood(cityModel.id!!)

          }else if (selected ==2){
              listDialog.dismiss()
              // The row gets the option's display name, and its id as text in value_id, which is
              // the field the next button collects.
              featureAdapter.getData().get(pos).value = optionModels.get(position).name
              featureAdapter.getData().get(pos).value_id = optionModels.get(position).id.toString()
             featureAdapter.notifyItemChanged(pos)
         }
      }else if(view.id==R.id.neighbor){
          // Each tap flips the neighborhood's flag; the `!!` throws if the flag is null.
          if(neighbors.get(position).selected!!){
              neighbors.get(position).selected =false
          }else{
              neighbors.get(position).selected =true
          }
          neighborAdapter.notifyItemChanged(position)
      }
        else{
            // Only rows of type "select" react to clicks; they store the row index and open that
            // row's options in an OptionDialog.
            if(comps.get(position).type.equals("select")){
                pos = position
                selected = 2
                optionModels= comps.get(position)?.options!!
                listDialog = OptionDialog(mContext,this@RequestActivity,optionModels,comps.get(position).name!!)
                listDialog.show()

            }

        }
    }

    /**
     * Text edits in rows need no handling here.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
    /**
     * Replaces the stored coordinates with each nonzero reading after tracking starts, but does
     * not geocode them, so address keeps the earlier value.
     */
    override fun onTrackerSuccess(lat: Double?, log: Double?) {
        if (startTracker) {
            // A 0.0 coordinate is treated as "no fix yet", so the progress dialog stays up until a
            // real reading arrives; that reading is the location sent with the request.
            if (lat != 0.0 && log != 0.0) {
                hideProgressDialog()
                this.lat = lat.toString()
                this.lng = log.toString()
            }
        }
    }

    /**
     * Called by the tracker; from then on its readings update lat and lng.
     */
    override fun onStartTracker() {
        startTracker = true
    }
    /**
     * If PermissionUtils.canMakeSmores(LOLLIPOP_MR1) is false, the location is read right away.
     * Otherwise both fine and coarse permission are needed first, and without them a request is
     * made on API 23 and above. Below 23, with permission missing, nothing further happens.
     */
    fun getLocationWithPermission() {
        gps = GPSTracker(mContext, this)
        if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    &&
                    PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getCurrentLocation()
                Log.e("GPS", "2")
            } else {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 800; onRequestPermissionsResult reads the location once granted.
                    requestPermissions(PermissionUtils.GPS_PERMISSION, 800)
                    Log.e("GPS", "1")
                }
            }
        } else {
            Log.e("GPS", "3")
            getCurrentLocation()
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The location is read only when this is the code-800 request and the permissions are
        // actually held now; a denial does nothing.
        if (requestCode == 800 && PermissionUtils.hasPermissions(mContext, *PermissionUtils.GPS_PERMISSION)) {
            getCurrentLocation()
        }
    }
    /**
     * Asks GPSTracker for a fix. If it cannot get a location, it shows an alert whose button opens
     * the system location settings with request code 300 and then returns.
     */
    internal fun getCurrentLocation() {
        gps.getLocation()
        if (!gps.canGetLocation()) {
            mAlertDialog = DialogUtil.showAlertDialog(
                    mContext,
                    getString(R.string.gps_detecting),
                    DialogInterface.OnClickListener { dialog, which ->
                        mAlertDialog?.dismiss()
                        val myIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(myIntent, 300)
                    }
            )
            return
        } else {
            // A zero latitude or longitude skips this block, so lat, lng and address keep their
            // previous values.
            if (gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {
                lat = gps.getLatitude().toString()
                lng  = gps.getLongitude().toString()
                geocoder = Geocoder(this, Locale.getDefault())
                try {
                    // Asks the geocoder for at most one address at these coordinates.
                    val addresses = geocoder.getFromLocation(lat.toDouble(), lng.toDouble(), 1)
                    if (addresses.isEmpty()) {
                        // With no match, only a toast is shown and address keeps its previous
                        // value.
                        Toast.makeText(
                                mContext,
                                resources.getString(R.string.detect_location),
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Find the first address line
                        address = addresses[0].getAddressLine(0)
                        Log.e("address", address);
                    }

                } catch (exception: IOException) {
                    // Catch network or other I/O problems.

                }

            }
        }
    }

}
