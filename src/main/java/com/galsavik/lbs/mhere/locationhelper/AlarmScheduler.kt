/*
 * Schedules and cancels a repeating wake-up broadcast to MyAlarmReceiverCheckInCheckOut. Both
 * methods build the same PendingIntent (request code 0, same receiver), so cancelAlarm matches
 * whatever startAlarm registered.
 */
package com.galsavik.lbs.mhere.locationhelper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.galsavik.lbs.mhere.utils.AppUtils

class AlarmScheduler() {
    fun cancelAlarm(context: Context) {
        // cancel pending intent and alarm
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val myIntent = Intent(context, MyAlarmReceiverCheckInCheckOut::class.java)
        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                myIntent,
                PendingIntent.FLAG_MUTABLE
            )
        // Removes the scheduled alarm, then cancels the PendingIntent itself so it can no longer
        // be sent.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    fun startAlarm(context: Context) {

        // 1. initialise alarm manager
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // 2.  schedule the alarm here, using AlarmManager methods
        val myIntent = Intent(context, MyAlarmReceiverCheckInCheckOut::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            myIntent,
            PendingIntent.FLAG_MUTABLE
        )

        // Set the alarm to start at approximately current + 1 minute ( in 1 minutes)
        val firstMillis = System.currentTimeMillis() + (60 * 1000)
        // First fires 60,000 ms after now, then every 60,000 ms by wall-clock time, waking the
        // device. Calling again replaces the earlier alarm for the same PendingIntent.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP, firstMillis,
            60 * 1000, pendingIntent
        )

        AppUtils.AppLog("Alarm started")
    }
}
