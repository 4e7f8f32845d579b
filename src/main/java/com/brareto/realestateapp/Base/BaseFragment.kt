package com.brareto.realestateapp.Base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brareto.realestateapp.Perefernces.LanguagePrefManager
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.Utils.DialogUtil

abstract class BaseFragment : Fragment() {
    protected  var mContext: Context? = null
    var mSavedInstanceState: Bundle? = null
    lateinit var user : SharedPrefManager
    @get:JvmName("lang") @set:JvmName("lang")
    lateinit var lang: LanguagePrefManager

    private var mProgressDialog: ProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(getLayoutResource(), container, false)
        // Set before the preference managers and initializeComponents, which both rely on mContext
        // being non-null.
        mContext = activity as Context
        user = SharedPrefManager(mContext!!)
        lang = LanguagePrefManager(mContext!!)

        mSavedInstanceState = savedInstanceState

        // Runs last, so subclasses can already use user, lang and mSavedInstanceState here.
        initializeComponents(view)
        return view
    }


    /**
     * Gets the fragment's layout Id to be used by this fragment to prepare its view
     *
     * @return layout id
     */
    protected abstract fun getLayoutResource(): Int
    /**
     * Used to initialize all of the views of the fragment before any logic processing occurs
     *
     * @param view the view already translated from xml layout
     */
    protected abstract fun initializeComponents(view: View)

    fun getLang() = lang


    protected fun showProgressDialog(message: String) {
        mProgressDialog = DialogUtil.showProgressDialog(mContext!!, message, false)
    }

    protected fun hideProgressDialog() {
        // A no-op when no dialog was ever shown; the reference is kept, so calling it twice
        // dismisses the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

}
