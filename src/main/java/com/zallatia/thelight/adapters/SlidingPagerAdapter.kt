/*
 * Supplies the pages of a ViewPager. instantiateItem builds a centre-cropped ImageView for each
 * slide, adds it to the container and returns it as the page's key. isViewFromObject matches that
 * key by identity, and destroyItem removes it again.
 */
package com.zallatia.thelight.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso
import com.zallatia.thelight.R
import com.zallatia.thelight.models.HomeSlide

/**
 * The home screen's slider: one page per slide, showing its image as Picasso loads it.
 */
class SlidingPagerAdapter(val context: Context, private val slides: List<HomeSlide>) : PagerAdapter() {

    override fun getCount() = slides.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // The placeholder fills the page until Picasso's load completes.
        Picasso.get().load(slides[position].url).placeholder(R.drawable.image_placeholder).into(image)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
