/*
 * Defines the app's fixed palette as top-level Color and Brush values: a violet brand scale,
 * gradients built from it, parallel dark and light sets of background, surface, card, border and
 * text colors, status colors with translucent containers, and short aliases. Each Color is an ARGB
 * value whose top byte is alpha. Nothing here chooses between dark and light, so callers must pick
 * the matching set.
 */
package com.torrilix.alarm.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

val BrandVioletPrimary = Color(0xFF7C4DFF)
val BrandVioletLight = Color(0xFF9065FF)
val BrandVioletLighter = Color(0xFFA78BFA)
val BrandVioletDeep = Color(0xFF6C3EE8)
val BrandVioletDark = Color(0xFF5B21B6)
val BrandVioletLavender = Color(0xFFEDE9FE)
/**
 * Same RGB as BrandVioletPrimary with a partial alpha byte.
 */
val BrandVioletGlow = Color(0x667C4DFF)

/**
 * With no start or end given, the gradient spans the drawn bounds from top-left to bottom-right.
 */
val BrandVioletGradient = Brush.linearGradient(
    listOf(BrandVioletPrimary, BrandVioletLight, Color(0xFFA855F7))
)
/**
 * Each stop is a deeper shade than the matching stop above.
 */
val BrandVioletGradientHover = Brush.linearGradient(
    listOf(BrandVioletDeep, BrandVioletPrimary, Color(0xFF9333EA))
)
/**
 * Alpha falls to zero at the rim while the hue stays the same.
 */
val CardGlowGradient = Brush.radialGradient(
    listOf(Color(0x337C4DFF), Color(0x007C4DFF))
)
/**
 * The middle stop equals BgDark.
 */
val AmbientBackgroundGradientDark = Brush.verticalGradient(
    listOf(Color(0xFF140D2B), Color(0xFF0B0814), Color(0xFF07050E))
)
/**
 * The middle stop equals BgLight.
 */
val AmbientBackgroundGradientLight = Brush.verticalGradient(
    listOf(Color(0xFFF3F0FF), Color(0xFFF7F8FE), Color(0xFFFFFFFF))
)

val BgDark = Color(0xFF0B0814)
val SurfaceDark = Color(0xFF141024)
val SurfaceDarkRaised = Color(0xFF1D1833)
val CardDark = Color(0xFF181329)
/**
 * CardDark's RGB with a partial alpha byte.
 */
val CardDarkGlass = Color(0xCC181329)
val GlassBorderDark = Color(0x33A78BFA)
val GlassBorderHighlightDark = Color(0x4D7C4DFF)
val TextPrimaryDark = Color(0xFFF8FAFC)
val TextSecondaryDark = Color(0xFFCBD5E1)
val TextMutedDark = Color(0xFF94A3B8)

val BgLight = Color(0xFFF7F8FE)
val SurfaceLight = Color(0xFFFFFFFF)
val SurfaceLightRaised = Color(0xFFF9FAFF)
val CardLight = Color(0xFFFFFFFF)
/**
 * White like CardLight, with a partial alpha byte.
 */
val CardLightGlass = Color(0xEBFFFFFF)
val GlassBorderLight = Color(0x1F7C4DFF)
val GlassBorderHighlightLight = Color(0x387C4DFF)
val TextPrimaryLight = Color(0xFF0F172A)
val TextSecondaryLight = Color(0xFF475569)
val TextMutedLight = Color(0xFF64748B)

val SuccessGreen = Color(0xFF10B981)
/**
 * Each container reuses its status hue with the same low alpha byte, 0x24.
 */
val SuccessGreenContainer = Color(0x2410B981)
val ErrorRed = Color(0xFFEF4444)
val ErrorRedContainer = Color(0x24EF4444)
val WarningAmber = Color(0xFFF59E0B)
val WarningAmberContainer = Color(0x24F59E0B)
val InfoIndigo = Color(0xFF6366F1)

// Aliases for the palette entries above
val AccentPrimary = BrandVioletPrimary
/**
 * These aliases point at status colors, so changing SuccessGreen or WarningAmber also changes the
 * accents.
 */
val AccentSecondary = SuccessGreen
val AccentTertiary = WarningAmber
val BackgroundDark = BgDark
val BackgroundLight = BgLight
