/*
 * When the broadcast arrives, sets the static AuthManager.isADRefreshInProgress flag back to
 * false. This is the only state the receiver changes, and it never reads the intent.
 */
package com.galsavik.lbs.mhere.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galsavik.lbs.mhere.data.AuthManager;

public class RefreshToggleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AuthManager.isADRefreshInProgress = false;
        Log.d("RefreshToggleAlarm", "RefreshToggleAlarmReceiver");
    }
}
