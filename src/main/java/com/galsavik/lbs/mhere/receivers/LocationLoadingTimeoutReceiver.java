/*
 * Hides the static location-loading message of CheckInOutFragment once at least 30 seconds have
 * passed since the stored dialog start time.
 */
package com.galsavik.lbs.mhere.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.fragments.CheckInOutFragment;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

public class LocationLoadingTimeoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LocationLoadingTimeout", "LocationLoadingTimeoutReceiver");
        // Skips when the static view is null. start + 30000 < now + 1 means now is at least start
        // + 30000, so with start 1,000,000 and now 1,030,000 the message hides. A missing start
        // time reads as 0 and passes.
        if(CheckInOutFragment.locationLoadingMessage!=null && SharedPrefHelper.getLong(
                R.string.sharepref_location_dialog_start_time, 0)+30000 < System.currentTimeMillis()+1)
        {
            Log.d("LocationLoadingTimeout", "LocationLoadingTimeoutReceiver++");
            CheckInOutFragment.locationLoadingMessage.setVisibility(View.GONE);
        }
    }
}
