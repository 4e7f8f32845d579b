/*
 * Shows the signed-in user's conversation list and the shared bottom navigation bar.
 * initializeComponents binds the views, wires the navigation clicks and attaches
 * ConversationsAdapter over chatModels. For a logged-in user it then starts the first load by
 * reading the home property. Each read of home shows a progress dialog, hides both placeholder
 * layouts and enqueues the conversations request; the Retrofit callback hides the dialog, stops
 * the refresh spinner and then fills the adapter or reveals the no-item or no-internet layout.
 * Tapping a row opens ChattActivity for that conversation, and most click handlers unwrap
 * user.loginStatus with !!, so it must be non-null.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ChatsModel
import com.brareto.realestateapp.Models.ChatsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Controllers.ConversationsAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatsActivity: ParentActivity(),OnItemClickListener {
    lateinit var conversationsAdapter:ConversationsAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Backing list handed to the adapter when it is built; onItemClick indexes into it by adapter
     * position.
     */
    var chatModels=ArrayList<ChatsModel>()
    lateinit var rv_recycle: RecyclerView
    internal var layNoInternet: RelativeLayout? = null
    internal var layNoItem: RelativeLayout? = null

    internal var tvNoContent: TextView? = null

    var swipeRefresh: SwipeRefreshLayout? = null
/**
 * Pop-up panel holding the request, add_estate and profile shortcuts; the add button toggles it,
 * and each of those shortcuts hides it again after opening its screen for a logged-in user.
 */
lateinit var lay1:CardView
    lateinit var request: LinearLayout
    lateinit var add_estate: LinearLayout
    lateinit var search: LinearLayout
    lateinit var order: LinearLayout
    lateinit var add: ImageView
    lateinit var menu: LinearLayout
    lateinit var pofile: LinearLayout
    override fun getLayoutResource(): Int {
      return R.layout.fragment_chat
    }

    override fun initializeComponents() {
        // Re-applies the stored app language before any view is looked up.
        lang.setAppLanguage(lang.appLanguage)
        rv_recycle=findViewById(R.id.rv_recycle)
        layNoInternet=findViewById(R.id.lay_no_internet)
        layNoItem=findViewById(R.id.lay_no_item)
        tvNoContent=findViewById(R.id.tv_no_content)
        swipeRefresh=findViewById(R.id.swipe_refresh)
        lay1=findViewById(R.id.lay1)
        request=findViewById(R.id.request)
        add_estate=findViewById(R.id.add_estate)
        search=findViewById(R.id.search)
        order=findViewById(R.id.order)
        add=findViewById(R.id.add)

        pofile=findViewById(R.id.profile)
        menu=findViewById(R.id.menu)
        search.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))

        }
        order.setOnClickListener {

            // Visitors are not sent to login here, unlike request, profile and add_estate; they
            // only get a toast.
            if(user.loginStatus!!){
                startActivity(Intent(this, OrdersActivity::class.java))


            }
            else{
                CommonUtil.makeToast(mContext,getString(R.string.you_visitor))
            }
        }

        // Both branches open a menu screen: logged-in users get MenueActivity and visitors get
        // MenuActivity.
        menu.setOnClickListener {
            if(user.loginStatus!!){
                startActivity(Intent(this, MenueActivity::class.java))

            }
            else{
                startActivity(Intent(this, MenuActivity::class.java))

            }
        }
        add.setOnClickListener {
            // Plain show/hide toggle, so a second tap on add closes the panel.
            if (lay1.visibility==View.GONE)
                lay1.visibility=View.VISIBLE
            else
                lay1.visibility=View.GONE
        }
        request.setOnClickListener {
            if(user.loginStatus!!){
                // The type extra separates this entry from add_estate, which sends "add"; both
                // pass marketing 0.
                var intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type","request")
                intent.putExtra("marketing",0)
                startActivity(intent)
                lay1.visibility=View.GONE

            }
            else{
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        pofile.setOnClickListener {
            if(user.loginStatus!!){
                startActivity(Intent(this, MyAdsActivity::class.java))
                lay1.visibility=View.GONE

            }
            else{
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        add_estate.setOnClickListener {
            if(user.loginStatus!!){
                var intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type","add")
                intent.putExtra("marketing",0)
                startActivity(intent)
                lay1.visibility=View.GONE

            }
            else{
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        conversationsAdapter=ConversationsAdapter(mContext!!,chatModels,R.layout.recycler_conversations)
        conversationsAdapter.setOnItemClickListener(this)
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.adapter = conversationsAdapter
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // Visitors only get a toast: no refresh listener is set and no request is made, so the
        // list stays empty.
        if (user.loginStatus!!) {
            // The lambda reads the home getter, and that read is what re-sends the request on each
            // pull.
            swipeRefresh!!.setOnRefreshListener { home }

            home
        }else{
            CommonUtil.makeToast(mContext!!,getString(R.string.you_visitor))

        }

}
    /**
     * A property whose getter does the loading, so every read issues a fresh request. It must be
     * read only after the views and adapter above are set up, because the callbacks dereference
     * them with !!.
     */
    val home: Unit
        get() {
            showProgressDialog(getString(R.string.please_wait))
            layNoInternet!!.visibility = View.GONE
            layNoItem!!.visibility = View.GONE


                      // The token is appended after "Bearer" and a space, so the header
                      // value is exactly that concatenation; if any call in this chain yields
                      // null, nothing is enqueued and the progress dialog stays shown.
                      Client.getClient()?.create(Service::class.java)?.Conversations(lang.getAppLanguage(),"Bearer "+user.userData.token)
                ?.enqueue(object : Callback<ChatsResponse> {
                    override fun onResponse(
                        call: Call<ChatsResponse>,
                        response: Response<ChatsResponse>
                    ) {
                        // Spinner and dialog are cleared for every HTTP response, including
                        // unsuccessful ones, which otherwise change nothing on screen.
                        swipeRefresh!!.isRefreshing = false
                        hideProgressDialog()
                        if (response.isSuccessful) {
                            try {
                                // The body's value field, not the HTTP status, marks success;
                                // anything other than "1" falls to the toast branch below.
                                if (response.body()?.value.equals("1")) {
                                    Log.e("myJobs", Gson().toJson(response.body()?.data))
                                    // A null data list throws here and lands in the catch, leaving
                                    // the previous rows on screen. An empty list still goes
                                    // through updateAll, so stale rows are replaced before the
                                    // no-item layout and its fixed message are shown.
                                    if (response.body()?.data?.isEmpty()!!) {

                                        conversationsAdapter.updateAll(response.body()?.data!!)
                                        layNoItem!!.visibility = View.VISIBLE
                                        layNoInternet!!.visibility = View.GONE
                                        tvNoContent!!.text = "لا يوجد محادثات"
                                    } else {
                                        conversationsAdapter.updateAll(response.body()?.data!!)
                                    }

                                } else {
                                    // Shows the server's msg; if msg is null the !! throws into
                                    // the catch and no toast appears.
                                    CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                                }
                            } catch (e: Exception) {

                                e.printStackTrace()

                            }
                        }
                    }

                    // Network or conversion failure: shows the no-internet layout in place of the
                    // no-item one, then clears the spinner and dialog as onResponse does.
                    override fun onFailure(call: Call<ChatsResponse>, t: Throwable) {
                        CommonUtil.handleException(mContext!!, t)
                        t.printStackTrace()
                        layNoInternet!!.visibility = View.VISIBLE
                        layNoItem!!.visibility = View.GONE
                        swipeRefresh!!.isRefreshing = false
                        hideProgressDialog()
                        Log.e("response", Gson().toJson(t))

                    }
                })

        }

    /**
     * Reads the row from chatModels, so position must be valid for that list; the conversation id,
     * other user's id and lastPage are handed to ChattActivity as extras.
     */
    override fun onItemClick(view: View, position: Int) {

        val intent = Intent(this, ChattActivity::class.java)
        intent.putExtra("id", chatModels.get(position).conversation_id)
        intent.putExtra("receiver", chatModels.get(position).user_id)
        intent.putExtra("lastpage", chatModels.get(position).lastPage)

        startActivity(intent)
    }

    /**
     * Required by OnItemClickListener; nothing on this screen reacts to text changes.
     */
    override fun onTextChanged(view: View, position: Int) {
    }


}
