package com.torrilix.alarm.data.repository

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the chosen theme in SharedPreferences as the mode's ordinal.
 */
class ThemeRepository(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val mode = MutableStateFlow(ThemeMode.entries[prefs.getInt(KEY_THEME_MODE, ThemeMode.SYSTEM.ordinal)])

    val themeMode: Flow<ThemeMode> = mode

    suspend fun setThemeMode(mode: ThemeMode) {
        prefs.edit().putInt(KEY_THEME_MODE, mode.ordinal).apply()
        this.mode.value = mode
    }

    private companion object {
        const val KEY_THEME_MODE = "theme_mode"
    }
}
