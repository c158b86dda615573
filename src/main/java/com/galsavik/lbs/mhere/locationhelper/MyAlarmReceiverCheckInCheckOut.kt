/*
 * Alarm receiver that, when a non-empty access token exists and the reminder status allows it,
 * compares the current hour and minute with the stored mark-in and mark-out times and shows a
 * full-screen notification on a match. The weekday check reads a preference for each day. Every
 * run of showNotification schedules the next alarm under the IS_ALARM_MANAGER action, so the
 * reminder chain continues only while the token and status checks in onReceive pass.
 */
package com.galsavik.lbs.mhere.locationhelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.notification.NotificationHelper
import com.galsavik.lbs.mhere.R
import com.galsavik.lbs.mhere.utils.AppUtils
import com.galsavik.lbs.mhere.utils.SharedPrefHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MyAlarmReceiverCheckInCheckOut : BroadcastReceiver() {

    private val TAG = "MyAlarmReceiver"

    /**
     * Returns true when today's day preference holds any value other than 2, so an unset day
     * (default 0) counts as enabled. The weekday name is formatted in the device's default locale
     * and upper-cased, and it must equal one of the weekday string resources. With a null context,
     * or a name that matches none of them, the result is false.
     */
    private fun getDayOfTheWeek(context:Context?): Boolean {
        var flag = false
        var date = Date()
        var calendar = Calendar.getInstance()
        calendar.time = date
        if (context != null) {
            context.getString(R.string.sharepref_tuesday)?.let {
                AppUtils.AppLog(
                    SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0).toString()
                )
            }
        }
        var day = SimpleDateFormat("EEEE").format(date)
        day = day.toUpperCase()
        if (day == (context?.getString(R.string.sharepref_monday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_monday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_tuesday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_wednesday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_thursday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_friday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_friday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_saturday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_sunday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0) != 2
        return flag
    }

    private fun showNotification(context: Context) {
        val hoursmarkin =
            SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, 0)
        val minsmarkin =
            SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0)

        val hoursmarkout =
            SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, 0)
        val minsmarkout =
            SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0)

        val cal = Calendar.getInstance()
        // Reads the device's local hour and minute and ignores seconds, so a match holds for any
        // alarm that lands anywhere in the matching minute.
        val hoursofDay = cal[Calendar.HOUR_OF_DAY]
        val minsofDay = cal[Calendar.MINUTE]
        val dayofWeek = getDayOfTheWeek(context)
        AppUtils.AppLog(
            "hoursin: " + hoursmarkin + " minsin:" + minsmarkin + "  hoursout: " + hoursmarkout + " minsout:" + minsmarkout + " hourofDay: " + hoursofDay +
                    " minsofDay : " + minsofDay + " DayOfWeek:$dayofWeek"
        )
        // Mark-in is tested first, so if both times are equal only the mark-in call (third
        // argument true) runs. Example: with mark-in at 9:00, an alarm at 9:00 on an enabled day
        // takes the first branch; at 9:01 neither time matches and only the next alarm is
        // scheduled.
        if (hoursmarkin == hoursofDay && minsmarkin == minsofDay && dayofWeek) {
            NotificationHelper.showNotificationWithFullScreenIntent(
                context,
                true,
                true
            )
            AppUtils.startAlarmManagerService(
                context,
                "IS_ALARM_MANAGER"
            )
        } else if (hoursmarkout == hoursofDay && minsmarkout == minsofDay && dayofWeek) {
            NotificationHelper.showNotificationWithFullScreenIntent(
                context,
                true,
                false
            )
            AppUtils.startAlarmManagerService(
                context,
                "IS_ALARM_MANAGER"
            )
        } else {
            AppUtils.startAlarmManagerService(
                context,
                "IS_ALARM_MANAGER"
            )
        }
    }

    /**
     * If the token is missing or empty, or the reminder status is 2 or more, showNotification is
     * skipped, so this receiver schedules no further alarm.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "Alarm triggered! Performing background task...")
        val token = SharedPrefHelper.getString(R.string.sharepref_accesstoken)
        if (token != null && token != "") {
            val reminderStatus = SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0)
            if (reminderStatus < 2)
                showNotification(context)
        }
    }
}
