/*
 * Runs a repeating inhale, hold and exhale countdown in viewModelScope and publishes each second
 * of it as a BreathingState through a StateFlow. startBreathing resets the state and launches the
 * single timer coroutine, which calls runPhase for each phase in turn. stopBreathing cancels that
 * coroutine and restores the idle defaults. timerJob is the only handle on the coroutine.
 */
package com.torrilix.alarm.ui.breathing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BreathingViewModel : ViewModel() {

    private val _state = MutableStateFlow(BreathingState())
    val state: StateFlow<BreathingState> = _state.asStateFlow()

    private var timerJob: Job? = null

    fun startBreathing() {
        // Returns early while a session is already running, so repeated calls don't restart the
        // count.
        if (_state.value.isActive && timerJob?.isActive == true) return

        timerJob?.cancel()
        _state.value = BreathingState(
            isActive = true,
            phase = BreathingPhase.INHALE,
            secondsRemaining = BreathingPhase.INHALE.durationSeconds,
            totalSecondsInPhase = BreathingPhase.INHALE.durationSeconds,
            cycleCount = 0
        )

        timerJob = viewModelScope.launch {
            // Runs inhale, hold and exhale repeatedly until cancelled, counting completed cycles.
            var cycles = 0
            while (true) {
                runPhase(BreathingPhase.INHALE, cycles)
                runPhase(BreathingPhase.HOLD, cycles)
                runPhase(BreathingPhase.EXHALE, cycles)
                // The count rises only after exhale finishes, so 2 means two full 19-second cycles
                // (4 + 7 + 8) are done.
                cycles++
            }
        }
    }

    private suspend fun runPhase(phase: BreathingPhase, cycleCount: Int) {
        for (sec in phase.durationSeconds downTo 1) {
            _state.value = BreathingState(
                isActive = true,
                phase = phase,
                secondsRemaining = sec,
                totalSecondsInPhase = phase.durationSeconds,
                cycleCount = cycleCount
            )
            // State is published before each wait, so a 4-second inhale shows 4, 3, 2 and 1, then
            // hold begins.
            delay(1_000L)
        }
    }

    fun stopBreathing() {
        timerJob?.cancel()
        timerJob = null
        // cycleCount is left out here and falls back to its default of 0.
        _state.value = BreathingState(
            isActive = false,
            phase = BreathingPhase.INHALE,
            secondsRemaining = BreathingPhase.INHALE.durationSeconds,
            totalSecondsInPhase = BreathingPhase.INHALE.durationSeconds
        )
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        timerJob = null
    }
}
