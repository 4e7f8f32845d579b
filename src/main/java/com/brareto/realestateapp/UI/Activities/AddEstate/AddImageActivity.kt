/*
 * Collects the media a user picks for an ad and forwards its file paths to AdsLocationActivity.
 * initializeComponents reads the "cat" and "marketing" extras and wires the buttons. The video
 * button starts the Pix picker with videoOptions. The image button goes through
 * UploadImagesClickListener, which starts Pix with pictureOptions. Pix results with request code
 * 100 arrive in onActivityResult, while content URIs arriving through previewRequest are first
 * copied into app storage by saveFileInStorage. Both handlers append to ImageBasePaths, refresh
 * the two-column grid, and Next sends the whole list on.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.ImagesAdapter
import com.brareto.realestateapp.Utils.CommonUtil
import com.brareto.realestateapp.Utils.PermissionUtils
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class AddImageActivity : ParentActivity() {
    /**
     * Shared by both result handlers and sent as "imgs" on Next; nothing here removes entries, so
     * each new pick adds to the paths already held.
     */
    var ImageBasePaths: ArrayList<String> = ArrayList()
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var add: ImageView
    lateinit var upload_images: Button
    lateinit var upload_video: Button
    lateinit var images: RecyclerView
    lateinit var next: Button
    /**
     * Holds the latest Pix result list; it is passed as the preselected URLs when the three option
     * sets below are built.
     */
    internal var returnValue: ArrayList<String>? = ArrayList<String>()
    internal var options : com.fxn.pix.Options = com.fxn.pix.Options.init()
        .setRequestCode(100) //Request code for activity results
        .setCount(8) //Number of images to restict selection count
        .setFrontfacing(false) //Front Facing camera on start
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(com.fxn.pix.Options.SCREEN_ORIENTATION_PORTRAIT) //Orientation
        .setPath("/pix/images") //Custom Path For media Storage
        .setVideoDurationLimitinSeconds(30) //Maximum Video duration
        .setMode(com.fxn.pix.Options.Mode.All)


    /**
     * Same settings as options but in picture mode; UploadImagesClickListener reads this field to
     * start the picker for images.
     */
    internal var pictureOptions : com.fxn.pix.Options = com.fxn.pix.Options.init()
        .setRequestCode(100) //Request code for activity results
        .setCount(8) //Number of images to restict selection count
        .setFrontfacing(false) //Front Facing camera on start
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(com.fxn.pix.Options.SCREEN_ORIENTATION_PORTRAIT) //Orientation
        .setPath("/pix/images") //Custom Path For media Storage
        .setVideoDurationLimitinSeconds(30) //Maximum Video duration
        .setMode(com.fxn.pix.Options.Mode.Picture)

    /**
     * Video-mode variant started by the video button; all three option sets use request code 100,
     * so onActivityResult handles whichever one was launched.
     */
    internal var videoOptions : com.fxn.pix.Options = com.fxn.pix.Options.init()
        .setRequestCode(100) //Request code for activity results
        .setCount(8) //Number of images to restict selection count
        .setFrontfacing(false) //Front Facing camera on start
        .setPreSelectedUrls(returnValue)
        .setScreenOrientation(com.fxn.pix.Options.SCREEN_ORIENTATION_PORTRAIT) //Orientation
        .setPath("/pix/images") //Custom Path For media Storage
        .setVideoDurationLimitinSeconds(30) //Maximum Video duration
        .setMode(com.fxn.pix.Options.Mode.Video)


    lateinit var listModel: ListModel
    /**
     * Read from the "marketing" extra with a default of 0, and forwarded unchanged on Next.
     */
    var marketing = 0
    override fun getLayoutResource(): Int {
        return R.layout.activity_add_ads_photos
    }

    lateinit var imagesAdapter: ImagesAdapter
    lateinit var gridLayoutManager: GridLayoutManager
    override fun initializeComponents() {
        marketing =  intent.getIntExtra("marketing",0)
         // The "cat" extra must hold a ListModel; if it is missing or of another type, the cast
         // throws and the screen cannot start.
         listModel = intent.getSerializableExtra("cat") as ListModel
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        add = findViewById(R.id.add)
        upload_images = findViewById(R.id.upload_images)
        upload_video = findViewById(R.id.upload_video)
        images = findViewById(R.id.images)
        next = findViewById(R.id.next)
        // Starts empty and is filled later through updateAll with the current ImageBasePaths.
        imagesAdapter = ImagesAdapter(mContext, ArrayList<String>(), R.layout.recycle_images)
        gridLayoutManager = GridLayoutManager(mContext, 2)
        images.layoutManager = gridLayoutManager
        images.adapter = imagesAdapter
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.Upload_ad_pictures)
        // The two upload buttons stay out of the way until add is tapped.
        add.setOnClickListener {
            upload_video.visibility = View.VISIBLE
            upload_images.visibility = View.VISIBLE
        }

        upload_video.setOnClickListener {

            // When canMakeSmores(LOLLIPOP_MR1) is false, the picker starts without any permission
            // check.
            if (PermissionUtils.canMakeSmores(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                if (PermissionUtils.hasPermissions(mContext, Manifest.permission.CAMERA) &&
                    PermissionUtils.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtils.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    com.fxn.pix.Pix.start(this, videoOptions)
                    CommonUtil.PrintLogE("Permission is granted before")
                }
                else {
                    CommonUtil.PrintLogE("Permission not granted")
                    // Below API 23 nothing is requested and the picker is not started, so the tap
                    // has no effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //Method was added in API level 23
                        requestPermissions(PermissionUtils.IMAGE_PERMISSIONS, 400)
                }
            }
            else {
                CommonUtil.PrintLogE("SDK minimum than 23")
                com.fxn.pix.Pix.start(this, videoOptions)
            }

        }

        // Picture uploads open a dialog first; the listener takes pictureOptions from this
        // activity.
        upload_images.setOnClickListener(UploadImagesClickListener(this))

        next.setOnClickListener {
            // Passes the category, every collected path and the marketing value to the next step.
            startActivity(
                    Intent(
                            this,
                            AdsLocationActivity::class.java
                    ).putExtra(
                            "cat",listModel
                    ).putExtra("imgs",ImageBasePaths).putExtra("marketing",marketing)
            )
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_CANCELED is taken, including results that are not
        // RESULT_OK.
        if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED) {
            returnValue?.clear()
            // The new Pix list is appended to ImageBasePaths and does not replace it, e.g. 2
            // existing paths plus 3 returned gives 5 in the grid.
            returnValue = data!!.getStringArrayListExtra(com.fxn.pix.Pix.IMAGE_RESULTS)
            for (i  in 0 .. returnValue!!.size-1)
                ImageBasePaths.add(returnValue!![i])
            // The grid is shown only once at least one path exists.
            if (ImageBasePaths.size != 0) {
                images.visibility = View.VISIBLE
                imagesAdapter.updateAll(ImageBasePaths)
            }
            Log.e("pathsss", Gson().toJson(returnValue))
        }
    }





    /**
     * Handles one picked URI in data and several in clipData; each is copied into app storage so
     * that only local file paths are stored.
     */
    val previewRequest =
            registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    if (result.resultCode == Activity.RESULT_OK) {
                        if (result.data?.data != null) {
                            // A failed copy returns "", which is not a picture and is left out.
                            val path = saveFileInStorage(mContext, result.data?.data!!)
                            if (path != "") ImageBasePaths.add(path)
                            if (ImageBasePaths.size != 0) {
                                images.visibility = View.VISIBLE
                                imagesAdapter.updateAll(ImageBasePaths)
                            }
                        }

                        // Each clip item is copied on its own, e.g. 3 items with one failed copy
                        // append 2 paths.
                        if (result.data?.clipData != null) {
                            for (i in 0 until result.data?.clipData!!.itemCount) {
                                val uri = result.data?.clipData!!.getItemAt(i).uri
                                // A failed copy returns "", and that empty string is left out.
                                val path = saveFileInStorage(mContext, uri!!)
                                if (path != "") ImageBasePaths.add(path)
                            }
                            if (ImageBasePaths.size != 0) {
                                images.visibility = View.VISIBLE
                                imagesAdapter.updateAll(ImageBasePaths)
                            }
                        }
                    }
                }
            }


    /**
     * Returns the absolute path of the copy, or "" when the MIME type is unknown, the name is
     * unusable, or any exception occurs.
     */
    fun saveFileInStorage(
            mContext: Context,
            uri: Uri
    ): String {
        var path = ""
        var inputStream: InputStream? = null

        try {
            // A URI whose type the resolver cannot report is not copied, so the method returns "".
            if (mContext.contentResolver.getType(uri) != null) {
                inputStream = mContext.contentResolver.openInputStream(uri)
                // Only the last path segment is kept, e.g. "x/photo.jpg" becomes "photo.jpg", so
                // the copy stays inside the target folder.
                var imageName = File(getFileName(mContext, uri)).name
                // Rejects an empty name (no display name was found) and "." or "..", which would
                // name a directory rather than a file.
                if (imageName != "" && imageName != "." && imageName != "..") {
                    val dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    // The copy is named after the display name, so picking another file with the
                    // same name overwrites the earlier copy.
                    val imageFile = File(dir?.absolutePath + "/" + imageName)
                    val outputStream = FileOutputStream(imageFile)
                    try {
                        // available() may report 0, so keep the buffer non-empty
                        val buffer = ByteArray(
                            maxOf(inputStream!!.available(), DEFAULT_BUFFER_SIZE)
                        )
                        var sz: Int
                        // Writes each chunk that read returns until it reports -1, e.g. a
                        // 20000-byte stream with an 8192-byte buffer is written as 8192, 8192 and
                        // 3616 bytes.
                        while ((inputStream.read(buffer).also { sz = it }) != -1) {
                            outputStream.write(buffer, 0, sz)
                        }
                        outputStream.flush()

                        // The path is set only after the whole stream has been written, so a
                        // failure during the copy still returns "".
                        path = imageFile.absolutePath
                    } finally {
                        outputStream.close()
                    }

                    return path
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            // Closed on every path, whether the copy was made, skipped or failed.
            inputStream?.close()
        }
        return path
    }

    /**
     * Reads DISPLAY_NAME from the first row of the resolver query; returns "" when there is no
     * cursor, no row, or an exception.
     */
    fun getFileName(
            mContext: Context,
            uri: Uri
    ): String {
        var result = ""
        val cursor: Cursor? =
                mContext.contentResolver.query(uri, null, null, null, null, null)
        try {
            if (cursor != null && cursor.moveToFirst()) result =
                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return result

    }



}
