/*
 * Fetches the category list for the app language from the server, shows it in a pull-to-refresh
 * list, and opens FeesActivity for the chosen category, passing along the type and marketing
 * values this screen was started with. initializeComponents reads the intent extras, binds the
 * views and wires the adapter and refresh listener before the first getData call. The request runs
 * asynchronously, and its callback handles the progress dialog, the refresh spinner and the
 * no-internet and no-item layouts.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ListAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryActivity : ParentActivity(), OnItemClickListener {


    lateinit var back: ImageView
    lateinit var rv_recycle: RecyclerView
    internal var tvNoContent: TextView? = null
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var listModels = ArrayList<ListModel>()
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var listAdapter: ListAdapter
    lateinit var title: TextView
     /**
      * This extra is required: initializeComponents asserts it is non-null, so starting this
      * screen without a "type" string throws.
      */
     var type:String=""
    /**
     * This is 0 when the intent has no "marketing" extra; it is forwarded unchanged on item click.
     */
    var marketing:Int=0
    override fun getLayoutResource(): Int {
        return R.layout.activity_category
    }

    override fun initializeComponents() {
        type=intent.getStringExtra("type")!!
        marketing=intent.getIntExtra("marketing",0)

        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById(R.id.lay_no_internet)
        back = findViewById(R.id.back)
        layNoItem = findViewById(R.id.lay_no_item)
        title = findViewById(R.id.title)
        tvNoContent = findViewById(R.id.tv_no_content)

        swipeRefresh = findViewById(R.id.swipe_refresh)

        linearLayoutManager= LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false)
        // The adapter gets listModels, the same list that onItemClick indexes by position.
        listAdapter=ListAdapter(mContext, listModels, R.layout.recycle_category)
        listAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager=linearLayoutManager
        rv_recycle.adapter=listAdapter
        title.setText(getString(R.string.choose_category))
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        swipeRefresh!!.setColorSchemeResources(
            R.color.colorPrimary, R.color.colorPrimaryDark,
            R.color.colorAccent
        )
        // Pull-to-refresh reruns the same request, and both callback paths clear isRefreshing.
        swipeRefresh!!.setOnRefreshListener { getData() }
        getData()
    }


    /**
     * getData runs on start and on each refresh. It hides both status layouts first so that an
     * earlier failure or empty result does not stay on screen during the new request.
     */
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        val mService = Client.getClient()?.create(Service::class.java)
        val call = mService?.Category(lang.appLanguage)
        call?.enqueue(object : Callback<ListResponse> {
            // Any transport error shows the no-internet layout, whatever the exception type.
            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
               hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
                layNoInternet!!.visibility = View.VISIBLE
                layNoItem!!.visibility = View.GONE
                swipeRefresh!!.isRefreshing = false
            }

            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()
                swipeRefresh!!.isRefreshing = false
                if (response.isSuccessful)
                {
                    // Only a string value of "1" counts as success. Any other value, or an
                    // unsuccessful HTTP status, leaves the list unchanged once the progress dialog
                    // is hidden.
                    if (response.body()?.value.equals("1")) {

                        // An empty data list shows the no-item layout and its message instead of
                        // updating the adapter.
                        if (response.body()?.data!!.isEmpty()) {
                            layNoItem!!.visibility = View.VISIBLE
                            layNoInternet!!.visibility = View.GONE
                            tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                } else {
                        listAdapter.updateAll(response.body()?.data!!)
                }
            }
            }
            }

        })
    }

    /**
     * The tapped category goes as the "cat" extra, along with the type and marketing values this
     * screen received.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent =
            Intent(this, FeesActivity::class.java)

        intent.putExtra("cat", listModels[position])
        intent.putExtra("type",type)
        intent.putExtra("marketing",marketing)
        startActivity(intent)



    }

    /**
     * This is required by OnItemClickListener and does nothing here.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
}
