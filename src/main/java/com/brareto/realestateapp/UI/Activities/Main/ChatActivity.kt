/*
 * Shows one conversation as a scrolling message list. It reads the conversation id, the other
 * party's id and the last page number from the launching intent, and loads that last page first.
 * Earlier pages are fetched one at a time as the user scrolls near the top, and each is prepended.
 * Messages also arrive from a local "new_message" broadcast while the screen is resumed, or from
 * the server's reply to a sent text, and both are appended to the same messageModels list that
 * ChatAdapter displays. isLoading and isLastPage gate the scroll listener, and PAGE_NUM counts
 * down from lastpage.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.ChatModel
import com.brareto.realestateapp.Models.ChatResponse
import com.brareto.realestateapp.Models.SendChatResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ChatAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.fxn.pix.Options

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatActivity:ParentActivity() {
    lateinit var rv_recycle: RecyclerView
    internal var messageModels: MutableList<ChatModel> = ArrayList()
    internal lateinit var adapter:RecyclerView.Adapter<*>
    internal lateinit var linearLayout: LinearLayoutManager
    var m:String = ""
    var receiver:Int=0
    var id:Int=0
    var lastpage:Int=0
    private var ImageBasePath: String?=null
    var mActive = false

    lateinit var notification: ImageView
    lateinit var title: TextView
    lateinit var back: ImageView
    lateinit var send_image: ImageView

    internal var returnValue: ArrayList<String> = ArrayList()

    /**
     * Pix picker settings: at most one image, back camera, portrait only, with 100 as the result's
     * request code.
     */
    internal var options = Options.init()
            .setRequestCode(100)                                                 //Request code for activity results
            .setCount(1)                                                         //Maximum number of images that can be selected
            .setFrontfacing(false)
            .setPreSelectedUrls(returnValue)
            .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT)
            .setPath("/pix/images")

    internal var sharedPreferences: SharedPreferences? = null

    private var isLoading = false
    private var isLastPage = false
    private var TOTAL_PAGES: Int=0
    private var currentPage: Int=0
    /**
     * currentPage is still 0 when this initializer runs, so PAGE_NUM starts at 0 until
     * initializeComponents sets it from the intent.
     */
    internal var PAGE_NUM: Int=currentPage
    internal var PAGE: Int=0



    lateinit var message:EditText
    lateinit var send:LinearLayout
    override fun initializeComponents() {
        id=intent.getIntExtra("id",0)
        receiver=intent.getIntExtra("receiver",0)
        lastpage=intent.getIntExtra("lastpage",0)
        message=findViewById(R.id.message)
        send=findViewById(R.id.send)

        rv_recycle=findViewById(R.id.chats)
        title=findViewById(R.id.title)
        back =findViewById(R.id.back)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text=getString(R.string.conversation)
        // PAGE stays fixed at the starting page while PAGE_NUM counts down, so loadMoreItems can
        // tell the first load (PAGE_NUM == PAGE) from later, older pages.
        PAGE=lastpage
        PAGE_NUM=PAGE
        linearLayout = LinearLayoutManager(this)
        // Stacking from the end keeps the newest message at the bottom, where a chat is read from.
        linearLayout!!.setStackFromEnd(true)
        rv_recycle!!.layoutManager = linearLayout
        messageModels= ArrayList()
        adapter = ChatAdapter(mContext!!,messageModels,receiver)
        rv_recycle!!.adapter = adapter
        // The first request starts before the scroll listener is attached, and isLoading is
        // already true, so scrolling cannot start a second request until this one answers.
        loadMoreItems()
        currentPage=lastpage
        rv_recycle!!.addOnScrollListener(recyclerViewOnScrollListener)


        // Each broadcast becomes a new ChatModel filled from string extras. id, receiver_id and
        // conversation_id go through toInt, so a missing or non-numeric extra throws inside
        // onReceive.
        MsgReciever = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val thread = ChatModel().apply {
                    avatar = ""
                    conversation_id = 0
                    created = ""
                    message = ""
                    messageType = ""
                    receiver_id = 0
                    id = 0



                }
                val action = intent.action
                if (action!!.equals("new_message", ignoreCase = true)) {
                    thread.message = intent.getStringExtra("msg")
                    thread.id = intent.getStringExtra("id")!!.toInt()
                    thread.receiver_id = intent.getStringExtra("receiver_id")!!.toInt()
                    thread.conversation_id = intent.getStringExtra("conversation_id")!!.toInt()
                    thread.avatar = intent.getStringExtra("avatar")
                    thread.created = intent.getStringExtra("created")
                    thread.messageType = intent.getStringExtra("messageType")
                    messageModels.add(thread)
                    // A new adapter over the same list is set, so the appended message is drawn.
                    adapter = ChatAdapter(mContext!!,messageModels,receiver)
                    rv_recycle!!.adapter = adapter


                }
            }
        }
        send.setOnClickListener {
          SendMessage()
        }
    }
    override fun onResume() {
        super.onResume()
        // While this screen is visible, the "home" preferences hold the conversation id under
        // "sender_id"; onStop writes "0" back.
        val sharedPreferences = getSharedPreferences("home", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("sender_id", id.toString())
        editor.apply()

        // Registered in onResume and unregistered in onStop; a resume after a pause alone drops
        // the earlier registration first, so each message arrives once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
        LocalBroadcastManager.getInstance(this).registerReceiver(MsgReciever, IntentFilter("new_message"))

    }


    internal lateinit var MsgReciever: BroadcastReceiver
    override fun onStop() {
        super.onStop()
        val sharedPreferences = getSharedPreferences("home", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("sender_id", "0")
        editor.apply()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
    }

    // Loads older messages once the list is scrolled near its top
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Positions 0 and 1 count as near the top, so paging starts just before the oldest
            // loaded message is fully visible.
            val firstVisibleItemPosition = linearLayout!!.findFirstVisibleItemPosition()
            if (!isLoading && !isLastPage) {
                if (firstVisibleItemPosition < 2) {
                    loadMoreItems()
                }
            }
        }
    }

    private fun loadMoreItems() {
        isLoading = true
        val service = Client.getClient()?.create(Service::class.java)
        // Requests page PAGE_NUM of this conversation with the user's bearer token and the app
        // language.
        val call = service?.Conversation(lang.appLanguage, id,"Bearer "+user.userData.token!!,PAGE_NUM,"android")
        call?.enqueue(object : Callback<ChatResponse> {
            override fun onResponse(
                call: Call<ChatResponse>,
                response: Response<ChatResponse>
            )
            {
                isLoading = false
                if (response.isSuccessful) {
                    try {
                        if (response.body()!!.key=="1") {
                            // The fetched page is inserted at index 0, so it sits above the
                            // messages already shown.
                            messageModels.addAll(0,response.body()?.data!!)
                            adapter.notifyDataSetChanged()
                            // The first load jumps to the newest message. Later loads scroll to
                            // the page size minus one plus the visible child count. For example,
                            // 20 new items with 8 visible views gives position 27, close to what
                            // was on screen before the insert.
                            if (PAGE_NUM==PAGE){
                                rv_recycle!!.scrollToPosition(linearLayout!!.getItemCount()-1)
                            }else{
                                rv_recycle!!.scrollToPosition(response.body()?.data!!.size-1+ linearLayout!!.childCount)
                            }
                            // After page 1 loads, PAGE_NUM reaches 0 and paging stops for good.
                            PAGE_NUM--
                            if (PAGE_NUM == 0) {
                                isLastPage = true
                            }

                          }else {
                            // Any key other than "1" shows the server's own message and does not
                            // change PAGE_NUM, so the same page is asked for again on the next
                            // scroll.
                            CommonUtil.makeToast(mContext!!,response.body()?.msg!!)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    CommonUtil.makeToast(mContext!!,getString(R.string.connection_error))

                }
            }

            // isLoading is cleared so scrolling can retry. A failed first load stays silent, and
            // only failures on older pages show a toast.
            override fun onFailure(call: Call<ChatResponse>, t: Throwable) {
                isLoading = false
                if (PAGE_NUM!=PAGE)
                    CommonUtil.makeToast(mContext!!,getString(R.string.connection_error))

            }
        })

    }
    fun SendMessage(){
        // Empty input sends nothing. The button stays disabled until either callback runs, which
        // stops duplicate sends of the same text.
        if (message.text.toString()!=""){
            send.isEnabled=false
            val service = Client.getClient()?.create(Service::class.java)
            val call = service?.Send(lang.appLanguage,"Bearer "+user.userData.token!!,receiver,id,"text",message.text.toString())
            call?.enqueue(object : Callback<SendChatResponse> {
                override fun onResponse(call: Call<SendChatResponse>, response: Response<SendChatResponse>){
                    send.isEnabled=true

                    if (response.isSuccessful) {
                        // The send reply's success flag is read from value, while the conversation
                        // reply uses key.
                        if (response.body()?.value=="1") {
                            val thread = ChatModel()
                            thread.message = response.body()?.data?.message
                            thread.created = response.body()?.data?.created
                            thread.conversation_id = response.body()?.data?.conversation_id
                            thread.avatar = response.body()?.data?.avatar
                            thread.id = response.body()?.data?.id
                            thread.receiver_id = response.body()?.data?.receiver_id
                            // The message object the server returns is appended, and a fresh
                            // adapter shows it at the end of the list.
                            messageModels.add(response.body()?.data!!)
                            adapter = ChatAdapter(this@ChatActivity,messageModels,receiver)
                            rv_recycle!!.adapter = adapter
                            adapter.notifyDataSetChanged()

                            // The input is cleared only on success, so after a failure the text is
                            // still there to retry.
                            message.setText("")
                        }
                    }

                }
                override fun onFailure(call: Call<SendChatResponse>, t: Throwable) {
                    Log.i("exception", "exception")
                    send.isEnabled=true

                    Log.e("errpr",t.toString())

                    // A network failure re-enables the button and hands the throwable to
                    // CommonUtil.handleException.
                    CommonUtil.handleException(this@ChatActivity, t)
                    t.printStackTrace()

                }
            })

        }


    }

    /**
     * ParentActivity inflates this layout, and initializeComponents looks up its views.
     */
    override fun getLayoutResource(): Int {
      return  R.layout.activity_chat
    }
}
