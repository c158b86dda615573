/*
 * Turns a mark-out alarm into a full-screen reminder only on a day the user marked in and has not
 * yet marked out. It reads the same reminder-time key, sharepref_remindertime_mark_out_night, as
 * MarkOutNightAlarmReceiver. It runs the same checks in the same order: reminder buffer, mark-in
 * today, mark-out today, then the weekday flag.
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

public class MarkOutAfterNineHoursAlarmReceiver extends BroadcastReceiver {
    /**
     * Passes false as the last argument, the value every mark-out receiver uses and
     * MarkInAlarmReceiver does not.
     */
    public void checkMyStatus(Context context) {
        NotificationHelper.showNotificationWithFullScreenIntent(context, true, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MarkOutNght Afr 9H Recr", "true");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long reminderTime = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_out_night, 0);
        boolean isCheckedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        long lastMarkedOut = SharedPrefHelper.getLong(R.string.sharepref_time_marked_out, 0);
        // Returns while now is no more than MARK_REMINDER_BUFFER past the stored night reminder
        // time, so a reminder time set just before this alarm blocks it.
        if (System.currentTimeMillis() - reminderTime <= MHereConstants.MARK_REMINDER_BUFFER) {
            return;
        }

        long lastMarkedIn = SharedPrefHelper.getLong(R.string.sharepref_time_markedin, 0);
        // Without a mark-in time dated today there is nothing to mark out from, so no reminder is
        // shown.
        if (!AppHelper.isDateToday(lastMarkedIn)) {
            return;
        }

        // Skips only when both hold: a mark-out dated today and the checked-in flag false. A
        // mark-out today while the flag is still true goes on to the weekday check.
        if (AppHelper.isDateToday(lastMarkedOut) && !isCheckedIn) {
            return;
        }

        // Same weekday rule as the other reminder receivers: Saturday and Sunday need a flag of 1,
        // while weekdays also accept 0, the default for a missing flag.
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
