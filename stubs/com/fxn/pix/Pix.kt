package com.fxn.pix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentActivity
import java.io.File

/**
 * Stand-in for the Pix image picker (1.5.x) without a camera: lists the pictures and videos (as
 * [Options.mode] allows) in the app's external Pictures folder and in [Options.path] under external
 * storage. Tapping a file checks or unchecks it, up to [Options.count]; pre-selected paths start
 * checked. The OK button returns RESULT_OK with the checked absolute paths in [IMAGE_RESULTS].
 */
class Pix : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val options = intent.getSerializableExtra(OPTIONS) as Options
        requestedOrientation = options.screenOrientation
        val chosen = LinkedHashSet(options.preSelectedUrls.orEmpty())
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(Button(this).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                setResult(RESULT_OK, Intent().putStringArrayListExtra(IMAGE_RESULTS, ArrayList(chosen)))
                finish()
            }
        })
        val folders = listOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES), File(Environment.getExternalStorageDirectory(), options.path))
        // Only these two folders are listed, unlike the library picker, which shows the device's
        // media gallery as well as its camera.
        for (file in folders.flatMap { it?.listFiles()?.sorted().orEmpty() }) {
            val ext = file.extension.lowercase()
            val wanted = when (options.mode) {
                Options.Mode.All -> ext in IMAGES || ext in VIDEOS
                Options.Mode.Picture -> ext in IMAGES
                Options.Mode.Video -> ext in VIDEOS
            }
            if (!file.isFile || !wanted) continue
            list.addView(CheckBox(this).apply {
                text = file.name
                isChecked = file.absolutePath in chosen
                setOnCheckedChangeListener { box, checked ->
                    when {
                        !checked -> chosen.remove(file.absolutePath)
                        chosen.size < options.count -> chosen.add(file.absolutePath)
                        else -> box.isChecked = false
                    }
                }
            })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    companion object {
        const val IMAGE_RESULTS = "image_results"
        private const val OPTIONS = "options"
        private val IMAGES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic")
        private val VIDEOS = setOf("mp4", "3gp", "mkv", "webm", "mov")

        @JvmStatic
        fun start(context: FragmentActivity, options: Options) {
            context.startActivityForResult(Intent(context, Pix::class.java).putExtra(OPTIONS, options), options.requestCode)
        }
    }
}
