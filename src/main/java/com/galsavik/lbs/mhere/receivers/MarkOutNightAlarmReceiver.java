/*
 * Turns the night mark-out alarm into a full-screen reminder for a user who marked in today and is
 * not yet marked out. It reads the night reminder time, the checked-in flag, the last mark-in and
 * mark-out times and the weekday flags from SharedPrefHelper. The tests run in that order, so each
 * earlier one can end the run early. The logic matches MarkOutAfterNineHoursAlarmReceiver step for
 * step, including the shared reminder-time key.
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

public class MarkOutNightAlarmReceiver extends BroadcastReceiver {

    /**
     * Passes false as the last argument, the value the mark-out receivers use.
     */
    public void checkMyStatus(Context context) {
        NotificationHelper.showNotificationWithFullScreenIntent(context, true, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Mark Out Nght Alm Recr", "true");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long reminderTime = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_out_night, 0);
        boolean isCheckedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        long lastMarkedOut = SharedPrefHelper.getLong(R.string.sharepref_time_marked_out, 0);

        // Returns while now is within MARK_REMINDER_BUFFER after the stored night reminder time. A
        // missing time reads as 0, so the full epoch difference lets the alarm through.
        if (System.currentTimeMillis() - reminderTime <= MHereConstants.MARK_REMINDER_BUFFER) {
            return;
        }

        // Read only after the buffer check has passed.
        long lastMarkedIn = SharedPrefHelper.getLong(R.string.sharepref_time_markedin, 0);

        // No mark-in dated today means no night mark-out reminder.
        if (!AppHelper.isDateToday(lastMarkedIn)) {
            return;
        }

        // Needs both a mark-out dated today and the checked-in flag false to skip; a true flag
        // keeps the reminder possible even after a mark-out today.
        if (AppHelper.isDateToday(lastMarkedOut) && !isCheckedIn) {
            return;
        }

        // Saturday and Sunday require a flag of 1, while Monday to Friday also pass on 0, the
        // default for a missing flag.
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
