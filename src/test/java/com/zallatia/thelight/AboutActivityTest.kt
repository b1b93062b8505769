/*
 * Robolectric tests for the About and Study Chat Room screens. Each test builds the activity
 * through its full lifecycle and checks the action bar title and the visible texts. It taps each
 * labelled button by its text and reads back the intent the activity started. Finally it checks
 * that the up arrow finishes the screen.
 */
package com.zallatia.thelight

import android.content.Intent

import com.zallatia.thelight.activities.AboutActivity
import com.zallatia.thelight.activities.StudyChatRoomActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Before
    fun setUp() = Host.start()

    @Test
    fun aboutCardShowsTheStudioAndAppAndEachButtonActs() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("About Light App", activity.supportActionBar!!.title)
        assertTrue(Host.texts(activity.window.decorView).containsAll(
            listOf("Northwind Labs", "Mobile App Development Studio", "The Light", "Version 1.0")))

        // Clicks the view showing label and returns the next intent Robolectric recorded as
        // started. Each call takes one intent off that queue, so the clicks must stay in the order
        // the assertions expect.
        fun open(label: String): Intent {
            Host.click(activity, label)
            return shadowOf(activity).nextStartedActivity
        }
        val store = "https://play.google.com/store/apps/details?id=com.zallatia.thelight"
        assertEquals("https://wa.me/15550100000", open("WhatsApp Northwind Labs").dataString)
        assertEquals(Intent.ACTION_VIEW, open("Facebook").action)
        assertEquals("mailto:contact@northwind.example", open("Email").dataString)
        assertEquals(store, open("Rate five stars").dataString)
        assertEquals("https://play.google.com/store/apps/developer?id=Northwind%20Labs", open("More from me").dataString)
        assertEquals(store, open("Update").dataString)
        val feedback = open("Feedback")
        assertEquals("mailto:contact@northwind.example", feedback.dataString)
        assertEquals("Feedback From The Llight App", feedback.getStringExtra(Intent.EXTRA_SUBJECT))
        // Share wraps its send intent in a chooser, so the text is read from the inner intent in
        // EXTRA_INTENT.
        val share = open("Share").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("The Light\n$store", share.getStringExtra(Intent.EXTRA_TEXT))

        // Donate starts no activity, so only its toast is checked.
        Host.click(activity, "Donate")
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun studyChatRoomIsTitledAndGoesBack() {
        val activity = Robolectric.buildActivity(StudyChatRoomActivity::class.java).setup().get()
        assertEquals("Study Chat Room", activity.supportActionBar!!.title)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
