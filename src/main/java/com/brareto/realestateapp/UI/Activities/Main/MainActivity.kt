/*
 * Hosts the home screen, where search, orders and chat fragments take turns in one container and a
 * pop-up card offers request and add-estate actions. initializeComponents builds the fragments,
 * binds the views, shows search first and then wires the click listeners. Each show method
 * recolors the tab icons and labels and replaces the container content in a new transaction.
 * Orders, chat and both card actions depend on user.loginStatus, which must be non-null; guests
 * who tap a card action are sent to LoginActivity instead.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Fragments.ChatsFragment
import com.brareto.realestateapp.UI.Fragments.OrdersFragment
import com.brareto.realestateapp.UI.Fragments.SearchFragment

class MainActivity : ParentActivity() {

    lateinit var search: LinearLayout
    lateinit var search_image: ImageView
    lateinit var search_text: TextView
    lateinit var orders: LinearLayout
    lateinit var order_text: TextView
    lateinit var order_image: ImageView
    lateinit var add: ImageView
    lateinit var chat: LinearLayout
    lateinit var chat_image: ImageView
    lateinit var chat_text: TextView
    lateinit var menu: LinearLayout
    lateinit var menu_image: ImageView
    lateinit var menu_text: TextView
    lateinit var lay: CardView
    lateinit var request: LinearLayout
    lateinit var add_estate: LinearLayout
    internal lateinit var searchFragment: SearchFragment
    internal lateinit var ordersFragment: OrdersFragment
    internal lateinit var chatsFragment: ChatsFragment
    /**
     * Null until initializeComponents runs; every show method dereferences it with !!, so none of
     * them may be called before that.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * Holds only the latest transaction; a committed FragmentTransaction cannot be committed
     * again, so each show method begins a fresh one.
     */
    private var transaction: FragmentTransaction? = null
    /**
     * Read and written through getSelected and setSelected; every show method sets it to 1.
     */
    private var selected = 1

     /**
      * Returns the label's current color, as last set by setTextColor or one of the show methods.
      */
     fun getTextColor(textView:TextView):Int{
         return textView.currentTextColor
    }

     fun setTextColor(textView: TextView, color: Int){
          textView.setTextColor(color)
    }
    fun getSelected(): Int {
        return selected
    }
    fun setSelected(selected: Int) {
        this.selected = selected
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    /**
     * Order matters here: the fragments and views must exist before showSearch, which recolors the
     * views and replaces the container content.
     */
    override fun initializeComponents() {
        searchFragment = SearchFragment.newInstance()
        ordersFragment = OrdersFragment.newInstance()
        chatsFragment = ChatsFragment.newInstance()
        fragmentManager = supportFragmentManager
        transaction = fragmentManager!!.beginTransaction()
        // All three fragments go into the same container; the replace in showSearch then removes
        // them and adds searchFragment back, so the container ends up holding one fragment.
        transaction!!.add(R.id.home_fragment_container, searchFragment)
        transaction!!.add(R.id.home_fragment_container, ordersFragment)
        transaction!!.add(R.id.home_fragment_container, chatsFragment)
        transaction!!.commit()
        search = findViewById(R.id.search)
        search_image = findViewById(R.id.search_image)
        search_text = findViewById(R.id.search_text)
        orders = findViewById(R.id.orders)
        order_text = findViewById(R.id.order_text)
        order_image = findViewById(R.id.order_image)
        add = findViewById(R.id.add)
        chat = findViewById(R.id.chat)
        chat_image = findViewById(R.id.chat_image)
        chat_text = findViewById(R.id.chat_text)
        menu = findViewById(R.id.menu)
        menu_image = findViewById(R.id.menu_image)
        menu_text = findViewById(R.id.menu_text)
        lay = findViewById(R.id.lay)
        request = findViewById(R.id.request)
        add_estate = findViewById(R.id.add_estate)

        showSearch()

        search.setOnClickListener {
            // Any tab tap closes the add card first, whether or not the tab then changes.
            lay.visibility = View.GONE
            showSearch()
        }
        orders.setOnClickListener {
            lay.visibility = View.GONE
            // A guest's tap only closes the card and leaves the current tab; loginStatus!! throws
            // if the flag is null.
            if (user.loginStatus!!) showOrders()
        }
        chat.setOnClickListener {
            lay.visibility = View.GONE
            if (user.loginStatus!!) showChat()
        }
        menu.setOnClickListener {
            // Logged-in users get the full menu, guests the reduced one
            if (user.loginStatus!!)
                startActivity(Intent(this,MenueActivity::class.java))
            else
                startActivity(Intent(this,MenuActivity::class.java))

        }
        add.setOnClickListener {
            // Toggles the card: GONE becomes VISIBLE, and any other state (VISIBLE or INVISIBLE)
            // becomes GONE.
            if (lay.visibility==View.GONE)
                lay.visibility = View.VISIBLE
            else
                lay.visibility = View.GONE
        }
        request.setOnClickListener {
            // Both card actions open AddingTermsActivity with a type extra of request or add and
            // marketing 0; the card closes only on this logged-in path, so for a guest it stays
            // visible behind the login screen.
            if (user.loginStatus!!){
                val intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type","request")
                intent.putExtra("marketing",0)
                startActivity(intent)
                lay.visibility = View.GONE
            }
            else
                startActivity(Intent(this, LoginActivity::class.java))
        }
        add_estate.setOnClickListener {
            if (user.loginStatus!!){
                val intent = Intent(this, AddingTermsActivity::class.java)
                intent.putExtra("type","add")
                intent.putExtra("marketing",0)
                startActivity(intent)
                lay.visibility = View.GONE
            }
            else
                startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    fun showSearch() {
        selected = 1
        // The active tab gets its blue icon and the #274293 label color through setTextColor; the
        // other three labels get colorAccent and their inactive icons.
        search_image.setImageResource(R.mipmap.search_blue_active)
        setTextColor(search_text, Color.parseColor("#274293"))
        order_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
        chat_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
        menu_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
        order_image.setImageResource(R.mipmap.file_non)
        chat_image.setImageResource(R.mipmap.gray_message_non)
        menu_image.setImageResource(R.mipmap.menu_non)
        // replace removes every fragment currently in the container and adds searchFragment, so
        // repeated taps on the same tab still leave a single fragment there.
        transaction = fragmentManager!!.beginTransaction()
        transaction!!.replace(R.id.home_fragment_container, searchFragment)
        transaction!!.commit()
    }

    fun showOrders() {
        // Login is checked again so that direct callers are also blocked for guests; when the flag
        // is false, no view or fragment changes.
        if (user.loginStatus!!){
            selected = 1
            search_image.setImageResource(R.mipmap.search_non)
            setTextColor(order_text, Color.parseColor("#274293"))
            search_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
            chat_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
            menu_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
            order_image.setImageResource(R.mipmap.file_blue_active)
            chat_image.setImageResource(R.mipmap.gray_message_non)
            menu_image.setImageResource(R.mipmap.menu_non)
            transaction = fragmentManager!!.beginTransaction()
            transaction!!.replace(R.id.home_fragment_container, ordersFragment)
            transaction!!.commit()
        }
    }

    fun showChat()
    {
        // Same steps as showOrders, but with the chat icon, chat label and chatsFragment made
        // active.
        if (user.loginStatus!!){
            selected = 1
            search_image.setImageResource(R.mipmap.search_non)
            setTextColor(chat_text, Color.parseColor("#274293"))
            order_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
            search_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
            menu_text.setTextColor(mContext.resources.getColor(R.color.colorAccent))
            order_image.setImageResource(R.mipmap.file_non)
            chat_image.setImageResource(R.mipmap.blue_message_active)
            menu_image.setImageResource(R.mipmap.menu_non)
            transaction = fragmentManager!!.beginTransaction()
            transaction!!.replace(R.id.home_fragment_container, chatsFragment)
            transaction!!.commit()
        }
    }

    override fun onBackPressed() {
        // finishAffinity after the default back handling also finishes the activities below this
        // one in the task that share its affinity, so back does not return to earlier screens.
        super.onBackPressed()
        finishAffinity()
    }
}
