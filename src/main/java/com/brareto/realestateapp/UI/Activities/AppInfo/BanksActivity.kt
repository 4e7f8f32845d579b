/*
 * Shows the payment-method screen, where a vertical RecyclerView lists banks loaded from the
 * server. initializeComponents binds the views, attaches a BanksAdapter to the shared banksModel
 * list and then starts the request in getData. The request's callback passes the returned banks to
 * the adapter. The pay button opens BankTransferActivity only for a logged-in user.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.BanksModel
import com.brareto.realestateapp.Models.BanksResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.BanksAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BanksActivity : ParentActivity() {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var banks: RecyclerView
    lateinit var pay: Button
    lateinit var banksAdapter: BanksAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * This list is handed to BanksAdapter when the adapter is built; server results reach the
     * adapter later through updateAll.
     */
    var banksModel: ArrayList<BanksModel> =ArrayList()


    override fun getLayoutResource(): Int {
        return R.layout.activity_banks
    }

    override fun initializeComponents() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        banks = findViewById(R.id.banks)
        pay = findViewById(R.id.pay)
        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        banksAdapter = BanksAdapter(mContext, banksModel, R.layout.recycle_banks)
        banks.layoutManager = linearLayoutManager
        banks.adapter = banksAdapter
        // The request runs after the adapter is assigned, because the callback calls updateAll on
        // banksAdapter, which is lateinit and must already exist.
        getData()
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.payment_method)
        pay.setOnClickListener {
            // If loginStatus is false, the tap does nothing; if it is null, !! throws.
            if (user.loginStatus!!)
                startActivity(Intent(this, BankTransferActivity::class.java))
        }
    }

    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        // If getClient or create returns null, the safe-call chain makes call null, so nothing is
        // enqueued and neither callback runs.
        val call = Client.getClient()?.create(Service::class.java)?.Banks(getLang().appLanguage)
        call?.enqueue(object : Callback<BanksResponse> {
            override fun onResponse(call: Call<BanksResponse>, response: Response<BanksResponse>) {
                hideProgressDialog()
                // A response that is not successful only hides the dialog; nothing is shown to the
                // user.
                if (response.isSuccessful) {
                    // The server signals success with value "1"; any other value shows msg
                    // instead. If data or msg is missing, !! throws.
                    if (response.body()?.value.equals("1")) {
                        banksAdapter.updateAll(response.body()?.data!!)
                    } else {
                        CommonUtil.makeToast(mContext, response.body()?.msg!!)
                    }
                }
            }
            override fun onFailure(call: Call<BanksResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
                hideProgressDialog()
            }
        })
    }
}
