/*
 * On device boot, re-arms the reminder alarms and restarts location sync when the stored settings
 * allow it. All inputs come from SharedPrefHelper and AppUtils, and nothing is kept in the
 * receiver between broadcasts.
 */
package com.galsavik.lbs.mhere.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

/**
 * Receiver to listen for boot complete broadcast for starting user configured location broadcasting.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Any other action delivered to this receiver is ignored, so neither alarms nor sync are
        // touched.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

            DebugLog.logVerbose(BootCompleteReceiver.class, "Boot Receive Success", true);
            int syncStatus = SharedPrefHelper.getInt(R.string.sharepref_syncstatus, 0);

            int reminderStatus = SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0);

            DebugLog.logInfo(BootCompleteReceiver.class, "Reminder status : "+reminderStatus, false);
            // Alarms do not outlive a reboot: the reminders are armed again (the call checks the status).
            AppUtils.startAlarmManagerService(context, "IS_ALARM_MANAGER");

            String heid = MHereConstants.HEADER_HEID;

            // Sync needs a non-empty stored access token, a non-empty stored agent code and a sync
            // status equal to LOC_SYNC_ON; a missing status reads as the default 0.
            boolean initializeSyncVal = (!"".equals(SharedPrefHelper.getString(R.string.sharepref_accesstoken))
                    && !"".equals(SharedPrefHelper.getString(R.string.sharepref_agentcode))
                    && syncStatus == MHereConstants.LOC_SYNC_ON);
            // The checked-in state is a further gate, so a signed-in user who is not checked in
            // gets no sync after reboot.
            if (initializeSyncVal && AppUtils.isCheckedIn(context)) {
                AppUtils.startLocationSync(context);
            }
        }
    }
}
