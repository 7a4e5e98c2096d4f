package com.torrilix.alarm.speech

sealed interface SpeechState {
    data object Idle : SpeechState
    data object Ready : SpeechState
    data class Listening(val rmsDb: Float) : SpeechState
    data class Partial(val text: String) : SpeechState
    data class Success(val results: List<String>) : SpeechState
    data class Error(val message: String) : SpeechState
}
