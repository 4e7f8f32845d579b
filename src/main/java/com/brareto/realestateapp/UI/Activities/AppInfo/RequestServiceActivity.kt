/*
 * Collects a service request for the ServicesModel passed in the launching intent: the user picks
 * a city and then a neighborhood from server lists, fills in name, phone and request text, and
 * sends it. City and neighborhood lists are fetched with Retrofit and shown in a SearchDialog
 * whose row clicks come back through onItemClick. The selected flag, the shared listModels and the
 * current listDialog tell onItemClick which list is showing and which model a row index refers to.
 * A neighborhood can be requested only after the city field holds text, and sending runs only
 * after every field passes validation.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.ServicesModel
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestServiceActivity : ParentActivity(),OnItemClickListener {
    /**
     * Row clicks from the dialog arrive here. The position indexes listModels, which holds
     * whichever list was loaded last, so it lines up with the dialog built from that same list.
     * Picking a city also empties the neighborhood text, so the send check forces a new
     * neighborhood pick for that city.
     */
    override fun onItemClick(view: View, position: Int) {
        when(view.id){
            R.id.name->{
                listDialog.dismiss()
                if (selected==0){
                    cityModel = listModels.get(position)
                    city.setText(cityModel.name)
                    neighborhood.setText("")
                }else {
                    neighborhoodModel = listModels.get(position)
                    neighborhood.setText(neighborhoodModel.name)
                }
            }
        }
    }
    override fun onTextChanged(view: View, position: Int) {
    }

    lateinit var name:EditText
    lateinit var phone: EditText
    lateinit var request: EditText
    lateinit var city: TextView
    lateinit var neighborhood:TextView
    lateinit var servicesModel: ServicesModel
    lateinit var back: ImageView
    lateinit var title:TextView
    lateinit var send:Button
    /**
     * Shared by loadCities and getNeighborhood: each successful load replaces it with the list it
     * shows.
     */
    var listModels = ArrayList<ListModel>()
    lateinit var listDialog: SearchDialog
    lateinit var cityModel: ListModel
    lateinit var neighborhoodModel: ListModel
    // 0 while picking a city, 1 while picking a neighborhood
    var selected =0
    override fun initializeComponents() {
        // The service being requested arrives as a Serializable extra under the key "service". Its
        // name becomes the screen title and its id is sent with the request.
        servicesModel = intent.getSerializableExtra("service") as ServicesModel
        title = findViewById<TextView>(R.id.title)
        back = findViewById<ImageView>(R.id.back)
        name = findViewById<EditText>(R.id.name)
        city = findViewById<TextView>(R.id.city)
        neighborhood = findViewById<TextView>(R.id.neighborhood)
        phone = findViewById<EditText>(R.id.phone)
        request = findViewById<EditText>(R.id.request)
        send = findViewById<Button>(R.id.send)
        city.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                selected = 0
                loadCities()
            }

        })

        // onBackPressed runs first, and finish is called right after it.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
                finish()
            }

        })
        title.setText(servicesModel.name)
        neighborhood.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // The checkTextError calls return true when the field fails, and the listener then
                // stops. So neighborhoods are fetched only once the city field has text.
                if (CommonUtil.checkTextError(city,getString(R.string.city))){
                    return
                }else {
                    selected = 1
                    // The city check above guarantees cityModel was set by a city pick, so the
                    // non-null id is read only after a city was chosen.
                    getNeighborhood(cityModel.id!!)
                }
            }

        })

        send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The checks run in a fixed order: name, city, neighborhood, phone present, phone
                // length with limit 9, and request text. The first one that fails stops the chain,
                // so SendData runs only when all six pass.
                if (CommonUtil.checkEditError(name, getString(R.string.enter_name))) {
                    return
                } else {
                   if (CommonUtil.checkTextError(city, getString(R.string.city))) {
                    return
                }else if (CommonUtil.checkTextError(neighborhood,getString(R.string.neighborhood))){
                       return
                   }else if (CommonUtil.checkEditError(phone, getString(R.string.phone_number))) {
                        return
                    }else if (CommonUtil.checkLength(phone,getString(R.string.phone_length), 9)){
                    return
                }else if (CommonUtil.checkEditError(request,getString(R.string.What_is_required))){
                       return
                   } else {
                        SendData()}
                }
            }
        })

    }
    /**
     * Sends the app language, the entered texts and the ids of the service, city and neighborhood.
     * Those ids come from the models picked in onItemClick.
     */
    fun SendData() {
        showProgressDialog(getString(R.string.please_wait))
        // A Retrofit Service proxy is created from Client on each call. If getClient returns null,
        // the safe calls leave call null and nothing is enqueued.
        val mApiInterface = Client.getClient()?.create<Service>(Service::class.java)
        val call = mApiInterface?.RequestService(lang.getAppLanguage(),
            name.text.toString(), phone.text.toString(), servicesModel.id!!,cityModel.id!!,neighborhoodModel.id!!,
            request.text.toString())
        call?.enqueue(object : Callback<TermsResponse> {
            override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // A body value of "1" means success. The data text is then shown as a toast,
                    // SearchActivity is opened and this screen finishes. Any other value shows msg
                    // instead. A response that is not successful only hides the progress dialog.
                    if (response.body()?.value.equals("1")) {
                        CommonUtil.makeToast(mContext, response.body()?.data!!)
                        startActivity(Intent(this@RequestServiceActivity,SearchActivity::class.java))
                        finish()
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }

            }

            // On a network or conversion failure, the progress dialog is hidden and the throwable
            // goes to CommonUtil.handleException.
            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })

    }

    /**
     * Called after the city click sets selected to 0. On success, the city list replaces
     * listModels and a new dialog titled with the city string is shown.
     */
    fun loadCities() {
        showProgressDialog(getString(R.string.please_wait))
        val mApiInterface = Client.getClient()?.create<Service>(Service::class.java)
        val call = mApiInterface?.getCities(lang.getAppLanguage())
        call?.enqueue(object : Callback<ListResponse> {
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        listModels = response.body()?.data!!
                        listDialog = SearchDialog(
                            mContext,
                            this@RequestServiceActivity,
                            listModels,
                            getString(R.string.city)
                        )
                        listDialog.show()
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
     * Called with the chosen city's id after selected is set to 1. The id goes to getNeighbors
     * along with the app language.
     */
    fun getNeighborhood(id:Int) {
        showProgressDialog(getString(R.string.please_wait))
        val mApiInterface = Client.getClient()?.create<Service>(Service::class.java)
        val call = mApiInterface?.getNeighbors(lang.getAppLanguage(),id)
        call?.enqueue(object : Callback<ListResponse> {
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value.equals("1")) {
                        // A new city pick clears any earlier neighborhood, so one is picked here.
                        listModels = response.body()?.data!!
                        // A new dialog is built for each load. Its row clicks go to this
                        // activity's onItemClick, where selected routes them into
                        // neighborhoodModel.
                        listDialog = SearchDialog(
                            mContext,
                            this@RequestServiceActivity,
                            listModels,
                            getString(R.string.neighborhood)
                        )
                        listDialog.show()
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }

            }

            // Failure handling is the same as in loadCities: the progress dialog is hidden and the
            // error goes to CommonUtil.handleException.
            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    /**
     * The layout that holds the views looked up by id in initializeComponents.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_request_service
    }
}
