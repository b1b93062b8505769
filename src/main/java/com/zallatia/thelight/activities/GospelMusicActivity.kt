/*
 * Shows a screen whose bottom navigation bar and action bar are both driven by one navigation
 * controller, and also loads an interstitial ad that is shown when the screen resumes. onCreate
 * starts the ads SDK, connects the action bar and bottom bar to the controller, and then starts
 * the interstitial load. onResume reads the interstitialAd field that onCreate sets, so it relies
 * on onCreate having run first.
 */
package com.zallatia.thelight.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zallatia.thelight.R

class GospelMusicActivity : AppCompatActivity() {

    lateinit var interstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gospel_music)

        // The completion callback is empty, so the ad load later in this method does not wait for
        // initialization to finish.
        MobileAds.initialize(this){}
        val navView: BottomNavigationView = findViewById(R.id.nav_view)


        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val navController = findNavController(R.id.nav_host_fragment)
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_video, R.id.navigation_audio
            )
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }

    /**
     * The home arrow is routed to onBackPressed. Every item, home or not, returns true, so no
     * selection is passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item != null){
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
        // The load started in onCreate runs asynchronously, so nothing is shown until it has
        // finished successfully. No new load is requested here after showing.
        if (interstitialAd.isLoaded){
            interstitialAd.show()
        }
    }
}
