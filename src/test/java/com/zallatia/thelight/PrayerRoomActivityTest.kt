/*
 * Tests of the prayer room. Before each test, Host.start() runs and Host.downloadContent() fills
 * the preferences, which the tests then use to store a user id and to check saved requests. The
 * tests check that saved requests are listed and that login is offered when no user id is stored.
 * They also check the request dialog: its empty-text check, a successful send that adds the
 * request to the list and to prefs, and a failed send that offers a resend and can be closed. The
 * last test checks the Lord's Prayer screen and its Up button.
 */
package com.zallatia.thelight

import android.app.Dialog
import android.widget.Button
import android.widget.EditText

import com.zallatia.thelight.activities.OurLordsPrayerActivity
import com.zallatia.thelight.activities.PrayerRoomActivity
import com.zallatia.thelight.utils.AppPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrayerRoomActivityTest {

    /**
     * Set in setUp from the download, so every test sees the same downloaded requests.
     */
    private lateinit var prefs: AppPreferences

    @Before
    fun setUp() {
        Host.start()
        prefs = Host.downloadContent()
    }

    private fun open() = Robolectric.buildActivity(PrayerRoomActivity::class.java).setup().get()

    private fun openDialog(activity: PrayerRoomActivity): Dialog {
        Host.click(activity, "Prayer Request")
        // Returns the most recently created dialog, which the test expects the "Prayer Request"
        // click to have opened.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun savedRequestsAreListed() {
        val texts = Host.texts(open().window.decorView)
        // The text, date, author and reply count of a downloaded request must all be on screen;
        // containsAll ignores their order.
        assertTrue(texts.containsAll(listOf("Pray for my family's health.", "2026-11-28", "Grace Mensah", "Replies : 2")))
    }

    @Test
    fun sendingWithoutLoginOffersLogin() {
        // No user id is saved here, unlike in the sending tests, which call saveUserId before
        // opening.
        Host.checkLoginOffered(open(), "Prayer Request")
    }

    @Test
    fun sendingChecksTheRequestThenShowsTheServersList() {
        // Saved before the activity opens, so the activity starts with this user counted as logged
        // in.
        prefs.saveUserId("1")
        val activity = open()
        val dialog = openDialog(activity)
        val send = dialog.findViewById<Button>(R.id.prayer_request_send_btn)
        // The first click is made with an empty field and must only set the error, without sending
        // anything.
        send.performClick()
        assertEquals("prayer request can't be empty", dialog.findViewById<EditText>(R.id.prayer_request_text).error)

        dialog.findViewById<EditText>(R.id.prayer_request_text).setText("Pray for peace in our town.")
        send.performClick()
        // The dialog closes only once the server has answered. After that, the new request must be
        // listed with zero replies and stored in prefs.
        Host.waitFor("the dialog to close") { !dialog.isShowing }
        assertTrue(Host.texts(activity.window.decorView).containsAll(listOf("Pray for peace in our town.", "Replies : 0")))
        assertTrue(prefs.getPrayerRequests().contains("Pray for peace in our town."))
    }

    @Test
    fun sendingWithTheServerDownOffersResendAndCloseCloses() {
        prefs.saveUserId("1")
        val dialog = openDialog(open())
        dialog.findViewById<EditText>(R.id.prayer_request_text).setText("Pray for my exams.")
        // Taken down after the dialog already holds text, so only the send itself fails.
        Host.serverDown()
        dialog.findViewById<Button>(R.id.prayer_request_send_btn).performClick()
        Host.waitFor("the resend label") {
            dialog.findViewById<Button>(R.id.prayer_request_send_btn).text.toString() == "Resend Prayer Request"
        }
        assertEquals("Connection Failure!", ShadowToast.getTextOfLatestToast())
        // After the failure the dialog stays open for a resend, and Close must dismiss it.
        assertTrue(dialog.isShowing)
        Host.click(dialog.window!!.decorView, "Close")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun lordsPrayerOpensFromTheRoomWithItsTextAndGoesBack() {
        val room = open()
        Host.click(room, "Lord's Prayer")
        val intent = shadowOf(room).nextStartedActivity
        assertEquals(OurLordsPrayerActivity::class.java.name, intent.component!!.className)

        // Built from the intent the room started, so the prayer screen gets the same extras the
        // room sent.
        val prayer = Robolectric.buildActivity(OurLordsPrayerActivity::class.java, intent).setup().get()
        assertEquals("Lord's Prayer", prayer.supportActionBar!!.title)
        assertTrue(Host.texts(prayer.window.decorView).any { it.startsWith("Our Father, who art in heaven") })
        // android.R.id.home is the action bar's Up button, which must finish the screen.
        shadowOf(prayer).clickMenuItem(android.R.id.home)
        assertTrue(prayer.isFinishing)
    }
}
