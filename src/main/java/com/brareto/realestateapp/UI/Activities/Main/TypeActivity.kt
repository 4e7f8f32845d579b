/*
 * Screen where the user picks a city, a neighborhood of that city and a category, each from a
 * dialog filled by a server request, and then sends the three chosen ids to AddInterst. A tap on a
 * field sets `selected` and starts a request. Its response replaces listModels and opens
 * SearchDialog or ListDialog, with this activity as the click listener. onItemClick reads the
 * tapped row from listModels by position and stores it in listModel, listModel1 or cat. A
 * neighborhood can be loaded only after a city is chosen, because the request needs listModel.id.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TypeActivity : ParentActivity(),OnItemClickListener{
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var city: TextView
    lateinit var neighborhood: TextView
    lateinit var category: TextView
    lateinit var confirm: Button
    /**
     * Chosen city. Its id is the parameter of the neighborhood request and the first id sent by
     * Add.
     */
    lateinit var listModel: ListModel
    /**
     * Chosen neighborhood, assigned only in onItemClick when selected is 1.
     */
    lateinit var listModel1: ListModel
    /**
     * Chosen category, assigned only in onItemClick when selected is neither 0 nor 1.
     */
    lateinit var cat: ListModel
    /**
     * Searchable dialog shared by the city and neighborhood lists; each load replaces it with a
     * new instance.
     */
    lateinit var listDialog: SearchDialog
    /**
     * Dialog for the category list, dismissed by onItemClick in its final branch.
     */
    lateinit var listDialog1: ListDialog
    /**
     * Rows of whichever list was loaded last. All three loaders overwrite it, and onItemClick
     * indexes it, so a click position always refers to the list most recently shown.
     */
    var listModels= ArrayList<ListModel>()
    // Which list the open dialog picks for: 0 city, 1 neighborhood, otherwise category
    var selected = 0
    override fun initializeComponents() {
        back=findViewById(R.id.back)
        title=findViewById(R.id.title)
        city=findViewById(R.id.city)
        neighborhood=findViewById(R.id.neighborhood)
        category=findViewById(R.id.category)
        confirm=findViewById(R.id.confirm)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.setText(getString(R.string.add_estate))
        city.setOnClickListener {
            selected=0
            loadCities()
        }
        neighborhood.setOnClickListener {
            // Only the selected-0 branch of onItemClick writes the city text in this class, and it
            // assigns listModel in the same step. Stopping when the city check reports an error
            // keeps the listModel.id!! below from reading an unassigned field.
            if (CommonUtil.checkTextError(city,getString(R.string.city))){
                return@setOnClickListener
            }else{
                selected=1
                // selected is set before the request so that a click in the dialog that opens
                // later falls into the neighborhood branch.
                getNeighborhood(listModel.id!!)
            }
        }
        category.setOnClickListener {
            selected=2
            loadCategories()
        }
        confirm.setOnClickListener {
            // Fields are checked in the order city, neighborhood, category, and the first failing
            // check ends the tap. The lateinit fields read by Add are assigned in the same steps
            // that fill these texts.
            if (CommonUtil.checkTextError(city,getString(R.string.city))){
                return@setOnClickListener
            }else if (CommonUtil.checkTextError(neighborhood,getString(R.string.neighborhood))){
                return@setOnClickListener
            }else if (CommonUtil.checkTextError(category,getString(R.string.category))){
                return@setOnClickListener
            }else{
                Add()
            }
        }


    }
    fun loadCities() {
        // The progress dialog shown here is hidden first thing in both callbacks, whether the
        // request succeeds or fails.
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.getCities(getLang()!!.appLanguage!!)?.enqueue(object :
            Callback<ListResponse> {
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    // A body value of "1" marks success. Any other value shows the server's msg,
                    // and an unsuccessful HTTP response only hides the progress dialog.
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                        listDialog= SearchDialog(mContext,this@TypeActivity,listModels,getString(R.string.city))
                        listDialog.show()
                    }else{
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }

            // Transport errors go to CommonUtil.handleException and are also printed to the log.
            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
    fun getNeighborhood(id:Int) {
        showProgressDialog(getString(R.string.please_wait))
        // id is the chosen city's id, so the list holds only that city's neighborhoods.
        Client.getClient()?.create(Service::class.java)?.getNeighbors(getLang()!!.appLanguage!!, id
        )?.enqueue(object :
            Callback<ListResponse> {
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                        listDialog=SearchDialog(mContext,this@TypeActivity,listModels,getString(R.string.neighborhood))
                        listDialog.show()
                    }else{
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
    fun loadCategories() {
        showProgressDialog(getString(R.string.please_wait))
        Client.getClient()?.create(Service::class.java)?.Category(getLang()!!.appLanguage!!)?.enqueue(object :
            Callback<ListResponse> {
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        listModels = response.body()?.data!!
                       // Categories use ListDialog, stored separately from the SearchDialog used
                       // for cities and neighborhoods.
                       listDialog1= ListDialog(mContext,this@TypeActivity,listModels,getString(R.string.category))
                        listDialog1.show()
                    }else{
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
     * Only clicks on the row view with id name count. For example, with selected 1 and position 2,
     * the third neighborhood row goes to listModel1 and its name to the neighborhood field.
     */
    override fun onItemClick(view: View, position: Int) {
       if (view.id==R.id.name){
           if (selected==0){
               listDialog.dismiss()
               listModel = listModels[position]
               city.setText(listModel.name)
               // A neighborhood of the earlier city does not belong to this one.
               neighborhood.setText("")
           }else if (selected==1){
               listDialog.dismiss()
               listModel1 = listModels[position]
               neighborhood.setText(listModel1.name)
           }else{
               listDialog1.dismiss()
               cat = listModels[position]
               category.setText(cat.name)
           }

       }
    }
    fun Add() {
        showProgressDialog(getString(R.string.please_wait))
        // The bearer token comes from user.userData.token. The ids are sent in the order city,
        // neighborhood, category.
        Client.getClient()?.create(Service::class.java)?.AddInterst(getLang()!!.appLanguage!!,"Bearer "+user.userData.token,listModel.id!!,
            listModel1.id!!,cat.id!!)?.enqueue(object :
            Callback<TermsResponse> {
            override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        // On success, data holds a message string that is shown before the screen
                        // closes.
                        CommonUtil.makeToast(mContext,response.body()?.data!!)
                        onBackPressed()
                        finish()
                    }else{
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
    /**
     * Layout used by ParentActivity when it builds the screen.
     */
    override fun getLayoutResource(): Int {
      return R.layout.activity_add_type
    }

    /**
     * Left empty, so text changes reported through this listener have no effect on this screen.
     */
    override fun onTextChanged(view: View, position: Int) {
       }
}
