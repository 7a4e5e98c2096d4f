/*
 * Lists the three theme choices: system, light and dark.
 */
package com.torrilix.alarm.data.repository

enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
