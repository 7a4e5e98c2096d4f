package com.torrilix.alarm.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torrilix.alarm.AlarmApp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** AlarmManager forgets its alarms on reboot: every enabled alarm is set again. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repository = (context.applicationContext as AlarmApp).alarmRepository
        val result = goAsync()
        MainScope().launch {
            try {
                repository.rescheduleAllEnabledAlarms()
            } finally {
                result.finish()
            }
        }
    }
}
