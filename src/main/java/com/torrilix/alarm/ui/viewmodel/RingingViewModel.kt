/*
 * Drives the alarm ringing screen, where the user stops the alarm by speaking an affirmation a set
 * number of times, or by typing it once voice attempts run out. Speech recognizer states are
 * collected into one RingingState flow, and each result is scored with FuzzyMatcher; every match
 * advances completedReps until targetRepeatCount is reached. Alarm sound is controlled by sending
 * intent actions to AlarmService. The sound pauses while the mic listens, resumes after each miss
 * or error and after the short success pause, and stops on completion. initAlarm replaces the
 * whole state, so it belongs before any listening starts.
 */
package com.torrilix.alarm.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torrilix.alarm.domain.FuzzyMatcher
import com.torrilix.alarm.service.AlarmService
import com.torrilix.alarm.speech.SpeechRecognizerHelper
import com.torrilix.alarm.speech.SpeechState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * speechHelper is collected from construction onward, so its states reach the UI even before
 * initAlarm runs.
 */
class RingingViewModel(
    application: Application,
    private val speechHelper: SpeechRecognizerHelper
) : AndroidViewModel(application) {

    /**
     * Every update replaces the value with a copy, so collectors see each change as a new
     * RingingState.
     */
    private val _state = MutableStateFlow(RingingState())
    val state: StateFlow<RingingState> = _state.asStateFlow()

    /**
     * Holds the delayed return from Success to Idle, so a new mic tap or onCleared can cancel it
     * before it resumes the sound.
     */
    private var resumeAudioJob: Job? = null

    init {
        // Collect speech states from speechHelper
        observeSpeechEvents()
    }

    /**
     * Sets up the alarm configuration
     */
    fun initAlarm(alarmId: Long, text: String, repeatCount: Int) {
        // Resets counts, attempts and status together. Empty text falls back to the default
        // affirmation, and the repeat count is clamped, e.g. 0 becomes 1 and 8 becomes 5.
        _state.value = RingingState(
            alarmId = alarmId,
            affirmationText = text.ifEmpty { "I am capable and resilient." },
            targetRepeatCount = repeatCount.coerceIn(1, 5)
        )
    }

    private fun observeSpeechEvents() {
        // Runs for the life of viewModelScope and maps each recognizer state onto a state copy.
        viewModelScope.launch {
            speechHelper.state.collect { speechState ->
                when (speechState) {
                    is SpeechState.Idle -> {
                        // Leave listening mode once the recognizer is idle
                        if (_state.value.status is RingingUiStatus.Listening) {
                            // Only a Listening status is reset, so an Idle arriving after Success,
                            // Failed or fallback leaves that result on screen.
                            _state.value = _state.value.copy(status = RingingUiStatus.Idle)
                        }
                    }
                    is SpeechState.Ready -> {
                        // Clears the previous attempt's partial words as soon as the recognizer is
                        // ready.
                        _state.value = _state.value.copy(
                            status = RingingUiStatus.Listening(0f),
                            partialSpokenText = ""
                        )
                    }
                    is SpeechState.Listening -> {
                        // Carries the recognizer's rmsDb level inside the Listening status.
                        _state.value = _state.value.copy(
                            status = RingingUiStatus.Listening(speechState.rmsDb)
                        )
                    }
                    is SpeechState.Partial -> {
                        // Only the text changes here; the status is left as it was.
                        _state.value = _state.value.copy(partialSpokenText = speechState.text)
                    }
                    is SpeechState.Success -> {
                        handleSpeechResults(speechState.results)
                    }
                    is SpeechState.Error -> {
                        handleSpeechError(speechState.message)
                    }
                }
            }
        }
    }

    /**
     * Called when mic button is clicked by user
     */
    fun onMicClicked() {
        // Acts as a toggle. While listening, a tap cancels without counting an attempt. Completed
        // and FallbackTextInput ignore taps. Idle, Success and Failed start a new attempt.
        if (_state.value.status is RingingUiStatus.Listening) {
            // Cancel current active listening
            speechHelper.stopListening()
            speechHelper.resetState()
            // Audio resumes because it was paused when listening began.
            resumeAlarmAudio()
            _state.value = _state.value.copy(
                status = RingingUiStatus.Idle
            )
        } else if (_state.value.status is RingingUiStatus.Completed) {
            // Already done
            return
        } else if (_state.value.status is RingingUiStatus.FallbackTextInput) {
            // Fallback text input active
            return
        } else {
            // Start recording
            // 1. Pause alarm audio
            resumeAudioJob?.cancel()
            // The pending success timer is cancelled first, so it cannot resume the sound while
            // the mic records. Then the sound pauses before the recognizer starts.
            pauseAlarmAudio()
            
            // 2. Set UI
            _state.value = _state.value.copy(
                status = RingingUiStatus.Listening(0f),
                partialSpokenText = ""
            )
            // 3. Launch Speech recognizer
            speechHelper.startListening()
        }
    }

    /**
     * Scores each candidate transcript against the affirmation and keeps the highest similarity.
     * An empty list leaves a non-match at 0.0, which counts as a failed attempt.
     */
    private fun handleSpeechResults(results: List<String>) {
        speechHelper.stopListening()

        val targetText = _state.value.affirmationText
        
        // Evaluate all matches to find the best one!
        var bestResult = FuzzyMatcher.MatchResult(false, 0.0, "", targetText)
        for (res in results) {
            val match = FuzzyMatcher.evaluate(res, targetText)
            if (match.similarity > bestResult.similarity) {
                bestResult = match
            }
            // Stops at the first candidate that is a match, so later candidates are not scored.
            if (bestResult.isMatch) break
        }

        // Matches and misses both count toward totalAttempts.
        val newAttempts = _state.value.totalAttempts + 1

        if (bestResult.isMatch) {
            // MATCH! Success!
            val newCompleted = _state.value.completedReps + 1
            Log.d(TAG, "Affirmation matched! Repetition: $newCompleted of ${_state.value.targetRepeatCount}")

            // For example, with a target of 3, the third match gives newCompleted 3 >= 3, so the
            // alarm stops and the status becomes Completed.
            if (newCompleted >= _state.value.targetRepeatCount) {
                // ENTIRE ALARM COMPLETED
                stopAlarmEntirely()
                _state.value = _state.value.copy(
                    completedReps = newCompleted,
                    totalAttempts = newAttempts,
                    status = RingingUiStatus.Completed,
                    partialSpokenText = ""
                )
            } else {
                // SUCCESSFUL REPETITION!
                _state.value = _state.value.copy(
                    completedReps = newCompleted,
                    totalAttempts = newAttempts,
                    status = RingingUiStatus.Success(newCompleted, _state.value.targetRepeatCount, bestResult.similarity),
                    partialSpokenText = bestResult.normalizedSpoken
                )

                // Auto return to Idle, with the alarm audio resumed, after 1.8 seconds
                resumeAudioJob?.cancel()
                // After 1800 ms the job returns to Idle and resumes the sound, but only if the
                // status is still Success; otherwise it does nothing.
                resumeAudioJob = viewModelScope.launch {
                    delay(1800)
                    if (_state.value.status is RingingUiStatus.Success) {
                        resumeAlarmAudio()
                        _state.value = _state.value.copy(
                            status = RingingUiStatus.Idle,
                            partialSpokenText = ""
                        )
                    }
                }
            }
        } else {
            Log.d(TAG, "Affirmation did not match. Similarity: ${bestResult.similarity}. Attempts: $newAttempts")
            
            // The mic has stopped, so the alarm sound comes back for typed input and for a retry.
            resumeAlarmAudio()
            // Because matches count too, a target of 3 with two matches and then three misses
            // reaches newAttempts 5 and switches to typed input.
            if (newAttempts >= MAX_VOICE_ATTEMPTS && _state.value.completedReps < _state.value.targetRepeatCount) {
                // Switch to fallback text input once voice attempts are exhausted
                _state.value = _state.value.copy(
                    totalAttempts = newAttempts,
                    status = RingingUiStatus.FallbackTextInput,
                    partialSpokenText = ""
                )
            } else {
                // The similarity is shown as a truncated percent, e.g. 0.678 becomes 67%.
                _state.value = _state.value.copy(
                    totalAttempts = newAttempts,
                    status = RingingUiStatus.Failed(
                        "Didn't match (${(bestResult.similarity * 100).toInt()}% similarity). Tap mic to retry.",
                        bestResult.similarity,
                        bestResult.normalizedSpoken
                    ),
                    partialSpokenText = ""
                )
            }
        }
    }

    /**
     * A recognizer error counts as an attempt under the same fallback rule as a miss, reported
     * with similarity 0.0.
     */
    private fun handleSpeechError(errorMessage: String) {
        speechHelper.stopListening()

        val newAttempts = _state.value.totalAttempts + 1
        Log.w(TAG, "Speech error: $errorMessage. Total attempts: $newAttempts")

        resumeAlarmAudio()
        if (newAttempts >= MAX_VOICE_ATTEMPTS && _state.value.completedReps < _state.value.targetRepeatCount) {
            _state.value = _state.value.copy(
                totalAttempts = newAttempts,
                status = RingingUiStatus.FallbackTextInput,
                partialSpokenText = ""
            )
        } else {
            _state.value = _state.value.copy(
                totalAttempts = newAttempts,
                status = RingingUiStatus.Failed(errorMessage, 0.0),
                partialSpokenText = ""
            )
        }
    }

    /**
     * Invoked in Text input mode.
     */
    fun onTextInputChanged(newText: String) {
        // Stored on every change; onSubmitTextInput reads this value.
        _state.value = _state.value.copy(typedInputText = newText)
    }

    /**
     * Submits typed text fallback, matched with the fuzzy matcher.
     */
    fun onSubmitTextInput() {
        // The text is trimmed before matching. One typed match completes the whole alarm, whatever
        // reps remain.
        val typed = _state.value.typedInputText.trim()
        val target = _state.value.affirmationText
        
        val match = FuzzyMatcher.evaluate(typed, target)
        if (match.isMatch) {
            // COMPLETE!
            stopAlarmEntirely()
            _state.value = _state.value.copy(
                status = RingingUiStatus.Completed
            )
        } else {
            // Failed fallback text! Allow retries.
            val percent = (match.similarity * 100).toInt()
            // Only textInputError is set, so the status stays as it was and the user can submit
            // again.
            _state.value = _state.value.copy(
                textInputError = "Text similarity is ${percent}% (needed 75%+). Please check spelling."
            )
        }
    }

    private fun pauseAlarmAudio() {
        sendServiceAction(AlarmService.ACTION_PAUSE_AUDIO)
    }

    private fun resumeAlarmAudio() {
        sendServiceAction(AlarmService.ACTION_RESUME_AUDIO)
    }

    private fun stopAlarmEntirely() {
        sendServiceAction(AlarmService.ACTION_STOP_ALARM)
    }

    /**
     * All three audio actions go through here as startService intents. Exceptions are logged and
     * not rethrown, so the caller's state update still runs.
     */
    private fun sendServiceAction(action: String) {
        try {
            val intent = Intent(getApplication(), AlarmService::class.java).apply {
                this.action = action
            }
            getApplication<Application>().startService(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send action $action to AlarmService: ${e.message}", e)
        }
    }

    /**
     * Cancels the pending timer and stops the recognizer; no audio action is sent here.
     */
    override fun onCleared() {
        super.onCleared()
        resumeAudioJob?.cancel()
        speechHelper.stopListening()
    }

    companion object {
        private const val TAG = "RingingViewModel"
        /**
         * Public, so other code can read the voice attempt limit.
         */
        const val MAX_VOICE_ATTEMPTS = 5
    }
}
