/*
 * Robolectric tests of the home screen, each run after Host.start() and each building MainActivity
 * through an ActivityController kept in home, so that tearDown can close it and the slider test
 * can drive its lifecycle. The content download is checked by the motivation quote and the values
 * stored in prefs, and its failure, either from a server that is down or from a "[]" reply, by a
 * "Connection Failed" toast, a "Connection Problem" view and a Try Again button. Other tests check
 * the five-page slider and its dots, the Rate menu item and the buttons that open the other
 * screens.
 */
package com.zallatia.thelight

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.zallatia.thelight.activities.AboutActivity
import com.zallatia.thelight.activities.BibleQuotesActivity
import com.zallatia.thelight.activities.GospelMusicActivity
import com.zallatia.thelight.activities.LifeOfChristActivity
import com.zallatia.thelight.activities.MainActivity
import com.zallatia.thelight.activities.PrayerRoomActivity
import com.zallatia.thelight.activities.StudyChatRoomActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Stays null until open() runs, which is why tearDown reaches the controller through safe
     * calls.
     */
    private var home: ActivityController<MainActivity>? = null

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() {
        // Ends the activity the test opened by pausing, stopping and destroying it in that order;
        // if no activity was built, the chain stops at null.
        home?.pause()?.stop()?.destroy()
    }

    private fun open(): MainActivity {
        // setup() drives the new activity through create, start and resume. Keeping the controller
        // in home lets a test pause and resume the same activity later.
        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        return home!!.get()
    }

    /**
     * Reads the quote's current text, which stays empty until the downloaded content has been
     * shown; the tests wait on that.
     */
    private fun MainActivity.motivation() = findViewById<TextView>(R.id.motivation_quote).text.toString()

    @Test
    fun downloadSavesTheContentAndShowsTheMotivation() {
        val activity = open()
        // The quote is filled in only after the download answers, so the test waits for any text
        // before comparing the exact one.
        Host.waitFor("the motivation") { activity.motivation().isNotEmpty() }
        assertEquals("Trust in the Lord with all thine heart. Proverbs 3:5", activity.motivation())
        // Each section of the downloaded content is expected under its own prefs property. Apart
        // from the stream id, the checks use contains, so only one known item of each section has
        // to be present.
        assertEquals("Lv6sTr4eAm1", activity.prefs.liveStream)
        assertTrue(activity.prefs.gospelVideos.contains("Amazing Grace"))
        assertTrue(activity.prefs.gospelAudio.contains("rock-of-ages.mp3"))
        assertTrue(activity.prefs.christVideos.contains("The Resurrection"))
        assertTrue(activity.prefs.bibleQuotes.contains("John 3:16"))
        assertTrue(activity.prefs.getPrayerRequests().contains("Pray for my family's health."))
    }

    @Test
    fun withTheServerDownTryAgainDownloadsAgain() {
        // Taken down before the activity opens, so the very first download fails.
        Host.serverDown()
        val activity = open()
        Host.waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "Connection Failed" }
        assertNotNull(Host.find(activity.window.decorView, "Connection Problem"))

        // Brought back up before the click, so the quote appearing afterwards can only come from
        // the download that Try Again starts.
        Host.serverUp()
        Host.click(activity, "Try Again")
        Host.waitFor("the motivation") { activity.motivation().isNotEmpty() }
    }

    @Test
    fun unreadableContentIsReportedAsAFailure() {
        // "[]" is valid JSON, but the activity gets nothing it can use from it; the test expects
        // the same toast and view as for a lost connection.
        Host.serverAnswers("[]")
        val activity = open()
        Host.waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "Connection Failed" }
        assertNotNull(Host.find(activity.window.decorView, "Connection Problem"))
    }

    @Test
    fun sliderShowsFiveSlidesAndItsDotFollowsThePage() {
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.slide_view_pager)
        val dots = activity.findViewById<LinearLayout>(R.id.slide_dots_layout)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(5, dots.childCount)
        // listOf(0) means exactly one dot, the first, is active when the screen opens.
        assertEquals(listOf(0), activeDots(activity, dots))

        // After the page changes to 3, the active dot must move with it and leave no other dot
        // active.
        pager.currentItem = 3
        assertEquals(listOf(3), activeDots(activity, dots))
    }

    private fun activeDots(activity: MainActivity, dots: LinearLayout): List<Int> {
        // Drawables loaded from the same resource share a ConstantState. Comparing that state
        // finds the dots that show active_dot without comparing pixels.
        val active = activity.getDrawable(R.drawable.active_dot)!!.constantState
        return (0 until dots.childCount).filter { (dots.getChildAt(it) as ImageView).drawable.constantState == active }
    }

    @Test
    fun sliderAdvancesEveryFourSecondsAlsoAfterTheUserComesBack() {
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.slide_view_pager)
        // The first tick shows page 0 again, the second moves on.
        Host.waitFor("the slider to advance") { pager.currentItem == 1 }

        // Leaves and re-enters the screen. Waiting for page 2, one step past page 1, shows that
        // the slider keeps advancing after the activity comes back.
        home!!.pause().stop()
        home!!.restart().resume()
        Host.waitFor("the slider to advance after coming back") { pager.currentItem == 2 }
    }

    @Test
    fun rateOpensTheStoreOrToastsWithoutOne() {
        val activity = open()
        // With the default Robolectric setup the market intent is recorded as started, so its data
        // can be read back.
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        assertEquals("market://details?id=com.zallatia.thelight", shadowOf(activity).nextStartedActivity.dataString)

        // Makes the shadow application throw ActivityNotFoundException for intents that no
        // activity resolves. The second Rate click must then end in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        assertEquals("Unable to find Google PlayStore", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachButtonOpensItsScreen() {
        val activity = open()
        // linkedMapOf keeps the listed order, so the buttons are clicked in that order.
        // nextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent from its own click.
        val screens = linkedMapOf(
            "Gospel Music" to GospelMusicActivity::class.java,
            "Bible Videos" to LifeOfChristActivity::class.java,
            "Bible Quotes" to BibleQuotesActivity::class.java,
            "Prayer Room" to PrayerRoomActivity::class.java,
            "Study Chat Room" to StudyChatRoomActivity::class.java,
            "About" to AboutActivity::class.java
        )
        for ((label, screen) in screens) {
            Host.click(activity, label)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
