/*
 * Shows the logged-in user's conversations in a RecyclerView and opens ChatActivity for a tapped
 * row. initializeComponents binds the views and hands the chatModels list to the adapter. For
 * logged-in users it then calls getHome at once and again on each pull-to-refresh. getHome hides
 * both empty-state layouts, shows a progress dialog and enqueues the Conversations request. Its
 * callbacks stop the spinner and dialog, then either fill the adapter or show the no-item or
 * no-internet layout.
 */
package com.brareto.realestateapp.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.BaseFragment
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ChatsModel
import com.brareto.realestateapp.Models.ChatsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.ChatActivity
import com.brareto.realestateapp.UI.Controllers.ConversationsAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.gson.Gson

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatsFragment : BaseFragment() , OnItemClickListener {
    /**
     * Passes the tapped row's conversation_id, user_id and lastPage to ChatActivity under the keys
     * id, receiver and lastpage; position indexes chatModels, so the result is right only while
     * the shown rows match that list's order.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(activity , ChatActivity :: class.java)
        intent.putExtra("id", chatModels.get(position).conversation_id as Serializable )
        intent.putExtra("receiver", chatModels.get(position).user_id as Serializable )
        intent.putExtra("lastpage", chatModels.get(position).lastPage as Serializable )
        startActivity(intent)

    }

    /**
     * Left empty, so text-change events from rows are ignored.
     */
    override fun onTextChanged(view: View, position: Int) {
    }

    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * This same list object is given to the adapter at construction and is read again in
     * onItemClick.
     */
    var chatModels = ArrayList<ChatsModel>()
    lateinit var conversationsAdapter: ConversationsAdapter
    lateinit var rv_recycle: RecyclerView

    /**
     * The nullable views are assigned in initializeComponents, and the !! uses elsewhere assume
     * that step has already run.
     */
    internal var layNoInternet: RelativeLayout? = null

    internal var layNoItem: RelativeLayout? = null

    internal var tvNoContent: TextView? = null

    var swipeRefresh: SwipeRefreshLayout? = null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_chat
    }

    override fun initializeComponents(view: View) {
        lang!!.setAppLanguage(lang!!.appLanguage)

        rv_recycle = view.findViewById(R.id.rv_recycle)
        layNoInternet = view.findViewById(R.id.lay_no_internet)
        layNoItem = view.findViewById(R.id.lay_no_item)
        tvNoContent = view.findViewById(R.id.tv_no_content)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)

        linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // mContext!! throws if the fragment has no context at this point.
        conversationsAdapter = ConversationsAdapter(mContext!!, chatModels, R.layout.recycler_conversations)
        conversationsAdapter.setOnItemClickListener ( this )
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.adapter = conversationsAdapter
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)





        // The refresh listener is only attached for logged-in users; for visitors the pull gesture
        // is turned off, so no spinner starts that nothing would stop.
        if (user!!.loginStatus!!) {
            swipeRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getHome()
                }
            })
            // The first load runs here, without waiting for a pull gesture.
            getHome()
        } else {

            // Visitors never trigger a request, so the list stays empty.
            swipeRefresh!!.isEnabled = false
            CommonUtil.makeToast(mContext!!, getString(R.string.you_visitor))

        }



    }

    fun getHome() {
        showProgressDialog(getString(R.string.please_wait))
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE

        // The header is built by plain concatenation with a space after "Bearer". Any change here
        // changes the exact header value the server receives.
        val call: Call<ChatsResponse>? = Client.getClient()?.create(Service::class.java)?.Conversations( lang!!.appLanguage, "Bearer " + user!!.userData.token)
        call?.enqueue(object : Callback<ChatsResponse> {
            override fun onResponse(call: Call<ChatsResponse>, response: Response<ChatsResponse>) {
                // Cleared on every response, including error codes and a value other than "1", so
                // the spinner never keeps running after a reply.
                swipeRefresh!!.isRefreshing = false
                hideProgressDialog()

                // On a non-2xx code nothing is shown, because both empty-state layouts were hidden
                // before the request.
                if (response.isSuccessful) {
                    try {
                        // Only a value of "1" is treated as success; any other value shows the
                        // server's msg as a toast.
                        if (response.body()?.value == "1") {
                            Log.e("myJobs", Gson().toJson(response.body()!!.data))
                            // A null data field throws here, lands in the catch below, and leaves
                            // the screen without rows or an empty-state message.
                            if (response.body()!!.data!!.isEmpty()) {
                                layNoItem!!.visibility = View.VISIBLE
                                layNoInternet!!.visibility = View.GONE
                                tvNoContent!!.text = "لا يوجد محادثات"

                            } else {

                                conversationsAdapter.updateAll(response.body()!!.data!!)

                            }

                        } else {
                            // If msg is null, !! throws, and the catch below swallows the
                            // exception.
                            CommonUtil.makeToast(mContext!!, response.body()?.msg!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Network or parsing failures show the no-internet layout rather than the no-item one.
            override fun onFailure(call: Call<ChatsResponse>, t: Throwable) {
                CommonUtil.handleException( mContext!!, t)
                t.printStackTrace()
                layNoInternet!!.visibility = View.VISIBLE
                layNoItem!!.visibility = View.GONE
                swipeRefresh!!.isRefreshing = false
                hideProgressDialog()
                Log.e("response",Gson().toJson(t))

            }
        })
    }

    /**
     * newInstance attaches an empty Bundle, so the fragment reads no arguments.
     */
    companion object {
        fun newInstance(): ChatsFragment {
            val args = Bundle()
            val fragment = ChatsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
