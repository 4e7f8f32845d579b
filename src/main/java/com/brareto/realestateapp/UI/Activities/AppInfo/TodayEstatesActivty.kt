/*
 * Lists today's estate ads from the server, optionally narrowed to one city picked from a dialog.
 * initializeComponents binds the views, creates MyEstatesAdapter over the estates list and loads
 * unfiltered data at once. getCity fetches the city list and opens a SearchDialog with this
 * activity as its listener, so onItemClick serves both the dialog and the ad list and tells them
 * apart by the clicked view's id. getData's Retrofit callbacks hide the progress dialog, stop the
 * refresh spinner and decide whether the ads, the no-item layout or the no-internet layout are
 * shown.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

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
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.MyEstatesResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.CommonUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class TodayEstatesActivty : ParentActivity(), OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        // A city was picked in the dialog; otherwise an ad in the list was tapped
        if (view.id==R.id.name){
            listDialog.dismiss()
            // listModels is the list the dialog was built from, so the dialog's position picks the
            // same city the user saw.
            listModel = listModels[position]
            city.text = listModel.name
            // Reloads the ads with the chosen city's id as the filter.
            getData(listModel.id)
        }else{
            val intent = Intent(this,AdvertismentDetailsActivity::class.java)
            // The adapter's position is used as an index into estates, and that ad's id goes to
            // the details screen under the "id" extra.
            intent.putExtra("id",estates[position].id)
            startActivity(intent)
        }



    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_today_ads
    }

    override fun initializeComponents() {
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById(R.id.lay_no_internet)
        back = findViewById(R.id.back)
        layNoItem = findViewById(R.id.lay_no_item)
        title = findViewById(R.id.title)
        tvNoContent = findViewById(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // The adapter is built over the estates list that onItemClick indexes.
        myEstatesAdapter = MyEstatesAdapter(mContext, estates, R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager=linearLayoutManager
        rv_recycle.adapter = myEstatesAdapter
        title.text = getString(R.string.today_ads)
        city = findViewById(R.id.city)
        // The back arrow calls onBackPressed and then finish.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        city.setOnClickListener {
            getCity()
        }
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // Pull-to-refresh reloads with a null city.
        swipeRefresh!!.setOnRefreshListener { getData(null) }
        getData(null)
    }

    /**
     * city is a ListModel id, or null for no filter. Both status layouts are hidden before the
     * request, so only this call's outcome decides which one shows.
     */
    fun getData(city: Int?){
        showProgressDialog(getString(R.string.please_wait))
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        Client.getClient()?.create(Service::class.java)?.EstatesToday(lang.appLanguage,city)?.enqueue(object :
                Callback<MyEstatesResponse> {
            override fun onResponse(call: Call<MyEstatesResponse>, response: Response<MyEstatesResponse>) {
                hideProgressDialog()
                // Clears the spinner on every response, whether or not a pull started the load.
                swipeRefresh!!.isRefreshing = false
                if (response.isSuccessful) {
                    // Only a body value of "1" touches the list; any other value or an
                    // unsuccessful HTTP status leaves the previous ads and both status layouts
                    // hidden.
                    if (response.body()?.value.equals("1")) {
                        // An empty list shows the no-content layout and empties the adapter, so no
                        // ads from an earlier load stay under it.
                        if (response.body()?.data!!.isEmpty()) {
                            myEstatesAdapter.updateAll(response.body()?.data!!)
                            layNoItem!!.visibility = View.VISIBLE
                            layNoInternet!!.visibility = View.GONE
                            tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                        } else {
                            // Non-empty data replaces the adapter's contents, and the no-item
                            // layout stays hidden from the start of getData.
                            myEstatesAdapter.updateAll(response.body()?.data!!)
                        }


                    }
                }


            }

            override fun onFailure(call: Call<MyEstatesResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
                // A failed call shows the no-internet layout in place of the no-item one.
                layNoInternet!!.visibility = View.VISIBLE
                layNoItem!!.visibility = View.GONE
                swipeRefresh!!.isRefreshing = false

            }
        })

    }

    /**
     * Left empty; this listener event needs no handling here.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
    /**
     * Fetches the cities again on each tap of the city label and builds a new SearchDialog each
     * time.
     */
    fun getCity() {
        showProgressDialog(getString(R.string.please_wait))

        Client.getClient()?.create(Service::class.java)?.getCities(lang.appLanguage)?.enqueue(object : Callback<ListResponse> {
            override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                hideProgressDialog()

                if (response.isSuccessful) {


                    if (response.body()?.value.equals("1")) {
                        // Kept so onItemClick can map the dialog's position back to a ListModel.
                        listModels = response.body()?.data!!
                        // Passing this@TodayEstatesActivty as listener routes the dialog's picks
                        // to onItemClick.
                        listDialog = SearchDialog(mContext, this@TodayEstatesActivty, listModels, getString(R.string.city))
                        listDialog.show()



                    } else {
                        // A value other than "1" shows the server's msg as a toast, and no dialog
                        // opens.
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
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * listDialog and listModel stay unset until getCity succeeds, so onItemClick's city branch
     * relies on a dialog having been shown.
     */
    lateinit var listDialog: SearchDialog
    lateinit var listModel: ListModel
    /**
     * Replaced on each successful getCity.
     */
    var listModels = ArrayList<ListModel>()
    lateinit var rv_recycle: RecyclerView
    /**
     * These views are bound in initializeComponents and are read with !! afterwards.
     */
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null
    lateinit var myEstatesAdapter: MyEstatesAdapter
    lateinit var title: TextView
    /**
     * Handed to the adapter at setup.
     */
    var estates = ArrayList<EstatesModel>()
    internal var tvNoContent: TextView? = null
    lateinit var back: ImageView
    lateinit var city: TextView
    var swipeRefresh: SwipeRefreshLayout? = null

}
