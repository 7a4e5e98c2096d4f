package com.torrilix.alarm

import android.app.Activity
import android.app.AlarmManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import com.torrilix.alarm.data.model.AlarmEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1, 4 and 5: the list of saved alarms, switching one off and on, deleting one. */
@RunWith(RobolectricTestRunner::class)
class AlarmListTest {
    private val app get() = RuntimeEnvironment.getApplication() as AlarmApp
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val alarm = AlarmEntity(hour = 6, minute = 45, affirmationText = "I rise with purpose.", soundTitle = "Morning Chime", daysOfWeek = 31)

    private fun launchWithAlarm(): Activity {
        runBlocking { app.alarmRepository.insertAlarm(alarm) }
        val activity = launch(MainActivity::class.java)
        waitUntil("the alarm is listed") { activity.shows(alarm.affirmationText) }
        return activity
    }

    @Test
    fun listShowsSavedAlarms() {
        val activity = launchWithAlarm()
        for (text in listOf("06:45 AM", "Weekdays", "Morning Chime")) assertTrue("$text in ${activity.labels()}", activity.shows(text))
        assertFalse(activity.labels().toString(), activity.shows("Create Your First Alarm"))
    }

    @Test
    fun switchCancelsAndSchedulesTheAlarm() {
        val activity = launchWithAlarm()
        assertEquals(1, alarmManager.scheduledAlarms.size)

        activity.alarmSwitch().config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil("the switch is off") { activity.alarmSwitch().config[SemanticsProperties.ToggleableState] == ToggleableState.Off }
        assertTrue(alarmManager.scheduledAlarms.isEmpty())

        activity.alarmSwitch().config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil("the alarm is set again") { alarmManager.scheduledAlarms.size == 1 }
        assertEquals(alarm.getNextTriggerTimeMillis(), alarmManager.peekNextScheduledAlarm()!!.triggerAtMs)
    }

    @Test
    fun deleteRemovesAndCancelsTheAlarm() {
        val activity = launchWithAlarm()
        activity.click("Delete Alarm")
        waitUntil("the list is empty") { activity.shows("Create Your First Alarm") }
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }
}
