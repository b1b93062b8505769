/*
 * Lists Bible quotes cached as a JSON string in AppPreferences and lets a logged-in user post a
 * new one. onCreate builds the adapter over the shared quotes list and fills it from the cache
 * through displayQuotes. A post goes out from a dialog through AndroidNetworking, and the server's
 * reply is saved as the new cache, the list is cleared and the cache is parsed again. An
 * interstitial ad is requested in onCreate and shown in onResume once it has loaded.
 */
package com.zallatia.thelight.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.zallatia.thelight.R
import com.zallatia.thelight.adapters.QuoteAdapter
import com.zallatia.thelight.auth.LoginActivity
import com.zallatia.thelight.models.Quote
import com.zallatia.thelight.utils.AppPreferences

import org.json.JSONArray
import org.json.JSONException

class BibleQuotesActivity : AppCompatActivity() {

    lateinit var quoteAdapter: QuoteAdapter
    /**
     * This backing list is shared with quoteAdapter. displayQuotes only appends to it, so a caller
     * that reloads must clear it first.
     */
    val quotes = ArrayList<Quote>()
    lateinit var quoteRv: RecyclerView
    lateinit var prefs: AppPreferences
    lateinit var interstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bible_quotes)

        // Starts the Mobile Ads SDK before the ad request below, and its completion callback does
        // nothing.
        MobileAds.initialize(this) {}

        prefs = AppPreferences(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);
        supportActionBar?.setTitle("Bible Quotes")
        quoteAdapter = QuoteAdapter(this, quotes)
        quoteRv = findViewById(R.id.quotesRd)

        // This call must come after the adapter and RecyclerView are set up, because displayQuotes
        // assigns quoteAdapter to quoteRv.
        displayQuotes(prefs.bibleQuotes)

        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // The load is asynchronous, so a resume before it finishes shows no ad.
        interstitialAd.loadAd(AdRequest.Builder().build())

    }

    /**
     * Parses a JSON array whose objects hold quote, scripture and name strings and appends one
     * Quote per element, so an array of two objects adds two items. A malformed array or a missing
     * key raises JSONException, which is only logged. Items parsed before the failure stay in the
     * list, and the adapter is not attached on that path.
     */
    fun displayQuotes(bibleQuotes: String?) {
        try {
            val jsonArray = JSONArray(bibleQuotes)
            for (i in 0..jsonArray.length() - 1) {
                val jsonObject = jsonArray.getJSONObject(i)
                val quote = jsonObject.getString("quote")
                val scripture = jsonObject.getString("scripture")
                val name = jsonObject.getString("name")
                quotes.add(Quote(quote, scripture, name))
            }
            // Assigning the adapter again makes the RecyclerView bind from the current list, so no
            // notify call is needed.
            quoteRv.adapter = quoteAdapter
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun showAddQuoteDialog(view: View) {
        // Posting needs a stored user id. Without one, a snackbar that never times out offers to
        // open LoginActivity.
        if (prefs.userId.isNullOrEmpty()) {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.quote_layout), "Your not Logged In?", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Login", object : View.OnClickListener {
                        override fun onClick(v: View) {
                            startActivity(Intent(this@BibleQuotesActivity,
                                    LoginActivity::class.java))
                            // finish closes this screen, so leaving login does not return to it.
                            finish()
                        }
                    })
                    .show()
        } else {
            val builder = AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.add_quote_dialog, null)
            builder.setView(dialogView)
            val dialog = builder.create()

            val cancelButton = dialogView.findViewById<Button>(R.id.post_quote_cancel)
            val okButton = dialogView.findViewById<Button>(R.id.post_quote_button)
            cancelButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            })
            okButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The fields are read when OK is tapped, so text edited after a failed upload
                    // is what gets sent on retry.
                    var quote = dialogView.findViewById<EditText>(R.id.quote_edit_text).text.toString()
                    var scripture = dialogView.findViewById<EditText>(R.id.scripture_edit_text).text.toString()
                    val userId = prefs.userId
                    // Validation stops at the first empty field, marks it with an error and leaves
                    // the dialog open without sending anything.
                    if (quote.isEmpty()) {
                        dialogView.findViewById<EditText>(R.id.quote_edit_text).isFocusable = true
                        dialogView.findViewById<EditText>(R.id.quote_edit_text).error = "quote required"
                    } else if (scripture.isEmpty()) {
                        dialogView.findViewById<EditText>(R.id.scripture_edit_text).isFocusable = true
                        dialogView.findViewById<EditText>(R.id.scripture_edit_text).error = "scripture can't be empty"
                    } else {

                        // The progress bar stays visible until one of the two callbacks hides it.
                        dialogView.findViewById<ProgressBar>(R.id.upload_pb).visibility = View.VISIBLE
                        AndroidNetworking.post("https://northwind.example/TheLightApp/upload_user_quote.php")
                                .addBodyParameter("quote", quote)
                                .addBodyParameter("scripture", scripture)
                                .addBodyParameter("user_id", userId)
                                .build()
                                .getAsString(object : StringRequestListener {
                                    override fun onResponse(message: String?) {
                                        dialogView.findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
                                        Log.d("QUOTES", message.toString())
                                        // The server answers with the updated quote list
                                        if (!message.isNullOrEmpty()) {
                                            prefs.saveQuotes(message)
                                            // The clear is needed because displayQuotes appends,
                                            // so without it each post would repeat the whole list.
                                            quotes.clear()
                                            displayQuotes(prefs.bibleQuotes)
                                        }
                                        dialog.dismiss()
                                    }

                                    // On failure the dialog stays open with the entered text, and
                                    // the relabelled OK button sends the same fields again.
                                    override fun onError(anError: ANError?) {
                                        dialogView.findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
                                        Toast.makeText(this@BibleQuotesActivity, "Connection Failure!", Toast.LENGTH_SHORT).show()
                                        dialogView.findViewById<Button>(R.id.post_quote_button).text = "Try Again"
                                    }
                                })
                    }
                }
            })
            // Back presses and taps outside do not close the dialog. Only the cancel button or a
            // server response dismisses it.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.bible_quotes_menu, menu)
        return true
    }

    /**
     * Up goes through onBackPressed, and the bible item only shows a placeholder toast. Every
     * selected item returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (item?.itemId == R.id.bible) {
            Toast.makeText(this, "Bible Coming soon", Toast.LENGTH_SHORT).show()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to this screen. The ad is shown only after its load has finished.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        }
    }

}
