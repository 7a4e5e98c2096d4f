package com.torrilix.alarm.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.IBinder
import android.util.Log
import com.torrilix.alarm.alarm.AlarmReceiver
import com.torrilix.alarm.data.model.AlarmEntity
import com.torrilix.alarm.ui.ringing.RingingActivity

/** Foreground service that loops the alarm's sound and brings up the ringing screen. */
class AlarmService : Service() {
    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PAUSE_AUDIO -> player?.pause()
            ACTION_RESUME_AUDIO -> player?.start()
            ACTION_STOP_ALARM -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            else -> if (intent != null) startRinging(intent)
        }
        return START_NOT_STICKY
    }

    private fun startRinging(intent: Intent) {
        val ringing = Intent(this, RingingActivity::class.java)
            .putExtras(intent)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val fullScreen = PendingIntent.getActivity(
            this, 0, ringing, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Alarms", NotificationManager.IMPORTANCE_HIGH)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Alarm")
            .setContentText(intent.getStringExtra(EXTRA_AFFIRMATION))
            .setCategory(Notification.CATEGORY_ALARM)
            .setContentIntent(fullScreen)
            .setFullScreenIntent(fullScreen, true)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        play(intent.getStringExtra(EXTRA_SOUND_URI).orEmpty())
        startActivity(ringing)
    }

    private fun play(soundUri: String) {
        player?.release()
        val uri = if (soundUri.isEmpty()) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) else Uri.parse(soundUri)
        player = try {
            MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(this@AlarmService, uri)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            // The ringing screen still comes up when the sound cannot be played.
            Log.e(TAG, "Cannot play $uri: ${e.message}", e)
            null
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AlarmService"
        private const val CHANNEL_ID = "alarms"
        private const val NOTIFICATION_ID = 1
        const val ACTION_PAUSE_AUDIO = "com.torrilix.alarm.ACTION_PAUSE_AUDIO"
        const val ACTION_RESUME_AUDIO = "com.torrilix.alarm.ACTION_RESUME_AUDIO"
        const val ACTION_STOP_ALARM = "com.torrilix.alarm.ACTION_STOP_ALARM"
        const val EXTRA_AFFIRMATION = "com.torrilix.alarm.EXTRA_AFFIRMATION"
        const val EXTRA_REPEAT_COUNT = "com.torrilix.alarm.EXTRA_REPEAT_COUNT"
        const val EXTRA_SOUND_URI = "com.torrilix.alarm.EXTRA_SOUND_URI"

        fun ringIntent(context: Context, alarm: AlarmEntity): Intent = Intent(context, AlarmService::class.java)
            .putExtra(AlarmReceiver.EXTRA_ALARM_ID, alarm.id)
            .putExtra(EXTRA_AFFIRMATION, alarm.affirmationText)
            .putExtra(EXTRA_REPEAT_COUNT, alarm.repeatCount)
            .putExtra(EXTRA_SOUND_URI, alarm.soundUri)
    }
}
