/*
 * Builds the app's light and dark Material 3 colour schemes from the brand colour constants and
 * picks one per ThemeMode. Both schemes share the secondary, tertiary and error colours. Roles
 * left unset keep the Material defaults of lightColorScheme and darkColorScheme. The schemes are
 * top-level values, built once, so switching modes only swaps which instance MaterialTheme
 * receives.
 */
package com.torrilix.alarm.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import com.torrilix.alarm.data.repository.ThemeMode

private val LightColors = lightColorScheme(
    primary = BrandVioletPrimary,
    onPrimary = SurfaceLight,
    primaryContainer = BrandVioletLavender,
    secondary = AccentSecondary,
    secondaryContainer = BrandVioletLavender,
    tertiary = AccentTertiary,
    background = BackgroundLight,
    onBackground = TextPrimaryLight,
    surface = SurfaceLight,
    onSurface = TextPrimaryLight,
    surfaceVariant = SurfaceLightRaised,
    onSurfaceVariant = TextSecondaryLight,
    outline = TextMutedLight,
    error = ErrorRed
)

private val DarkColors = darkColorScheme(
    primary = BrandVioletLighter,
    onPrimary = BgDark,
    primaryContainer = BrandVioletDark,
    secondary = AccentSecondary,
    secondaryContainer = SurfaceDarkRaised,
    tertiary = AccentTertiary,
    background = BackgroundDark,
    onBackground = TextPrimaryDark,
    surface = SurfaceDark,
    onSurface = TextPrimaryDark,
    surfaceVariant = CardDark,
    onSurfaceVariant = TextSecondaryDark,
    outline = TextMutedDark,
    error = ErrorRed
)

/** SYSTEM follows the device setting; LIGHT and DARK force their scheme. */
@Composable
fun AffirmUpTheme(themeMode: ThemeMode = ThemeMode.SYSTEM, content: @Composable () -> Unit) {
    // SYSTEM reads the device configuration during composition, so a change to the device's dark
    // setting recomposes with the other scheme, while LIGHT and DARK ignore it.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
