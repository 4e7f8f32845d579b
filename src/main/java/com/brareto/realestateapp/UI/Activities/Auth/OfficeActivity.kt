/*
 * Lets the user pick photos with the Pix picker, shows them in a two-column grid, and uploads them
 * as office documentation. initializeComponents wires the views and click handlers. The add button
 * checks camera and storage permissions before opening the picker with options. The picker's
 * request code 100 is matched again in onActivityResult. Picked paths accumulate in
 * ImageBasePaths, which feeds both the grid adapter and the confirm button's multipart upload. A
 * reply whose value is "1" closes the screen, while other successful replies show the server
 * message.
 */
package com.brareto.realestateapp.UI.Activities.Auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.BaseResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ImagesAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.fxn.pix.Options
import com.fxn.pix.Pix
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class OfficeActivity:ParentActivity() {

    lateinit var back:ImageView
    lateinit var title:TextView
    lateinit var add:ImageView
    lateinit var images: RecyclerView
    lateinit var next: Button
    lateinit var imagesAdapter: ImagesAdapter
    lateinit var gridLayoutManager: GridLayoutManager





    override fun initializeComponents() {
        back=findViewById(R.id.back)
        title=findViewById(R.id.title)
        add=findViewById(R.id.add)
        images=findViewById(R.id.images)
        next=findViewById(R.id.next)
        // The adapter starts empty and is filled later through updateAll with the accumulated
        // paths; with two columns, five images take three rows.
        imagesAdapter = ImagesAdapter(mContext,ArrayList(),R.layout.recycle_images)
        gridLayoutManager = GridLayoutManager(mContext,2)
        images.layoutManager = gridLayoutManager
        images.adapter = imagesAdapter
        back.setOnClickListener { onBackPressed()
            finish()}
        title.text = getString(R.string.office_documentation)
        next.text = getString(R.string.confirm)

        add.setOnClickListener {
            // When canMakeSmores returns false for LOLLIPOP_MR1, the picker opens at once with no
            // permission check; otherwise camera, read storage and write storage must all be held
            // already.
            if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {

                if (PermissionUtils.hasPermissions(mContext, Manifest.permission.CAMERA) && PermissionUtils.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Pix.start(this, options)
                    CommonUtil.PrintLogE("Permission is granted before")
                } else {
                    CommonUtil.PrintLogE("Permission not granted")
                    // Permissions are requested, with request code 400, only on API 23 and above,
                    // and the picker is not opened in this branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                            PermissionUtils.IMAGE_PERMISSIONS,
                            400
                        )
                    }
                }
            } else {
                CommonUtil.PrintLogE("SDK minimum than 23")
                Pix.start(this,options)
            }
        }

        next.setOnClickListener {
            // Confirm refuses to upload until at least one path has been collected.
            if (ImageBasePaths.isEmpty()) {

                CommonUtil.makeToast(mContext,getString(R.string.Upload_ad_pictures))
            }else{
                val imagesParts = ArrayList<MultipartBody.Part>()

                for (i in ImageBasePaths.indices) {

                    val file = File(ImageBasePaths[i])
                    // Every file is sent with the wildcard media type under the same part name
                    // images[], so all files share one array-style field, in the order they were
                    // picked.
                    val reqFile = RequestBody.create(MediaType.parse("*/*"), file)

                    imagesParts.add(
                        MultipartBody.Part.createFormData(
                            "images[]",
                            file.getName(), reqFile
                        )
                    )
                }
                // This dialog is hidden in both callbacks, whatever the outcome.
                showProgressDialog(getString(R.string.please_wait))
                val retrofit = Client.getClient()


                val service = retrofit?.create(Service::class.java)

                // The header is built with a space after "Bearer", and the token follows it.
                val call = service?.Office(lang.appLanguage,"Bearer " + user.userData.token ,
                   imagesParts)
                call?.enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        hideProgressDialog()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        hideProgressDialog()
                        // Only an HTTP success whose body value is "1" closes the screen; any
                        // other value shows the body's msg, and an HTTP error only hides the
                        // dialog.
                        if (response.isSuccessful) {
                            if (response.body()?.value == "1") {

                                onBackPressed()
                                finish()

                            } else {
                                CommonUtil.makeToast(
                                    mContext,
                                    response.body()?.msg!!
                                )
                            }
                        }
                    }
                })
            }
        }
    }
    /**
     * Holds the picker's result list after each return, and starts as the empty list handed to
     * options as preselected URLs.
     */
    internal var returnValue: java.util.ArrayList<String>? = java.util.ArrayList<String>()
    /**
     * You can set your preferences of the image picker
     */
    internal var options = Options.init().setRequestCode(100) //Request code for activity results
            .setCount(8) //Number of images to restict selection count
            .setFrontfacing(false) //Front Facing camera on start
            .setPreSelectedUrls(returnValue) //Pre selected Image Urls
            .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT) //Orientaion
            .setPath("/pix/images") //Custom Path For media Storage
            .setMode(Options.Mode.Picture) //Option to select only pictures or videos or both
    /**
     * Collects every picked path across all picks and nothing here removes entries, so picking 3
     * images and then 2 more gives 5 paths and 5 upload parts, duplicates included.
     */
    var ImageBasePaths = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_CANCELED is accepted, and the image extra is then read as
        // present.
        if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED) { //Request code returned from PIX
            returnValue = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)
            for (i in returnValue!!.indices) {
                ImageBasePaths.add(returnValue!![i])

            }
            // The grid is made visible only once a path exists, and updateAll receives the whole
            // accumulated list, not just the new picks.
            if (ImageBasePaths.size != 0) {

                images.visibility = View.VISIBLE

                imagesAdapter.updateAll(ImageBasePaths)
            }
            Log.e("pathsss", Gson().toJson(returnValue))
        }
    }
    /**
     * This layout supplies the back, title, add, images and next views looked up in
     * initializeComponents.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_add_ads_photos
    }
}
