/*
 * Loads an estate's features, total price and details from the server, lets the user edit them,
 * and sends the changes back through the same EditEstate call. initializeComponents binds the
 * views, attaches the adapter, and then calls getData, which fills the adapter and both text
 * fields from the response. Tapping a select-type row opens an OptionDialog, and the row's index
 * is kept in pos so the option click, which also comes back through onItemClick, writes into that
 * row. The next button turns the non-empty feature values into Model objects, checks the price,
 * and submits them as JSON along with the price and details.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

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
import com.brareto.realestateapp.Models.EditEstateResponse
import com.brareto.realestateapp.Models.FeaturesModel
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.Model
import com.brareto.realestateapp.Models.OptionsModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.EditFeaturesAdapter
import com.brareto.realestateapp.UI.Views.OptionDialog
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditFeaturesActivity : ParentActivity(), OnItemClickListener {

    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var next: Button
    lateinit var listModel: ListModel
    lateinit var listDialog: OptionDialog
    var city = 0
    var neigh = 0
    var marketing = 0
    var imgs: ArrayList<String> = ArrayList()
    var lat = ""
    var id = 0
    var lng = ""
    var address = ""
    var name = ""
    lateinit var lay: RecyclerView
    lateinit var price: EditText
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var featureAdapter: EditFeaturesAdapter
    var comps: ArrayList<FeaturesModel> = ArrayList()
    var optionModels: ArrayList<OptionsModel> = ArrayList()
    var models: ArrayList<Model> = ArrayList()
    /**
     * Index of the feature row whose option dialog is open, so the later option click knows which
     * row to update.
     */
    var pos = 0
    lateinit var details: EditText

    override fun getLayoutResource(): Int {
        return R.layout.activity_features
        }

    override fun initializeComponents() {
        // With no "id" extra this falls back to 0, and both the fetch and the save then send
        // estate id 0.
        id = intent.getIntExtra("id",0)
        back = findViewById<ImageView>(R.id.back)
        title = findViewById<TextView>(R.id.title)
        next = findViewById<Button>(R.id.next)
        lay = findViewById<RecyclerView>(R.id.lay)
        price = findViewById<EditText>(R.id.price)
        details= findViewById<EditText>(R.id.details)

        back .setOnClickListener {
            onBackPressed()
            finish()
        }

        title.setText(getString(R.string.Enter_advertisement_details))

        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        featureAdapter = EditFeaturesAdapter(mContext, comps, R.layout.recycle_feature)
        featureAdapter.setOnItemClickListener(this)
        lay.layoutManager = linearLayoutManager
        lay.adapter = featureAdapter

        // Runs only after the adapter is attached, because the response handler calls
        // featureAdapter.updateAll.
        getData()

        next.setOnClickListener {
            Log.e("features",Gson().toJson(featureAdapter.data)+"")
            // Cleared on each tap so that pressing next again after a failed save does not add the
            // same features twice.
            models.clear()
            for (i in 0 until featureAdapter.data.size){
                // Skips empty values and the "total_price" and "textarea" types, since the price
                // and details go as their own arguments. For example, feature_id 5 of type
                // "select" with value "12" becomes Model("5", "12", "select").
                if (!featureAdapter.data.get(i).value.equals("") && !featureAdapter.data.get(i).type.equals("total_price") && !featureAdapter.data.get(i).type.equals("textarea")){
                    models.add(Model(featureAdapter.data.get(i).feature_id.toString(),featureAdapter.data.get(i).value,featureAdapter.data.get(i).type))
                }
            }
            Log.e("model",Gson().toJson(models)+"")


            // When checkEditError returns true, the handler stops before any request is made.
            if (CommonUtil.checkEditError(price, getString(R.string.total_price))) {
                return@setOnClickListener
            }else if (models.isEmpty()){
                CommonUtil.makeToast(mContext,getString(R.string.Enter_advertisement_details))
            }
            else{
                showProgressDialog(getString(R.string.please_wait))
                // Passing price, details and the models JSON turns the call into a save, while the
                // five nulls leave those arguments unset.
                Client.getClient()?.create(Service::class.java)?.EditEstate(lang.appLanguage,"Bearer "+user.userData.token,id,null,null,null,null,null,price.text.toString(),details.text.toString(),Gson().toJson(models))?.enqueue(object : Callback<EditEstateResponse> {
                    override fun onFailure(call: Call<EditEstateResponse>, t: Throwable) {
                        CommonUtil.handleException(mContext,t)
                        t.printStackTrace()
                        hideProgressDialog()
                    }
                    override fun onResponse(call: Call<EditEstateResponse>, response: Response<EditEstateResponse>) {
                        hideProgressDialog()
                        if (response.isSuccessful){
                            // The server marks success with value "1"; any other value shows the
                            // server's msg instead.
                            if (response.body()?.value.equals("1")){
                                CommonUtil.makeToast(mContext,getString(R.string.data_updated))
                                onBackPressed()
                                finish()
                            }else{
                                CommonUtil.makeToast(mContext,response.body()?.msg!!)
                            }
                        }
                    }
                })

            }
        }
    }

    fun getData(){
        showProgressDialog(getString(R.string.please_wait))
        // The same endpoint with only the language, token and id set acts as a fetch of the
        // estate's current data.
        Client.getClient()?.create(Service::class.java)?.EditEstate(lang.appLanguage,"Bearer "+user.userData.token,id,null,null,null,null,null,null,null,null)?.enqueue(object : Callback<EditEstateResponse> {
            override fun onFailure(call: Call<EditEstateResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<EditEstateResponse>, response: Response<EditEstateResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        // Replaces the adapter's rows with the server's features, then copies the
                        // stored price and details into the edit fields.
                        featureAdapter.updateAll(response.body()?.data?.features!!)
                        price.setText(response.body()?.data?.price)
                        details.setText(response.body()?.data?.details)
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }


        })
    }

    override fun onTextChanged(view: View, position: Int) {

    }

    override fun onItemClick(view: View, position: Int) {
        if (view.id == R.id.layout){
            // Only "select" rows open a dialog; the dialog gets this activity as its listener.
            if (comps.get(position).type.equals("select")) {
                pos = position
                optionModels = comps.get(position).options!!
                listDialog = OptionDialog(mContext, this, optionModels, comps.get(position).name!!)
                listDialog.show()
            }
        }else if (view.id == R.id.name){
            // This branch assumes the dialog was shown first, because listDialog is lateinit.
            listDialog.dismiss()
            // value_id gets the option's name, which is the text shown, and value gets its id,
            // which is what the next button sends.
            featureAdapter.data[pos].value_id = optionModels.get(position).name
            featureAdapter.data[pos].value = optionModels.get(position).id.toString()
            featureAdapter.notifyItemChanged(pos)
        }
        }
    }
