/*
 * Displays the study chat room layout under a titled action bar whose up button acts as back.
 */
package com.zallatia.thelight.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.zallatia.thelight.R

class StudyChatRoomActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_chat_room)

        //set up the action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle("Study Chat Room")

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        // After handling home, the call still falls through to the superclass and returns its
        // result.
        return super.onOptionsItemSelected(item)
    }
}
