/*
 * Exposes the repository's alarm list as a StateFlow and forwards toggle, delete and save requests
 * to the repository on coroutines in viewModelScope. Saving cleans up the input before choosing
 * between insert and update, and calls onComplete only after that write returns. Factory builds
 * each model around the repository it was given.
 */
package com.torrilix.alarm.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torrilix.alarm.data.model.AlarmEntity
import com.torrilix.alarm.data.repository.AlarmRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AlarmViewModel(private val repository: AlarmRepository) : ViewModel() {

    /**
     * Collection starts with the first subscriber and stops 5 seconds after the last one leaves,
     * so a brief gap doesn't restart it; readers see an empty list until the first emission.
     */
    val alarms: StateFlow<List<AlarmEntity>> = repository.allAlarms
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun toggleAlarm(alarm: AlarmEntity, isEnabled: Boolean) {
        viewModelScope.launch {
            repository.toggleAlarm(alarm, isEnabled)
        }
    }

    fun deleteAlarm(alarm: AlarmEntity) {
        viewModelScope.launch {
            repository.deleteAlarm(alarm)
        }
    }

    fun saveAlarm(
        id: Long = 0L,
        hour: Int,
        minute: Int,
        affirmationText: String,
        repeatCount: Int = 5,
        soundUri: String = "",
        soundTitle: String = "Default Alarm Sound",
        daysOfWeek: Int = 0, // Custom frequency mask
        onComplete: () -> Unit
    ) {
        viewModelScope.launch {
            val cleanText = affirmationText.trim()
            // Blank or whitespace-only text falls back to a fixed affirmation, so saved text is
            // never empty.
            val finalText = if (cleanText.isEmpty()) {
                "I am strong, resilient, and capable of overcoming any challenge today."
            } else {
                cleanText
            }

            // repeatCount is clamped to 1..5 (0 becomes 1, 8 becomes 5), and every save sets
            // isEnabled to true, so editing a disabled alarm re-enables it.
            val alarm = AlarmEntity(
                id = id,
                hour = hour,
                minute = minute,
                affirmationText = finalText,
                repeatCount = repeatCount.coerceIn(1, 5),
                soundUri = soundUri,
                soundTitle = soundTitle,
                isEnabled = true,
                daysOfWeek = daysOfWeek
            )
            // An id of 0 marks a new alarm; anything else updates an existing one
            if (id == 0L) {
                repository.insertAlarm(alarm)
            } else {
                repository.updateAlarm(alarm)
            }
            // Skipped if the scope is cancelled first or the repository call throws.
            onComplete()
        }
    }

    class Factory(private val repository: AlarmRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts a supertype such as ViewModel itself; any other class
            // throws.
            if (modelClass.isAssignableFrom(AlarmViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return AlarmViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
