/*
 * Hosts the ringing flow over the lock screen. On creation it wakes the screen, asks for the
 * microphone, and builds the RingingViewModel with a SpeechRecognizerHelper. On first creation
 * only, it hands the launching intent's alarm extras to the view model. Compose then shows either
 * the ringing screen or the breathing screen, under the theme mode read from the app's
 * ThemeRepository. Leaving breathing opens MainActivity and finishes this activity.
 */
package com.torrilix.alarm.ui.ringing

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torrilix.alarm.AlarmApp
import com.torrilix.alarm.MainActivity
import com.torrilix.alarm.alarm.AlarmReceiver
import com.torrilix.alarm.data.repository.ThemeMode
import com.torrilix.alarm.service.AlarmService
import com.torrilix.alarm.speech.SpeechRecognizerHelper
import com.torrilix.alarm.ui.breathing.BreathingScreen
import com.torrilix.alarm.ui.breathing.BreathingViewModel
import com.torrilix.alarm.ui.theme.AffirmUpTheme
import com.torrilix.alarm.ui.viewmodel.RingingViewModel

/** Shown over the lock screen while an alarm rings; then, if asked, the breathing exercise. */
class RingingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These let the activity appear above the keyguard and switch the display on when an alarm
        // launches it.
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
        }
        // A custom factory is needed because RingingViewModel takes the application and a helper.
        // The helper is built only when the view model is first created, so it lives as long as
        // the retained view model.
        val ringingViewModel: RingingViewModel by viewModels {
            viewModelFactory { initializer { RingingViewModel(application, SpeechRecognizerHelper(applicationContext)) } }
        }
        val breathingViewModel: BreathingViewModel by viewModels()
        // Skipped when the activity is recreated, because the retained view model already got the
        // extras. Missing extras fall back to id -1, an empty affirmation and 5 repetitions.
        if (savedInstanceState == null) {
            ringingViewModel.initAlarm(
                intent.getLongExtra(AlarmReceiver.EXTRA_ALARM_ID, -1L),
                intent.getStringExtra(AlarmService.EXTRA_AFFIRMATION).orEmpty(),
                intent.getIntExtra(AlarmService.EXTRA_REPEAT_COUNT, 5)
            )
        }
        val themeModes = (application as AlarmApp).themeRepository.themeMode
        setContent {
            // Until the repository's flow emits, SYSTEM is used, so the first frame follows the
            // device setting.
            val themeMode by themeModes.collectAsState(ThemeMode.SYSTEM)
            AffirmUpTheme(themeMode) {
                // rememberSaveable keeps the breathing choice across recreation; with plain
                // remember, a rotation would drop back to the ringing screen.
                var breathing by rememberSaveable { mutableStateOf(false) }
                if (breathing) {
                    BreathingScreen(breathingViewModel, onClose = ::returnToAlarms)
                } else {
                    AlarmRingingScreen(ringingViewModel, onStartBreathing = { breathing = true })
                }
            }
        }
    }

    private fun returnToAlarms() {
        // CLEAR_TOP brings an existing MainActivity forward and drops activities above it in its
        // task. finish then removes this screen, so Back does not return to the dismissed alarm.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }
}
