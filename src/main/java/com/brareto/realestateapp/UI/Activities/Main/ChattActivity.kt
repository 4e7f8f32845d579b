/*
 * Shows one chat conversation: it pages older messages in from the server, takes new messages that
 * arrive as local broadcasts, and sends text messages. initializeComponents binds the views,
 * builds the adapter over messageModels and starts the first page load at the page number given in
 * the intent. The scroll listener then asks for each earlier page, counting PAGE_NUM down toward
 * zero. Broadcast and send results are appended to that same list. While the screen is resumed,
 * the receiver is registered and the "home" preferences hold this conversation id under
 * "sender_id"; onStop undoes both.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.ChatModel
import com.brareto.realestateapp.Models.ChatResponse
import com.brareto.realestateapp.Models.EstateModel
import com.brareto.realestateapp.Models.SendChatResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Controllers.ChatAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.fxn.pix.Options
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChattActivity:ParentActivity() {
    /**
     * Conversation id from the "id" extra, 0 if absent; it is sent with every page request and
     * with Send, and stored as "sender_id" while resumed.
     */
    var id:  Int = 0
    /**
     * Passed to ChatAdapter and to Send as the other party's id.
     */
    var receiver : Int = 0
    lateinit var message: EditText
    lateinit var send: LinearLayout
    lateinit var rv_recycle: RecyclerView
    var mActive: Boolean = false
    internal lateinit var adapter: RecyclerView.Adapter<*>
    lateinit var title : TextView
    lateinit var back: ImageView
    lateinit var notification: ImageView
    lateinit var send_image: ImageView
    lateinit var more: ImageView
    /**
     * Kept oldest first: older pages are inserted at index 0, while sent and broadcast messages
     * are appended at the end.
     */
    internal var messageModels = kotlin.collections.mutableListOf<ChatModel>()
    private var ImageBasePath: String? = null
    lateinit var estate_lay: CardView
    lateinit var ad_lay: RelativeLayout
    lateinit var close: ImageView
    var m:String =""
    lateinit var num : TextView
    lateinit var categor : TextView
    lateinit var address : TextView
    lateinit var price : TextView
    lateinit var feature : TextView
    /**
     * Page to load first, from the "lastpage" extra; pages below it are fetched as the user
     * scrolls up.
     */
    var lastpage:Int=0

    lateinit var estateModel: EstateModel


    internal var sharedPreferences: SharedPreferences? = null

    internal var returnValue: ArrayList<String>? = ArrayList<String>()
    internal var options = Options.init()
        .setRequestCode(100)
        .setCount(1)
        .setFrontfacing(false)
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(Configuration.ORIENTATION_PORTRAIT)
        .setPath("/pix/images")
    internal lateinit var MsgReciever: BroadcastReceiver
    /**
     * PAGE keeps the starting page; PAGE_NUM is the next page to request and drops by one after
     * each successful load.
     */
    internal var PAGE: Int =0
    internal var PAGE_NUM: Int =0
    internal lateinit var linearLayout: LinearLayoutManager
    /**
     * Set once PAGE_NUM reaches 0, which stops the scroll listener from requesting more.
     */
    private var isLastPage: Boolean = false
    private var TOTAL_PAGES: Int=0
    private var currentPage: Int=0
    // Loads older messages once the list is scrolled near its top
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // With stackFromEnd the newest messages sit at the bottom, so reaching position 0 or 1
            // means the user is at the oldest loaded message.
            val firstVisibleItemPosition = linearLayout.findFirstVisibleItemPosition()
            // isLoading blocks a second request while one is in flight; both callbacks clear it,
            // so a failed page is retried on the next scroll.
            if (!isLoading) {
                if (!isLastPage) {
                    if (firstVisibleItemPosition  < 2) {
                        loadMoreItems()
                    }
                }
            }
        }
    }
    private var isLoading = false

    override fun getLayoutResource(): Int {
        return R.layout.activity_chatt
    }

    override fun initializeComponents() {

        id = intent.getIntExtra("id",0)
        receiver= intent.getIntExtra("receiver",0)
        lastpage= intent.getIntExtra("lastpage",0)


        message = findViewById(R.id.message)
        send = findViewById(R.id.send)
        rv_recycle = findViewById(R.id.chats)
        title = findViewById(R.id.title)
        back = findViewById(R.id.back)
        more = findViewById(R.id.more)
        ad_lay = findViewById(R.id.ad_lay)
        estate_lay = findViewById(R.id.estate_lay)
        close = findViewById(R.id.close)

        num = findViewById(R.id.num)
        categor = findViewById(R.id.categor)
        price = findViewById(R.id.price)
        feature = findViewById(R.id.feature)
        address = findViewById(R.id.address)
        close.setOnClickListener {
            ad_lay.visibility = View.GONE
        }

        back.setOnClickListener {
            onBackPressed()
            finish()

        }
        ad_lay.setOnClickListener {


            // Only "offers" and "orders" open a details screen; any other type makes the click do
            // nothing.
            if (estateModel.type == "offers"){

                val intent = Intent(this, AdvertismentDetailsActivity::class.java)
                intent.putExtra("id", estateModel.id)
                startActivity(intent)

            }else if (estateModel.type == "orders"){

                val intent = Intent(this, RequestDetailsActivity::class.java)
                intent.putExtra("id", estateModel.id)
                startActivity(intent)
            }


        }
        title.setText(getString(R.string.conversation))

        more.setOnClickListener {



            if (::estateModel.isInitialized) ShowEstate(estateModel)


        }

        // Both counters start at lastpage, and loadMoreItems compares them to tell the first load
        // from later ones.
        PAGE = lastpage
        PAGE_NUM = PAGE
        linearLayout = LinearLayoutManager(this)
        // Keeps a short conversation anchored to the bottom of the list, the way chats are read.
        linearLayout.stackFromEnd = true
        rv_recycle.layoutManager = linearLayout

        // Reset before the adapter is built, so the adapter and every callback below share this
        // one list object.
        messageModels = ArrayList()

        adapter = ChatAdapter(mContext,messageModels,receiver)
        rv_recycle.adapter = adapter
        // This first load sets estateModel; the "more" button does nothing until it has, and the
        // ad_lay card, which ShowEstate shows, reads it.
        loadMoreItems()
        currentPage = lastpage
        rv_recycle.addOnScrollListener(recyclerViewOnScrollListener)


        MsgReciever = object  : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // Every field gets a default first, so extras that are missing leave empty values
                // rather than leftovers.
                val model = ChatModel()
                model.avatar = ""
                model.conversation_id = 0
                model.created = ""
                model.message = ""
                model.messageType = ""
                model.receiver_id = 0
                model.id = 0

                if (intent.action!!.equals("new_message", ignoreCase = true)) {

                    model.message = intent.getStringExtra("msg")
                    // Ids come as string extras and are parsed here; a missing extra throws on !!,
                    // and non-numeric text throws NumberFormatException.
                    model.id = intent.getStringExtra("id")!!.toInt()
                    model.receiver_id = intent.getStringExtra("receiver_id")!!.toInt()
                    model.conversation_id = intent.getStringExtra("conversation_id")!!.toInt()
                    model.avatar = intent.getStringExtra("avatar")
                    model.created = intent.getStringExtra("created")
                    model.messageType = intent.getStringExtra("messageType")
                    messageModels!!.add(model)

                    // A new adapter over the same list is attached instead of notifying the old
                    // one, which also rebinds every row.
                    adapter = ChatAdapter(mContext,messageModels,receiver)
                    rv_recycle.adapter = adapter

                }
            }
        }
        send.setOnClickListener {

            SendMessage()}



    }

    /**
     * An id of 0 means the conversation has no linked estate, so the card stays hidden.
     */
    fun ShowEstate(estatesModel: EstateModel){

        if (estatesModel.id == 0){
            ad_lay.visibility = View.GONE
        }
        else{
            ad_lay.visibility = View.VISIBLE

            num.text = estatesModel.id.toString()
            categor.text = estatesModel.category
            // Price is a string with the currency label appended, e.g. "500" becomes "500"
            // followed by R.string.Rial.
            price.text = estatesModel.price + getString(R.string.Rial)
            feature.text = estatesModel.features
            address.text = estatesModel.address


        }


    }

    override fun onResume() {
        super.onResume()

        val sharedPreferences = getSharedPreferences("home", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Written only while this screen is in the foreground; onStop resets it to "0".
        editor.putString("sender_id", id.toString())
        editor.apply()

        // Avoid registering the same receiver more than once across resumes
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
        LocalBroadcastManager.getInstance(this).registerReceiver(MsgReciever, IntentFilter("new_message"))
    }
    override fun onStop() {
        super.onStop()

        val sharedPreferences = getSharedPreferences("home", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("sender_id", "0")
        editor.apply()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
    }

    /**
     * Requests page PAGE_NUM for conversation id; on success the page is put in front of the list
     * and PAGE_NUM counts down.
     */
    private fun loadMoreItems() {
        isLoading = true

        val service = Client.getClient()?.create(Service::class.java)
        val call = service?.Conversation(lang.appLanguage, id, "Bearer "+ user.userData.token!!, PAGE_NUM, "android")
        call?.enqueue(object : Callback<ChatResponse> {
            override fun onResponse(call: Call<ChatResponse>, response: Response<ChatResponse>) {
                isLoading = false
                if (response.isSuccessful){
                    try {

                        // A body key of "1" means success; any other key shows the server's msg as
                        // a toast.
                        if (response.body()!!.key == "1" ){



                            // Every successful page replaces estateModel and refreshes the card
                            // with it.
                            estateModel = response.body()?.estate!!


                            ShowEstate(estateModel)

                            messageModels.addAll(0, response.body()?.data!!)

                            adapter.notifyDataSetChanged()

                            // The first load jumps to the newest message. Later pages scroll to
                            // data.size - 1 + childCount; for example, 10 new messages with 8 rows
                            // on screen gives position 17, which keeps the previously visible
                            // messages roughly in place.
                            if (PAGE_NUM == PAGE)
                                rv_recycle.scrollToPosition(linearLayout.getItemCount() - 1)
                            else
                                rv_recycle.scrollToPosition(response.body()?.data?.size!! - 1 + linearLayout.getChildCount())
                            // Starting from lastpage 3, successive loads request pages 3, 2 and 1,
                            // then isLastPage becomes true.
                            PAGE_NUM--

                            if (PAGE_NUM == 0) {
                                isLastPage = true
                            }
                        }
                        else{
                            CommonUtil.makeToast(mContext,response.body()?.msg!!)
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()

                    }




                }else{
                    CommonUtil.makeToast(mContext,getString(R.string.connection_error))
                }
            }

            override fun onFailure(call: Call<ChatResponse>, t: Throwable) {
                isLoading = false

                // A failed first load shows no toast; only failures while paging back show one.
                if (PAGE_NUM != PAGE)
                    CommonUtil.makeToast(mContext, getString(R.string.connection_error))
            }


        })
    }

    /**
     * Sends the typed text as a "text" message to receiver in conversation id, and appends the
     * server's copy of it to the list.
     */
    fun SendMessage(){

        // Only an empty field is skipped; text made only of spaces is still sent.
        if (message.text.toString() != "") {

            // Disabled until either callback runs, so repeated taps cannot send the same text
            // twice.
            send.isEnabled=false

            val service = Client.getClient()?.create(Service::class.java)
            val call = service?.Send(lang.appLanguage,"Bearer "+user.userData.token!!,receiver,  id, "text", message.text.toString())
            call?.enqueue(object : Callback<SendChatResponse> {
                override fun onFailure(call: Call<SendChatResponse>, t: Throwable) {

                    Log.i("exception", "exception");
                    send.isEnabled=true
                    Log.e("errpr",t.toString())
                    CommonUtil.handleException(this@ChattActivity,t)
                    t.printStackTrace()

                }

                override fun onResponse(call: Call<SendChatResponse>, response: Response<SendChatResponse>) {

                    send.isEnabled=true
                    if (response.isSuccessful) {
                        // Here success is signalled by the value field, not the key field that the
                        // page load checks.
                        if (response.body()?.value == "1") {
                            val model = ChatModel()
                            model.message= response.body()?.data?.message
                            model.created= response.body()?.data?.created
                            model.conversation_id= response.body()?.data?.conversation_id
                            model.avatar = response.body()?.data?.avatar
                            model.id= response.body()?.data?.id
                            model.receiver_id= response.body()?.data?.receiver_id



                            // The message object returned by the server is the one appended to the
                            // list.
                            messageModels!!.add(response.body()?.data!!)
                            adapter = ChatAdapter(this@ChattActivity,messageModels,receiver)
                            rv_recycle.adapter = adapter
                            adapter.notifyDataSetChanged()
                            // The field is cleared only after a confirmed send, so text from a
                            // failed or rejected send stays in it for another try.
                            message.setText("")
                        }



                    }
                }


            })
        }

    }

}
