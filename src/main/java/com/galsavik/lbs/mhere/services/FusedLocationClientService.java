/*
 * A started service that, once created, subscribes to high-accuracy fused location updates and
 * turns each fix into a broadcast inside the app. Every fix, whether live or from the cached last
 * location, goes through onNewLocation. That method stamps the fix with the device clock and flags
 * it as fake when mock settings are detected, or when it repeats the exact coordinates of a mock
 * fix recorded within the last 100 minutes. It then saves the position and accuracy to shared
 * preferences and broadcasts the fix. Updates stop in onDestroy or through removeLocationUpdates,
 * which also stops the service. A static helper builds notification builders, creating a channel
 * on API 26 and above.
 */
package com.galsavik.lbs.mhere.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.fragments.CheckInOutFragment;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

@TargetApi(9)
@SuppressLint("NewApi")
public class FusedLocationClientService extends Service {
    private final String TAG = FusedLocationClientService.class.getSimpleName();
    /**
     * Requested update interval is 6000 ms, so the fastest interval derived below is 6000 / 2 =
     * 3000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 6000L;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value, but they may be less frequent.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Created in onCreate and used by every request and removal, so no location call may run
     * before onCreate.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * The same callback instance must be passed to removeLocationUpdates, or the subscription is
     * not cancelled.
     */
    private LocationCallback mLocationCallback;
    LocalBroadcastManager bManager;
    public static boolean isMockLocation;

    GoogleApiClient mGoogleApiClient;

    LocationRequest mLocationRequest;

    /**
     * Sets the location request parameters.
     */
    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy favours precise fixes over battery use.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Asks for the cached last fix. A successful, non-null result takes the same path as live
     * updates, while a failure or a null result is only logged. A revoked location permission
     * surfaces as a SecurityException and is logged.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                onNewLocation(task.getResult());
                            } else {
                                Log.w(TAG, "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }


    /**
     * On API 26 and above the channel must exist before it is named in the builder, so it is
     * prepared first. Older versions have no channels and use the context-only constructor.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int importance) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    @TargetApi(26)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String description = "Target 26";
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(description);

                nm.createNotificationChannel(nChannel);
            }
        }
    }

    @Override
    public void onCreate() {
        // The broadcast manager is set before updates are requested, because every delivered fix
        // is broadcast through it.
        bManager = LocalBroadcastManager.getInstance(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // A LocationResult may hold several fixes, and only the most recent one is forwarded.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        // The request must be built first; otherwise mLocationRequest would still be null when
        // updates are requested.
        requestLocationUpdates();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the callback would keep receiving fixes after the service is gone.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }


    public void onNewLocation(Location location) {

// The outer handler catches any exception in this method, including one caused by a null location,
// and only logs it, so the fix is dropped and the service keeps running.
try {
    // Replaces the provider time with the receipt time, so the stored last-location time below is
    // the device clock at delivery.
    location.setTime(System.currentTimeMillis());
    // The action is read from a string resource, and receivers must register for the same string
    // to get these broadcasts.
    Intent localIntent = new Intent(getResources().getString(R.string.action_fused_api_location_update));

    // A detected mock fix is flagged and remembered as a blacklisted position, together with the
    // time it was seen.
    if (AppHelper.isMockSettingsON(this, location)) {
        localIntent.putExtra(MHereConstants.FAKE_LOCATION,true);
        SharedPrefHelper.putRawString(R.string.sharepref_blacklistLat, String.valueOf(location.getLatitude()));
        SharedPrefHelper.putRawString(R.string.sharepref_blacklistLon, String.valueOf(location.getLongitude()));
        SharedPrefHelper.putLong(R.string.sharepref_blacklistTime, System.currentTimeMillis());

    }else{
        // A position equal to a recently detected mock location is still treated as fake
        if(String.valueOf(location.getLatitude()).equals(SharedPrefHelper.getRawString(R.string.sharepref_blacklistLat)) && String.valueOf(location.getLongitude()).equals(SharedPrefHelper.getRawString(R.string.sharepref_blacklistLon))){
            // Milliseconds since the blacklisted position was recorded.
            long spendTime = System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_blacklistTime,0);
            // 1000 * 60 * 100 = 6,000,000 ms, or 100 minutes. For example, a matching fix 30
            // minutes later is still flagged, while one 101 minutes later is not. The match is
            // exact string equality of the coordinates, so any small difference clears the flag.
            if(spendTime < (1000 * 60 * 100))
            localIntent.putExtra(MHereConstants.FAKE_LOCATION,true);
        }
    }

    // The fix itself travels in the intent as a Parcelable extra.
    localIntent.putExtra(MHereConstants.E_UPDATED_LOCATION, location);

        Log.v("Location before :", location.getLatitude()+" "+location.getLongitude()+" "+location.getAccuracy());
        try {

            Log.v("Location Update ok :", location.getLatitude()+" "+location.getLongitude()+" "+location.getAccuracy());
            // The position, time and accuracy are written to preferences before the broadcast is
            // sent.
            SharedPrefHelper.putString(R.string.sharepref_last_location_lat, String.valueOf(location.getLatitude()));
            SharedPrefHelper.putString(R.string.sharepref_last_location_lng, String.valueOf(location.getLongitude()));
            SharedPrefHelper.putLong(R.string.sharepref_last_location_time, location.getTime());
            SharedPrefHelper.putFloat(R.string.sharepref_accuracy_location, location.getAccuracy());
            // Broadcasts the Intent to receivers in this app.
            bManager.sendBroadcast(localIntent);
        } catch (Resources.NotFoundException e) {
            String err = e.getMessage();
            DebugLog.e(CheckInOutFragment.class, "----------Caught Error----------\n" + err, true);
        }catch (Exception e){
            String err = e.getMessage();
            DebugLog.e(CheckInOutFragment.class, "----------Caught Error----------\n" + err, true);
        }
}catch (Exception e){
    String err = e.getMessage();
    DebugLog.e(FusedLocationClientService.class, "----------Caught Error----------\n" + err, true);

}


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // START_STICKY has the system recreate the service after killing it, and onCreate then
        // requests updates again. The restart intent may be null and is not used here.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void removeLocationUpdates() {
        // Stopping the service leads to onDestroy, which removes the same callback a second time.
        Log.e(TAG, "Removing location updates");
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            stopSelf();
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void requestLocationUpdates() {
        Log.e(TAG, "Requesting location updates");
        try {
            // A null Looper delivers callbacks on the calling thread, and onCreate calls this on
            // the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, null);
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }


}
