/*
 * Holds the alarm-ringing screen's fixed composable content as vals on an object, so every
 * reference returns the same lambda instance. The two button labels have a RowScope receiver, so
 * they can only run inside a Row-based slot such as a button's content, while the placeholder
 * takes no receiver. Only the placeholder reads the theme.
 */
package com.torrilix.alarm.ui.ringing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Icons pass a null contentDescription, leaving the adjacent Text to describe each button. The
 * placeholder color copies onSurfaceVariant at alpha 0.6, so it follows the active scheme. The
 * labels hard-code white text, which reads only on a dark or colored button. The Send icon sets no
 * tint, so it takes the surrounding content color.
 */
internal object AlarmRingingScreenSingletons {
    // Placeholder of the affirmation input field
    val affirmationPlaceholder: @Composable () -> Unit = {
        Text(
            "Type affirmation here...",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        )
    }

    // Content of the submit button
    val submitAndDismissLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            "Submit & Dismiss Alarm",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Content of the breathing exercise button
    val startBreathingLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.SelfImprovement,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "Start 4-7-8 Breathing",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
