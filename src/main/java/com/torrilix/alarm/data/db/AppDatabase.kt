package com.torrilix.alarm.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.torrilix.alarm.data.dao.AlarmDao
import com.torrilix.alarm.data.model.AlarmEntity

@Database(entities = [AlarmEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun alarmDao(): AlarmDao
}
