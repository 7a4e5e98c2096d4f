/*
 * Exercises MainActivity's home screen under Robolectric: the listing of a stored alarm, the
 * switch, delete, theme cycling and its persistence, the three permission buttons, and the quote
 * rotation. Alarm scheduling is checked through the shadow AlarmManager. The theme is checked by
 * sampling screenshot pixels against the background constants BgLight and BgDark. Each test
 * launches its own activity, and tearDown closes it.
 */
package com.torrilix.alarm

import android.Manifest
import android.app.Activity
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import com.torrilix.alarm.data.model.AlarmEntity
import com.torrilix.alarm.data.repository.ThemeMode
import com.torrilix.alarm.data.repository.ThemeRepository
import com.torrilix.alarm.ui.theme.BgDark
import com.torrilix.alarm.ui.theme.BgLight
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

/** Jobs 1, 4, 5, 10, 12 and 13: the alarm list, switch, delete, theme, permission buttons and quotes. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @After
    fun tearDown() = closeActivities()

    /**
     * With daysOfWeek set to 31, the list must label this alarm "Weekdays".
     */
    private val alarm = AlarmEntity(hour = 6, minute = 45, affirmationText = "I rise with purpose.", soundTitle = "Morning Chime", daysOfWeek = 31)

    /**
     * Inserts before launching, then waits for the row, since the list fills asynchronously from
     * the repository.
     */
    private fun launchWithAlarm(): Activity {
        runBlocking { app.alarmRepository.insertAlarm(alarm) }
        val activity = launch(MainActivity::class.java)
        waitUntil("the alarm is listed") { activity.shows(alarm.affirmationText) }
        return activity
    }

    @Test
    fun listShowsSavedAlarms() {
        val activity = launchWithAlarm()
        for (text in listOf("06:45 AM", "Weekdays", "Morning Chime")) assertTrue(text, activity.shows(text))
        assertFalse(activity.shows("Create Your First Alarm"))
    }

    @Test
    fun switchCancelsAndSchedulesTheAlarm() {
        val activity = launchWithAlarm()
        // One pending alarm right after insertion shows that inserting an enabled alarm schedules
        // it.
        assertEquals(1, alarmManager.scheduledAlarms.size)

        // Invokes the switch's semantics click action directly, because the switch carries no text
        // label to click.
        activity.alarmSwitch().config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil("the switch is off") { activity.alarmSwitch().config[SemanticsProperties.ToggleableState] == ToggleableState.Off }
        assertTrue(alarmManager.scheduledAlarms.isEmpty())

        activity.alarmSwitch().config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil("the alarm is set again") { alarmManager.scheduledAlarms.size == 1 }
        // Switching back on must schedule the entity's own next trigger time again.
        assertEquals(alarm.getNextTriggerTimeMillis(), alarmManager.peekNextScheduledAlarm()!!.triggerAtMs)
    }

    @Test
    fun deleteRemovesAndCancelsTheAlarm() {
        val activity = launchWithAlarm()
        activity.click("Delete Alarm")
        waitUntil("the list is empty") { activity.shows("Create Your First Alarm") }
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeIsAppliedAndRemembered() {
        val activity = launch(MainActivity::class.java)
        // Samples a pixel two columns in from the left edge at mid height, a spot the test takes
        // as plain background.
        fun background() = activity.screenshot().let { it.getPixel(2, it.height / 2) }
        assertEquals(BgLight.toArgb(), background())
        // Each click advances SYSTEM to LIGHT to DARK, and the label names the current mode, so
        // after two clicks the background must be BgDark.
        activity.click("Theme: SYSTEM")
        activity.click("Theme: LIGHT")
        assertTrue(activity.shows("Theme: DARK"))
        assertEquals(BgDark.toArgb(), background())

        // Relaunching and reading a fresh ThemeRepository shows that DARK was stored, not just
        // held by the closed activity.
        closeActivities()
        val again = launch(MainActivity::class.java)
        waitUntil("the dark theme is back") { again.shows("Theme: DARK") }
        assertEquals(ThemeMode.DARK, runBlocking { ThemeRepository(app).themeMode.first() })
    }

    @Test
    fun permissionButtonsAskForWhatIsMissingAndLeaveOnceGranted() {
        val activity = launch(MainActivity::class.java)
        activity.click("Grant Notifications")
        // Each button asks for only its own missing grant: a runtime permission request, or a
        // settings screen for exact alarms and the battery exemption.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        activity.click("Exact Alarms")
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).nextStartedActivity.action)
        activity.click("Battery Exemption")
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Granting everything and then pausing and resuming makes the screen check again, after
        // which all three buttons must be gone.
        activity.pauseAndResume()
        for (label in listOf("Grant Notifications", "Exact Alarms", "Battery Exemption")) assertFalse(label, activity.shows(label))
    }

    @Test
    fun newQuoteShowsAnotherQuote() {
        val activity = launch(MainActivity::class.java)
        val quotes = app.resources.getStringArray(R.array.quotes)
        // The first quote of the string array shows at start, and "New Quote" must replace it with
        // the second.
        assertTrue(activity.shows(quotes[0]))
        activity.click("New Quote")
        assertTrue(activity.shows(quotes[1]))
        assertFalse(activity.shows(quotes[0]))
    }
}
