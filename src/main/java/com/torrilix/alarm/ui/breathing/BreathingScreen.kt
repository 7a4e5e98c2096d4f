package com.torrilix.alarm.ui.breathing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The 4-7-8 exercise: runs while shown, stops when it leaves the screen. */
@Composable
fun BreathingScreen(viewModel: BreathingViewModel, onClose: () -> Unit) {
    val state by viewModel.state.collectAsState()
    DisposableEffect(viewModel) {
        viewModel.startBreathing()
        BreathingDisposable(viewModel)
    }
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.End), content = BreathingScreenSingletons.closeIcon)
        Text(
            "4-7-8 Breathing",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground
        )
        Box(Modifier.size(220.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
                progress = { state.secondsRemaining.toFloat() / state.totalSecondsInPhase },
                modifier = Modifier.fillMaxSize(),
                strokeWidth = 8.dp
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(state.phase.displayName, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
                Text("${state.secondsRemaining}", style = MaterialTheme.typography.displayMedium, color = MaterialTheme.colorScheme.onBackground)
                Text("of ${state.totalSecondsInPhase} s", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Text("Cycles completed: ${state.cycleCount}", color = MaterialTheme.colorScheme.onBackground)
        Button(onClick = onClose, modifier = Modifier.fillMaxWidth(), content = BreathingScreenSingletons.returnToAlarmsLabel)
    }
}
