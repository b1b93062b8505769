package com.zallatia.thelight

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpServer
import com.squareup.picasso.PicassoProvider
import com.zallatia.thelight.activities.MainActivity
import com.zallatia.thelight.auth.LoginActivity
import com.zallatia.thelight.utils.AppPreferences

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

/**
 * The host's part under Robolectric (the server stand-in, Picasso's provider, the media that
 * MediaPlayer may open), and waiting on what the app does in the background.
 */
object Host {

    val serverUrl: String by lazy {
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind it.
        val port = ServerSocket(0).use { it.localPort }
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Runs the server straight from its source file with this JVM's own java launcher; the
        // path is relative to the directory the tests run in.
        val server = ProcessBuilder(java, "stubs/server/LightServer.java", "$port").redirectErrorStream(true).start()
        // Being lazy, the server starts once per JVM and is killed when that JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        val output = server.inputStream.bufferedReader()
        // Blocks until the server's first line, so no request goes out before it listens.
        val first = output.readLine()
        check(first != null && first.startsWith("LightServer listening")) { "the server did not start: $first" }
        // Keeps draining the output so the server never stalls on a full pipe; a daemon thread so
        // it doesn't hold the JVM open.
        Thread { output.forEachLine { } }.apply { isDaemon = true }.start()
        "http://127.0.0.1:$port"
    }

    fun serverUp() {
        // serverDown and serverAnswers overwrite the same property, so start calls this to undo
        // them for the next test.
        System.setProperty("androidnetworking.host", serverUrl)
    }

    /** Points the app at a port where nothing listens. */
    fun serverDown() {
        // The port was free when picked and is closed again, so connections there are refused.
        System.setProperty("androidnetworking.host", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
    }

    /** Points the app at a server that answers every request with [reply]. */
    fun serverAnswers(reply: String) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(reply.toByteArray()) }
        }
        server.start()
        System.setProperty("androidnetworking.host", "http://127.0.0.1:${server.address.port}")
    }

    fun start() {
        // Robolectric doesn't start content providers by itself, so Picasso's is set up here under
        // the app id plus Picasso's suffix.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.zallatia.thelight.com.squareup.picasso")
        serverUp()
    }

    /** Sign-in state lives in memory for one run of the app; each test is a new run. */
    fun forgetSignIn() {
        // Clears the static instance by reflection, so the next getInstance starts with nobody
        // signed in.
        FirebaseAuth::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after 15 s. Each pass runs queued main-thread work, checks, then sleeps 20 ms
        // so background threads can progress.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            // Idled before the check, so results posted from background threads are delivered
            // first.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The home screen's download, which fills what every other screen shows. */
    fun downloadContent(): AppPreferences {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A non-empty motivation quote is taken as the sign that the download has finished.
        waitFor("the content") { home.get().findViewById<TextView>(R.id.motivation_quote).text.isNotEmpty() }
        // The home screen is torn down before returning, so its lifecycle can't overlap the screen
        // the test opens next.
        home.pause().stop().destroy()
        // Reads the same preferences the app wrote, through the finished activity's context.
        return AppPreferences(home.get())
    }

    fun registerTracks(prefs: AppPreferences) {
        val tracks = JSONArray(prefs.gospelAudio)
        for (i in 0 until tracks.length()) {
            // Each track's url field is a file name under a fixed media base; the app must build
            // the same address or MediaPlayer won't recognise it.
            val url = "http://media.example/TheLightApp/Audio/${tracks.getJSONObject(i).getString("url")}"
            // Each track lasts 180000 ms (3 minutes) and prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(180000, 0))
        }
    }

    /**
     * Only shown views count, so hidden views and other tabs can't satisfy an assertion.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun find(view: View, text: String): View? = when {
        // Depth-first; the first shown view whose text matches exactly wins.
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    fun click(root: View, text: String) {
        // Fails listing the visible texts, and idles afterwards so the click's posted work has
        // run.
        checkNotNull(find(root, text)) { "no \"$text\" in ${texts(root)}" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

    /** Without a stored user id the button offers login, which opens LoginActivity and closes the screen. */
    fun checkLoginOffered(activity: Activity, button: String) {
        click(activity, button)
        // The prompt must appear before its Login button can be clicked.
        checkNotNull(find(activity.window.decorView, "Your not Logged In?"))
        click(activity, "Login")
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    fun waitForTryAgain(activity: Activity) = waitFor("the snackbar") { find(activity.window.decorView, "Try Again") != null }

    /** With the server down the screen offers Try Again, which finishes the job once the server is back. */
    fun checkTryAgainOnceTheServerIsBack(activity: Activity) {
        waitForTryAgain(activity)
        assertEquals("Connection Problem", ShadowToast.getTextOfLatestToast())
        // The server is back before the retry, so the retry alone must complete the job.
        serverUp()
        click(activity, "Try Again")
        waitFor("the next screen") { activity.isFinishing }
    }
}
