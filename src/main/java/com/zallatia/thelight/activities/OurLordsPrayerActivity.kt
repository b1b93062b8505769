/*
 * Shows the Lord's Prayer layout under an action bar titled "Lord's Prayer", with an up arrow that
 * goes back.
 */
package com.zallatia.thelight.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.zallatia.thelight.R

class OurLordsPrayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_our_lords_prayer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Lord's Prayer"
    }

    /**
     * The up arrow calls onBackPressed; true is returned for every item, so none reach super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }
}
