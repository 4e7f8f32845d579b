/*
 * Lets the user review an estate's media: the estate's existing server images fill one grid and
 * can be deleted, while newly picked pictures or videos fill a second grid as local file paths.
 * initializeComponents binds the views and both adapters, calls getEstate to load the server
 * images into PhotosAdapter, and attaches the button handlers. New media arrive either from the
 * Pix picker through onActivityResult with request code 100, or as content URIs through
 * previewRequest, which first copies each one into app storage with saveFileInStorage. Both routes
 * append to imageBasePaths, and deletions append server ids to IDs, so these two lists hold what
 * the user has added and removed.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Listeners.OnItemClickListener
import com.brareto.realestateapp.Models.EditEstateResponse
import com.brareto.realestateapp.Models.ImagesModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ImagesAdapter
import com.brareto.realestateapp.UI.Controllers.PhotosAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.fxn.pix.Options
import com.fxn.pix.Pix
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditImagesActivity : ParentActivity(),OnItemClickListener {
    lateinit var images: RecyclerView
    lateinit var photos: RecyclerView
    lateinit var back: ImageView
    lateinit var add: ImageView
    lateinit var title: TextView
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var photosLayoutManager: GridLayoutManager
    lateinit var upload_video: Button
    lateinit var upload_images: Button
    lateinit var next: Button
    lateinit var imagesAdapter: ImagesAdapter
    lateinit var photosAdapter: PhotosAdapter

    /**
     * Estate id from the intent extra "id"; it stays 0 when the extra is missing, and getEstate
     * sends it unchanged.
     */
    var id: Int = 0
    internal var returnValue: ArrayList<String>? = ArrayList()
    internal var options: Options = Options.init()
        .setRequestCode(100)
        .setCount(8)
        .setFrontfacing(false)
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT)
        .setPath("/pix/images")
        .setVideoDurationLimitinSeconds(30)
        .setMode(Options.Mode.All)
    internal var pictureOptions: Options = Options.init()
        .setRequestCode(100)
        .setCount(8)
        .setFrontfacing(false)
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT)
        .setPath("/pix/images")
        .setVideoDurationLimitinSeconds(30)
        .setMode(Options.Mode.Picture)
    /**
     * All three picker option sets use request code 100, the only code onActivityResult handles;
     * they differ only in Mode (All, Picture, Video), and each allows up to 8 items and 30-second
     * videos.
     */
    internal var videoOptions: Options = Options.init()
        .setRequestCode(100)
        .setCount(8)
        .setFrontfacing(false)
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(Options.SCREEN_ORIENTATION_PORTRAIT)
        .setPath("/pix/images")
        .setVideoDurationLimitinSeconds(30)
        .setMode(Options.Mode.Video)

    /**
     * Absolute paths of newly added media, appended by both result routes and never cleared in
     * this class, so repeated picks keep adding to the list.
     */
    var imageBasePaths = ArrayList<String>()
    var imagesModels = ArrayList<ImagesModel>()
    /**
     * Ids of server images the user deleted, in deletion order; in this class only onItemClick
     * adds to it.
     */
    var IDs = ArrayList<Int>()

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. A result can carry one URI in data, several in clipData, or
     * both, and each is handled in turn.
     */
    val previewRequest: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            if (result.resultCode == RESULT_OK) {
                if (result.data?.data != null) {
                    val path = saveFileInStorage(mContext, result.data?.data!!)
                    if (path != "") imageBasePaths.add(path)
                    // The adapter is refreshed with the whole accumulated list, not only the new
                    // path.
                    if (imageBasePaths.size != 0) {
                        images.visibility = View.VISIBLE
                        imagesAdapter.updateAll(imageBasePaths)
                    }
                }
                if (result.data?.clipData != null) {
                    // Example: three items are selected and the second has no MIME type, so two
                    // paths are added and the adapter is refreshed once, after the loop.
                    for (i in 0 until result.data?.clipData?.itemCount!!) {
                        val uri = result.data?.clipData?.getItemAt(i)?.uri!!
                        val path = saveFileInStorage(mContext, uri)
                        if (path != "") imageBasePaths.add(path)
                    }
                    if (imageBasePaths.size != 0) {
                        images.visibility = View.VISIBLE
                        imagesAdapter.updateAll(imageBasePaths)
                    }
                }
            }
        }
    }

    override fun initializeComponents() {
        id = intent.getIntExtra("id", 0)
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        add = findViewById(R.id.add)
        // The RecyclerView with id photos becomes images, which shows local paths through
        // ImagesAdapter; the one with id images becomes photos, which shows server images through
        // PhotosAdapter.
        images = findViewById(R.id.photos)
        photos = findViewById(R.id.images)
        upload_images = findViewById(R.id.upload_images)
        upload_video = findViewById(R.id.upload_video)
        next = findViewById(R.id.next)
        // Starts empty; the result handlers fill it with updateAll(imageBasePaths) and set this
        // grid VISIBLE at the same time.
        imagesAdapter = ImagesAdapter(mContext, ArrayList(), R.layout.recycle_images)
        gridLayoutManager = GridLayoutManager(mContext, 2)
        images.layoutManager = gridLayoutManager
        images.adapter = imagesAdapter
        // Built on imagesModels, the list onItemClick indexes by adapter position and removes
        // from.
        photosAdapter = PhotosAdapter(mContext, imagesModels, R.layout.recycler_photos)
        photosLayoutManager = GridLayoutManager(mContext, 2)
        photosAdapter.setOnItemClickListener(this)
        photos.layoutManager = photosLayoutManager
        photos.adapter = photosAdapter
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.Upload_ad_pictures)
        // Called only after both adapters are attached, because its callback writes into
        // photosAdapter.
        getEstate()
        // This only reveals the two upload buttons; tapping add again leaves them visible.
        add.setOnClickListener {
            upload_video.visibility = View.VISIBLE
            upload_images.visibility = View.VISIBLE
        }

        //// Event Listeners /////
        upload_video.setOnClickListener {
            // When canMakeSmores reports true, the video picker opens only if camera, read storage
            // and write storage are all granted; otherwise nothing is picked on this tap.
            if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                if (PermissionUtils.hasPermissions(mContext, Manifest.permission.CAMERA) &&
                    PermissionUtils.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtils.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    Pix.start(this, videoOptions)
                    CommonUtil.PrintLogE("Permission is granted before")
                } else {
                    CommonUtil.PrintLogE("Permission not granted")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Asks for PermissionUtils.IMAGE_PERMISSIONS with request code 400; below
                        // API 23 no request is made.
                        requestPermissions(PermissionUtils.IMAGE_PERMISSIONS, 400)
                    }
                }
            } else {
                CommonUtil.PrintLogE("SDK minimum than 23")
                // In this branch the picker starts without any permission check.
                Pix.start(this, videoOptions)
            }

        }
        upload_images.setOnClickListener(UploadImagesClickListener(this))
        next.setOnClickListener(NextClickListener(this))
    }

    override fun onItemClick(view: View, position: Int) {
        // Only taps on the delete view act. Example: with ids [5, 9, 12] and position 1, IDs gains
        // 9 and the grid keeps the images with ids 5 and 12.
        if (view.id == R.id.delete) {
            IDs.add(imagesModels.get(position).id!!)
            imagesModels.remove(imagesModels.get(position))
            photosAdapter.notifyDataSetChanged()
            Log.e("ids", Gson().toJson(IDs))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_CANCELED counts as a pick, and the paths returned by Pix
        // are used without copying.
        if (requestCode == 100 && resultCode != RESULT_CANCELED) {
            returnValue?.clear()
            returnValue = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)
            // For an empty result list the range is 0..-1, so no path is added.
            for (i in 0..returnValue!!.size.minus(1)) {
                imageBasePaths.add(returnValue!!.get(i))
            }
            // The adapter gets the full accumulated list, so earlier picks stay on screen next to
            // the new ones.
            if (imageBasePaths.size != 0) {
                images.visibility = View.VISIBLE
                imagesAdapter.updateAll(imageBasePaths)
            }
            Log.e("pathsss", Gson().toJson(returnValue))
        }
    }

    fun saveFileInStorage(mContext: Context, uri: Uri): String {
        var path: String? = ""
        var inputStream: InputStream? = null
        try {
            // A null MIME type skips the copy entirely, so a URI the resolver cannot type yields
            // "".
            val yourMimeType: String? = mContext.getContentResolver().getType(uri)
            if (yourMimeType != null) {
                //pick file as inputStream
                inputStream = mContext
                    .getContentResolver()
                    .openInputStream(uri)

                // original file name from the uri, empty if it can't be read
                val nameFromUri = getFileName(
                    mContext,
                    uri
                )
                // keep only the last path segment so the name can't leave the target directory
                val fileName = "" + File(nameFromUri).name
                if (fileName != "") {
                    // The copy goes to the app's external Downloads directory under the display
                    // name; FileOutputStream replaces an earlier copy with the same name.
                    val cacheFile = File(
                        mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            ?.absolutePath + "/" + fileName
                    )
                    FileOutputStream(cacheFile).use { output ->
                        val buffer = ByteArray(maxOf(inputStream!!.available(), 8192))
                        var read: Int
                        // read returns -1 at end of stream, which ends the loop; each chunk writes
                        // only the bytes actually read.
                        while ((inputStream.read(buffer).also { read = it }) != -1) {
                            output.write(buffer, 0, read)
                        }
                        output.flush()

                        // Set only after the whole copy and the flush have finished without
                        // throwing.
                        path = cacheFile.absolutePath
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closed on every path, whether the copy was made, skipped or failed.
            inputStream?.close()
        }
        // Every failure (no MIME type, no name, any exception while copying) leaves path as "", so
        // callers get an empty string rather than null and leave it out of imageBasePaths.
        return path!!
    }

    fun getFileName(mContext: Context, uri: Uri): String {
        var result = ""
        // A null projection asks for all columns; a null cursor or one with no rows leaves the
        // name empty.
        val cursor = mContext.contentResolver.query(uri, null, null, null, null, null)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Any exception while reading DISPLAY_NAME is printed and leaves the result as "".
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return result
    }
    fun getEstate() {
        // Both callbacks hide this dialog, whether the request fails or a response arrives.
        showProgressDialog(getString(R.string.please_wait))
        val client = Client.getClient()
        if (client != null) {
            val service = client.create(Service::class.java)
            if (service != null) {
                // The token is joined to "Bearer" with a space; only the id is set, and the other
                // fields are passed as null so the call just reads the estate.
                val estateCall = service.EditEstate(
                    lang.appLanguage,"Bearer " + user.userData.token,
                    id, null, null, null, null, null, null, null, null
                )
                if (estateCall != null) {
                    estateCall.enqueue(object : Callback<EditEstateResponse> {
                        override fun onFailure(call: Call<EditEstateResponse>, t: Throwable) {
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                            hideProgressDialog()
                        }

                        override fun onResponse(call: Call<EditEstateResponse>, response: Response<EditEstateResponse>) {
                            // Hidden before the body is checked, so every response closes the
                            // dialog; an unsuccessful HTTP response does nothing more.
                            hideProgressDialog()
                            if (response.isSuccessful) {
                                // Only a value of "1" counts as success; any other value, or a
                                // missing one, shows the server's msg as a toast.
                                if (response.body()?.value.equals("1")) {
                                    photosAdapter.updateAll(response.body()?.data?.images!!)
                                } else {
                                    CommonUtil.makeToast(mContext, response.body()?.msg!!)
                                }
                            }
                        }
                    })
                }
            }
        }
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_edit_estate_images
    }

    /**
     * The body is empty, so text-change callbacks have no effect in this screen.
     */
    override fun onTextChanged(view: View, position: Int) {

    }
}
