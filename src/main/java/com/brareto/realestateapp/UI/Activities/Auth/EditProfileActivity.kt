/*
 * Lets a signed-in user view and edit their profile: name, phone, country and avatar.
 * initializeComponents binds the views, wires the click handlers and then calls getData, which
 * loads the current profile and fills the form and listModel. Tapping the country field fetches
 * the country list into a ListDialog, and the user's pick comes back through onItemClick into
 * listModel. Confirm validates the fields and sends them with listModel.id. Tapping the image
 * opens the Pix picker with request code 100, and onActivityResult passes the chosen file to
 * upLoad. A save or upload with value "1" stores the returned user and closes the screen; a value
 * of "401" logs the user out and opens LoginActivity.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.bumptech.glide.Glide
import com.fxn.pix.Options
import com.fxn.pix.Pix

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Passes itself as the listener to the ListDialog built in getCountry, so country picks arrive in
 * onItemClick.
 */
class EditProfileActivity : ParentActivity(), OnItemClickListener {
    lateinit var back:ImageView
    lateinit var image: ImageView
    lateinit var name:EditText
    lateinit var phone:EditText
    lateinit var city:TextView
    lateinit var   title:TextView
    lateinit var confirm:Button
    lateinit var listDialog: ListDialog
    /**
     * Holds the countries from the last successful getCountry response; onItemClick reads from it
     * using the dialog's position, so it must match the list the dialog shows.
     */
    var listModels = ArrayList<ListModel>()
    /**
     * The chosen country. getData, onItemClick and each successful save or upload set it, and
     * confirm sends its id.
     */
    lateinit var listModel: ListModel
      /**
       * Paths returned by the picker; starts empty, is given to the picker as preselected URLs,
       * and is replaced with the result list in onActivityResult.
       */
      internal var returnValue: java.util.ArrayList<String>? = java.util.ArrayList<String>()
    /**
     * Request code 100 must match the check in onActivityResult; setCount(1) limits selection to
     * one image, which is why only index 0 of the result is read.
     */
    internal var options = Options.init()
        .setRequestCode(100)                                           //Request code for activity results
        .setCount(1)                                                   //Number of images to restict selection count
        .setFrontfacing(false)                                         //Front Facing camera on start
        .setPreSelectedUrls(returnValue)                               //Pre selected Image Urls
        .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT)     //Orientaion
        .setPath("/pix/images")
    /**
     * Path of the most recently picked image, used for both the preview and the upload.
     */
    private var ImageBasePath: String? = null
    /**
     * Acts only on clicks whose view id is R.id.name; for example, position 2 picks the third
     * entry of listModels and shows its name in city.
     */
    override fun onItemClick(view: View, position: Int) {
        // A country was picked in the list dialog
        if (view.id == R.id.name) {
          listDialog.dismiss()
            listModel = listModels.get(position)
            city.text = listModel.name
        }

    }

    /**
     * Empty body, so text-change events from the listener have no effect on this screen.
     */
    override fun onTextChanged(view: View, position: Int) {
    }

    override fun initializeComponents() {
        name = findViewById(R.id.name)
        phone = findViewById(R.id.phone)
        city = findViewById(R.id.city)
        image = findViewById(R.id.image)
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        confirm = findViewById(R.id.confirm)
        // Country is chosen from a server-supplied list rather than typed, so a valid id is
        // available for confirm.
        city.setOnClickListener{ getCountry()}
        title.text = getString(R.string.profile)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        confirm.setOnClickListener {
            // The request goes out only if every check returns false: name not empty, phone not
            // empty, phone passing checkLength with 9, then city filled. The checks stop at the
            // first failure.
            if (!CommonUtil.checkEditError(name, getString(R.string.enter_name))
                && !CommonUtil.checkEditError(phone, getString(R.string.enter_phone))
                && !CommonUtil.checkLength(phone, getString(R.string.phone_length),9)) {
                if (!CommonUtil.checkTextError(city, getString(R.string.Country))) {
                    // The progress dialog shown here is hidden at the start of both callbacks.
                    showProgressDialog(getString(R.string.please_wait))

                    // Sends the token as a Bearer value, the app language, the edited name and
                    // phone, and the selected country's id through the same Profile call that
                    // getData uses.
                    Client.getClient()?.create(Service::class.java)?.Profile("Bearer "+user.userData.token,lang.appLanguage,name.text.toString()
                        ,phone.text.toString(),listModel.id)?.enqueue(object : Callback<UserResponse> {
                        override fun onResponse(
                            call: Call<UserResponse>,
                            response: Response<UserResponse>
                        ) {
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                // A body value of "1" means the save succeeded. The returned user
                                // replaces the stored one, the form is refreshed from it, and the
                                // screen closes.
                                if (response.body()?.value == "1") {
                                    CommonUtil.makeToast(mContext!!, getString(R.string.data_updated))
                                    user.setUserData(response.body()?.data!!)
                                    Glide.with(mContext).asBitmap()
                                        .load(response.body()?.data?.avatar).into(image)
                                    name.setText(response.body()?.data?.name)
                                    phone.setText(response.body()?.data?.phone)
                                    city.setText(response.body()?.data?.country)
                                    listModel = ListModel(response.body()?.data?.country_id,response.body()?.data?.country)
                                    onBackPressed()
                                    finish()

                                } else if(response.body()?.value == "401"){
                                    user.loginStatus = false
                                    user.Logout()
                                    startActivity(
                                        Intent(this@EditProfileActivity, LoginActivity::class.java)
                                    )
                                } else {
                                    // Any other value shows the server's msg as a toast.
                                    CommonUtil.makeToast(mContext,response.body()?.msg!!)
                                }

                            }
                        }

                        override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                            hideProgressDialog()
                            CommonUtil.handleException(mContext,t)
                            t.printStackTrace()
                        }

                    })
                }
            }
        }
        // Runs after the handlers are wired, so the form is filled from the server on open.
        getData()
        image.setOnClickListener {
            // If the check passes, the picker opens only when camera, read-storage and
            // write-storage permissions are all held. Otherwise IMAGE_PERMISSIONS is requested
            // with code 400 on Android M and above. If the check fails, the picker opens with no
            // permission check.
            if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                if (PermissionUtils.hasPermissions(mContext, Manifest.permission.CAMERA) && PermissionUtils.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.hasPermissions(
                        mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    Pix.start(this,options)

                    CommonUtil.PrintLogE("Permission is granted before")
                } else {
                    CommonUtil.PrintLogE("Permission not granted")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                            PermissionUtils.IMAGE_PERMISSIONS,
                            400
                        )
                    }
                }
            } else {
                CommonUtil.PrintLogE("SDK minimum than 23")
                Pix.start(this, options)
            }

        }
    }
    /**
     * Fetches the countries on every tap and builds a new ListDialog from the response, so the
     * dialog always reflects the latest list.
     */
    fun getCountry(){
        showProgressDialog(getString(R.string.please_wait))

        Client.getClient()?.create(Service::class.java)?.getCountries(lang.appLanguage)
            ?.enqueue(object : Callback<ListResponse> {
                override fun onResponse(
                    call: Call<ListResponse>,
                    response: Response<ListResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()?.value == "1") {
                            // Replaced before the dialog is built so dialog positions line up with
                            // listModels in onItemClick.
                            listModels = response.body()?.data!!

                            listDialog = ListDialog(
                                mContext,
                                this@EditProfileActivity,
                                listModels,
                                getString(R.string.Country)
                            )
                            listDialog.show()
                        } else
                            CommonUtil.makeToast(mContext, response.body()?.msg!!)

                    }
                }

                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

            })
    }

    /**
     * Returns the layout this screen uses.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_edit_profile
    }

    /**
     * Calls Profile with null name, phone and country, so only the token and language are
     * supplied; on success it stores the user and fills the form without closing the screen.
     */
    fun getData(){
        showProgressDialog(getString(R.string.please_wait))

        Client.getClient()?.create(Service::class.java)?.Profile("Bearer "+user.userData.token,lang.appLanguage,null
            ,null,null)?.enqueue(object : Callback<UserResponse> {
            override fun onResponse(
                call: Call<UserResponse>,
                response: Response<UserResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()?.value == "1") {
                        user.setUserData(response.body()?.data!!)
                        Glide.with(mContext).asBitmap()
                            .load(response.body()?.data?.avatar).into(image)
                        phone.setText(response.body()?.data?.phone)
                        city.setText(response.body()?.data?.country)
                        name.setText(response.body()?.data?.name)
                        // Sets listModel from the stored country, so confirm can send it unchanged
                        // when the user picks no new country.
                        listModel = ListModel(response.body()?.data?.country_id,response.body()?.data?.country)

                    } else {
                        CommonUtil.makeToast(mContext,response.body()?.msg!!)
                    }

                }
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

        })
    }
    fun upLoad(path:String){
        showProgressDialog(getString(R.string.please_wait))
        val file = File(path)
        val avatar: RequestBody = RequestBody.create(MediaType.parse("*/*"), file)
        val avatarpart = MultipartBody.Part.createFormData("avatar", file.name, avatar)
        Client.getClient()?.create(Service::class.java)?.Profile("Bearer "+user.userData.token,lang.appLanguage
                ,avatarpart)?.enqueue(object : Callback<UserResponse> {
                // Unlike the other callbacks, this one hides the progress dialog after handling
                // the error.
                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext,t)
                    t.printStackTrace()
                    hideProgressDialog()
                }

                override fun onResponse(
                    call: Call<UserResponse>,
                    response: Response<UserResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // On success it updates the stored user and the form the same way confirm
                        // does, then closes the screen.
                        if (response.body()?.value == "1") {
                            CommonUtil.makeToast(mContext!!, getString(R.string.data_updated))

                        user.setUserData(response.body()?.data!!)
                            Glide.with(mContext).asBitmap()
                                .load(response.body()?.data?.avatar).into(image)
                        name.setText(response.body()?.data?.name)
                            phone.setText(response.body()?.data?.phone)
                            city.setText(response.body()?.data?.country)
                            listModel = ListModel(response.body()?.data?.country_id,response.body()?.data?.country)
                            onBackPressed()
                            finish()
                        } else {
                            // A "401" is handled as in confirm: logout followed by LoginActivity.
                            if(response.body()?.value == "401"){
                                user.loginStatus = false
                                user.Logout()
                                startActivity(Intent(this@EditProfileActivity,LoginActivity::class.java))
                            }else
                             CommonUtil.makeToast(mContext, response.body()?.msg!!)
                        }

                    }
                }
            })
    }

    /**
     * Receives the picker's result and starts the avatar upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_CANCELED is accepted for request 100.
        if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED) {
            returnValue = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)
            // Only the first path is read, matching the picker's count of 1.
            this.ImageBasePath = returnValue!!.get(0)
            // The local preview shows before the upload finishes; a successful upload then reloads
            // the image from the server's avatar URL.
            Glide.with(mContext).load(ImageBasePath).into(image)


            // Uploads the picked file, which on success saves the new avatar and closes the
            // screen.
            if (ImageBasePath!=null)
            { upLoad(ImageBasePath!!)}
        }
    }
}
