/*
 * Launches whichever activity the manifest's launcher intent names and lets it settle for 1000 ms
 * of looper time. It then saves a screenshot to target/start.png and checks the home screen's
 * texts. NATIVE graphics mode makes the screenshot hold real pixels.
 */
package com.torrilix.alarm

import android.app.Activity
import android.graphics.Bitmap
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start: the launcher activity from the manifest, settled, saved as target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @After
    fun tearDown() = closeActivities()

    @Test
    fun launcherActivityShowsHomeScreen() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        idle(1000)
        val png = File("target/start.png")
        png.outputStream().use { activity.screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen texts: ${activity.labels()}")
        assertTrue(activity.shows("AffirmUp"))
        assertTrue(activity.shows("Create Your First Alarm"))
        // A PNG over 1000 bytes is a rough sign that something besides a blank bitmap was drawn.
        assertTrue(png.length() > 1000)
    }
}
