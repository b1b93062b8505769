/*
 * Shows a splash layout, waits about four seconds on a background thread, then opens MainActivity
 * without a transition animation and closes itself. The delay is 40 sleeps of 100 ms each (0 to
 * 4000 in steps of 100).
 */
package com.zallatia.thelight.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zallatia.thelight.R

class SplashActivity : AppCompatActivity() {

    lateinit var thread: Thread

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Thread code to delay for some time and start it to MainActivity
        thread = object : Thread() {
            override fun run() {
                var i = 0
                try {
                    while (i < 4000) {
                        Thread.sleep(100)
                        i += 100
                    }
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    // setFlags replaces any flags already on the intent with this single flag.
                    intent.setFlags(
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                    )
                    startActivity(intent)
                    finish()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } finally {
                    // Runs on every exit path, including interruption, so the splash always closes
                    // once the thread ends.
                    finish()
                }
            }
        }
        thread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash early interrupts the delay, so MainActivity does not open afterwards.
        thread.interrupt()
    }
}
