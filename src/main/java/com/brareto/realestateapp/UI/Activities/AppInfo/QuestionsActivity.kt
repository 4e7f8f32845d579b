/*
 * Shows the frequently asked questions in a vertical list with pull-to-refresh, loading them from
 * the server through Retrofit. initializeComponents binds the views, attaches QuestionAdapter to
 * the RecyclerView, sets the back and refresh handlers, and then starts the first load. getData
 * shows a progress dialog, hides both empty-state layouts and enqueues the Questions call. Its
 * callback then fills the adapter, shows the no-item layout when the list is empty, or shows the
 * no-internet layout when the request fails.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.QuestionModel
import com.brareto.realestateapp.Models.QuestionResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.QuestionAdapter
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionsActivity : ParentActivity() {
    internal var layNoInternet: RelativeLayout? = null
    internal var tvNoContent: TextView? = null
    internal var layNoItem: RelativeLayout? = null
    lateinit var rv_recycle: RecyclerView
    var swipeRefresh: SwipeRefreshLayout? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var back:ImageView
    lateinit var title:TextView
    /**
     * Handed to QuestionAdapter once, at creation; later results reach the adapter through
     * updateAll, not through this list.
     */
    var listModels = ArrayList<QuestionModel>()
    lateinit var listAdapter: QuestionAdapter
    override fun initializeComponents() {
        rv_recycle = findViewById(R.id.rv_recycle)
        layNoInternet = findViewById(R.id.lay_no_internet)
        back = findViewById(R.id.back)
        layNoItem = findViewById(R.id.lay_no_item)
        title = findViewById(R.id.title)
        tvNoContent = findViewById(R.id.tv_no_content)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // Each question row is inflated from recycle_question.
        listAdapter = QuestionAdapter(mContext, listModels, R.layout.recycle_question)
        rv_recycle.setLayoutManager(linearLayoutManager)
        rv_recycle.setAdapter(listAdapter)
        title.text = getString(R.string.Frequently_Asked_Questions)
        back .setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
                finish()
            }

        })
        swipeRefresh!!.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark,R.color.colorAccent)
        swipeRefresh!!.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pulling down reruns the same request, so the progress dialog appears alongside
                // the refresh spinner.
                getData()
            }

        })
        // Initial load, run only after the adapter and listeners are in place so the callback can
        // update them.
        getData()

    }
    fun getData() {
        showProgressDialog(getString(R.string.please_wait))
        // Both empty-state layouts are hidden first so a previous result does not stay on screen
        // while the reload runs.
        layNoInternet!!.visibility = View.GONE
        layNoItem!!.visibility = View.GONE
        val client = Client.getClient()
        if (client != null) {
            val service = client?.create(Service::class.java)
            if (service != null) {
                // The request carries the current app language, so the questions come back in that
                // language.
                val questions = service?.Questions(lang.appLanguage)
                if (questions != null) {
                    questions?.enqueue(object : Callback<QuestionResponse> {
                        override fun onResponse(call: Call<QuestionResponse>, response: Response<QuestionResponse>) {
                            // The dialog and spinner are cleared before the body is checked, so
                            // they stop for any HTTP response, including error statuses.
                            hideProgressDialog()
                           swipeRefresh!!.setRefreshing(false)
                            if (response.isSuccessful){
                                // A value of "1" in the body marks success. An unsuccessful status
                                // or any other value leaves the current views as they are, with no
                                // message.
                                if (response.body()?.value.equals("1")) {
                                    // An empty data list shows the no-item layout with its
                                    // message, and the adapter keeps whatever it held before.
                                    if (response.body()?.data!!.isEmpty()) {
                                        layNoItem!!.visibility = View.VISIBLE
                                        layNoInternet!!.visibility = View.GONE
                                        tvNoContent!!.setText(R.string.content_not_found_you_can_still_search_the_app_freely)
                                    } else {

                                        //Update Views
                                        listAdapter.updateAll(response.body()?.data!!)

                                    }
                                }
                            }
                        }

                        // Reached for transport or parsing failures. The error goes to CommonUtil,
                        // and the no-internet layout replaces the no-item one.
                        override fun onFailure(call: Call<QuestionResponse>, t: Throwable) {
                            hideProgressDialog()
                            CommonUtil.handleException(mContext!!,t)
                            t.printStackTrace()
                            layNoInternet!!.visibility = View.VISIBLE
                            layNoItem!!.visibility = View.GONE
                            swipeRefresh!!.setRefreshing(false)
                        }
                    })

                }
            }
        }
    }

    /**
     * The layout returned here must contain every view id looked up in initializeComponents.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_category
    }
}
