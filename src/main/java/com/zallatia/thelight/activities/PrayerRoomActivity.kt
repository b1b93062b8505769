/*
 * Shows a list of prayer requests parsed from JSON cached in AppPreferences, and lets a logged-in
 * user post a new request through a dialog. The cached string is parsed into the prayerRequests
 * list, which the PrayerRequestAdapter is built over, and the adapter is then attached to the
 * RecyclerView. A successful upload saves the server's reply string as the new cache, clears the
 * list and re-parses the cache. This means the reply must use the same JSON array format. An
 * interstitial ad is requested in onCreate and shown from onResume whenever it has finished
 * loading.
 */
package com.zallatia.thelight.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.zallatia.thelight.R
import com.zallatia.thelight.adapters.PrayerRequestAdapter
import com.zallatia.thelight.auth.LoginActivity
import com.zallatia.thelight.models.PrayerRequest
import com.zallatia.thelight.utils.AppPreferences

import org.json.JSONArray
import org.json.JSONException

class PrayerRoomActivity : AppCompatActivity() {

    /**
     * Backing list for the adapter; both the initial load and the post-upload refresh append to
     * it.
     */
    private val prayerRequests = ArrayList<PrayerRequest>()
    lateinit var prayerRequestAdapter: PrayerRequestAdapter
    lateinit var prayerRequestRv: RecyclerView
    lateinit var interstitialAd: InterstitialAd
    lateinit var prefs: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prayer_room)

        //initialize the Mobile Ads SDK
        MobileAds.initialize(this@PrayerRoomActivity) { }
        prefs = AppPreferences(this@PrayerRoomActivity)

        //set up the action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle("Prayer Room")

        // prefs, the adapter and the RecyclerView must all exist before displayPrayerRequests
        // runs, since it uses all three.
        prayerRequestAdapter = PrayerRequestAdapter(this@PrayerRoomActivity, prayerRequests)
        prayerRequestRv = findViewById(R.id.prayer_request_rv)

        //display the PrayerRequests to the user
        displayPrayerRequests(prefs.getPrayerRequests())


        //try loading and displaying Ad
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }

    /*
    this method parses and displays Users' PrayerRequests
     */
    private fun displayPrayerRequests(jsonArrayRequests: String?) {

        try {
            // A string that is not a JSON array throws JSONException and is caught below, so
            // nothing is shown.
            val jsonArray = JSONArray(jsonArrayRequests)

            // Every element needs the string keys request, date, name, picture and replies. For
            // example, if the second of two objects lacks replies, the first is added but the
            // adapter is never attached.
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)
                val request = jsonObject.getString("request")
                val date = jsonObject.getString("date")
                val name = jsonObject.getString("name")
                val picture = jsonObject.getString("picture")
                val replies = jsonObject.getString("replies")

                prayerRequests.add(PrayerRequest(request, date, name, picture, replies))
            }

            // Attached only after the loop succeeds, so a refresh reassigns the adapter and the
            // RecyclerView rebinds to the updated list.
            prayerRequestRv.adapter = prayerRequestAdapter

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /*
    this makes the action bar's up button go back
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Returns true for every item, so the selection is consumed even when it is not the home
        // button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }


    fun displayOurLordsPrayer(view: View) {
        startActivity(Intent(this@PrayerRoomActivity, OurLordsPrayerActivity::class.java))
    }

    /*
    this method allows user to write their personal prayer request and submit it
     */
    fun showPrayerRequestDialog(view: View) {
        // A null or empty stored id counts as logged out; the snackbar then offers a login that
        // also finishes this activity.
        var uid: String? = prefs.getUserId()

        if (uid.isNullOrEmpty()) {
            val snackbar = Snackbar.make(
                findViewById<LinearLayout>(R.id.requests_layout), "Your not Logged In?",
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.setAction("Login") {
                startActivity(Intent(this@PrayerRoomActivity, LoginActivity::class.java))
                finish()
            }
            snackbar.show()
        } else {
            val dialogBuilder = AlertDialog.Builder(this@PrayerRoomActivity)
            val dialogView = layoutInflater.inflate(R.layout.prayer_request_dialog, null)

            dialogBuilder.setView(dialogView)

            val customDialog = dialogBuilder.create()

            val closeDialog = dialogView.findViewById<TextView>(R.id.close_dialog)
            closeDialog.setOnClickListener { customDialog.dismiss() }

            val prayerSubmitBtn = dialogView.findViewById<Button>(R.id.prayer_request_send_btn)
            prayerSubmitBtn.setOnClickListener {
                val prayerReq = dialogView.findViewById<EditText>(R.id.prayer_request_text)
                val prayerRequestText: String = prayerReq.text.toString()
                // The id is read again at submit time rather than reusing uid.
                val userId: String? = prefs.getUserId()

                // Only a truly empty string is rejected, so whitespace-only text is still sent.
                if (prayerRequestText.isEmpty()) {
                    prayerReq.isFocusable = true
                    prayerReq.error = "prayer request can't be empty"
                } else {
                    val prayerPb = dialogView.findViewById<ProgressBar>(R.id.prayer_upload_pb)
                    prayerPb.visibility = View.VISIBLE

                    // Sends the prayer text and user id as form body parameters; the reply string
                    // is treated as the full request list.
                    AndroidNetworking.post("https://prayerroom.example/api/upload_user_prayer_request.php")
                        .addBodyParameter("prayer", prayerRequestText)
                        .addBodyParameter("user_id", userId)
                        .build()
                        .getAsString(object : StringRequestListener {
                            override fun onResponse(response: String?) {
                                prayerPb.visibility = View.GONE

                                // An empty or null reply keeps the current list, but the dialog is
                                // still dismissed.
                                if (!response.isNullOrEmpty()) {
                                    prefs.savePrayerRequests(response)
                                    // Cleared first because displayPrayerRequests appends to the
                                    // same list.
                                    prayerRequests.clear()
                                    displayPrayerRequests(prefs.getPrayerRequests())
                                }
                                customDialog.dismiss()
                            }

                            // On failure the dialog stays open, and the same button can be tapped
                            // again to resend the same text.
                            override fun onError(anError: ANError?) {
                                prayerPb.visibility = View.GONE
                                Toast.makeText(this@PrayerRoomActivity, "Connection Failure!", Toast.LENGTH_SHORT).show()
                                prayerSubmitBtn.setText("Resend Prayer Request")
                            }
                        })
                }
            }
            // With cancel disabled, only the close text or a completed response can dismiss the
            // dialog.
            customDialog.setCancelable(false)
            customDialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Not reloaded after showing, so the same loaded ad may appear on later resumes.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        }
    }
}
