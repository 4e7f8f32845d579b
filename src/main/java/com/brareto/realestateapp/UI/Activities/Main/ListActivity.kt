/*
 * Shows a vertical list of estate offers near a latitude and longitude passed in by the launching
 * intent, fetched from the Home endpoint and sorted by either latest or price.
 * initializeComponents binds the views and wires navigation buttons, most of which check the
 * user's login status first. It then attaches MyEstatesAdapter to the estates list and makes the
 * first getData call. The type field holds the current sort order, so the radio buttons,
 * pull-to-refresh and the first load all use the same order. getData switches the no-item and
 * no-internet panels and stops the refresh spinner from inside the Retrofit callbacks.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.EstatesModel
import com.brareto.realestateapp.Models.HomeResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Controllers.MyEstatesAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also receives row clicks from MyEstatesAdapter, since it registers itself as the adapter's
 * OnItemClickListener.
 */
class ListActivity:ParentActivity(),OnItemClickListener {
    /**
     * Opens the detail screen for the tapped row and passes that estate's id under the "id" extra;
     * position indexes into estates, the same list object given to the adapter.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent= Intent(this,AdvertismentDetailsActivity::class.java)
        intent.putExtra("id",estates.get(position).id)
        startActivity(intent)
    }

    override fun onTextChanged(view: View, position: Int) {

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_list

    }
    lateinit var latest :RadioButton
    lateinit var price :RadioButton
    internal var layNoItem: RelativeLayout? = null
    lateinit var rv_recycle: RecyclerView
    internal var layNoInternet: RelativeLayout? = null
    internal var tvNoContent: TextView? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Backing list handed to MyEstatesAdapter when the adapter is built; onItemClick reads ids
     * from it by position.
     */
    var estates = ArrayList<EstatesModel>()
    lateinit var myEstatesAdapter: MyEstatesAdapter
    var lat=""
    var lng=""
    /**
     * Sort order sent to the server, either "latest" or "price"; it starts as "latest" and only
     * the two radio buttons change it.
     */
    var type="latest"
    lateinit var map:CardView
    lateinit var order:LinearLayout
    lateinit var chat:LinearLayout
    lateinit var menu: LinearLayout
    lateinit var add: ImageView
    lateinit var lay1: CardView
    lateinit var add_estate: LinearLayout
    lateinit var request: LinearLayout
    lateinit var profile: LinearLayout
    override fun initializeComponents() {
        lang.appLanguage=lang.appLanguage
        // Both extras must be present as strings, because !! throws if either is missing; every
        // reload reuses these values unchanged.
        lat=intent.getStringExtra("lat")!!
        lng=intent.getStringExtra("lng")!!

        latest=findViewById(R.id.latest)
        price=findViewById(R.id.price)
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById<RelativeLayout>(R.id.lay_no_internet)
        layNoItem = findViewById<RelativeLayout>(R.id.lay_no_item)
        tvNoContent = findViewById<TextView>(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        map=findViewById(R.id.map)
        order=findViewById(R.id.order)
        chat=findViewById(R.id.chat)
        add=findViewById(R.id.add)
        menu=findViewById(R.id.menu)
        profile=findViewById(R.id.profile)
        order.setOnClickListener {
            // loginStatus is read with !!, so it must be set before any of these buttons is
            // tapped; visitors only get a toast here.
            if (user.loginStatus!!) {
                startActivity(Intent(this,OrdersActivity::class.java))
            }else{
                CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
            }
        }
        chat.setOnClickListener {
            if (user.loginStatus!!) {
                startActivity(Intent(this,ChatsActivity::class.java))
            }else{
                CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
            }
        }
        menu.setOnClickListener {
            // Both branches open a menu screen: logged-in users get MenueActivity and visitors get
            // MenuActivity.
            if (user.loginStatus!!) {
                startActivity(Intent(this,MenueActivity::class.java))
            }else{
                startActivity(Intent(this,MenuActivity::class.java))
            }
        }
        lay1 = findViewById(R.id.lay1)
        request = findViewById(R.id.request)
        add_estate = findViewById(R.id.add_estate)
        // Toggles the add/request panel
        add.setOnClickListener {
            if (lay1.visibility==View.GONE)
                lay1.visibility = View.VISIBLE
            else
                lay1.visibility = View.GONE
        }
        // Logged-in users go to MyAdsActivity and the add/request panel is hidden; visitors are
        // sent to LoginActivity and the panel keeps its current visibility.
        profile.setOnClickListener {

            if (user.loginStatus!!) {
                startActivity(Intent(this, MyAdsActivity::class.java))
                lay1.visibility = View.GONE
            }
            else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        request.setOnClickListener {
            if (user.loginStatus!!) {
                // The "type" extra tells AddingTermsActivity this is a request rather than an add,
                // and "marketing" is set to 0.
                startActivity(Intent(this, AddingTermsActivity::class.java).putExtra("type","request").putExtra("marketing",0))
                lay1.visibility = View.GONE
            }
            else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        add_estate.setOnClickListener {
            if (user.loginStatus!!) {
                startActivity(Intent(this, AddingTermsActivity::class.java).putExtra("type","add").putExtra("marketing",0))
                lay1.visibility = View.GONE
            }
            else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // The adapter and layout manager are set up before the first getData call, so the response
        // has a list to fill.
        linearLayoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        myEstatesAdapter =
            MyEstatesAdapter(mContext!!, estates, R.layout.recycle_ads)
        myEstatesAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.adapter = myEstatesAdapter
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // Pull-to-refresh reloads with the current type, so after tapping price a refresh still
        // sorts by price.
        swipeRefresh!!.setOnRefreshListener {
            getData(lat,lng,type)
        }
        getData(lat,lng,type)
        price.setOnClickListener {
            type="price"
            getData(lat,lng,type)
        }
        latest.setOnClickListener {
            type="latest"
            getData(lat,lng,type)
        }
        // SearchActivity replaces this screen, and finish removes ListActivity from the back
        // stack.
        map.setOnClickListener {
            startActivity(Intent(this,SearchActivity::class.java))
            finish()
        }
    }

    /**
     * Requests offers for the given point and sort order; the reply arrives asynchronously and
     * then fills the list or shows one of the empty panels.
     */
    fun getData(lat:String,lng:String,type:String) {
        // Both panels are hidden before the call so an old message does not stay on screen while
        // loading.
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        val service = Client.getClient()?.create(Service::class.java)
        // Arguments are the app language, the "offers" category, the coordinates, null for the
        // fifth parameter and the sort type.
        val call = service?.Home(lang.appLanguage,"offers",lat,lng,null,type)
        call?.enqueue(object : Callback<HomeResponse> {
            override fun onResponse(call: Call<HomeResponse>, response: Response<HomeResponse>) {
                hideProgressDialog()
                swipeRefresh!!.isRefreshing = false
                if (response.isSuccessful) {
                    // A value of "1" marks success from the server, and any other value shows the
                    // server's msg as a toast; a non-successful HTTP response changes nothing
                    // beyond stopping the spinner.
                    if (response.body()?.value.equals("1")
                    ) {
                        // An empty data list shows the no-item panel with its message instead of
                        // calling updateAll.
                        if (response.body()?.data!!.isEmpty()) {
                            layNoItem!!.visibility = View.VISIBLE
                            layNoInternet!!.visibility = View.GONE
                            tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                        } else {
                            myEstatesAdapter.updateAll(response.body()?.data!!)
                        }
                    } else {
                        CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                    }
                }
            }

            // Network or parsing failures hand the throwable to CommonUtil.handleException and
            // show the no-internet panel instead of the no-item panel.
            override fun onFailure(call: Call<HomeResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
                layNoInternet!!.visibility = View.VISIBLE
                layNoItem!!.visibility = View.GONE

                swipeRefresh!!.isRefreshing = false
            }
        })
    }
}
