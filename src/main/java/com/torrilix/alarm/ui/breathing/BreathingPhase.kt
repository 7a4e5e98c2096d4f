/*
 * The three breathing phases, each with a display label and a length in seconds.
 */
package com.torrilix.alarm.ui.breathing

enum class BreathingPhase(val displayName: String, val durationSeconds: Int) {
    INHALE("Inhale", 4),
    HOLD("Hold", 7),
    EXHALE("Exhale", 8)
}
