/*
 * Shows the full-screen mark-out reminder when the alarm fires, unless a reminder time was stored
 * within MARK_REMINDER_BUFFER or the user appears already marked out today. It reads its own key,
 * sharepref_remindertime_mark_out, and does not require a mark-in today. A user with no mark-in
 * today can therefore still be reminded on an enabled day.
 */
package com.galsavik.lbs.mhere.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import app.notification.NotificationHelper;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.Calendar;

/**
 * Alarm Receiver to show notifications to user, reminding to mark out at particular time on that day.
 */

public class MarkOutAlarmReceiver extends BroadcastReceiver {

    /**
     * Passes false as the last argument, like the other mark-out receivers.
     */
    public void checkMyStatus(Context context) {
        NotificationHelper.showNotificationWithFullScreenIntent(context, true, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MarkOutAlarmReceiver", "true");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long reminder_time = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_out, 0);
        boolean isCheckedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        // Read from sharepref_time_marked, a different key from the sharepref_time_markedin used
        // by the other reminder receivers; it feeds only the today check below.
        long lastMarkedIn = SharedPrefHelper.getLong(R.string.sharepref_time_marked, 0);

        // A reminder time stored at T suppresses every firing up to T plus MARK_REMINDER_BUFFER
        // inclusive; later firings continue to the checks below.
        if (System.currentTimeMillis() - reminder_time <= MHereConstants.MARK_REMINDER_BUFFER) {
            return;
        }


        // Skips only when the stored time is today and the checked-in flag is false. If either
        // fails, for example while still checked in, the weekday check runs.
        if (AppHelper.isDateToday(lastMarkedIn) && !isCheckedIn) {
            return;
        }
        // Saturday and Sunday need a stored flag of exactly 1. Monday to Friday pass on 1 or 0,
        // and 0 is also what a missing flag reads as.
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
}
