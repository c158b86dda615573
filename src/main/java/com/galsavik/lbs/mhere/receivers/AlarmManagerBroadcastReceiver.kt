/*
 * Broadcast receiver driven by two alarm actions. On LOCATION_SYNC it checks for a token, the
 * location-sync flag and a checked-in state, then reads the fused provider's last known location
 * and posts it to the server. When no location is cached, it falls back to a cell/Wi-Fi unified
 * lookup through LocationApiClient. It always schedules the next sync. IS_ALARM_MANAGER runs the
 * same mark-in/mark-out reminder check as the check-in/check-out receiver, and that check
 * reschedules itself. Server replies go to a logging callback.
 */
package com.galsavik.lbs.mhere.receivers

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import app.notification.NotificationHelper
import callbacks.LocationCallback
import callbacks.TextCallback
import com.galsavik.lbs.mhere.R
import com.galsavik.lbs.mhere.app.MHApplication
import com.galsavik.lbs.mhere.data.LocationApiClient
import com.galsavik.lbs.mhere.database.MhereSettings
import com.galsavik.lbs.mhere.utils.AppHelper
import com.galsavik.lbs.mhere.utils.AppUtils
import com.galsavik.lbs.mhere.utils.SharedPrefHelper
import org.json.JSONException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AlarmManagerBroadcastReceiver : BroadcastReceiver() {
    /**
     * Only setLocationOnLBS assigns this field; getLocation declares its own local of the same
     * name, which shadows it.
     */
    var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Receives the server's reply to each posted location; both outcomes are only logged.
     */
    var setLocationListener: TextCallback = LocationResultLogger()
    // The unified (cell/Wi-Fi) fix is posted as a cached fix is.
    var locationListener: LocationCallback = object : LocationCallback {
        override fun onThreadSuccess(result: Location) {
            LocationApiClient(MHApplication.getContext(), setLocationListener).setLocationOnLBS(result, false)
        }

        // A failed unified lookup is only logged and is not retried, so the next LOCATION_SYNC
        // alarm is the next attempt.
        override fun onThreadFailure(result: String) {
            AppUtils.AppLog(result)
        }
    }
    /**
     * Same rule as in the check-in/check-out receiver: true unless today's day preference is 2,
     * and false for a null context or a weekday name that matches no resource.
     */
    private fun getDayOfTheWeek(context:Context?): Boolean {
        var flag = false
        var date = Date()
        var calendar = Calendar.getInstance()
        calendar.time = date
        if (context != null) {
            context.getString(R.string.sharepref_tuesday)?.let {
                AppUtils.AppLog(
                    SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0).toString()
                )
            }
        }
        var day = SimpleDateFormat("EEEE").format(date)
        day = day.toUpperCase()
        if (day == (context?.getString(R.string.sharepref_monday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_monday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_tuesday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_wednesday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_thursday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_friday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_friday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_saturday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0) != 2
        else if (day == (context?.getString(R.string.sharepref_sunday)))
            flag = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0) != 2
        return flag
    }

    /**
     * With a null context the client is null and both permission results compare null with
     * PERMISSION_GRANTED, which gives false. The method therefore returns before it reaches the
     * non-null assertion on the client.
     */
    private fun getLocation(context: Context?) {


        AppUtils.AppLog("location service started")
        lateinit var locationApiClient: LocationApiClient
        val fusedLocationClient =
            context?.let { LocationServices.getFusedLocationProviderClient(it) }

        val hasFineLocationPermission = context?.let {
            ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)
        } == PackageManager.PERMISSION_GRANTED

        val hasCoarseLocationPermission = context?.let {
            ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION)
        } == PackageManager.PERMISSION_GRANTED

        // Either fine or coarse permission lets the sync go ahead. With neither, nothing is sent
        // for this alarm, but onReceive still schedules the next one.
        if (!hasFineLocationPermission && !hasCoarseLocationPermission) {
            return
        }

        // lastLocation completes asynchronously, so this method returns before anything is posted.
        // Results are handled only in the success listener.
        fusedLocationClient!!.lastLocation
            .addOnSuccessListener { location ->
                if (AppHelper.isMockSettingsON(context)) return@addOnSuccessListener
                // No cached location: LocationApiClient is asked for a unified location, and its
                // result reaches locationListener, which posts it. A JSONException thrown while
                // starting the request is logged, and the sync is skipped for this alarm.
                if (location == null) {
                    locationApiClient = LocationApiClient(context, locationListener)
                    try {
                        locationApiClient.getUnifiedLocation(false, false)
                    } catch (e: JSONException) {
                        AppUtils.AppLog(
                            """
                                             ----------Caught Error----------
                                             ${e.message}
                                             """.trimIndent()
                        )
                    }
                } else {
                    // The context is non-null here, because a null context returns before the
                    // request is made.
                    setLocationOnLBS(location, context!!)
                }
            }
    }

    /**
     * Queries the fused provider's last known location again and posts that location with the
     * second argument false. It falls back to the unified lookup when the provider has no
     * location, and does nothing when neither permission is granted.
     */
    private fun setLocationOnLBS(location: Location, context: Context) {
        fusedLocationClient = context.let { LocationServices.getFusedLocationProviderClient(it) }
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
        } else {
            fusedLocationClient!!.lastLocation
                .addOnSuccessListener { lastLocation ->
                    if (lastLocation == null) {
                        val locationApiClient = LocationApiClient(context, locationListener)
                        try {
                            locationApiClient.getUnifiedLocation(false, false)
                        } catch (e: JSONException) {
                            AppUtils.AppLog(
                                """
                                             ----------Caught Error----------
                                             ${e.message}
                                             """.trimIndent()
                            )
                        }
                    } else {
                        Log.e("Latitude Demand :", "" + lastLocation.latitude)
                        Log.e(
                            "Longitude Demand :",
                            "" + lastLocation.longitude
                        )
                        // Here the mock-settings test runs after the coordinates are logged, so
                        // mocked positions appear in the log but are not posted.
                        if (AppHelper.isMockSettingsON(context)) return@addOnSuccessListener
                        LocationApiClient(context, setLocationListener).setLocationOnLBS(lastLocation, false)
                    }
                }
        }
    }

    /**
     * Same reminder rule as the check-in/check-out receiver. Mark-in is tested before mark-out,
     * each needs an enabled weekday, and every branch schedules the next IS_ALARM_MANAGER alarm.
     */
    private fun showNotification(context: Context?) {
        val hoursmarkin =
            SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, 0)
        val minsmarkin =
            SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0)

        val hoursmarkout =
            SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, 0)
        val minsmarkout =
            SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0)

        val cal = Calendar.getInstance()
        // Seconds are ignored, so a match holds for any alarm that lands in the matching minute.
        val hoursofDay = cal[Calendar.HOUR_OF_DAY]
        val minsofDay = cal[Calendar.MINUTE]
        val dayofWeek = getDayOfTheWeek(context)
        AppUtils.AppLog(
            "hoursin: " + hoursmarkin + " minsin:" + minsmarkin + "  hoursout: " + hoursmarkout + " minsout:" + minsmarkout + " hourofDay: " + hoursofDay +
                    " minsofDay : " + minsofDay + " DayOfWeek:$dayofWeek"
        )
        if (hoursmarkin == hoursofDay && minsmarkin == minsofDay && dayofWeek) {
            NotificationHelper.showNotificationWithFullScreenIntent(
                context,
                true,
                true
            )
            AppUtils.startAlarmManagerService(context, "IS_ALARM_MANAGER")
        } else if (hoursmarkout == hoursofDay && minsmarkout == minsofDay && dayofWeek) {
            NotificationHelper.showNotificationWithFullScreenIntent(
                context,
                true,
                false
            )
            AppUtils.startAlarmManagerService(context, "IS_ALARM_MANAGER")
        }else
            AppUtils.startAlarmManagerService(context, "IS_ALARM_MANAGER")
    }

    private fun startAlarmServiceAfterDelay(context: Context?) {
        val alarmManager =
            context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, AlarmManagerBroadcastReceiver::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                alarmIntent,
                0
            )

            val alarmTime =
                (System.currentTimeMillis() / 1000) + 61 // seconds from now
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime * 1000, pendingIntent)
        }

    }


    /**
     * Dispatches on the alarm action. A null intent or any other action does nothing and schedules
     * no further alarm.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "LOCATION_SYNC" -> {
                val locationSynFlag = SharedPrefHelper.getBoolean(
                    R.string.sharepref_location_sync_flag, false
                )
                val mMhereDB = MhereSettings
                AppUtils.AppLog("location sync conf:$locationSynFlag" + "IS Checkedin" + mMhereDB.isCheckIn())
                val token =
                    SharedPrefHelper.getString(R.string.sharepref_accesstoken)
                // A missing or empty token skips the location fetch but not the scheduling below,
                // so the LOCATION_SYNC chain keeps running while logged out. A fetch needs the
                // stored sync flag to be true (default false) and a checked-in state.
                if (token != null && token != ""
                ) {
                    if (SharedPrefHelper.getBoolean(
                            R.string.sharepref_location_sync_flag,
                            false
                        ) && mMhereDB.isCheckIn()
                    )
                        getLocation(context)
                }
                // Runs on every LOCATION_SYNC broadcast, whatever the checks above decided, and
                // before the asynchronous location request completes.
                AppUtils.AppLog("location sync started")
                // Schedule the next alarm
                AppUtils.startAlarmManagerService(
                    context?.applicationContext,
                    "LOCATION_SYNC"
                )
            }
            "IS_ALARM_MANAGER" -> {
                val token =
                    SharedPrefHelper.getString(R.string.sharepref_accesstoken)
                // Reminders run only with a non-empty token and a reminder status below 2, where
                // an unset status counts as 0. Otherwise showNotification is skipped, and so is
                // the next IS_ALARM_MANAGER alarm.
                if (token != null && token != ""
                ) {
                    val reminderStatus =
                        SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0)
                    if (reminderStatus < 2)
                        showNotification(context)
                }

            }

        }
    }

}
