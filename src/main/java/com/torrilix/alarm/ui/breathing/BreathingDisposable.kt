/*
 * Stops the breathing view model's timer when a Compose disposable effect is disposed.
 */
package com.torrilix.alarm.ui.breathing

import androidx.compose.runtime.DisposableEffectResult

class BreathingDisposable(private val viewModel: BreathingViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        viewModel.stopBreathing()
    }
}
