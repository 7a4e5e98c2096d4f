package com.torrilix.alarm.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Locale

/**
 * Room entity representing a single affirmation alarm.
 */
@Entity(tableName = "alarms")
data class AlarmEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /** Hour in 24-hour format (0-23) */
    val hour: Int,

    /** Minute (0-59) */
    val minute: Int,

    /** The affirmation text to display during alarm */
    val affirmationText: String,

    /** Number of times to repeat the affirmation */
    val repeatCount: Int = 5,

    /** URI of the selected ringtone/alarm sound */
    val soundUri: String = "",

    /** Human-readable name of the selected sound */
    val soundTitle: String = "Default Alarm Sound",

    /** Whether this alarm is active */
    val isEnabled: Boolean = true,

    /**
     * Bitmask for days of the week.
     * Bit 0 = Monday, Bit 1 = Tuesday, ... Bit 6 = Sunday
     * 0 means one-time alarm (no repeat)
     * 127 (0b1111111) means every day
     */
    val daysOfWeek: Int = 0,

    /** Timestamp when alarm was created */
    val createdAt: Long = System.currentTimeMillis()
) {
    /** Get a human-readable time string like "07:30 AM" */
    val formattedTime: String
        get() {
            // Hour 12 falls through to the else branch and shows as "12:xx PM". Hour 0 shows as
            // "12:xx AM", and 13:05 shows as "01:05 PM".
            val amPm = if (hour < 12) "AM" else "PM"
            val displayHour = when {
                hour == 0 -> 12
                hour > 12 -> hour - 12
                else -> hour
            }
            // The locale only affects digit formatting; the AM/PM text stays in English.
            return String.format(Locale.getDefault(), "%02d:%02d %s", displayHour, minute, amPm)
        }

    /** Get a human-readable string for the repeat schedule */
    val formattedDays: String
        get() {
            // Named masks are checked before listing days: 31 is Mon–Fri (bits 0–4) and 96 is
            // Sat+Sun (bits 5–6).
            if (daysOfWeek == 0) return "Once"
            if (daysOfWeek == 127) return "Every day"
            if (daysOfWeek == 31) return "Weekdays"
            if (daysOfWeek == 96) return "Weekends"

            // Days are listed in bit order, Monday first, e.g. 5 gives "Mon, Wed".
            val days = mutableListOf<String>()
            if (daysOfWeek and 1 != 0) days.add("Mon")
            if (daysOfWeek and 2 != 0) days.add("Tue")
            if (daysOfWeek and 4 != 0) days.add("Wed")
            if (daysOfWeek and 8 != 0) days.add("Thu")
            if (daysOfWeek and 16 != 0) days.add("Fri")
            if (daysOfWeek and 32 != 0) days.add("Sat")
            if (daysOfWeek and 64 != 0) days.add("Sun")
            return days.joinToString(", ")
        }

    /** Calculate next trigger time in milliseconds */
    fun getNextTriggerTimeMillis(): Long {
        val now = Calendar.getInstance()
        val alarmTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // The loop stops only if at least one of bits 0–6 is set. A time equal to now counts as
        // past, so the alarm moves to the next enabled day and never fires at once.
        if (daysOfWeek != 0) {
            // Repeating alarm: advance day by day until the time is in the future on an enabled day
            while (alarmTime.before(now) || alarmTime.timeInMillis <= now.timeInMillis ||
                !isDayEnabled(alarmTime.get(Calendar.DAY_OF_WEEK))
            ) {
                // DAY_OF_YEAR rolls over into the next year and keeps the wall-clock hour and
                // minute.
                alarmTime.add(Calendar.DAY_OF_YEAR, 1)
            }
        } else if (alarmTime.before(now) || alarmTime.timeInMillis <= now.timeInMillis) {
            // One-time alarm
            alarmTime.add(Calendar.DAY_OF_YEAR, 1)
        }
        return alarmTime.timeInMillis
    }

    /** Check if this alarm should fire on the given Calendar day-of-week */
    private fun isDayEnabled(calendarDayOfWeek: Int): Boolean {
        if (daysOfWeek == 0) return true
        // Convert Calendar.DAY_OF_WEEK (Sunday=1..Saturday=7) to our bitmask (Monday=0..Sunday=6)
        val bit = when (calendarDayOfWeek) {
            // Calendar.WEDNESDAY maps to bit 2 (value 4).
            Calendar.MONDAY -> 1 shl 0
            Calendar.TUESDAY -> 1 shl 1
            Calendar.WEDNESDAY -> 1 shl 2
            Calendar.THURSDAY -> 1 shl 3
            Calendar.FRIDAY -> 1 shl 4
            Calendar.SATURDAY -> 1 shl 5
            Calendar.SUNDAY -> 1 shl 6
            else -> 0
        }
        return (daysOfWeek and bit) != 0
    }
}
