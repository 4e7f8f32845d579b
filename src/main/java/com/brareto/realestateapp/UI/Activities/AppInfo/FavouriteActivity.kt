/*
 * Shows the signed-in user's favourite estates in a pull-to-refresh list and opens an estate's
 * details when a row is tapped. initializeComponents binds the views and builds the adapter over
 * the estates list, then calls getData. The swipe gesture calls getData again. getData requests
 * the favourites with the user's token, and its callbacks replace the adapter contents and switch
 * between the no-item and no-internet overlays.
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
import com.brareto.realestateapp.Models.MyEstatesResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback

class FavouriteActivity : ParentActivity(),OnItemClickListener {

    lateinit var back:ImageView
    lateinit var title:TextView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var myEstatesAdapter:MyEstatesAdapter
    lateinit var rv_recycle: RecyclerView
    internal var layNoInternet: RelativeLayout? =null
    internal var layNoItem: RelativeLayout? =null
    internal var tvNoContent: TextView? =null
    var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * Backing list handed to the adapter when it is created; onItemClick reads estate ids from it
     * by row position.
     */
    var estates = ArrayList<EstatesModel>()
    /**
     * Views and the adapter are assigned before the first getData call, because its callbacks use
     * the lateinit adapter and dereference the nullable overlay and swipe fields with !!.
     */
    override fun initializeComponents() {

        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById(R.id.lay_no_internet)
        back = findViewById(R.id.back)
        layNoItem = findViewById(R.id.lay_no_item)
        title = findViewById(R.id.title)
        tvNoContent = findViewById(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)


        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        myEstatesAdapter = MyEstatesAdapter(mContext, estates, R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.adapter = myEstatesAdapter

        title.text = getString(R.string.favourite)

        back.setOnClickListener {
            onBackPressed()
            finish()
        }

        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)


        // Pulling down reloads the whole list; both callbacks turn the spinner off again.
        swipeRefresh!!.setOnRefreshListener {
            getData(null)
        }
        getData(null)


    }

    override fun onTextChanged(view: View, position: Int) {
    }

    /**
     * Reuses the category screen layout, which supplies the list, overlays and swipe container
     * looked up in initializeComponents.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_category
    }

    fun getData( active:Int?){
        showProgressDialog(getString(R.string.please_wait))
        // Both overlays are hidden first so that a state left by an earlier load does not stay
        // visible while the new request runs.
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        // The token is appended after "Bearer" and a space.
        Client.getClient()?.create(Service::class.java)?.MyFavs(lang.appLanguage,"Bearer "+user.userData.token)
            ?.enqueue(object : Callback<MyEstatesResponse> {
                override fun onResponse(
                    call: Call<MyEstatesResponse>,
                    response: retrofit2.Response<MyEstatesResponse>
                ) {
                    hideProgressDialog()
                    swipeRefresh!!.isRefreshing = false
                    // A non-successful HTTP code, or a value other than "1", leaves the list and
                    // overlays as they were; only the dialog and the spinner are cleared.
                    if (response.isSuccessful){
                        if (response.body()?.value.equals("1")){
                            if (response.body()?.data!!.isEmpty()){
                                // The empty list is still passed to updateAll, so rows from an
                                // earlier load are replaced before the empty-state message is
                                // shown.
                                myEstatesAdapter.updateAll(response.body()?.data!!)
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)

                            }

                            else myEstatesAdapter.updateAll(response.body()?.data!!)


                        }




                    }

                }

                // Failures reported by Retrofit show the no-internet overlay instead of the
                // empty-state one and stop the spinner.
                override fun onFailure(call: Call<MyEstatesResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                    layNoInternet!!.visibility = View.VISIBLE
                    layNoItem!!.visibility = View.GONE
                    swipeRefresh!!.isRefreshing = false

                }

            })
    }

    override fun onItemClick(view: View, position: Int) {
        // The details screen receives the tapped estate's id under the key "id".
        var intent = Intent(this,AdvertismentDetailsActivity::class.java)
        intent.putExtra("id",estates.get(position).id)
        startActivity(intent)
    }
        }
