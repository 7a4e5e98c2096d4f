/*
 * Holds two composable lambdas for the breathing screen, a close icon and a "Return to Alarms"
 * label. Keeping them in one object means every use refers to the same lambda instance.
 */
package com.torrilix.alarm.ui.breathing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object BreathingScreenSingletons {
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Close", tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    /**
     * The RowScope receiver lets this lambda be passed as content to row-scoped slots.
     */
    val returnToAlarmsLabel: @Composable RowScope.() -> Unit = {
        Text("Return to Alarms", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
