/*
 * Collects a construction and contracting request: the user picks a service and a city from lists
 * loaded from the server, types a phone number and details, and submits them. Tapping the service
 * or city view sets the selected flag and fetches a list, which opens in a ListDialog or a
 * SearchDialog with this activity passed as the item listener. onItemClick uses selected to decide
 * which dialog the tap came from and stores the chosen model. Both lists share the listModels
 * field, and each fetch replaces it, so a position always indexes the most recently loaded list.
 * The send button validates the fields and posts the chosen ids to the same Construction endpoint
 * that supplies the service list.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ContrastResponse
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContrastingActivity : ParentActivity(), OnItemClickListener {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var service: TextView
    lateinit var phone: EditText
    lateinit var city: TextView
    lateinit var details: EditText
    lateinit var send: Button
    /**
     * Routing flag for onItemClick: 0 means the service list is open and 1 means the city list is
     * open. The click listeners set it before the fetch starts.
     */
    var selected = 0
    lateinit var serviceModel: ListModel
    lateinit var cityModel: ListModel
    lateinit var cityDialog: SearchDialog
    lateinit var serviceDialog: ListDialog
    /**
     * Holds whichever list arrived last, either cities or services, and is reassigned in both
     * response handlers.
     */
    var listModels = kotlin.collections.ArrayList<ListModel>()
    override fun getLayoutResource(): Int {
        return R.layout.activity_contrasting
    }

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        service = findViewById(R.id.service)
        phone = findViewById(R.id.phone)
        city = findViewById(R.id.city)
        details = findViewById(R.id.details)
        send = findViewById(R.id.send)
        // The flag is set before getServices so that a tap arriving after the dialog opens is
        // routed to the service branch.
        service.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selected = 0
                getServices()
            }
        })
        city.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selected = 1
                getCity()
            }
        })
        title.text = getString(R.string.Construction_and_contracting)
        // Calls onBackPressed and then finish, so the activity closes even if the back handling
        // leaves it open.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
                finish()
            }
        })
        send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Each check is negated, so a true result means that field failed. The && chain
                // stops at the first failing field, and the request is sent only when all five
                // checks return false. The phone is checked twice: once for content and once by
                // checkLength with 9.
                if (!CommonUtil.checkTextError(service, getString(R.string.Choose_the_desired_service))
                    && !CommonUtil.checkEditError(phone, getString(R.string.phone_number))
                    && !CommonUtil.checkLength(phone, getString(R.string.phone_length), 9)
                    && !CommonUtil.checkTextError(city, getString(R.string.city))
                    && !CommonUtil.checkEditError(details, getString(R.string.service_details))
                ) {
                    // The progress dialog is hidden in both onFailure and onResponse, so it closes
                    // whether or not the call completes.
                    showProgressDialog(getString(R.string.please_wait))
                    // serviceModel and cityModel are lateinit and only set by onItemClick. The
                    // service and city text checks above stand in for "a choice was made", so
                    // typing into those views some other way would reach here with them unset.
                    Client.getClient()?.create(Service::class.java)?.Construction(
                        getLang().appLanguage, phone.text.toString(), details.text.toString(), serviceModel.id, cityModel.id
                    )
                        ?.enqueue(object : Callback<ContrastResponse> {
                            override fun onFailure(call: Call<ContrastResponse>, t: Throwable) {
                                hideProgressDialog()
                                CommonUtil.handleException(mContext, t)
                                t.printStackTrace()
                            }

                            override fun onResponse(
                                call: Call<ContrastResponse>,
                                response: Response<ContrastResponse>
                            ) {
                                hideProgressDialog()
                                // An unsuccessful HTTP status only hides the progress dialog and
                                // shows nothing else.
                                if (response.isSuccessful) {
                                    // The server marks success with the string "1". On success the
                                    // message is shown and the screen closes. Any other value
                                    // shows the message and keeps the form open for another try.
                                    if (response.body()?.value.equals("1")) {
                                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                        onBackPressed()
                                        finish()
                                    } else {
                                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                    }
                                }
                            }

                        })
                }
            }
        })

    }

    /**
     * Loads the city list for the current app language and shows it in a SearchDialog with the
     * city title.
     */
    fun getCity() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.getCities(getLang().appLanguage)
            ?.enqueue(object : Callback<ListResponse> {
                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ListResponse>,
                    response: Response<ListResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // Overwrites listModels, so a later onItemClick with selected equal to
                            // 1 indexes this city list.
                            listModels = response.body()?.data!!
                            cityDialog = SearchDialog(mContext, this@ContrastingActivity, listModels, getString(R.string.city))
                            cityDialog.show()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        }
                    }
                }

            })
    }

    /**
     * Reuses the Construction endpoint with all four request fields set to null to fetch the
     * service choices. The choices are read from the services field of the response rather than
     * from data.
     */
    fun getServices() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Construction(
            getLang().appLanguage, null, null
            , null, null
        )
            ?.enqueue(object : Callback<ContrastResponse> {
                override fun onFailure(call: Call<ContrastResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ContrastResponse>,
                    response: Response<ContrastResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value.equals("1")) {
                            // Replaces listModels with the services so that service positions line
                            // up with the dialog that is about to open.
                            listModels = response.body()?.services!!
                            serviceDialog = ListDialog(mContext, this@ContrastingActivity, listModels, getString(R.string.Choose_the_desired_service))
                            serviceDialog.show()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                        }
                    }
                }

            })
    }

    /**
     * Reacts only to taps on the view whose id is name. For example, with selected equal to 1 and
     * position 2, the city dialog is dismissed, cityModel becomes listModels[2], and its name
     * fills the city view.
     */
    override fun onItemClick(view: View, position: Int) {
        if (view.id == R.id.name)
            if (selected == 0) {
                serviceDialog.dismiss()
                serviceModel = listModels.get(position)
                service.text = serviceModel.name
            } else {
                cityDialog.dismiss()
                cityModel = listModels.get(position)
                city.text = cityModel.name
            }
    }

    /**
     * Left empty; text changes from the dialogs have no effect on this screen.
     */
    override fun onTextChanged(view: View, position: Int) {
    }
}
