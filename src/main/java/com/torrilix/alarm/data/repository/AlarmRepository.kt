/*
 * Keeps stored alarms and their scheduled triggers in step. Every write goes to the DAO first,
 * then schedules or cancels the alarm with the scheduler according to its enabled flag; deletion
 * cancels first, then removes the row. Reads pass straight through from the DAO as flows or
 * suspend lookups.
 */
package com.torrilix.alarm.data.repository

import com.torrilix.alarm.alarm.AlarmScheduler
import com.torrilix.alarm.data.dao.AlarmDao
import com.torrilix.alarm.data.model.AlarmEntity
import kotlinx.coroutines.flow.Flow

class AlarmRepository(
    private val alarmDao: AlarmDao,
    private val alarmScheduler: AlarmScheduler
) {
    val allAlarms: Flow<List<AlarmEntity>>
        get() = alarmDao.getAllAlarms()

    fun getAlarmById(id: Long): Flow<AlarmEntity?> = alarmDao.getAlarmById(id)

    suspend fun getAlarmByIdSync(id: Long): AlarmEntity? = alarmDao.getAlarmByIdSync(id)

    suspend fun insertAlarm(alarm: AlarmEntity): Long {
        val id = alarmDao.insertAlarm(alarm)
        // The caller's alarm still carries its pre-insert id (default 0), so the generated id is
        // copied in before scheduling.
        val createdAlarm = alarm.copy(id = id)
        if (createdAlarm.isEnabled) {
            alarmScheduler.schedule(createdAlarm)
        }
        return id
    }

    suspend fun updateAlarm(alarm: AlarmEntity) {
        alarmDao.updateAlarm(alarm)
        if (alarm.isEnabled) {
            alarmScheduler.schedule(alarm)
        } else {
            alarmScheduler.cancel(alarm)
        }
    }

    suspend fun toggleAlarm(alarm: AlarmEntity, isEnabled: Boolean) {
        val updated = alarm.copy(isEnabled = isEnabled)
        // Only the enabled column is written; the copy carries the new flag to the scheduler.
        alarmDao.updateAlarmEnabled(alarm.id, isEnabled)
        if (isEnabled) {
            alarmScheduler.schedule(updated)
        } else {
            alarmScheduler.cancel(updated)
        }
    }

    suspend fun deleteAlarm(alarm: AlarmEntity) {
        alarmScheduler.cancel(alarm)
        alarmDao.deleteAlarm(alarm)
    }

    /**
     * Schedules each enabled row as read from storage.
     */
    suspend fun rescheduleAllEnabledAlarms() {
        val alarms = alarmDao.getEnabledAlarms()
        alarms.forEach { alarmScheduler.schedule(it) }
    }
}
