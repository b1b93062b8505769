/*
 * Checks two video screens. YoutubeActivity must load the embed page for the id in its "video_url"
 * extra and finish on Up. After the content download, LifeOfChristActivity must list the clips,
 * and tapping one must start YoutubeActivity with that clip's id.
 */
package com.zallatia.thelight

import android.content.Intent
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.zallatia.thelight.activities.LifeOfChristActivity
import com.zallatia.thelight.activities.YoutubeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {

    @Before
    fun setUp() = Host.start()

    @Test
    fun youtubeLoadsTheEmbedPageOfTheGivenId() {
        // The extra holds only the id "Tn4bWq8xLc2", and the expected page is the embed path
        // followed by that id.
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeActivity::class.java).putExtra("video_url", "Tn4bWq8xLc2")
        val activity = Robolectric.buildActivity(YoutubeActivity::class.java, intent).setup().get()
        // The shadow WebView records the argument of the last loadUrl call.
        val page = shadowOf(activity.findViewById<WebView>(R.id.youtube_web_view)).lastLoadedUrl
        assertEquals("https://www.youtube.com/embed/Tn4bWq8xLc2", page)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bibleVideosListsTheClipsAndPlaysATappedOne() {
        // Without the download there would be no clips to list.
        Host.downloadContent()
        val activity = Robolectric.buildActivity(LifeOfChristActivity::class.java).setup().get()
        assertEquals("Bible Videos", activity.supportActionBar!!.title)
        assertTrue(Host.texts(activity.window.decorView).containsAll(listOf("The Birth of Jesus", "The Sermon on the Mount", "The Resurrection")))

        // Index 2 is the third view currently laid out. The test expects it to be the clip whose
        // id is Hd5nYc9eJ4u.
        activity.findViewById<RecyclerView>(R.id.jesus_clips_rv).getChildAt(2).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubeActivity::class.java.name, next.component!!.className)
        assertEquals("Hd5nYc9eJ4u", next.getStringExtra("video_url"))
    }
}
