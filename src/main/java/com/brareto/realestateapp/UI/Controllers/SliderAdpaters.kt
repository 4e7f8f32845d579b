/*
 * Fills card-slider pages from URL strings. Items ending in ".mp4" play as video, and all other
 * items show as zoomable images. bindView looks up both views for each page and shows only one of
 * them. The image and video fields are overwritten on every bind, so they point to the last bound
 * page. The single MediaController is created on the first bind and reused by every later page.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.VideoView

import com.brareto.realestateapp.R
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.github.islamkhsh.CardSliderAdapter

class SliderAdpaters(var context: Context, var list: ArrayList<String>) :
        CardSliderAdapter<String>(list) {
    lateinit var image: PhotoView
    lateinit var video: VideoView
    var mediaControls: MediaController? = null

    override fun bindView(position: Int, itemContentView: View, item: String?) {
        image = itemContentView.findViewById(R.id.image)
        video = itemContentView.findViewById(R.id.video)
        // The controller is created only once, so it stays anchored to the video view of the first
        // page bound.
        if (mediaControls == null) {
            // creating an object of media controller class
            mediaControls = MediaController(context)
            // set the anchor view for the video view
            mediaControls!!.setAnchorView(video)
        }
        // item must not be null: the !! throws on a null entry before anything is shown.
        Log.e("image", item!!)
        // The check is case-sensitive, so "tour.MP4" goes to the image branch.
        if (item.endsWith(".mp4")) {
            image.visibility = View.GONE
            video.visibility = View.VISIBLE
            video.setMediaController(mediaControls)
            //set the uri of the video to be played
            video.setVideoURI(Uri.parse(item))
            video.requestFocus()
            // Playback starts as soon as the page is bound, without waiting for a tap.
            video.start()

        } else {
            video.visibility = View.GONE
            image.visibility = View.VISIBLE
            // Glide loads non-video items into the PhotoView.
            Glide.with(context).load(item).into(image)
        }

    }

    /**
     * Every page uses the same layout, which contains both the image and the video view.
     */
    override fun getItemContentLayout(position: Int): Int {
        return R.layout.images
    }

}
