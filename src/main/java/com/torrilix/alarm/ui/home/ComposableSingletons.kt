/*
 * Holds fixed composable lambdas for the home screen and its alarm cards as values on two
 * singleton objects, so each lambda is built once and the same instance can be handed to any
 * content slot. Each one draws a small piece of UI: the title row, icons, button labels and a
 * spacer for a lazy list. Colors and typography are read from MaterialTheme only when a lambda
 * runs, so they follow whatever theme surrounds the caller. Marking them @PublishedApi internal
 * lets public inline functions in this module reference them.
 */
package com.torrilix.alarm.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object AlarmCardSingletons {
    /**
     * Tinted with the theme's error color at 80% alpha, so it reads as destructive without being
     * at full strength.
     */
    @PublishedApi
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteOutline, contentDescription = "Delete Alarm", modifier = Modifier.size(
                20.dp
            ), tint = MaterialTheme.colorScheme.error.copy(alpha = 0.8f)
        )
    }
}

object HomeScreenSingletons {
    @PublishedApi
    internal val appTitle: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
        ) {
            // Circular badge: clip comes before background so the 16%-alpha primary fill is drawn
            // inside the circle; with the order reversed the fill would be square.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                // A 22dp icon centered in the 36dp badge leaves 7dp of tint showing on each side.
                Icon(
                    imageVector = Icons.Default.Alarm, contentDescription = "AffirmUp Clock Logo", modifier = Modifier.size(
                        22.dp
                    ), tint = MaterialTheme.colorScheme.primary
                )
            }

            Spacer(
                modifier = Modifier.width(10.dp)
            )

            Text(
                text = "AffirmUp", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge
            )
        }
    }

    /**
     * Color.Unspecified makes Text fall back to its style color and then to the ambient content
     * color, so the label takes the color of the button that hosts it.
     */
    @PublishedApi
    internal val newAlarmLabel: @Composable () -> Unit = {
        Text(
            text = "New Alarm", color = Color.Unspecified, fontSize = 15.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.3.sp
        )
    }

    @PublishedApi
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add, contentDescription = "Add Alarm", modifier = Modifier.size(
                20.dp
            )
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as an item body in a lazy list,
     * where it adds 72dp of empty space.
     */
    @PublishedApi
    internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(72.dp)
        )
    }

    @PublishedApi
    internal val newQuoteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh, contentDescription = "New Quote", modifier = Modifier.size(
                16.dp
            ), tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
        )
    }

    /**
     * The RowScope receiver matches row-typed content slots such as Material 3 button content.
     * This label is Bold, while the two permission labels below are SemiBold.
     */
    @PublishedApi
    internal val grantNotificationsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Grant Notifications", color = Color.Unspecified, fontSize = 12.sp, fontWeight = FontWeight.Bold
        )
    }

    @PublishedApi
    internal val exactAlarmsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Exact Alarms", color = Color.Unspecified, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
    }

    @PublishedApi
    internal val batteryExemptionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Battery Exemption", color = Color.Unspecified, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * The icon has a null contentDescription because the text next to it already names the action.
     * The 8dp spacer separates the 18dp icon from that text.
     */
    @PublishedApi
    internal val createFirstAlarmLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(
                18.dp
            )
        )
        Spacer(
            modifier = Modifier.width(8.dp)
        )
        Text(
            text = "Create Your First Alarm", color = Color.Unspecified, fontWeight = FontWeight.Bold
        )
    }
}
