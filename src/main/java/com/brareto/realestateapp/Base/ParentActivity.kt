package com.brareto.realestateapp.Base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.brareto.realestateapp.Perefernces.LanguagePrefManager
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Views.Toaster
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.DialogUtil

/*
 * This class used to use in the activities in the apllication
 * This class handling on translations
 */
abstract class ParentActivity : AppCompatActivity() {
    internal var toolbar: Toolbar? = null
    lateinit var mContext: Context
    private  var mProgressDialog: ProgressDialog? = null
    var mSavedInstanceState: Bundle? = null
    private var menuId: Int = 0
    @get:JvmName("lang") @set:JvmName("lang")
    lateinit var lang: LanguagePrefManager
    @get:JvmName("user") @set:JvmName("user")
    lateinit var user: SharedPrefManager
    lateinit var mToaster: Toaster
    lateinit var mActivity: AppCompatActivity

    /**
     * executed when the activity is first created
     * it prepares the activity to run by performing any needed initialization
     * for the rest of the activity to function.
     * it prepares the layout & resources
     * and translates into the given language
     *
     * @param savedInstanceState the sate of the bundle in case if it used
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        mActivity = this


        user = SharedPrefManager(mContext)


        // translate the application into the given language
        lang= LanguagePrefManager(mContext)
        // Must run before setContentView so the layout inflates with the saved language
        // configuration.
        CommonUtil.setConfig(lang.getAppLanguage(), mContext )

        // Initialize Toaster handler with its context
        mToaster = Toaster(mContext)

        // Setting content view with the child layout for this activit
        setContentView(getLayoutResource())

        mSavedInstanceState = savedInstanceState
        // Called only after the content view is set, so subclasses can look up their views here.
        initializeComponents()

    }

    fun createOptionsMenu(menuId: Int) {
        Log.e("test", "test")
        // Stored for onCreateOptionsMenu, which only inflates once invalidateOptionsMenu has the
        // menu rebuilt.
        this.menuId = menuId
        invalidateOptionsMenu()
    }

    fun removeOptionsMenu() {
        // Zero is the value onCreateOptionsMenu treats as having no menu resource.
        menuId = 0
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // 0 means no menu resource has been set
        if (menuId != 0)
            menuInflater.inflate(menuId, menu)

        // Returning true still shows the options menu even when nothing was inflated into it.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up button just closes this activity rather than navigating to a
            // declared parent.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * this method makes activities transitions from right to left
     * in the activities of the application
     * or make the transition between each activity with the other smoothly
     */
    //Handle Swipe animations right -left
    override fun onStop() {
        super.onStop()
        // Applied on both stop and resume so the same right-to-left animation is requested for
        // screens entering and leaving.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_left)
    }

    override fun onResume() {
        super.onResume()
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_left)
    }

    /**
     * display progress bar in order to use in the application for the loading operations
     * or waiting opeartions or progress operations
     *
     * @param message is a string of text displays when progressbar shows in the screen
     * for the user to see it
     */
    fun showProgressDialog(message: String) {
        // The dialog is not cancelable, so it stays until hideProgressDialog is called.
        mProgressDialog = DialogUtil.showProgressDialog(this, message, false)
    }

    /**
     * dismisses the progress dialog if one has been shown
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            // Safe to call before any dialog was shown; the reference is not cleared, so later
            // calls dismiss the same dialog.
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * this abstract method represents the layout of the activity which belongs to it
     */
    protected abstract fun getLayoutResource(): Int

    fun getLang() = lang

    /**
     * this abstract method represents initialization stage of the activities
     * which executes after Oncreate() method to make all prerequesties
     * which needed to finish the activity's work or purpose correctly
     */
    protected abstract fun initializeComponents()



}
