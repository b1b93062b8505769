/*
 * Shows the app's home screen: a slider of five fixed images that moves on by itself every four
 * seconds, a row of dots marking the current page, a motivation quote, and methods that open other
 * sections. onCreate builds the toolbar and slider, loads an interstitial ad and posts a request
 * for the app's content. A good reply is parsed and saved through AppPreferences, and any failure
 * brings up a retry snackbar. onResume shows the ad and starts the slide timer, and onPause
 * cancels that timer, so the two must stay paired. currentPage and numPages are shared between the
 * slider setup and the timer's task.
 */
package com.zallatia.thelight.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.zallatia.thelight.R
import com.zallatia.thelight.adapters.SlidingPagerAdapter
import com.zallatia.thelight.models.HomeSlide
import com.zallatia.thelight.utils.AppPreferences

import org.json.JSONArray
import org.json.JSONException

import java.util.Timer
import java.util.TimerTask

class MainActivity : AppCompatActivity() {
    private lateinit var homePager: ViewPager
    private val slideImages = ArrayList<HomeSlide>()
    private lateinit var dotsLayout: LinearLayout
    /**
     * One ImageView per slide, indexed by page position; readSlideResponse fills the entries, so
     * the array can only be indexed after that has run.
     */
    private lateinit var dots: Array<ImageView?>
    private var dotCount: Int = 0
    /**
     * Index of the next page the timer moves to; it starts at 0 and also picks which dot begins
     * active.
     */
    private var currentPage: Int = 0
    /**
     * Slide count, which the timer uses to wrap currentPage back to 0.
     */
    private var numPages: Int = 0
    private lateinit var interstitialAd: InterstitialAd
    lateinit var prefs: AppPreferences
    private lateinit var swipeTimer: Timer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        prefs = AppPreferences(this)
        AndroidNetworking.initialize(this)

        //setting toolbar as appbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.subtitle = "Bible Study App"
        toolbar.setNavigationIcon(R.drawable.ic_bible_black_24dp)
        homePager = findViewById(R.id.slide_view_pager)
        dotsLayout = findViewById(R.id.slide_dots_layout)
        // Runs before any timer starts, because onResume follows onCreate and the timer task reads
        // numPages and the pager's adapter.
        initiateSlide()
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = "YOUR_AD_UNIT_ID"
        // The ad is loaded here but only shown in onResume.
        interstitialAd.loadAd(AdRequest.Builder().build())
        downloadAppContent()
    }

    /**
     * Posts to the content endpoint with no body and expects a JSON array back; success stores
     * each section's content through prefs and shows the quote, while failure offers a retry.
     */
    fun downloadAppContent() {
        AndroidNetworking.post("https://api.example/TheLightApp/retrieve_light_data.php")
            .build().getAsJSONArray(object: JSONArrayRequestListener {
                override fun onResponse(response: JSONArray?) {
                    // Only the first element of the response array is read; the livestream and
                    // motivation fields hold JSON array text that is parsed again below, each
                    // taking its own first element. A reply that does not read so is a failure.
                    try {
                        val mResponseObj = response?.getJSONObject(0)
                        Log.d("light DATA", mResponseObj.toString())
                        //getting livestream url
                        val mLiveStreamArray = JSONArray(mResponseObj?.getString("livestream"))
                        val mLiveObj = mLiveStreamArray.getJSONObject(0)
                        //getting motivational phrase
                        val mMotivationArray = JSONArray(mResponseObj?.getString("motivation"))
                        val mMotivObj = mMotivationArray.getJSONObject(0)
                        // The arguments go in this order: christ, videos, audio, livestream url,
                        // bible, requests, motivation; livestream and motivation pass the inner
                        // values, not the raw array text.
                        prefs.saveAppContent(mResponseObj?.getString("christ"), mResponseObj?.getString("videos"),
                            mResponseObj?.getString("audio"), mLiveObj.getString("url"), mResponseObj?.getString("bible"),
                            mResponseObj?.getString("requests"), mMotivObj.getString("motivation"))
                        val mMotivationPhrase = findViewById<TextView>(R.id.motivation_quote)
                        mMotivationPhrase.text = mMotivObj.getString("motivation")
                    } catch (e: JSONException) {
                        // Wrapping the parse error in ANError sends a malformed reply down the
                        // same toast and retry path as a network failure.
                        onError(ANError(e))
                    }
                }

                override fun onError(anError: ANError?) {
                    Log.d("light DATA", anError.toString())
                    Toast.makeText(this@MainActivity, "Connection Failed", Toast.LENGTH_SHORT).show()
                    // The snackbar stays until its action is tapped; Try Again sends the whole
                    // request again, and another failure shows a new snackbar.
                    val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.main_layout), "Connection Problem", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("Try Again") {
                        downloadAppContent()
                    }
                    snackbar.show()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.

        if(item.itemId == R.id.action_rate) {
            // A market: URI for this app's own package opens its store listing; if no app handles
            // it, startActivity throws and a toast is shown instead.
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket);
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "Unable to find Google PlayStore" , Toast.LENGTH_SHORT).show()
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The ad is shown on every resume, including the first one right after onCreate; the slide
        // timer restarts here because onPause cancels it.
        interstitialAd.show()
        startSlideTimer()
    }

    /**
     * Each open method takes a View so it fits the signature Android uses for onClick handlers
     * named in a layout; the argument itself goes unused.
     */
    fun openGospelMusicSection(view: View) {
        startActivity(Intent(this, GospelMusicActivity::class.java))
    }

    fun openLifeOfChristSection(view: View) {
        startActivity(Intent(this, LifeOfChristActivity::class.java))
    }

    fun openBibleQuotes(view: View) {
        startActivity(Intent(this, BibleQuotesActivity::class.java))
    }

    fun openPrayerRoom(view: View) {
        startActivity(Intent(this, PrayerRoomActivity::class.java))
    }

    fun openStudyRoom(view: View) {
        startActivity(Intent(this, StudyChatRoomActivity::class.java))
    }

    fun openAboutPage(view: View) {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    /**
     * readSlideResponse runs first so the dots array exists before the listener can fire.
     */
    private fun initiateSlide() {
        //Fill the slider with its images and dots
        readSlideResponse()

        homePager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Resets every dot, then marks the selected one; position indexes dots directly, so
            // the pager's page count must equal dotCount.
            override fun onPageSelected(position: Int) {
                for (i in 0 until dotCount) {
                    dots[i]!!.setImageResource(R.drawable.nonactive_dot)
                }
                dots[position]!!.setImageResource(R.drawable.active_dot)
            }

        })
    }

    private fun startSlideTimer() {
        // Handler() binds to the calling thread's looper, which is the main thread here, so the
        // posted task can touch the ViewPager even though the Timer runs on its own thread.
        val mHandler = Handler()
        //Task posted on the handler to advance the slider
        val update = Runnable {
            // With 5 slides, the ticks show pages 0 to 4 while currentPage climbs to 5, then the
            // next tick resets it and shows 0 again. The first tick selects page 0, which is
            // already showing, so the first visible move comes on the second tick; manual swipes
            // don't change currentPage.
            if(currentPage == numPages) {
                currentPage = 0
            }
            homePager.setCurrentItem(currentPage++, true)
        }
        swipeTimer = Timer()
        // The first run comes after 4000 ms, then one every 4000 ms until onPause cancels the
        // timer.
        swipeTimer.schedule(object : TimerTask() {
            override fun run() {
                mHandler.post(update)
            }
        }, 4000, 4000)
    }

    /**
     * Loads five fixed image URLs, hands them to the pager adapter, and sizes numPages, dotCount
     * and the dots row to match.
     */
    private fun readSlideResponse() {
        slideImages.clear()
        slideImages.add(HomeSlide("https://teleiosresearch.com/wp-content/uploads/2019/01/BibleStudy-1.jpg"))
        slideImages.add(HomeSlide("https://cdn.quotesgram.com/img/25/95/350644467-walkinfaith.jpg"))
        slideImages.add(HomeSlide("https://cdn.biblemoneymatters.com/wp-content/uploads/2019/01/bible-verses-about-faith.jpg"))
        slideImages.add(HomeSlide("https://www.salvationarmy.org.au/image?src=/scribe/sites/stafford/files/2019/Bible_study_(1).jpg&width=1600"))
        slideImages.add(HomeSlide("https://media.ascensionpress.com/wp-content/uploads/2014/01/bible-study1-1024x539.jpg"))
        homePager.adapter = SlidingPagerAdapter(this, slideImages)
        numPages = slideImages.size

        dotCount = slideImages.size
        dots = arrayOfNulls(dotCount)

        // Creates one dot per slide; the dot at currentPage, which is 0 when called from onCreate,
        // starts active.
        for (i in 0 until dotCount) {
            dots[i] = ImageView(this)
            if(i == currentPage) {
                dots[i]!!.setImageResource(R.drawable.active_dot)
            } else dots[i]!!.setImageResource(R.drawable.nonactive_dot)

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // setMargins takes pixels, so the 8 on each side is not scaled for screen density.
            params.setMargins(8, 0, 8, 0)

            dotsLayout.addView(dots[i], params)
        }

    }

    override fun onPause() {
        super.onPause()
        // A cancelled Timer cannot schedule again, so onResume starts a new one.
        swipeTimer.cancel()
    }
}
