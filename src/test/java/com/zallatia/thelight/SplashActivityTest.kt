/*
 * Checks that the manifest's launcher is SplashActivity, that the splash shows "The Light", and
 * that it finishes only after more than 3500 ms, then starts MainActivity.
 */
package com.zallatia.thelight



import com.zallatia.thelight.activities.MainActivity
import com.zallatia.thelight.activities.SplashActivity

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
class SplashActivityTest {

    @Before
    fun setUp() = Host.start()

    @Test
    fun launcherShowsTheSplashThenOpensHomeAndCloses() {
        val context = RuntimeEnvironment.getApplication()
        // Resolves whichever activity the manifest declares as the launcher, so the next assertion
        // tests the manifest itself.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(Host.texts(splash.window.decorView).contains("The Light"))
        // Taken after setup() returns, so the check below covers only the wait until the splash
        // finishes, which must exceed 3500 ms.
        val started = System.currentTimeMillis()
        Host.waitFor("the splash to close") { splash.isFinishing }
        assertTrue(System.currentTimeMillis() - started > 3500)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
