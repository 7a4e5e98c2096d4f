/*
 * Draws up to three animated circles behind caller-supplied content to show an alarm or listening
 * state. A single infinite transition drives five float animations: scale and alpha for two
 * expanding rings, and scale for a breathing glow. isActive decides whether the rings are drawn at
 * all and whether their scales grow. isListening shortens every duration and switches to green
 * colors. The content is emitted last, so it draws on top of the rings.
 */
package com.torrilix.alarm.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrilix.alarm.ui.theme.BrandVioletLight
import com.torrilix.alarm.ui.theme.BrandVioletPrimary
import com.torrilix.alarm.ui.theme.SuccessGreen

/**
 * Sound wave rings animation that surrounds any content.
 * Used to indicate active alarm or listening state.
 *
 * @param isActive Whether the wave animation should be active.
 * @param isListening Whether the user is currently speaking (listening state).
 * @param baseSize Size of the inner content (before rings).
 * @param content The composable content to display inside the rings (e.g., a Box with an icon).
 */
@Composable
fun SoundWaveRings(
    isActive: Boolean = true,
    isListening: Boolean = false,
    baseSize: Dp = 130.dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // All five animations share this transition's clock. When isActive or isListening changes, the
    // new targets and durations are picked up on recomposition.
    val infiniteTransition = rememberInfiniteTransition(label = "SoundWaves")

    // Faster ripple while listening, larger only when active
    val wave1Scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (isActive) 1.55f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (isListening) 900 else 1600,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "Ring1Scale"
    )
    // This uses the same duration as wave1Scale but linear easing, so the ring has faded to 0 by
    // the time its scale snaps back. That hides the jump at each restart.
    val wave1Alpha by infiniteTransition.animateFloat(
        initialValue = 0.45f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (isListening) 900 else 1600,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "Ring1Alpha"
    )

    // The delay sits inside the tween, so ring two also waits 400 ms on every repeat. Its cycle is
    // 2000 ms (1300 ms listening), against ring one's 1600 ms (900 ms), so the two rings drift
    // apart rather than keeping a fixed gap.
    val wave2Scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (isActive) 1.32f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (isListening) 900 else 1600,
                delayMillis = 400, // Delayed start relative to the first ring
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "Ring2Scale"
    )
    // The delay and duration match wave2Scale, so this fade stays in step with ring two's growth.
    // Ring two starts more opaque than ring one, at 0.55 against 0.45.
    val wave2Alpha by infiniteTransition.animateFloat(
        initialValue = 0.55f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (isListening) 900 else 1600,
                delayMillis = 400,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "Ring2Alpha"
    )

    // Reverse mode makes the glow swing back and forth between 0.95 and 1.15 instead of snapping
    // back. When inactive it still moves between 0.95 and 1, but the glow is not drawn in that
    // state.
    val wave3Scale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = if (isActive) 1.15f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (isListening) 700 else 1200,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "Ring3Scale"
    )

    // Both colors switch together with isListening, so all three rings change color in the same
    // frame the durations change.
    val primaryWaveColor = if (isListening) SuccessGreen else BrandVioletPrimary
    val secondaryWaveColor = if (isListening) Color(0xFF34D399) else BrandVioletLight

    // The container is 1.6 times baseSize so the largest ring fits inside it: a 130 dp base gives
    // a 208 dp box, and ring one peaks at 201.5 dp. The scale modifiers only transform drawing and
    // do not change layout size.
    Box(
        modifier = modifier.size(baseSize * 1.6f), 
        contentAlignment = Alignment.Center
    ) {
        // Only the ring drawing depends on isActive. The transition's animations keep running
        // regardless, and the content is always shown.
        if (isActive) {
            // Outer Background Ripple (Most prominent wave ring)
            Box(
                modifier = Modifier
                    .size(baseSize)
                    .scale(wave1Scale)
                    .clip(CircleShape)
                    .border(
                        width = 2.dp,
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color.Transparent,
                                primaryWaveColor.copy(alpha = wave1Alpha)
                            )
                        ),
                        shape = CircleShape
                    )
            )

            // Inner Wave Ring (Secondary wave ring with border)
            Box(
                modifier = Modifier
                    .size(baseSize)
                    .scale(wave2Scale)
                    .clip(CircleShape)
                    .background(primaryWaveColor.copy(alpha = wave2Alpha * 0.25f))
                    .border(
                        width = 1.5.dp,
                        color = secondaryWaveColor.copy(alpha = wave2Alpha),
                        shape = CircleShape
                    )
            )

            // Glow Pulse Ring (Active breathing focus)
            Box(
                modifier = Modifier
                    .size(baseSize * 0.9f)
                    .scale(wave3Scale)
                    .clip(CircleShape)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                primaryWaveColor.copy(alpha = if (isListening) 0.35f else 0.22f),
                                Color.Transparent
                            )
                        )
                    )
            )
        }

        // Inner content (icons / text)
        content()
    }
}
