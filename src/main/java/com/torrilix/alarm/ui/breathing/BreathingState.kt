/*
 * Immutable snapshot of the breathing timer; its defaults describe an idle session at the start of
 * inhale.
 */
package com.torrilix.alarm.ui.breathing

data class BreathingState(
    val isActive: Boolean = false,
    val phase: BreathingPhase = BreathingPhase.INHALE,
    val secondsRemaining: Int = BreathingPhase.INHALE.durationSeconds,
    val totalSecondsInPhase: Int = BreathingPhase.INHALE.durationSeconds,
    val cycleCount: Int = 0
)
