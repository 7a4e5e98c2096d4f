package com.torrilix.alarm

import android.app.Application
import androidx.room.Room
import com.torrilix.alarm.alarm.AlarmScheduler
import com.torrilix.alarm.data.db.AppDatabase
import com.torrilix.alarm.data.repository.AlarmRepository
import com.torrilix.alarm.data.repository.ThemeRepository

/** Creates the database, the scheduler and the repositories once for the whole app. */
class AlarmApp : Application() {
    lateinit var alarmRepository: AlarmRepository
        private set
    lateinit var themeRepository: ThemeRepository
        private set

    override fun onCreate() {
        super.onCreate()
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "affirmup.db").build()
        alarmRepository = AlarmRepository(database.alarmDao(), AlarmScheduler(this))
        themeRepository = ThemeRepository(this)
    }
}
