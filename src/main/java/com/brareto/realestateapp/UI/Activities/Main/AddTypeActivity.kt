/*
 * Shows the signed-in user's estate types in a vertical list, fetched from the Interstes endpoint
 * using the app language and a bearer token. The list is requested once during component setup and
 * again on every resume, and both paths pass the returned data to the adapter through updateAll.
 * Tapping a row's delete view sends DeleteInterst for that row's id and, on success, fetches the
 * list again through getData. The add button opens TypeActivity, and returning from it runs
 * onResume, which reloads the list.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.InterstesModel
import com.brareto.realestateapp.Models.InterstesResponse
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.InterstsAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddTypeActivity : ParentActivity(), OnItemClickListener {
    /**
     * Required by OnItemClickListener; this screen does nothing on text changes.
     */
    override fun onTextChanged(view: View, position: Int) {
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_type
    }
    lateinit var linearLayoutManager: LinearLayoutManager
   lateinit var back:ImageView
    lateinit var title: TextView
    lateinit var  types: RecyclerView
    lateinit var add:Button
    lateinit var interstsAdapter: InterstsAdapter
    /**
     * This list is handed to the adapter when it is built, and onItemClick reads row ids from it
     * by position.
     */
    var intestes = ArrayList<InterstesModel>()
    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        types = findViewById(R.id.types)
        add = findViewById(R.id.add)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.estate_type)
        linearLayoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
        interstsAdapter = InterstsAdapter(mContext,intestes,R.layout.recycle_intersted)
        // The activity itself receives row clicks, which onItemClick dispatches by view id.
        interstsAdapter.setOnItemClickListener(this)
        types.layoutManager = linearLayoutManager
        types.adapter = interstsAdapter
        // The first load shows the progress dialog; getData is also reused after a successful
        // delete.
        getData()
        add.setOnClickListener {
                startActivity(Intent(this, TypeActivity::class.java))
        }
    }

    // Reloads the list silently (no progress dialog) when coming back to the screen
    override fun onResume() {
        super.onResume()
        // The token is appended after "Bearer" and a space; both fetch
        // paths send it the same way.
        val call = Client.client?.create(Service::class.java)?.Interstes(lang.getAppLanguage(), "Bearer "+user.userData.token)
        call?.enqueue(object : Callback<InterstesResponse> {
            override fun onResponse(call: Call<InterstesResponse>, response: Response<InterstesResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    // Only a value of "1" counts as success; any other value shows the server's
                    // msg as a toast. A non-2xx HTTP response only dismisses the dialog, and a
                    // null body or field throws at the !! assertion.
                    if (response.body()?.value.equals("1")){
                      interstsAdapter.updateAll(response.body()?.data!!)
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<InterstesResponse>, t: Throwable) {
                hideProgressDialog()
                // Network or parsing failures go to CommonUtil for the user-facing message and are
                // then logged.
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

        })
    }

    /**
     * Sends the same request with the same handling as onResume, but shows the "please wait"
     * dialog first, so the callback's hideProgressDialog has a dialog to dismiss.
     */
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        val call = Client.client?.create(Service::class.java)?.Interstes(lang.getAppLanguage(), "Bearer "+user.userData.token)
        call?.enqueue(object : Callback<InterstesResponse> {
            override fun onResponse(call: Call<InterstesResponse>, response: Response<InterstesResponse>) {
                hideProgressDialog()
                if (response.isSuccessful){
                    if (response.body()?.value.equals("1")){
                        interstsAdapter.updateAll(response.body()?.data!!)
                    }else{
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }
                }
            }

            override fun onFailure(call: Call<InterstesResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }
        })
    }
    /**
     * Only clicks on a view with id R.id.delete do anything; clicks with any other id are ignored.
     */
    override fun onItemClick(view: View, position: Int) {
        when(view.id){
            R.id.delete->{
                showProgressDialog(getString(R.string.please_wait))
                // The id is read from intestes at the clicked position and must be non-null,
                // otherwise !! throws before any request is sent.
                val call = Client.client?.create(Service::class.java)?.DeleteInterst(lang.getAppLanguage(), "Bearer "+user.userData.token,intestes[position].id!!)
                call?.enqueue(object : Callback<TermsResponse> {
                    override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
                        hideProgressDialog()
                        if (response.isSuccessful){
                            if (response.body()?.value.equals("1")){
                                // On success the server's data string is shown as confirmation,
                                // and then getData fetches the whole list again instead of
                                // removing the row locally.
                                CommonUtil.makeToast(mContext,response.body()?.data!!)
                                getData()
                            }else{
                                CommonUtil.makeToast(mContext,response.body()?.msg!!)
                            }
                        }
                    }

                    override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                        hideProgressDialog()
                        CommonUtil.handleException(mContext,t)
                        t.printStackTrace()
                    }
                })
            }
        }

    }

}
