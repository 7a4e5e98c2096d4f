/*
 * Draws the alarm-ringing screen from the RingingViewModel's state flow: the affirmation, a
 * repetition counter, then either a mic button inside sound-wave rings or a typed-input fallback,
 * a status line chosen per RingingUiStatus, the words heard so far, and a breathing button once
 * the alarm is completed. Every user action goes back to the view model through onMicClicked,
 * onTextInputChanged or onSubmitTextInput. The view model then publishes a new state, and the
 * screen recomposes from it. The screen keeps no state of its own besides its scroll position. Its
 * only exit is onStartBreathing, which the caller uses to switch screens.
 */
package com.torrilix.alarm.ui.ringing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torrilix.alarm.ui.components.SoundWaveRings
import com.torrilix.alarm.ui.theme.BrandVioletPrimary
import com.torrilix.alarm.ui.theme.SuccessGreen
import com.torrilix.alarm.ui.viewmodel.RingingState
import com.torrilix.alarm.ui.viewmodel.RingingUiStatus
import com.torrilix.alarm.ui.viewmodel.RingingViewModel

/** Fixed button contents and the placeholder come from [AlarmRingingScreenSingletons]. */
@Composable
fun AlarmRingingScreen(viewModel: RingingViewModel, onStartBreathing: () -> Unit) {
    // Each new RingingState emitted by the flow recomposes the whole column, so every branch below
    // always reflects the latest state.
    val state by viewModel.state.collectAsState()
    // Copied into a local val so the is-checks below can smart-cast it; a property read through
    // the state delegate could not be smart-cast.
    val status = state.status
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text(
            state.affirmationText,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onBackground
        )
        // Shows accepted repetitions against the target: a target of 2 with none accepted reads
        // "Repetitions: 0 / 2", which the tests look for.
        Text(
            "Repetitions: ${state.completedReps} / ${state.targetRepeatCount}",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary
        )
        // The fallback fully replaces the mic, so once the status is FallbackTextInput this screen
        // offers no way back to speaking.
        if (status is RingingUiStatus.FallbackTextInput) {
            FallbackTextInput(state, viewModel::onTextInputChanged, viewModel::onSubmitTextInput)
        } else {
            val listening = status is RingingUiStatus.Listening
            // The rings animate in every status except Completed, and they are told separately
            // whether the mic is listening.
            SoundWaveRings(isActive = status !is RingingUiStatus.Completed, isListening = listening) {
                // Both the start and the stop look call the same onMicClicked, so the view model
                // alone decides whether a tap starts or stops listening.
                FilledIconButton(
                    onClick = viewModel::onMicClicked,
                    modifier = Modifier.size(96.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = if (listening) SuccessGreen else BrandVioletPrimary)
                ) {
                    Icon(
                        if (listening) Icons.Default.Stop else Icons.Default.Mic,
                        contentDescription = if (listening) "Stop listening" else "Speak affirmation",
                        modifier = Modifier.size(40.dp),
                        tint = Color.White
                    )
                }
            }
        }
        // Because this when is used as an expression, it must cover every RingingUiStatus subtype;
        // a new subtype will not compile until it gets its own text here.
        Text(
            when (status) {
                RingingUiStatus.Idle -> "Tap the mic and say your affirmation"
                is RingingUiStatus.Listening -> "Listening..."
                is RingingUiStatus.Success -> "Success! ${status.repetition} of ${status.target}"
                is RingingUiStatus.Failed -> status.message
                RingingUiStatus.FallbackTextInput -> "Type your affirmation to dismiss the alarm"
                RingingUiStatus.Completed -> "Completed! Have a wonderful day."
            },
            textAlign = TextAlign.Center,
            color = when (status) {
                is RingingUiStatus.Success, RingingUiStatus.Completed -> SuccessGreen
                is RingingUiStatus.Failed -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
        // The heard text appears in curly quotes only while non-empty, so an empty result leaves
        // no stray pair of quotes.
        if (state.partialSpokenText.isNotEmpty()) {
            Text("\u201C${state.partialSpokenText}\u201D", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The breathing button appears only after completion. Clicking it hands control to the
        // caller and changes nothing in the view model.
        if (status is RingingUiStatus.Completed) {
            Button(
                onClick = onStartBreathing,
                colors = ButtonDefaults.buttonColors(containerColor = BrandVioletPrimary),
                content = AlarmRingingScreenSingletons.startBreathingLabel
            )
        }
    }
}

/**
 * This adds its children straight into the caller's Column, with no layout of its own, so they get
 * that column's 16 dp spacing and centring.
 */
@Composable
private fun FallbackTextInput(state: RingingState, onTextChange: (String) -> Unit, onSubmit: () -> Unit) {
    // The field shows only state.typedInputText, so a keystroke appears only after the view model
    // writes it back into the state.
    OutlinedTextField(
        value = state.typedInputText,
        onValueChange = onTextChange,
        placeholder = AlarmRingingScreenSingletons.affirmationPlaceholder,
        isError = state.textInputError != null,
        modifier = Modifier.fillMaxWidth()
    )
    // The same non-null textInputError both outlines the field in red and shows this message; when
    // it is null, both disappear.
    state.textInputError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Button(
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = BrandVioletPrimary),
        content = AlarmRingingScreenSingletons.submitAndDismissLabel
    )
}
