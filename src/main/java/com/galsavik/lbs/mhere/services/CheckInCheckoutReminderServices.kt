/*
 * Schedules one-shot exact wake-up alarms when started with one of two actions. Each start builds
 * a broadcast to AlarmManagerBroadcastReceiver carrying that same action, and sets it to fire
 * either 60 seconds later or after a sync interval read from shared preferences. Any other action,
 * or a null intent, schedules nothing, and every start returns START_STICKY.
 */
package com.galsavik.lbs.mhere.services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.galsavik.lbs.mhere.R
import com.galsavik.lbs.mhere.receivers.AlarmManagerBroadcastReceiver
import com.galsavik.lbs.mhere.utils.AppUtils
import com.galsavik.lbs.mhere.utils.SharedPrefHelper

class CheckInCheckoutReminderServices : Service() {
    private val CHANNEL_ID = "ForegroundServiceChannel"

    /**
     * On API 26 and later this registers a low-importance channel under CHANNEL_ID; older versions
     * have no channels, so nothing happens there.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Alarm Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart under START_STICKY may deliver a null intent, in which case neither branch
        // matches and no alarm is set.
        if (intent?.action == "IS_ALARM_MANAGER") {
            AppUtils.AppLog( "Service started")
            val alarmMgr: AlarmManager
            lateinit var alarmIntent: PendingIntent
            alarmMgr = application.getSystemService(ALARM_SERVICE) as AlarmManager
            val intent = Intent(
                applicationContext,
                AlarmManagerBroadcastReceiver::class.java
            )
            // Both branches use request code 0 with the same receiver, so only the action tells
            // their PendingIntents apart. Setting one again replaces that action's earlier alarm
            // instead of adding a second.
            intent.action = "IS_ALARM_MANAGER"

            // setExactAndAllowWhileIdle needs API 23, so on older devices no alarm is scheduled at
            // all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmIntent = PendingIntent.getBroadcast(
                        application,
                        0,
                        intent, PendingIntent.FLAG_IMMUTABLE
                    )
                // The time is cut to whole seconds before 60 s are added, so a clock of
                // 1,000,000,123 ms gives 1,000,060,000 ms.
                alarmMgr.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() / 1000 + 60) * 1000,
                    alarmIntent
                )
            }

        }else if (intent?.action == "LOCATION_SYNC") {
            AppUtils.AppLog("Location Service started")
            val alarmMgr: AlarmManager
            lateinit var alarmIntent: PendingIntent
            alarmMgr = application.getSystemService(ALARM_SERVICE) as AlarmManager
            val intent = Intent(
                applicationContext,
                AlarmManagerBroadcastReceiver::class.java
            )
            intent.action = "LOCATION_SYNC"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmIntent = PendingIntent.getBroadcast(
                        application,
                        0,
                        intent, PendingIntent.FLAG_IMMUTABLE
                    )
                // Sync frequency is stored in minutes; default is 15 minutes
                val timeToTrigger = SharedPrefHelper.getString(R.string.sharepref_location_sync_frequency)
                // A stored "30" gives 1800 seconds and an empty value gives 900; text that is not
                // a whole number makes toInt throw.
                val _alarmInterval =if( timeToTrigger != "") (timeToTrigger.toInt()*60).toLong() else(15*60).toLong()
                AppUtils.AppLog("Interval : " + _alarmInterval)
                alarmMgr.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() / 1000 + _alarmInterval) * 1000,
                    alarmIntent
                )
            }

        }

        return START_STICKY
    }
}
