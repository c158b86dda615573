/*
 * Handles a request timeout by dismissing the current dialog through AppUtils. For attendance
 * calls, it also tells in-app listeners through a local broadcast.
 */
package com.galsavik.lbs.mhere.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppUtils;

public class RequestTimeoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.dismissDialog();
        // Forwards only the MARKIN and MARKOUT values of isAttendanceAPI, copying the same value
        // onto the new intent. A missing extra reads as 0, and the dialog is dismissed first in
        // every case.
        if (intent.getIntExtra("isAttendanceAPI", 0) == MHereConstants.MARKIN || intent.getIntExtra("isAttendanceAPI", 0) == MHereConstants.MARKOUT) {
            Intent i = new Intent(context.getResources().getString(R.string.action_local_check_timeout));
            i.putExtra("isAttendanceAPI", intent.getIntExtra("isAttendanceAPI", 0));
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }
}
