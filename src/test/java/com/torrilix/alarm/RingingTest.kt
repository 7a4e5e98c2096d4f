/*
 * Runs the whole ringing path under Robolectric. An alarm fires from the shadow AlarmManager, and
 * AlarmService starts and opens RingingActivity. The test then answers with faked speech results,
 * recognizer errors or typed text. Intents the screen sends back to the service are delivered by
 * hand through serviceActions, so each test can assert the exact sequence of pause, resume and
 * stop actions. Other tests cover the breathing screen's timing on the looper clock, and
 * rescheduling after a fire or a boot.
 */
package com.torrilix.alarm

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Bundle
import android.speech.SpeechRecognizer
import com.torrilix.alarm.alarm.AlarmReceiver
import com.torrilix.alarm.data.model.AlarmEntity
import com.torrilix.alarm.service.AlarmService
import com.torrilix.alarm.ui.ringing.RingingActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Jobs 6 to 9 and 11: the alarm rings, is dismissed by voice or typing, leads to breathing, survives a reboot. */
@RunWith(RobolectricTestRunner::class)
class RingingTest {
    @After
    fun tearDown() = closeActivities()

    private lateinit var service: ServiceController<AlarmService>

    /**
     * Starts the service for [intent], as the alarm receiver does, and the screen it opens. Its sound
     * waves never stop: frames come every 16 ms of the looper's clock, or idling would never end.
     */
    private fun ring(intent: Intent): Activity {
        // A paused Choreographer with a fixed 16 ms delay ties frames to the looper's clock, so
        // idle(ms) advances the endless animation by a bounded number of frames.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Gives every sound a 1000 ms duration with no preparation delay, so whatever sound the
        // service plays can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        // create followed by startCommand with start id 1 mimics the system starting the service
        // for the receiver's intent.
        service = Robolectric.buildService(AlarmService::class.java, intent).create().startCommand(0, 1)
        // Launches the very intent the service started, so the activity gets the service's extras.
        return launch(RingingActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    /**
     * The entity is never inserted; it only supplies extras, with id 1, for the service's ring
     * intent.
     */
    private fun ring(text: String, repeatCount: Int) =
        ring(AlarmService.ringIntent(app, AlarmEntity(id = 1, hour = 7, minute = 0, affirmationText = text, repeatCount = repeatCount)))

    /** Delivers to the service what the ringing screen sent it; returns the actions. */
    private fun serviceActions(): List<String> =
        generateSequence { shadowOf(app).nextStartedService }.map { service.withIntent(it).startCommand(0, 2); it.action!! }.toList()

    private fun Activity.say(vararg heard: String) {
        // Fakes a full recognition: tap the mic, report ready for speech, then report the given
        // candidates. idle then runs the view model's reaction.
        click("Speak affirmation")
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnReadyForSpeech(Bundle())
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*heard)) })
        idle()
    }

    /** Starts the mic and has the recognizer fail with [error]. */
    private fun Activity.mishear(error: Int) {
        click("Speak affirmation")
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(error)
        idle()
    }

    @Test
    fun firedAlarmRingsAndIsSetForItsNextDay() {
        val alarm = AlarmEntity(hour = 6, minute = 30, affirmationText = "I am awake and grateful.", repeatCount = 2, daysOfWeek = 127)
        val id = runBlocking { app.alarmRepository.insertAlarm(alarm) }
        // Firing the pending intent runs the receiver, whose started service is then checked for
        // the stored alarm's id.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm()!!)
        waitUntil("the service is started") { shadowOf(app).peekNextStartedService() != null }
        val started = shadowOf(app).nextStartedService
        assertEquals(id, started.getLongExtra(AlarmReceiver.EXTRA_ALARM_ID, -1))

        val activity = ring(started)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertTrue(activity.shows("I am awake and grateful."))
        assertTrue(activity.shows("Repetitions: 0 / 2"))
        // The alarm set for every day (127) must be scheduled again after it fires.
        waitUntil("the alarm is set again") { alarmManager.scheduledAlarms.size == 1 }
    }

    @Test
    fun firedOneTimeAlarmIsSwitchedOff() {
        runBlocking { app.alarmRepository.insertAlarm(AlarmEntity(hour = 6, minute = 30, affirmationText = "Once.")) }
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm()!!)
        // A row without days must be switched off after firing, and nothing must remain scheduled.
        // The id 1 relies on this being the first insert.
        waitUntil("the alarm is switched off") { runBlocking { app.alarmRepository.getAlarmByIdSync(1) }?.isEnabled == false }
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun spokenAffirmationsCompleteTheAlarmAndStopTheService() {
        val activity = ring("I am calm and ready.", 2)
        val pausedThenResumed = listOf(AlarmService.ACTION_PAUSE_AUDIO, AlarmService.ACTION_RESUME_AUDIO)
        activity.say("i am calm and ready")
        assertTrue(activity.shows("Success! 1 of 2"))
        // Lets the delay after a success pass, so the resume intent has been sent before the
        // actions are read.
        idle(1_800)
        // The sound paused for the mic plays again after a repetition, a miss or a recognizer error.
        assertEquals(pausedThenResumed, serviceActions())
        activity.say("something else entirely")
        // A miss shows a message ending in this phrase, and it also resumes the sound.
        assertTrue(activity.shows("similarity). Tap mic to retry."))
        assertEquals(pausedThenResumed, serviceActions())
        activity.mishear(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        assertEquals(pausedThenResumed, serviceActions())
        // Several candidates are offered; the second matches once case and punctuation are
        // ignored, giving the second and final repetition.
        activity.say("nothing", "I am calm, and ready!")
        assertTrue(activity.shows("Completed"))
        // Completion pauses and then stops with no resume, and the service stops itself.
        assertEquals(listOf(AlarmService.ACTION_PAUSE_AUDIO, AlarmService.ACTION_STOP_ALARM), serviceActions())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun fiveMissedTriesAskForTypedTextThatStopsTheAlarm() {
        val activity = ring("I choose joy.", 3)
        // Four misses here plus the recognizer error below make five counted tries, which switches
        // to typed input.
        repeat(4) { activity.say("nope") }
        // Stopping the mic by hand costs no try.
        activity.click("Speak affirmation")
        activity.click("Stop listening")
        assertTrue(activity.shows("Tap the mic and say your affirmation"))
        // A recognizer error costs a try as a miss does.
        activity.mishear(SpeechRecognizer.ERROR_NO_MATCH)
        // The field is found through its placeholder text.
        activity.type("Type affirmation here...", "Nice day")
        activity.click("Submit & Dismiss Alarm")
        // "Nice day" falls short of the 75% bar, so the error appears and the alarm keeps ringing.
        assertTrue(activity.shows("(needed 75%+). Please check spelling."))
        activity.type("Nice day", "i choose joy")
        activity.click("Submit & Dismiss Alarm")
        assertTrue(activity.shows("Completed"))
        assertEquals(AlarmService.ACTION_STOP_ALARM, serviceActions().last())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun breathingCountsItsPhasesAndReturnsToTheAlarms() {
        val activity = ring("Breathe.", 1)
        activity.say("breathe")
        activity.click("Start 4-7-8 Breathing")
        assertTrue(activity.shows("Inhale"))
        // With a phase clock of 4 s inhale, 7 s hold and 8 s exhale, an extra 100 ms first crosses
        // into Hold. The cycle count rises only after the exhale ends.
        idle(4_100)
        assertTrue(activity.shows("Hold"))
        idle(7_000)
        assertTrue(activity.shows("Exhale"))
        assertTrue(activity.shows("Cycles completed: 0"))
        idle(8_000)
        assertTrue(activity.shows("Inhale"))
        assertTrue(activity.shows("Cycles completed: 1"))
        activity.click("Return to Alarms")
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bootSetsEnabledAlarmsAgain() {
        val id = runBlocking {
            app.alarmRepository.insertAlarm(AlarmEntity(hour = 8, minute = 0, affirmationText = "Off.", isEnabled = false))
            app.alarmRepository.insertAlarm(AlarmEntity(hour = 9, minute = 0, affirmationText = "On."))
        }
        // A reboot empties AlarmManager.
        alarmManager.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitUntil("the enabled alarm is set again") { alarmManager.scheduledAlarms.size == 1 }
        // Only the enabled alarm's id may come back; the disabled one stays unscheduled.
        assertEquals(id, shadowOf(alarmManager.scheduledAlarms.single().operation).savedIntent.getLongExtra(AlarmReceiver.EXTRA_ALARM_ID, -1))
    }
}
