/*
 * Launches SplashActivity under Robolectric and pumps the main looper until it starts another
 * activity. It checks that this activity is LoginActivity, builds it from the same Intent, and
 * prints every text on its screen.
 */
package com.dorrerio

import com.dorrerio.ui.LoginActivity
import com.dorrerio.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the launcher activity as the app does and prints the first screen it settles on. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherReachesLoginScreen() {
        pauseFrames()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        waitUntil {
            // Each pass advances the main looper by 500 ms so Splash's delayed work can run, then
            // looks for a started activity; waitUntil repeats the pass until one appears.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        // Building from next keeps any extras Splash put into the Intent.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // Each of the 20 rounds idles the looper for 100 ms and also sleeps 50 ms of real time, so
        // both posted UI work and background calls can finish before the texts are read.
        repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50) }
        println("Screen: " + login.javaClass.simpleName)
        screenTexts(login.window.decorView).forEach { println("  $it") }
    }
}
