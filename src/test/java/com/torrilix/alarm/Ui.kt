/*
 * Test helpers that start activities under Robolectric, advance the main looper in 20 ms steps,
 * and act on a Compose screen by finding its semantics nodes by label. Each controller from launch
 * is kept in a shared list. pauseAndResume looks its activity up in that list, and closeActivities
 * tears every entry down and empties the list, so it belongs after each test.
 */
package com.torrilix.alarm

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Drives a Compose screen through its semantics tree, as a user's taps and typing would. */

val app get() = RuntimeEnvironment.getApplication() as AlarmApp

/** The AlarmManager's shadow: the alarms the app has set. */
val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

/** Lets the main looper run [millis] of clock time in frame-sized steps. */
fun idle(millis: Long = 100) {
    // The default 100 ms gives five 20 ms steps; anything under 20 ms rounds to zero steps and is
    // raised to one, so idle(5) still moves the clock 20 ms.
    repeat((millis / 20).toInt().coerceAtLeast(1)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
}

/** Idles until [condition] holds; Room answers from its own threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    // The deadline is wall-clock time, because each pass advances the looper's clock 20 ms and
    // also sleeps 10 ms of real time so other threads can post their results.
    while (!condition() && System.currentTimeMillis() < deadline) {
        idle(20)
        Thread.sleep(10)
    }
    // Checking again after the loop makes a timeout fail with the message given in what.
    assertTrue(what, condition())
}

private val launched = mutableListOf<ActivityController<*>>()

/** Starts [activity] as Android would; [closeActivities] ends it. */
fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(activity, intent).also { launched += it }.setup().get().also { idle() }

/** Ends every activity of the test, so that none of its work runs on into the next test. */
fun closeActivities() {
    // Activities that are already destroyed are skipped, so their lifecycle isn't driven a second
    // time.
    launched.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    launched.clear()
    idle()
}

/** Leaves the screen and comes back to it, as from another app. */
fun Activity.pauseAndResume() {
    // single throws if this activity was not started through launch.
    launched.single { it.get() === this }.pause().resume()
    idle()
}

/**
 * Takes the first child of the content frame, then that child's first child, as the view that owns
 * the semantics tree; both casts fail if the layout differs.
 */
private fun Activity.composeRoot() = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)

fun Activity.nodes(): List<SemanticsNode> {
    // Pre-order walk: a parent comes before its children, so a first-match search returns the
    // outermost node.
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
    return all((composeRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode)
}

/** Texts, field contents and content descriptions of a node. */
fun SemanticsNode.labels(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

fun Activity.labels(): List<String> = nodes().flatMap { it.labels() }

fun Activity.shows(label: String) = labels().any { label in it }

fun Activity.click(label: String) {
    // This needs an exact label here, unlike shows and type, which match substrings.
    val node = nodes().firstOrNull { SemanticsActions.OnClick in it.config && label in it.labels() }
        ?: throw AssertionError("nothing to click labelled '$label' in ${labels()}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** A finger's tap on the middle of what shows [label]; the time picker's dial takes only these. */
fun Activity.tap(label: String) {
    // boundsInRoot is measured from the Compose root, which is why the events go to that same
    // view; the down and up land on one point, 50 ms apart.
    val center = nodes().first { label in it.labels() }.boundsInRoot.center
    val time = SystemClock.uptimeMillis()
    composeRoot().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, center.x, center.y, 0))
    composeRoot().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, center.x, center.y, 0))
    idle()
}

/** Types into the text field that shows [label] (its label, placeholder or content). */
fun Activity.type(label: String, text: String) {
    val node = nodes().first { SemanticsActions.SetText in it.config && it.labels().any { l -> label in l } }
    node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    idle()
}

/** The switch of the only alarm on screen. */
fun Activity.alarmSwitch(): SemanticsNode = nodes().single { SemanticsProperties.ToggleableState in it.config }

fun Activity.screenshot(): Bitmap {
    val root = window.decorView
    // The decor view must be laid out already; a zero width or height makes createBitmap throw.
    return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
}
