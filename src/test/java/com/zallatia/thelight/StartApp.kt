package com.zallatia.thelight

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView


import com.zallatia.thelight.activities.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * Starts the app as a user does (README: mvn -B test -Dtest=StartApp): the server stand-in, then the
 * launcher activity that the manifest declares, through the splash to the home screen, whose texts
 * are printed and whose screenshot is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        Host.start()
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The class is taken from the launch intent, so a change of launcher in the manifest is
        // followed here.
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup()
        println("Started ${launch.component!!.className}")
        Host.waitFor("the splash to close") { splash.get().isFinishing }
        val next: Intent = shadowOf(splash.get()).nextStartedActivity
        // Built from the intent the splash started, so it gets the same extras.
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        Host.waitFor("the home screen's content") { home.get().findViewById<TextView>(R.id.motivation_quote).text.isNotEmpty() }
        Host.registerTracks(home.get().prefs)

        val screen = home.get().window.decorView
        println("Screen: ${home.get().javaClass.name}")
        Host.texts(screen).filter { it.isNotBlank() }.forEach { println("  $it") }
        // createBitmap throws when width or height is zero, so the screen must already be laid
        // out. Real pixels depend on the class's NATIVE graphics mode.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory.
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
