/*
 * Shows a slider of image links passed in through the "link" intent extra. initializeComponents
 * binds the views, reads the list and passes it to initSliderAds, which hides the pager when the
 * list is empty or otherwise attaches a SliderAdpaters adapter.
 */
package com.brareto.realestateapp.UI.Activities.Main

import android.view.View
import android.widget.ImageView
import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.SliderAdpaters
import com.github.islamkhsh.CardSliderViewPager

class ImagesActivity : ParentActivity() {
    var list: ArrayList<String> = ArrayList()
    override fun getLayoutResource(): Int {
        return R.layout.activity_show_image
    }

    lateinit var back: ImageView
    lateinit var viewpager: CardSliderViewPager
    override fun initializeComponents() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        viewpager = findViewById(R.id.viewPager)
        // Callers must supply a string list under "link"; the non-null cast throws when that extra
        // is missing.
        list = intent.getStringArrayListExtra("link") as ArrayList<String>

        initSliderAds(list)
    }

    fun initSliderAds(list: ArrayList<String>) {
        if (list.isEmpty()) {
            viewpager.visibility = View.GONE
        } else {
            viewpager.visibility = View.VISIBLE
            viewpager.adapter = SliderAdpaters(mContext!!, list)
        }

    }
}
