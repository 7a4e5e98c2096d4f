package com.torrilix.alarm.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Wraps android.speech.SpeechRecognizer; its callbacks become [SpeechState]s. */
class SpeechRecognizerHelper(private val context: Context) {
    private val _state = MutableStateFlow<SpeechState>(SpeechState.Idle)
    val state: StateFlow<SpeechState> = _state.asStateFlow()

    private var recognizer: SpeechRecognizer? = null

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            _state.value = SpeechState.Ready
        }

        override fun onRmsChanged(rmsdB: Float) {
            _state.value = SpeechState.Listening(rmsdB)
        }

        override fun onPartialResults(partialResults: Bundle?) {
            results(partialResults).firstOrNull()?.let { _state.value = SpeechState.Partial(it) }
        }

        override fun onResults(results: Bundle?) {
            _state.value = SpeechState.Success(results(results))
        }

        override fun onError(error: Int) {
            _state.value = SpeechState.Error(errorMessage(error))
        }

        override fun onBeginningOfSpeech() {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    fun startListening() {
        recognizer?.destroy()
        recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(listener)
            startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
            )
        }
    }

    /** Ends the session and goes back to Idle, so the same words heard next time are a new state. */
    fun stopListening() {
        recognizer?.destroy()
        recognizer = null
        resetState()
    }

    fun resetState() {
        _state.value = SpeechState.Idle
    }

    private fun results(bundle: Bundle?): List<String> =
        bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty()

    private fun errorMessage(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_NO_MATCH -> "Didn't catch that. Tap mic to retry."
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech heard. Tap mic to retry."
        SpeechRecognizer.ERROR_AUDIO -> "Audio recording error. Tap mic to retry."
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Microphone permission is needed."
        SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network error. Tap mic to retry."
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Speech recognizer is busy. Tap mic to retry."
        else -> "Speech recognition error ($error). Tap mic to retry."
    }
}
