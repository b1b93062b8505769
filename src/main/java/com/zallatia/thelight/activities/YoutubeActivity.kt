/*
 * Shows a YouTube video in a WebView. onCreate builds the embed page address from the id passed in
 * the "video_url" extra, and the action bar's up arrow leads back through onBackPressed.
 */
package com.zallatia.thelight.activities

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.zallatia.thelight.R

/**
 * Plays the YouTube video whose bare id comes in the extra "video_url", on its embed page.
 */
class YoutubeActivity : AppCompatActivity() {

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        webView = findViewById(R.id.youtube_web_view)
        // The embed page's player runs on JavaScript, so JavaScript is switched on before the page
        // loads.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://www.youtube.com/embed/${intent.getStringExtra("video_url")}")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
