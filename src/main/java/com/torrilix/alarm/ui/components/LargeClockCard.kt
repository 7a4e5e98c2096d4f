/*
 * Shows a rounded one-row summary of the soonest enabled alarm in the given list, or a fallback
 * message when there is none. A coroutine started once writes the current time into state every
 * minute. That value, together with the alarm list, keys the remembered picks of the next alarm
 * and its countdown label, so both recompute as time passes. Whether a next alarm exists decides
 * the row's background, border, icon tint and text styling.
 */
package com.torrilix.alarm.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torrilix.alarm.data.model.AlarmEntity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

@Composable
fun LargeClockCard(
    alarms: List<AlarmEntity>,
    modifier: Modifier = Modifier
) {
    // Never shown on screen; its changing value only serves as a recompute key for the next alarm
    // and its countdown.
    var currentTimeString by remember { mutableStateOf("") }

    // Ticks once a minute so the next alarm and its countdown below are recomputed
    LaunchedEffect(Unit) {
        // The formatter is built once per effect launch and reused on every tick; with the 12-hour
        // pattern the string still changes each minute, which is all the keys need.
        val fmt = SimpleDateFormat("hh:mm", Locale.getDefault())
        while (true) {
            currentTimeString = fmt.format(Date())
            // The wait is not aligned to the start of a minute, so the countdown can trail the
            // wall clock by up to about a minute.
            delay(60000L)
        }
    }

    // Compute upcoming next alarm
    val nextAlarm = remember(alarms, currentTimeString) {
        // Disabled alarms are dropped first; an empty result gives null, and on equal trigger
        // times the first alarm in list order wins.
        alarms.filter { it.isEnabled }.minByOrNull { it.getNextTriggerTimeMillis() }
    }

    // Keying on nextAlarm too means a different chosen alarm rebuilds the label at once, without
    // waiting for the next tick.
    val nextAlarmTimeRemaining = remember(nextAlarm, currentTimeString) {
        nextAlarm?.let {
            val nowMs = System.currentTimeMillis()
            val diffMs = it.getNextTriggerTimeMillis() - nowMs
            // A trigger time at or before now falls through to the plain "Upcoming" label.
            if (diffMs > 0) {
                // Division truncates: 5,430,000 ms gives 90 minutes, so 1h 30m; 30,000 ms gives 0
                // and is raised to 1, shown as "Next in 1m".
                val totalMinutes = (diffMs / 60000L).coerceAtLeast(1L)
                val hours = totalMinutes / 60L
                val mins = totalMinutes % 60L
                if (hours > 0L) {
                    "Next in ${hours}h ${mins}m (${it.formattedTime})"
                } else {
                    "Next in ${mins}m (${it.formattedTime})"
                }
            } else {
                "Upcoming: ${it.formattedTime}"
            }
        }
    }

    // The caller's modifier is applied before the clip, background, border and padding added here.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (nextAlarm != null) MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.6f)
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            )
            .border(
                1.dp,
                if (nextAlarm != null) MaterialTheme.colorScheme.primary.copy(alpha = 0.25f) else Color.Transparent,
                RoundedCornerShape(16.dp)
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description; the text carries the meaning.
        Icon(
            imageVector = Icons.Default.Alarm,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (nextAlarm != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(8.dp))
        // The label is null only when no enabled alarm exists, which selects the fallback message.
        Text(
            text = nextAlarmTimeRemaining ?: "No active alarms scheduled",
            style = MaterialTheme.typography.bodySmall,
            color = if (nextAlarm != null) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (nextAlarm != null) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
