/*
 * Tests the Bible quotes screen against the local server. setUp runs the home screen's download so
 * that stored quotes exist, and each test opens a fresh activity. The posting tests first store a
 * user id, because without one the add button offers login instead of the dialog. Posting is
 * checked field by field, then against a working server and an unreachable one.
 */
package com.zallatia.thelight

import android.app.Dialog
import android.widget.Button
import android.widget.EditText

import com.zallatia.thelight.activities.BibleQuotesActivity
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
class BibleQuotesActivityTest {

    private lateinit var prefs: AppPreferences

    @Before
    fun setUp() {
        Host.start()
        // The screen lists what AppPreferences holds, so the download must finish before any test
        // opens it.
        prefs = Host.downloadContent()
    }

    private fun open() = Robolectric.buildActivity(BibleQuotesActivity::class.java).setup().get()

    private fun openDialog(activity: BibleQuotesActivity): Dialog {
        Host.click(activity, "Add Quote")
        // The dialog is taken as the latest one Robolectric saw shown, so it must be read right
        // after the click.
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun savedQuotesAreListed() {
        val texts = Host.texts(open().window.decorView)
        assertTrue(texts.containsAll(listOf("For God so loved the world, that he gave his only begotten Son.", "John 3:16", "By : Grace Mensah")))
    }

    @Test
    fun addingWithoutLoginOffersLogin() {
        Host.checkLoginOffered(open(), "Add Quote")
    }

    @Test
    fun postingChecksEachFieldThenShowsTheServersList() {
        // Storing an id skips the login offer, so the button opens the dialog.
        prefs.saveUserId("2")
        val activity = open()
        val dialog = openDialog(activity)
        val post = dialog.findViewById<Button>(R.id.post_quote_button)
        // Fields are checked one at a time, in order. With both empty, only the quote error is
        // asserted, and the scripture error appears once the quote is filled.
        post.performClick()
        assertEquals("quote required", dialog.findViewById<EditText>(R.id.quote_edit_text).error)

        dialog.type(R.id.quote_edit_text, "The Lord is my shepherd; I shall not want.")
        post.performClick()
        assertEquals("scripture can't be empty", dialog.findViewById<EditText>(R.id.scripture_edit_text).error)

        dialog.type(R.id.scripture_edit_text, "Psalm 23:1")
        post.performClick()
        // The post runs in the background, so the test idles the main looper until the dialog
        // closes before reading the refreshed list.
        Host.waitFor("the dialog to close") { !dialog.isShowing }
        val texts = Host.texts(activity.window.decorView)
        assertTrue(texts.containsAll(listOf("The Lord is my shepherd; I shall not want.", "Psalm 23:1", "By : Daniel Okoro")))
        assertTrue(prefs.bibleQuotes.contains("Psalm 23:1"))
    }

    @Test
    fun postingWithTheServerDownKeepsTheDialogToTryAgain() {
        prefs.saveUserId("2")
        val dialog = openDialog(open())
        dialog.type(R.id.quote_edit_text, "Be still, and know that I am God.")
        dialog.type(R.id.scripture_edit_text, "Psalm 46:10")
        // The server goes down only after the fields are typed, so the failure comes from the post
        // itself.
        Host.serverDown()
        dialog.findViewById<Button>(R.id.post_quote_button).performClick()
        Host.waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "Connection Failure!" }
        assertTrue(dialog.isShowing)
        assertEquals("Try Again", dialog.findViewById<Button>(R.id.post_quote_button).text.toString())
        assertEquals("Psalm 46:10", dialog.findViewById<EditText>(R.id.scripture_edit_text).text.toString())
    }

    @Test
    fun bibleMenuToastsAndUpGoesBack() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.bible)
        assertEquals("Bible Coming soon", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
