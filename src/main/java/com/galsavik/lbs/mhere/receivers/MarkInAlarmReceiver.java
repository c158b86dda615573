/*
 * Decides when a mark-in alarm becomes a full-screen reminder. onReceive reads the stored reminder
 * time, the last mark-in time and the per-weekday flags from SharedPrefHelper. It returns early on
 * the buffer check and on a mark-in already made today, then calls checkMyStatus if the current
 * weekday is enabled. showNotification builds a plain notification on the REMINDER channel, posted
 * under NOTIFY_MARKIN, the id that DismissNotificationReceiver cancels.
 */
package com.galsavik.lbs.mhere.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import app.notification.NotificationHelper;
import com.galsavik.lbs.mhere.ui.SplashActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.Calendar;

/**
 * Alarm Receiver to show notifications to user, reminding to mark in at particular time on that day.
 */

public class MarkInAlarmReceiver extends BroadcastReceiver {


    /**
     * Shows the full-screen reminder through NotificationHelper. The mark-out receivers make the
     * same call but pass false as the last argument, where this passes true.
     */
    public void checkMyStatus(Context context) {
        NotificationHelper.showNotificationWithFullScreenIntent(context, true, true);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MarkInAlarmReceiver Rec", "true");
        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7) in the default time
        // zone, matching the cases below.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long reminderTime = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_in, 0);
        long lastMarkedIn = SharedPrefHelper.getLong(R.string.sharepref_time_markedin, 0);
        boolean isCheckedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        // Returns while the current time is no more than MARK_REMINDER_BUFFER past the stored
        // reminder time. A reminder time stored at T suppresses this alarm up to T plus the buffer
        // inclusive; after that it proceeds.
        if (System.currentTimeMillis() - reminderTime <= MHereConstants.MARK_REMINDER_BUFFER) {
            return;
        }
        //Do not check for isChecked in
        if (AppHelper.isDateToday(lastMarkedIn)) {
            // Once today's mark-in time is stored, no mark-in reminder follows that day.
            return;
        }
        // Saturday and Sunday need a stored flag of exactly 1. Monday to Friday accept 1 or 0, and
        // since a missing flag reads as 0, those days remind unless some other value is stored.
        switch (day) {
            case Calendar.SUNDAY:
                if (SharedPrefHelper.getInt(R.string.sharepref_sunday, 0) == 1) {
                    checkMyStatus(context);
                }
                break;
            case Calendar.MONDAY:

                if (SharedPrefHelper.getInt(R.string.sharepref_monday, 0) == 1 || SharedPrefHelper.getInt(R.string.sharepref_monday, 0) == 0) {

                    checkMyStatus(context);

                }
                break;
            case Calendar.TUESDAY:

                if (SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0) == 1 || SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0) == 0) {

                    checkMyStatus(context);


                }
                break;
            case Calendar.WEDNESDAY:


                if (SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0) == 1 || SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0) == 0) {

                    checkMyStatus(context);


                }
                break;
            case Calendar.THURSDAY:


                if (SharedPrefHelper.getInt(R.string.sharepref_thursday, 0) == 1 || SharedPrefHelper.getInt(R.string.sharepref_thursday, 0) == 0) {

                    checkMyStatus(context);


                }
                break;
            case Calendar.FRIDAY:

                if (SharedPrefHelper.getInt(R.string.sharepref_friday, 0) == 1 || SharedPrefHelper.getInt(R.string.sharepref_friday, 0) == 0) {

                    checkMyStatus(context);

                }
                break;
            case Calendar.SATURDAY:


                if (SharedPrefHelper.getInt(R.string.sharepref_saturday, 0) == 1) {
                    checkMyStatus(context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Show Notification for Marking in
     */
    public void showNotification(Context context) {

        // Called before posting, because from Android 8 a notification whose channel id was never
        // created is dropped.
        AppHelper.createNotificationChannel(context);

        DebugLog.logInfo(MarkInAlarmReceiver.class, "notification", false);
        String text = context.getResources().getString(R.string.alarm_mark_in_message);
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK opens the splash screen in a fresh task, removing any
        // activities the app already had in that task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "REMINDER")
                .setSmallIcon(AppHelper.getNotificationIcon())
                .setContentTitle(context.getResources().getString(R.string.alarm_mark_in_title))
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intent).setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Posting under the fixed NOTIFY_MARKIN id replaces an earlier mark-in notification rather
        // than stacking it, and setAutoCancel removes it when tapped.
        notificationManager.notify(MHereConstants.NOTIFY_MARKIN, builder.build());
    }
}
