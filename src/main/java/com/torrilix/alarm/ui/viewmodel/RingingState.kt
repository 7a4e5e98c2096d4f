/*
 * Immutable snapshot of ringing progress: completed repetitions and attempts against
 * targetRepeatCount, plus spoken and typed text and an optional error.
 */
package com.torrilix.alarm.ui.viewmodel

data class RingingState(
    val alarmId: Long = -1L,
    val affirmationText: String = "",
    val targetRepeatCount: Int = 5,
    val completedReps: Int = 0,
    val totalAttempts: Int = 0,
    val status: RingingUiStatus = RingingUiStatus.Idle,
    val partialSpokenText: String = "",
    val typedInputText: String = "",
    val textInputError: String? = null
)
