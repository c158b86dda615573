/*
 * Cancels the mark-in and mark-out notifications and schedules the same broadcast again for the
 * next midnight, so once armed it repeats daily. Each run computes the start of the current day,
 * adds one day and registers the received intent as an exact wake-up alarm.
 */
package com.galsavik.lbs.mhere.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;

import java.util.Calendar;

public class DismissNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(DismissNotificationReceiver.class.getName(), "true");

        // Start of today in the device time zone. Adding INTERVAL_DAY (86,400,000 ms) below gives
        // the next midnight, so a run at 23:59 schedules the next run one minute later.
        Calendar calMidnight = Calendar.getInstance();
        calMidnight.set(Calendar.HOUR_OF_DAY, 0);
        calMidnight.set(Calendar.MINUTE, 0);
        calMidnight.set(Calendar.SECOND, 0);
        calMidnight.set(Calendar.MILLISECOND, 0);


        // The incoming intent is reused with its action forced. Request code 0 with
        // FLAG_UPDATE_CURRENT keeps one matching pending intent, so the alarm replaces any earlier
        // one instead of adding a second.
        intent.setAction(context.getResources().getString(R.string.action_dismiss_notifications));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager pm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire while the device is idle;
        // older versions fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e(DismissNotificationReceiver.class.getName(), " : Condition 1");
            pm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calMidnight.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            Log.e(DismissNotificationReceiver.class.getName(), " : Condition 2");
            pm.setExact(AlarmManager.RTC_WAKEUP, calMidnight.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        // Both ids are cancelled on every run; cancelling an id with no posted notification does
        // nothing.
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(MHereConstants.NOTIFY_MARKIN);
        mNotifyMgr.cancel(MHereConstants.NOTIFY_MARKOUT);
    }
}
