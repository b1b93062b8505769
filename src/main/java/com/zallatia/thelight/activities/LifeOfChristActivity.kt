/*
 * Lists video clips parsed from a JSON string read from app preferences, with a banner ad and an
 * interstitial ad. onCreate creates the adapter over the clips list, and displayClips then fills
 * that list and attaches the adapter to the RecyclerView. A single AdRequest is built once and
 * used for both the banner and the interstitial.
 */
package com.zallatia.thelight.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.zallatia.thelight.R
import com.zallatia.thelight.adapters.ClipAdapter
import com.zallatia.thelight.models.Clip
import com.zallatia.thelight.utils.AppPreferences
import org.json.JSONArray
import org.json.JSONException

class LifeOfChristActivity : AppCompatActivity() {

    lateinit var adView: AdView
    lateinit var prefs: AppPreferences
    lateinit var jesusClipsRv: RecyclerView
    /**
     * displayClips only appends to this list and never clears it, so each call adds entries after
     * any already present.
     */
    private val clips: ArrayList<Clip> = arrayListOf()
    lateinit var clipAdapter: ClipAdapter
    lateinit var adRequest: AdRequest
    lateinit var interstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_life_of_chist)
        MobileAds.initialize(this){}
        adView = findViewById(R.id.christ_adView)

        prefs = AppPreferences(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Bible Videos"

        clipAdapter = ClipAdapter(this, clips)
        jesusClipsRv = findViewById(R.id.jesus_clips_rv)

        displayClips(prefs.christVideos)

        adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // The banner's visibility follows its load result: a failure sets it to GONE so it takes
        // no layout space, and a success makes it visible.
        adView.adListener = object : AdListener(){
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.visibility = View.VISIBLE
            }
        }

        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        interstitialAd.loadAd(adRequest)
    }

    /**
     * Expects a JSON array of objects that each have string fields "title" and "url". For example,
     * [{"title":"A","url":"u"}] adds one Clip("A", "u"), and "[]" attaches the adapter with no
     * items.
     */
    private fun displayClips(jsonArrayClips: String) {
        try {
            val jsonArray = JSONArray(jsonArrayClips)
            for (i in 0 until jsonArray.length()){
                val jsonObject = jsonArray.getJSONObject(i)
                clips.add(Clip(jsonObject.getString("title"), jsonObject.getString("url")))
            }
            // Attached only after the loop, so if a JSONException occurs (malformed text or a
            // missing key), the clips added so far stay in the list but the adapter is never set.
            jesusClipsRv.adapter = clipAdapter

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The home arrow goes back, and every item is reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item != null) {
            when(item.itemId){
                android.R.id.home -> {
                    onBackPressed()
                }
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Shows the interstitial only after the load started in onCreate has completed; a failed
        // or unfinished load shows nothing.
        if (interstitialAd.isLoaded){
            interstitialAd.show()
        }
    }
}
