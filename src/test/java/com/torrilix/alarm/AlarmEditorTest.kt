/*
 * Drives MainActivity's alarm editor under Robolectric through labelled clicks, taps and typing.
 * Each test then checks three things: the list on screen, the single AlarmEntity read back from
 * the repository, and the earliest alarm pending in the shadow AlarmManager. The activity is
 * launched lazily on first use, so a test can insert rows before launch, and tearDown closes
 * activities between tests.
 */
package com.torrilix.alarm

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import com.torrilix.alarm.data.model.AlarmEntity
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2 and 3: a new alarm and an edited one, through the editor. */
@RunWith(RobolectricTestRunner::class)
class AlarmEditorTest {
    @After
    fun tearDown() = closeActivities()

    /**
     * Lazy, so the edit test's insertAlarm runs before the activity starts.
     */
    private val activity: Activity by lazy { launch(MainActivity::class.java) }

    /**
     * first() takes the flow's current list; runBlocking makes the read synchronous inside the
     * test.
     */
    private fun savedAlarms() = runBlocking { app.alarmRepository.allAlarms.first() }

    @Test
    fun newAlarmIsSavedAndScheduledOnItsDays() {
        // Picks 8 PM, three repetitions, and Monday and Wednesday, which the list must then render
        // as "08:00 PM" and "Mon, Wed".
        activity.click("Add Alarm")
        activity.tap("8 o'clock")
        activity.click("PM")
        activity.type("Affirmation", "I welcome this day.")
        activity.click("3")
        activity.click("Mon")
        activity.click("Wed")
        activity.click("Save")
        // The test treats the "Delete Alarm" label as the sign that it is back on the list.
        waitUntil("the list is back") { activity.shows("Delete Alarm") }
        assertTrue(activity.shows("I welcome this day."))
        assertTrue(activity.shows("08:00 PM"))
        assertTrue(activity.shows("Mon, Wed"))

        val saved = savedAlarms().single()
        assertEquals(3, saved.repeatCount)
        // Only the earliest pending alarm is checked. Its time must equal the entity's own next
        // trigger, and it must fall on one of the two chosen days.
        val triggerAt = alarmManager.peekNextScheduledAlarm()!!.triggerAtMs
        assertEquals(saved.getNextTriggerTimeMillis(), triggerAt)
        val day = Calendar.getInstance().apply { timeInMillis = triggerAt }.get(Calendar.DAY_OF_WEEK)
        assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY)
    }

    @Test
    fun editedAlarmShowsItsNewTimeAndDays() {
        // The row is inserted without days. The editor then adds Sat and Sun, and the list must
        // name that pair "Weekends".
        val id = runBlocking { app.alarmRepository.insertAlarm(AlarmEntity(hour = 7, minute = 0, affirmationText = "I keep going.")) }
        waitUntil("the alarm is listed") { activity.shows("I keep going.") }
        activity.click("I keep going.")
        waitUntil("the editor is open") { activity.shows("Edit Alarm") }
        activity.tap("9 o'clock")
        activity.click("Sat")
        activity.click("Sun")
        activity.click("Save")
        waitUntil("the list shows the new time") { activity.shows("09:00 AM") }
        assertTrue(activity.shows("Weekends"))

        val saved = savedAlarms().single()
        // An unchanged id shows that saving an edit updated the existing row rather than adding a
        // second one.
        assertEquals(id, saved.id)
        assertEquals(saved.getNextTriggerTimeMillis(), alarmManager.peekNextScheduledAlarm()!!.triggerAtMs)
    }

    @Test
    fun pickedSoundAndBlankTextAreSaved() {
        activity.click("Add Alarm")
        activity.click("Sound: Default Alarm Sound")
        // The sound row must start the system ringtone picker for alarm sounds. The test checks
        // that intent and then feeds back a result by hand.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1))
        val uri = Uri.parse("content://media/internal/audio/media/42")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri))
        idle()
        // The title is read from the screen rather than fixed, so the test does not depend on how
        // a title is resolved from the URI.
        val title = activity.labels().single { it.startsWith("Sound: ") }.removePrefix("Sound: ")
        activity.click("Save")
        // Nothing was typed, so the list shows this default affirmation, and the saved row must
        // still carry the picked URI and title.
        waitUntil("the alarm is listed") { activity.shows("I am strong, resilient, and capable") }

        val saved = savedAlarms().single()
        assertEquals(uri.toString(), saved.soundUri)
        assertEquals(title, saved.soundTitle)
        assertTrue(activity.shows(title))
    }
}
