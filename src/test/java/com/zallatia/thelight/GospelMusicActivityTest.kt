/*
 * Tests the gospel music screen, whose bottom navigation switches between a video tab and an audio
 * tab. setUp downloads the content, then registers each stored audio track's address with
 * ShadowMediaPlayer so that MediaPlayer can open it. The tests cover tab switching and the title,
 * and launching YoutubeActivity and the share chooser from the video tab. They also cover an audio
 * list that is not valid JSON, and a played track's notification and release.
 */
package com.zallatia.thelight

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zallatia.thelight.activities.GospelMusicActivity
import com.zallatia.thelight.activities.YoutubeActivity
import com.zallatia.thelight.utils.AppPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class GospelMusicActivityTest {

    private lateinit var prefs: AppPreferences

    @Before
    fun setUp() {
        Host.start()
        prefs = Host.downloadContent()
        // Must follow downloadContent, since the track addresses come from the stored audio list.
        // A source that was not registered could not be opened by ShadowMediaPlayer.
        Host.registerTracks(prefs)
    }

    private fun GospelMusicActivity.count(list: Int) = findViewById<RecyclerView>(list).adapter?.itemCount

    private fun open() = Robolectric.buildActivity(GospelMusicActivity::class.java).setup()

    private fun GospelMusicActivity.showTab(id: Int) {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        // Idling the main looper runs work the tab switch posted, such as a fragment commit,
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bottomNavigationSwitchesTabsAndTheTitleFollows() {
        val activity = open().get()
        assertEquals("Video", activity.supportActionBar!!.title.toString())
        activity.showTab(R.id.navigation_audio)
        assertEquals("Audio", activity.supportActionBar!!.title.toString())
        assertTrue(Host.texts(activity.window.decorView).contains("Rock of Ages"))
        activity.showTab(R.id.navigation_video)
        assertEquals("Video", activity.supportActionBar!!.title.toString())

        activity.showTab(R.id.navigation_audio)
        // On the audio tab the up arrow goes back to the video tab instead of finishing the
        // screen. Only the second press, made from the video tab, finishes it.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Video", activity.supportActionBar!!.title.toString())
        assertEquals(3, activity.count(R.id.gospel_video_rv))
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun videoTabPlaysTheLiveStreamAndEachVideoAndSharesIt() {
        val activity = open().get()
        assertTrue(Host.texts(activity.window.decorView).containsAll(listOf("Amazing Grace", "By : Hope Choir")))

        // The live stream image opens YoutubeActivity with the stored live stream id in
        // "video_url", the same key ClipAdapter fills.
        activity.findViewById<View>(R.id.live_stream_image).performClick()
        val live = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubeActivity::class.java.name, live.component!!.className)
        assertEquals("Lv6sTr4eAm1", live.getStringExtra("video_url"))

        val first = activity.findViewById<RecyclerView>(R.id.gospel_video_rv).getChildAt(0)
        first.performClick()
        assertEquals("Tn4bWq8xLc2", shadowOf(activity).nextStartedActivity.getStringExtra("video_url"))

        first.findViewById<View>(R.id.video_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("https://www.youtube.com/watch?v=Tn4bWq8xLc2"))
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.zallatia.thelight"))
    }

    @Test
    fun unreadableAudioListOpensAnEmptyAudioTab() {
        // The audio list is replaced with text that is not a JSON array, while the other lists are
        // mostly written back as they were, so the test is about the audio tab alone.
        prefs.saveAppContent(prefs.christVideos, prefs.gospelVideos, "not a list", prefs.liveStream,
            prefs.bibleQuotes, prefs.getPrayerRequests(), "")
        val activity = open().get()
        activity.showTab(R.id.navigation_audio)
        assertEquals(0, activity.count(R.id.gospel_audio_rv))
    }

    @Test
    fun audioTabPlaysATappedTrackNotifiesWhenLeftAndReleasesWhenClosed() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // The listener collects each ShadowMediaPlayer as it is created, so the last one is the
        // player the tap started.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val controller = open()
        val activity = controller.get()
        activity.showTab(R.id.navigation_audio)
        val player = activity.findViewById<View>(R.id.jcplayer)
        // The player view stays hidden until a track is tapped.
        assertEquals(View.GONE, player.visibility)

        activity.findViewById<RecyclerView>(R.id.gospel_audio_rv).getChildAt(1).performClick()
        assertEquals(View.VISIBLE, player.visibility)
        val playing = players.last()
        assertEquals(DataSource.toDataSource("http://media.example/TheLightApp/Audio/great-is-thy-faithfulness.mp3"), playing.dataSource)
        Host.waitFor("playback") { playing.state == ShadowMediaPlayer.State.STARTED }

        // Pausing the activity while the track plays leaves exactly one notification, titled with
        // the track's name.
        controller.pause()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Great Is Thy Faithfulness", notifications.single().extras.getCharSequence(Notification.EXTRA_TITLE))

        // Stopping and destroying the activity must release the player, which moves it to the END
        // state.
        controller.stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, playing.state)
    }
}
