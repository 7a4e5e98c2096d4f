package com.torrilix.alarm.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torrilix.alarm.AlarmApp
import com.torrilix.alarm.service.AlarmService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Woken by AlarmManager: starts the ringing service and sets a repeating alarm for its next day. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repository = (context.applicationContext as AlarmApp).alarmRepository
        val alarmId = intent.getLongExtra(EXTRA_ALARM_ID, -1L)
        val result = goAsync()
        MainScope().launch {
            try {
                val alarm = repository.getAlarmByIdSync(alarmId) ?: return@launch
                context.startForegroundService(AlarmService.ringIntent(context, alarm))
                // A one-time alarm is switched off, so it does not ring again after a reboot either.
                repository.toggleAlarm(alarm, alarm.daysOfWeek != 0)
            } finally {
                result.finish()
            }
        }
    }

    companion object {
        const val EXTRA_ALARM_ID = "com.torrilix.alarm.EXTRA_ALARM_ID"
    }
}
