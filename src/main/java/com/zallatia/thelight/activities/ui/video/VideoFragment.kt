/*
 * Shows a live-stream thumbnail, a list of videos and a banner ad. onCreateView inflates the
 * layout and reads the live-stream key and the stored video JSON from AppPreferences. It then
 * fills the shared videos list before setting the adapter, which was built on that same list. The
 * thumbnail and each list row both open YoutubeActivity with a video_url extra.
 */
package com.zallatia.thelight.activities.ui.video

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.zallatia.thelight.R
import com.zallatia.thelight.activities.YoutubeActivity
import com.zallatia.thelight.utils.AppPreferences
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

class VideoFragment : Fragment() {

    /**
     * The fragment owns this list and hands the same list object to VideoAdapter, so entries
     * parsed later appear in the adapter without being copied.
     */
    private val videos = ArrayList<Video>()
    lateinit var videoAdapter: VideoAdapter
    lateinit var videosRv: RecyclerView
    lateinit var prefs:AppPreferences
    lateinit var adView: AdView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_video, container, false)
        adView = view.findViewById(R.id.video_adView)
        prefs = AppPreferences(requireActivity())

        (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayShowHomeEnabled(true)

        videosRv = view.findViewById(R.id.gospel_video_rv)
        videoAdapter = VideoAdapter(requireActivity(), videos)

        Picasso.get().load("https://img.youtube.com/vi/${prefs.liveStream}/mqdefault.jpg")
            .into(view.findViewById<RoundedImageView>(R.id.live_stream_image))

        view.findViewById<RoundedImageView>(R.id.live_stream_image).setOnClickListener {
            startActivity(Intent(requireActivity(), YoutubeActivity::class.java).putExtra("video_url",prefs.liveStream))
        }
        displayGospelVideos(prefs.gospelVideos)
        // A failed load hides the banner with GONE so it takes no space, and a later successful
        // load shows it again.
        adView.loadAd(AdRequest.Builder().build())
        adView.adListener = object: AdListener(){
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.visibility = View.VISIBLE
            }
        }

        return view
    }

    // Parses the stored JSON list of videos and attaches the adapter to the list.
    private fun displayGospelVideos(gospelVideos: String) {
        try{
            // Cleared first, as a view recreated from the back stack keeps this fragment's list.
            videos.clear()
            // A string that is not JSON, or an entry missing a key, throws JSONException. Entries
            // added before that point stay in videos, but the adapter is never attached, so the
            // list shows nothing.
            val jsonArray = JSONArray(gospelVideos)
            for (i in 0 until jsonArray.length()){
                val obj = jsonArray.getJSONObject(i)
                // Each object needs url, title and artist strings; for example,
                // {"url":"abc","title":"T","artist":"A"} becomes Video("abc","T","A").
                val id = obj.getString("url")
                val title = obj.getString("title")
                val artist = obj.getString("artist")
                videos.add(Video(id,title,artist))
            }
            videosRv.adapter = videoAdapter
        } catch (e:JSONException){
            e.printStackTrace()
        }
    }
}
