package com.zallatia.thelight.activities.ui.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.example.jean.jcplayer.model.JcAudio
import com.example.jean.jcplayer.view.JcPlayerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.zallatia.thelight.R
import com.zallatia.thelight.utils.AppPreferences

import org.json.JSONArray
import org.json.JSONException

class AudioFragment : Fragment() {

    lateinit var jcPlayer: JcPlayerView

    lateinit var prefs: AppPreferences

    lateinit var audioRv: RecyclerView

    lateinit var adView: AdView

    lateinit var audioAdapter: AudioAdapter

    private val jcAudio = ArrayList<JcAudio>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayShowHomeEnabled(true);
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_audio, container, false)

        adView = v.findViewById(R.id.audio_adView)

        prefs = AppPreferences(requireActivity())


        jcPlayer = v.findViewById(R.id.jcplayer)



        audioRv = v.findViewById(R.id.gospel_audio_rv)

        // Must run before the listener is set, because it creates audioAdapter.
        displayAudios(prefs.gospelAudio)

        audioAdapter.setOnItemClickListener(object : AudioAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {

                //show player
                if (jcPlayer.visibility != View.VISIBLE) {
                    jcPlayer.visibility = View.VISIBLE
                }

                // Position maps directly onto the playlist because both were built from the same
                // jcAudio list in the same order.
                val audio = jcPlayer.myPlaylist?.get(position)
                if (audio != null) {
                    jcPlayer.playAudio(audio)
                }

            }

        })


        //Load AD
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        //Check if the AD was Loaded
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)

                adView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

                adView.visibility = View.VISIBLE

            }
        }


        return v

    }


    /**
     * Expects a JSON array of objects with "title" and "url"; each url is a file name appended to
     * the base audio path. Null or malformed input, or an entry missing a key, ends in the catch,
     * and the list and playlist hold the entries read before it.
     */
    private fun displayAudios(gospelAudio: String?) {

        try {
            jcAudio.clear()
            val audio = JSONArray(gospelAudio)
            for (i in 0 until audio.length()) {

                val gAudio = audio.getJSONObject(i)

                // The list was cleared above, so a recreated view does not append duplicates.
                jcAudio.add(
                    JcAudio.createFromURL(
                        gAudio.getString("title"),
                        "http://media.example/TheLightApp/Audio/${gAudio.getString("url")}"
                    )
                )

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The adapter and player share jcAudio, keeping list positions and playlist indices
        // aligned.
        audioAdapter = AudioAdapter(requireActivity(), jcAudio)
        audioRv.adapter = audioAdapter
        jcPlayer.initPlaylist(jcAudio, null)


    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops playback and releases the player when the fragment is destroyed.
        jcPlayer.kill()

    }


    override fun onPause() {
        super.onPause()

        // Shows a playback notification so audio stays controllable while the screen is not in
        // front.
        jcPlayer.createNotification(R.drawable.ic_the_light_icon)
    }

    override fun onStop() {
        super.onStop()
        jcPlayer.createNotification(R.drawable.ic_the_light_icon)
    }


}
