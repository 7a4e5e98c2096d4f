/*
 * Exposes the stored theme mode as a StateFlow and writes changes back through ThemeRepository on
 * viewModelScope. toggleTheme reads the current flow value and cycles to the next mode. A new mode
 * appears in themeMode only once the repository flow emits it.
 */
package com.torrilix.alarm.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torrilix.alarm.data.repository.ThemeMode
import com.torrilix.alarm.data.repository.ThemeRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ThemeViewModel(
    private val repository: ThemeRepository
) : ViewModel() {

    /**
     * Holds SYSTEM until the repository first emits. The upstream collection stops 5 seconds after
     * the last subscriber leaves.
     */
    val themeMode: StateFlow<ThemeMode> = repository.themeMode
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = ThemeMode.SYSTEM
        )

    /**
     * Sets the global theme mode.
     */
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            repository.setThemeMode(mode)
        }
    }

    /**
     * Shifts Light -> Dark -> System theme order
     */
    fun toggleTheme() {
        // Before the repository's first emission this reads SYSTEM, so a toggle then picks LIGHT.
        val current = themeMode.value
        // Order: SYSTEM to LIGHT, LIGHT to DARK, DARK back to SYSTEM.
        val nextMode = when (current) {
            ThemeMode.SYSTEM -> ThemeMode.LIGHT
            ThemeMode.LIGHT -> ThemeMode.DARK
            ThemeMode.DARK -> ThemeMode.SYSTEM
        }
        setThemeMode(nextMode)
    }

    /**
     * Builds ThemeViewModel with the given repository; any other requested class throws
     * IllegalArgumentException.
     */
    class Factory(private val repository: ThemeRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ThemeViewModel::class.java)) {
                return ThemeViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
