/*
 * Relays the incoming broadcast as an in-app local broadcast whose action comes from a string
 * resource. Only listeners registered with LocalBroadcastManager in this process receive it.
 */
package com.galsavik.lbs.mhere.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.R;

public class RefreshTimeoutBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // No extras are copied from the incoming intent; listeners see only the action.
        Intent i = new Intent(context.getResources().getString(R.string.action_local_refresh_timeout));
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
