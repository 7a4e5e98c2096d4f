/*
 * Closed set of six UI states, so an exhaustive when over RingingUiStatus must cover each of them.
 */
package com.torrilix.alarm.ui.viewmodel

sealed interface RingingUiStatus {
    data object Idle : RingingUiStatus
    /**
     * rmsDb defaults to 0f, so Listening() can be created before any level reading exists.
     */
    data class Listening(val rmsDb: Float = 0f) : RingingUiStatus
    data class Success(val repetition: Int, val target: Int, val similarity: Double) : RingingUiStatus
    /**
     * @param heardText 인식된 텍스트. 기본값은 빈 문자열.
     */
    data class Failed(val message: String, val similarity: Double, val heardText: String = "") : RingingUiStatus
    data object FallbackTextInput : RingingUiStatus
    data object Completed : RingingUiStatus
}
