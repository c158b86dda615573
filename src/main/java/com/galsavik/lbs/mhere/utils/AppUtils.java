/*
 * Provides static helpers that the app's screens, receivers and services share for logout, alarms,
 * dialogs, input checks and team-member data. Every logout path (session expiry, unauthorized,
 * mock location, rooted device, mandatory update) ends in clearUserDataAndStopServices. That
 * method stops location work, wipes the user preference file, database lists and static caches,
 * then writes back the few keys that must survive. Request and refresh timeouts are one-shot
 * AlarmManager broadcasts, and each schedule method and its cancel method must build matching
 * intents. Most modal dialogs share the single sessionExpiredDialog field, so showing a new one
 * first dismisses whatever is still on screen.
 */
package com.galsavik.lbs.mhere.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.model.LatLng;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.AuthManager;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.OfflineMarkInData;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.receivers.AlarmManagerBroadcastReceiver;
import com.galsavik.lbs.mhere.receivers.LocationLoadingTimeoutReceiver;
import com.galsavik.lbs.mhere.receivers.MarkInAlarmReceiver;
import com.galsavik.lbs.mhere.receivers.RefreshTimeoutBroadcastReceiver;
import com.galsavik.lbs.mhere.receivers.RefreshToggleAlarmReceiver;
import com.galsavik.lbs.mhere.receivers.RequestTimeoutBroadcastReceiver;
import com.galsavik.lbs.mhere.services.FusedLocationClientService;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.ErrorPermissionActivity;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.ui.ManagerApprovalActivty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

import com.galsavik.lbs.mhere.locationhelper.AlarmScheduler;

/**
 * Almost everything here is static and shared by all callers, so the last dialog stored in a field
 * wins. The two getNetworkThreadManualTimer overloads are instance methods and need an AppUtils
 * object.
 */
public class AppUtils {
    /**
     * Dialog handed in by registerDialog while a request-timeout alarm is armed; dismissDialog
     * closes it. Each registerDialog call replaces the reference without dismissing the previous
     * dialog.
     */
    public static Dialog mDialog;
    /**
     * Single shared slot for the modal dialogs built below: update prompts, logout and session
     * notices, and single-button notices. Each builder dismisses the old dialog if it is still
     * showing before overwriting this reference, so only one of them is tracked at a time.
     */
    public static Dialog sessionExpiredDialog;
    /**
     * Application context cached by autoRefreshToggleOffAfterTimeout and setLocationDialogTimeout;
     * it is reassigned on every call of those methods rather than set once.
     */
    static Context mContext;

    /**
     * Writes a debug-level logcat entry tagged with the app_name string, so all such entries can
     * be filtered under one tag.
     */
    public static void AppLog(String value) {
        Log.d(MHApplication.getContext().getString(R.string.app_name), value);
    }

    /**
     * Resets the shared AuthManager.isADRefreshInProgress flag to false. It also builds a mutable
     * broadcast PendingIntent for RefreshToggleAlarmReceiver with request code 0 and the
     * refresh-toggle action string.
     */
    public static void autoRefreshToggleOffAfterTimeout() {
        mContext = MHApplication.getContext();
        Intent intent = new Intent(mContext, RefreshToggleAlarmReceiver.class);
        intent.setAction(mContext.getResources().getString(R.string.action_refresh_toggle_after_timeOut));
        AuthManager.isADRefreshInProgress = false;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancels the alarm set by scheduleRefreshTimeout. AlarmManager finds the alarm by an equal
     * PendingIntent, so the receiver class, action string and request code 0 must stay identical
     * to the ones used when scheduling. Changing any of them in only one place leaves the old
     * alarm armed.
     */
    public static void cancelRefreshTimeout(Context context) {
        AppLogger.getInstance().log(AppUtils.class, Level.INFO, "Cancelling scheduleRefreshTimeout");
        Intent intent = new Intent(context, RefreshTimeoutBroadcastReceiver.class);
        intent.setAction(context.getResources().getString(R.string.action_refresh_timeout));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels the alarm from scheduleRequestTimeout; a null context is ignored. The
     * isAttendanceAPI extra set when scheduling need not be repeated, because extras play no part
     * in PendingIntent matching while receiver, action and request code 0 do.
     */
    public static void cancelRequestTimeout(Context context) {
        if (context != null) {
            AppLogger.getInstance().log(AppUtils.class, Level.INFO, "Cancelling scheduleRequestTimeout");
            Intent intent = new Intent(context, RequestTimeoutBroadcastReceiver.class);
            intent.setAction(context.getResources().getString(R.string.action_request_timeout));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Starts the session-expired flow with appKilled true when no access token is stored;
     * otherwise it does nothing. In that flow data is wiped before the dialog step, so a
     * non-Activity context still clears data even though the dialog part fails inside
     * userSessionExpired's catch.
     */
    public static void checkAppDataIntegrity(Context context) {
        boolean isValid = true;
        String accessToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken);

        if (accessToken == null || accessToken.equals("")) {
            isValid = false;
        }

        if (!isValid) {
            userSessionExpired(context, true, context.getResources().getString(R.string.session_expired_msg));
        }
    }

    /**
     * Tears down the signed-in state in order: stop FusedLocationClientService, reset home
     * coordinates, cancel scheduled alarms, log out through AuthManager, then wipe preferences,
     * database lists, notifications and static caches. Some device-level values are read before
     * the wipe and written back after it: domain, device pin, blacklist position and time,
     * first-install flag, mark-in and mark-out reminder times, and weekday settings.
     */
    public static void clearUserDataAndStopServices() {

        MHApplication.getContext().stopService(new Intent(MHApplication.getContext(), FusedLocationClientService.class));

        // AuthManager gets callbacks with empty bodies, so anything logout reports through them is
        // dropped and this method carries on regardless.
        AuthManager authMgr = new AuthManager(MHApplication.getContext(), new callbacks.TextCallback() {
            @Override
            public void onThreadSuccess(String message) {
            }

            @Override
            public void onThreadFailure(String message) {

            }
        });

        MhereSettings.INSTANCE.setHomeAddLon("");
        MhereSettings.INSTANCE.setHomeAddLat("");

        stopAlarmManagerService(MHApplication.getContext());
        stopLocationSync(MHApplication.getContext());
        authMgr.logout();
        // Snapshot of the values that must outlive the wipe below; they must be read here, before
        // clear(), or they are lost. A missing key is written back as its default: -1 for reminder
        // hours, 0 for minutes, weekdays and blacklist time, false for the first-install flag.
        String domain = SharedPrefHelper.getRawString(R.string.sharepref_domainname);
        // This value is not read from preferences: the current MANDATORY_LOGOUT constant is
        // written back after the wipe. That is what makes isMandatoryLogoutOnUpgrade return false
        // on its next call.
        int mandatoryLogout = MHereConstants.MANDATORY_LOGOUT;
        String gcmDevicePin = SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin);

        String blacklistlat = SharedPrefHelper.getRawString(R.string.sharepref_blacklistLat);
        String blacklistLon = SharedPrefHelper.getRawString(R.string.sharepref_blacklistLon);
        long blacklistTime = SharedPrefHelper.getLong(R.string.sharepref_blacklistTime, 0);
        Boolean first = SharedPrefHelper.getBoolean(R.string.sharepref_first_time_installation_complete, false);

        int shortHoursMI = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, -1);
        int shortMinMI = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0);
        int shortHoursMO = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, -1);
        int shortMinMO = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0);

        int monday = SharedPrefHelper.getInt(R.string.sharepref_monday, 0);
        int tuesday = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0);
        int wednesday = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0);
        int thursday = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0);
        int friday = SharedPrefHelper.getInt(R.string.sharepref_friday, 0);
        int saturday = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0);
        int sunday = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0);

        // The employee id is read from its normal key but written back under
        // sharepref_empid_compare. After logout the previous user's id is therefore still
        // available for comparison, while the normal key stays cleared.
        String empId = SharedPrefHelper.getString(R.string.sharepref_employeeid);


        // Clears every key in the preference file named by the sharepref_userdata string. commit()
        // writes synchronously before the restores below begin. Any error is logged and the method
        // still continues to the restore step.
        try {
            String PREFS_NAME = MHApplication.getContext().getResources().getString(R.string.sharepref_userdata);
            SharedPreferences settings = MHApplication.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear().commit();
        } catch (Resources.NotFoundException e) {
            String exception = e.getMessage();
            DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
        } catch (Exception e) {
            String exception = e.getMessage();
            DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
        }


        // Start of the restore step. The domain is also pushed into MhereSettings, so later
        // isUserAllowed comparisons start from the same value as the preference.
        MhereSettings.INSTANCE.setDomainForCheckIn(domain);
        SharedPrefHelper.putRawString(R.string.sharepref_domainname, domain);
        SharedPrefHelper.putInt(R.string.sharepref_mandatorylogout, mandatoryLogout);
        SharedPrefHelper.putRawString(R.string.sharepref_gcmdevicepin, gcmDevicePin);

        SharedPrefHelper.putRawString(R.string.sharepref_blacklistLat, blacklistlat);
        SharedPrefHelper.putRawString(R.string.sharepref_blacklistLon, blacklistLon);
        SharedPrefHelper.putLong(R.string.sharepref_blacklistTime, blacklistTime);
        SharedPrefHelper.putBoolean(R.string.sharepref_first_time_installation_complete, first);

        SharedPrefHelper.putInt(R.string.sharepref_hour_mark_in, shortHoursMI);
        SharedPrefHelper.putInt(R.string.sharepref_minute_mark_in, shortMinMI);
        SharedPrefHelper.putInt(R.string.sharepref_hour_mark_out, shortHoursMO);
        SharedPrefHelper.putInt(R.string.sharepref_minute_mark_out, shortMinMO);

        SharedPrefHelper.putInt(R.string.sharepref_monday, monday);
        SharedPrefHelper.putInt(R.string.sharepref_tuesday, tuesday);
        SharedPrefHelper.putInt(R.string.sharepref_wednesday, wednesday);
        SharedPrefHelper.putInt(R.string.sharepref_thursday, thursday);
        SharedPrefHelper.putInt(R.string.sharepref_friday, friday);
        SharedPrefHelper.putInt(R.string.sharepref_saturday, saturday);
        SharedPrefHelper.putInt(R.string.sharepref_sunday, sunday);

        SharedPrefHelper.putRawString(R.string.sharepref_empid_compare, empId);


        // Database tables, posted notifications and in-memory lists are cleared last, so no stale
        // team or POI data remains for the next sign-in.
        DbOperations.clearPOIListInDB();
        DbOperations.clearTeamMemberListInDB();

        ((NotificationManager) (MHApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE))).cancelAll();

        // Poi and TeamMember keep static lists that every screen reads; emptying them here keeps
        // them in step with the cleared database tables.
        Poi.latestPOIs.clear();
        Poi.tempPOIs.clear();

        TeamMember.teamMembersList.clear();
    }

    /**
     * Builds an in-memory MatrixCursor with one row per TeamMember, for code that consumes a
     * Cursor rather than a list. The values array in addRow must follow the tmColumns order
     * exactly, because MatrixCursor assigns values by position and not by name.
     */
    public static Cursor convertTMArrayListToCursor(ArrayList<TeamMember> tmList) {

        // _id comes first because Android's CursorAdapter requires a column with that name.
        String[] tmColumns = new String[]{
                "_id",
                MHereConstants.TM_Pernr,
                MHereConstants.TM_EName,
                MHereConstants.TM_LastStatus,
                MHereConstants.TM_DayType,
                MHereConstants.TM_ShiftStart,
                MHereConstants.TM_PunchIn,
                MHereConstants.TM_PunchInLocID,
                MHereConstants.TM_PunchInAdd,
                MHereConstants.TM_ShiftEnd,
                MHereConstants.TM_PunchOut,
                MHereConstants.TM_PunchOutLocID,
                MHereConstants.TM_PunchOutAdd,
                MHereConstants.TM_PictureURL,
                MHereConstants.TM_PunchInLat,
                MHereConstants.TM_PunchInLon,
                MHereConstants.TM_PunchOutLat,
                MHereConstants.TM_PunchOutLon,
                MHereConstants.TM_EMail,
                MHereConstants.TM_MobileNumber,
                MHereConstants.TM_DomainID
        };

        MatrixCursor tmCursor = new MatrixCursor(tmColumns);

        // _id is the list index. A member whose getters throw is logged and skipped, which leaves
        // a gap: with three members where the second fails, the cursor holds rows with _id 0 and
        // 2. A null list throws at size(), outside the try.
        for (int i = 0; i < tmList.size(); i++) {
            try {
                tmCursor.addRow(new Object[]{
                        i,
                        tmList.get(i).getPernr(),
                        tmList.get(i).getEName(),
                        tmList.get(i).getLastStatus(),
                        tmList.get(i).getDayType(),
                        tmList.get(i).getShiftStart(),
                        tmList.get(i).getPunchIn(),
                        tmList.get(i).getPunchInLocID(),
                        tmList.get(i).getPunchInAdd(),
                        tmList.get(i).getShiftEnd(),
                        tmList.get(i).getPunchOut(),
                        tmList.get(i).getPunchOutLocID(),
                        tmList.get(i).getPunchOutAdd(),
                        tmList.get(i).getPictureURL(),
                        tmList.get(i).getPunchInLat(),
                        tmList.get(i).getPunchInLon(),
                        tmList.get(i).getPunchOutLat(),
                        tmList.get(i).getPunchOutLon(),
                        tmList.get(i).getEMail(),
                        tmList.get(i).getMobileNumber(),
                        tmList.get(i).getDomainID()
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tmCursor;
    }

    /**
     * Closes the dialog stored by registerDialog if it is showing, and swallows any exception from
     * the dismiss. It leaves mDialog set and does not cancel the request-timeout alarm.
     */
    public static void dismissDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the team view only when more than TEAM_LIST_EXPIRY_INTERVAL milliseconds have passed
     * since sharepref_lastTMfetchtime. Otherwise it reports success with an empty string at once,
     * on the caller's thread. textCallback must be non-null on that cached path.
     */
    public static void fetchTeamDetailsAfterTimeCheck(Context context, callbacks.TextCallback textCallback, boolean showDialog) {
        Long lastTMfetchtime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0);
        Long currentTime = System.currentTimeMillis();
        Long diffTime = currentTime - lastTMfetchtime;
        if (diffTime > MHereConstants.TEAM_LIST_EXPIRY_INTERVAL) {
            new AnnouncementFetcher(context, textCallback).getTeamView(false);
        } else {
            textCallback.onThreadSuccess("");
        }
    }

    /**
     * Computes great-circle distance with the spherical law of cosines. The central angle is found
     * in radians, converted to degrees, then multiplied by 60 nautical miles per degree and 1.1515
     * statute miles per nautical mile, so the result is in statute miles. Example: (0,0) to (0,1)
     * gives cos of 1 degree, acos turns that back into 1 degree, and 1 × 60 × 1.1515 = 69.09
     * miles.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {

        double theta = lng1 - lng2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));

        // acos returns 0 to π radians, so the result ranges from 0 up to 180 × 60 × 1.1515 ≈
        // 12,436 miles for points on opposite sides of the globe.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));

        dist = rad2deg(dist);

        dist = dist * 60 * 1.1515;

        return dist;
    }

    /**
     * Returns the last stored own position, or null unless both the latitude and longitude strings
     * pass AppHelper.isDouble. A half-saved pair therefore gives null rather than a partial point.
     */
    public static LatLng getLastLocationOfSelf() {
        LatLng latLng = null;

        if (AppHelper.isDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lat)) && AppHelper.isDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lng))) {
            latLng = new LatLng(Double.parseDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lat)), Double.parseDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lng)));
        }

        return latLng;
    }

    /**
     * Rebuilds the saved offline mark-in from the same preference keys that setOfflineMarkInData
     * writes. Missing keys give time 0 and isMarkInDone false.
     */
    public static OfflineMarkInData getOfflineMarkInData() {
        OfflineMarkInData data = new OfflineMarkInData();
        data.setTime(SharedPrefHelper.getLong(R.string.sharepref_offline_mi_time, 0));
        data.setLat(SharedPrefHelper.getString(R.string.sharepref_offline_mi_lat));
        data.setLon(SharedPrefHelper.getString(R.string.sharepref_offline_mi_lon));
        data.setCity(SharedPrefHelper.getString(R.string.sharepref_offline_mi_city));
        data.setState(SharedPrefHelper.getString(R.string.sharepref_offline_mi_state));
        data.setCountry(SharedPrefHelper.getString(R.string.sharepref_offline_mi_country));
        data.setLocId(SharedPrefHelper.getString(R.string.sharepref_offline_mi_locid));
        data.setAddress(SharedPrefHelper.getString(R.string.sharepref_offline_mi_address));
        data.setIsMarkInDone(SharedPrefHelper.getBoolean(R.string.sharepref_offline_mi_ismi, false));
        return data;
    }

    /**
     * Chooses the label shown for the user. With showResponsiblePerson false it is always the
     * my_infowindow_text string. With true it is the stored name, falling back to the stored
     * domain name and then to the drawer_pic_text string.
     */
    public static String getUserNamePlate(boolean showResponsiblePerson) {

        if (!showResponsiblePerson) {
            return MHApplication.getContext().getResources().getString(R.string.my_infowindow_text);
        } else {
            boolean validName = true;
            String userName = SharedPrefHelper.getString(R.string.sharepref_name);

            if (userName == null || userName.equals("")) {
                validName = false;
            }

            if (validName) {
                return userName;
            } else {
                String domainName = SharedPrefHelper.getRawString(R.string.sharepref_domainname);
                if (!domainName.equals("")) {
                    return domainName;
                } else {
                    if (showResponsiblePerson) {
                        return MHApplication.getContext().getResources().getString(R.string.drawer_pic_text);
                    } else {
                        return MHApplication.getContext().getResources().getString(R.string.my_infowindow_text);
                    }
                }
            }
        }
    }

    /**
     * Reads the sharepref_ischeckedin preference that setIsCheckedIn writes, with a default of true,
     * so a missing key reports checked in. False is returned only when the read throws.
     */
    public static boolean isCheckedIn(Context context) {
        try {
            return SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, true);
        } catch (Exception e) {
            String exception = e.getMessage();
            DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
        }
        return false;
    }

    /**
     * Compares the stored mandatory-logout marker with the current MANDATORY_LOGOUT constant. A
     * match returns false. Any mismatch, including a missing key read as 0 while the constant is
     * something else, wipes user data and returns true. The wipe writes the constant back, so the
     * next call returns false and the forced logout happens once per change of the constant.
     */
    public static boolean isMandatoryLogoutOnUpgrade() {

        if (SharedPrefHelper.getInt(R.string.sharepref_mandatorylogout, 0) == MHereConstants.MANDATORY_LOGOUT) {
            return false;
        } else {
            AppUtils.clearUserDataAndStopServices();
            return true;
        }
    }

    /**
     * True only when both the access token and the agent code are non-blank after trimming.
     * userSessionExpired blanks both keys, which is what makes this return false afterwards.
     */
    public static boolean isSessionValid() {
        String accessToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken).trim();

        return !accessToken.equals("") && !SharedPrefHelper.getString(R.string.sharepref_agentcode).trim().equals("");
    }

    /**
     * Returns true when the trimmed stored domain differs from MhereSettings' check-in domain, and
     * in that case copies a non-empty stored domain into MhereSettings. Returns false when the two
     * already match. Example: stored abc and settings xyz sets settings to abc and returns true;
     * an immediate second call then returns false.
     */
    public static boolean isUserAllowed() {
        String domain = SharedPrefHelper.getRawString(R.string.sharepref_domainname).trim();
        if (!domain.equals(MhereSettings.INSTANCE.getDomainForCheckIn().trim())) {
            if (!SharedPrefHelper.getRawString(R.string.sharepref_domainname).isEmpty()) {
                MhereSettings.INSTANCE.setDomainForCheckIn(SharedPrefHelper.getRawString(R.string.sharepref_domainname));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts a pair only when "lat,lon" matches the regex and both values parse into the range
     * -180 to 180. Each number needs at least two digits, because the pattern has two \d+ runs
     * around the optional dot: 12.97 and 77.59 pass, a bare 5 does not. Null inputs, and any
     * exception caught below, give false.
     */
    public static boolean isValidLatLng(String mylatitude, String mylongitude) {
        if (mylatitude != null && mylongitude != null) {
            final String location = mylatitude + "," + mylongitude;

            try {
                String Latreg = "([+-]?\\d+\\.?\\d+)\\s*,\\s*([+-]?\\d+\\.?\\d+)";
                Pattern latpatt = Pattern.compile(Latreg);
                Matcher latcheckreg = latpatt.matcher(location);

                if (latcheckreg.matches() && (Double.parseDouble(mylatitude) >= -180 && Double.parseDouble(mylatitude) <= 180 && Double.parseDouble(mylongitude) >= -180 && Double.parseDouble(mylongitude) <= 180)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Trims the input, then requires at least three characters drawn only from letters, digits,
     * dot, underscore, @ and whitespace. Example: "ab" fails on length, "a.b" passes, "a-b" fails
     * the pattern. A null argument throws before any check.
     */
    public static boolean isValidSearch(String search) {
        search = search.trim();
        if (search.length() > 2) { //actual min is 3
            String pattern = "^[a-zA-Z0-9._@\\s]*$";
            if (search.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules the mark-in reminder for hour:min on the device's local clock. If that time today
     * is not later than now, a day is added: at 10:30 a 09:00 reminder fires tomorrow at 09:00,
     * while at 08:00 it fires today. The preference saved below holds the time of scheduling, not
     * the trigger time.
     */
    public static void markInAlarm(int hour, int min) {
        Log.e("Set markInAlarm", "true");
        Context context = MHApplication.getContext();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, MarkInAlarmReceiver.class);
        intent.setAction(context.getResources().getString(R.string.action_mark_in_alarm));

        SharedPrefHelper.putLong(R.string.sharepref_remindertime_mark_in, System.currentTimeMillis());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this
        // receiver and action. Setting the alarm again therefore replaces the previous mark-in
        // alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long triggerTimeInMilliSec;

        // A target equal to the current millisecond fails this strict test and counts as past, so
        // it moves to the next day.
        if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
            triggerTimeInMilliSec = calendar.getTimeInMillis();
            Log.e(AppUtils.class.getName(), "No Change");
        } else {
            triggerTimeInMilliSec = calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            Log.e(AppUtils.class.getName(), "Interval Added");
        }

        // From API 23 setExactAndAllowWhileIdle is used so the alarm can still fire while the
        // device is in Doze; older releases have no Doze and use setExact. Neither call repeats,
        // so each following day needs a new call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e(AppUtils.class.getName(), " : Condition 1");
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeInMilliSec, pendingIntent);
        } else {
            Log.e(AppUtils.class.getName(), " : Condition 2");
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMilliSec, pendingIntent);
        }

    }

    /**
     * Returns 16 letters, each drawn uniformly from a to z with java.util.Random, giving 26^16
     * possible strings. It reads no stored state.
     */
    public static String randomGen() {
        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();

        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 16; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Arms a request timeout at now + REQUEST_TIME_OUT with isAttendanceAPI 0, then stores dialog
     * in mDialog for dismissDialog. The three-argument overload lets the caller pass that flag
     * instead.
     */
    public static void registerDialog(Context context, Dialog dialog) {
        long requestTime = (long) (System.currentTimeMillis() + MHereConstants.REQUEST_TIME_OUT);
        scheduleRequestTimeout(context, requestTime, 0);
        mDialog = dialog;
    }

    /**
     * Replaces the five XML special characters with entities. & must be replaced first; doing it
     * later would turn the &lt; just produced into &amp;lt;. Example: Tom's <Shop> becomes
     * Tom&apos;s &lt;Shop&gt;. A null address throws.
     */
    public static String replaceSpecialCharactersWithAscii(String addr) {
        String ret;

        ret = addr.replaceAll("&", "&amp;");
        ret = ret.replaceAll("<", "&lt;");
        ret = ret.replaceAll(">", "&gt;");
        ret = ret.replaceAll("'", "&apos;");
        ret = ret.replaceAll("\"", "&quot;");

        return ret;
    }

    /**
     * Formats today's two-digit day of the month, for example 07, and compares it with the stored
     * value. When they differ it saves the new day and marks the user checked out, which also sets
     * location sync status off. Only the day number is compared, not month or year.
     */
    public static void resetCheckStatusIfDateChanged() {
        String lastLoginTime = new SimpleDateFormat("dd").format(new Date());

        if (!SharedPrefHelper.getString(R.string.sharepref_lastlogindate).equals(lastLoginTime)) {
            SharedPrefHelper.putString(R.string.sharepref_lastlogindate, lastLoginTime);
            setIsCheckedIn(false);
        }
    }

    /**
     * When the saved offline mark-in time is not today according to AppHelper.isDateToday, it
     * blanks the saved location fields and sets the done flag to true. An unsent mark-in from an
     * earlier day then no longer counts as pending. The saved time itself is left in place.
     */
    public static void resetOfflineMarkInDataIfDayChange() {

        long prevTime = SharedPrefHelper.getLong(R.string.sharepref_offline_mi_time, 0);
        if (!AppHelper.isDateToday(prevTime)) {
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_lat, "");
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_lon, "");
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_city, "");
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_state, "");
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_country, "");
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_address, "");
            SharedPrefHelper.putString(R.string.sharepref_offline_mi_locid, "");
            SharedPrefHelper.putBoolean(R.string.sharepref_offline_mi_ismi, true);
        }
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm for RefreshTimeoutBroadcastReceiver at an absolute
     * wall-clock time in epoch milliseconds. set() is inexact on current Android releases, so
     * delivery may come somewhat later. cancelRefreshTimeout must keep this receiver, action and
     * request code to match.
     */
    public static void scheduleRefreshTimeout(Context context, long time) {
        AppLogger.getInstance().log(AppUtils.class, Level.INFO, "Registering alarm to restart scheduleRefreshTimeout. Time - " + time);

        Intent intent = new Intent(context, RefreshTimeoutBroadcastReceiver.class);
        intent.setAction(context.getResources().getString(R.string.action_refresh_timeout));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Works like scheduleRefreshTimeout but targets RequestTimeoutBroadcastReceiver and adds an
     * extra. time is absolute epoch milliseconds; registerDialog passes now + REQUEST_TIME_OUT.
     */
    public static void scheduleRequestTimeout(Context context, long time, int isAttendanceAPI) {
        AppLogger.getInstance().log(AppUtils.class, Level.INFO, "Registering alarm to restart scheduleRequestTimeout. Time - " + time);

        Intent intent = new Intent(context, RequestTimeoutBroadcastReceiver.class);
        intent.setAction(context.getResources().getString(R.string.action_request_timeout));

        // The extra travels with the broadcast for the receiver to read; the two-argument
        // registerDialog always sends 0.
        intent.putExtra("isAttendanceAPI", isAttendanceAPI);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Keeps two preferences in step: sync status (LOC_SYNC_ON or LOC_SYNC_OFF) and the
     * sharepref_ischeckedin flag. The status is written first and outside the try, so if the flag
     * write fails the status has already changed.
     */
    public static void setIsCheckedIn(boolean isCheckedIn) {

        if (isCheckedIn) {
            SharedPrefHelper.putInt(R.string.sharepref_syncstatus, MHereConstants.LOC_SYNC_ON);
        } else {
            SharedPrefHelper.putInt(R.string.sharepref_syncstatus, MHereConstants.LOC_SYNC_OFF);
        }

        try {
            SharedPrefHelper.putBoolean(R.string.sharepref_ischeckedin, isCheckedIn);

        } catch (Resources.NotFoundException e) {
            String exception = e.getMessage();
            DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
        } catch (Exception e) {
            String exception = e.getMessage();
            DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
        }
    }

    /**
     * Records the start time, then arms an exact wake-up alarm 30,000 ms ahead for
     * LocationLoadingTimeoutReceiver: a call at time T fires at T + 30000. Request code 0 means
     * every call targets the same PendingIntent as the previous one.
     */
    public static void setLocationDialogTimeout() {
        mContext = MHApplication.getContext();
        SharedPrefHelper.putLong(R.string.sharepref_location_dialog_start_time, System.currentTimeMillis());
        Intent intent = new Intent(mContext, LocationLoadingTimeoutReceiver.class);
        intent.setAction(mContext.getResources().getString(R.string.action_reset_location_dialog_after_timeout));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        long tm = System.currentTimeMillis() + 30000;
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, tm, pendingIntent);
    }

    /**
     * Saves every field of data under the keys that getOfflineMarkInData reads, so a save and a
     * later read return the same values. data must be non-null.
     */
    public static void setOfflineMarkInData(OfflineMarkInData data) {

        SharedPrefHelper.putLong(R.string.sharepref_offline_mi_time, data.getTime());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_lat, data.getLat());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_lon, data.getLon());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_city, data.getCity());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_state, data.getState());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_country, data.getCountry());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_address, data.getAddress());
        SharedPrefHelper.putString(R.string.sharepref_offline_mi_locid, data.getLocId());
        SharedPrefHelper.putBoolean(R.string.sharepref_offline_mi_ismi, data.isMarkInDone());
    }

    /**
     * Flips only the done flag and keeps the saved location fields, which
     * showNotificationOnMarkInSyncDone reads for its address text.
     */
    public static void setOfflineMarkInSuccess() {
        SharedPrefHelper.putBoolean(R.string.sharepref_offline_mi_ismi, true);
    }

    /**
     * Sets each member's lastStatus from punch times and day type, then returns the same list,
     * changed in place. Precedence: both punches non-zero gives STATUS_CHECKEDIN_CHECKOUT, only a
     * punch-out gives STATUS_CHECKEDOUT, and only a punch-in gives STATUS_CHECKEDIN.
     */
    public static ArrayList<TeamMember> setStatus(ArrayList<TeamMember> memberArrayList) {
        for (int i = 0; i < memberArrayList.size(); i++) {
            if (memberArrayList.get(i).getPunchIn() != 0 && memberArrayList.get(i).getPunchOut() != 0) {
                memberArrayList.get(i).setLastStatus(MHereConstants.STATUS_CHECKEDIN_CHECKOUT);
            } else if (memberArrayList.get(i).getPunchOut() != 0) {
                memberArrayList.get(i).setLastStatus(MHereConstants.STATUS_CHECKEDOUT);
            } else if (memberArrayList.get(i).getPunchIn() != 0) {
                memberArrayList.get(i).setLastStatus(MHereConstants.STATUS_CHECKEDIN);
            } else {
                // With no punches, a day type of L, T, H or W (case-insensitive, after trimming)
                // gives STATUS_ONLEAVE; anything else, blank included, gives STATUS_PENDING.
                // getDayType must be non-null on this path, because trim is called on it.
                if (memberArrayList.get(i).getDayType().trim().equalsIgnoreCase("L") || memberArrayList.get(i).getDayType().trim().equalsIgnoreCase("T") || memberArrayList.get(i).getDayType().trim().equalsIgnoreCase("H") || memberArrayList.get(i).getDayType().trim().equalsIgnoreCase("W")) {
                    memberArrayList.get(i).setLastStatus(MHereConstants.STATUS_ONLEAVE);
                } else {
                    memberArrayList.get(i).setLastStatus(MHereConstants.STATUS_PENDING);
                }
            }
        }

        return memberArrayList;
    }

    /**
     * Inflates the custom_mocklogout_toast layout, puts the mock-location message in it and shows
     * it for a short time. It returns the Toast so callers can cancel it early. It uses the
     * application context, so it needs no Activity.
     */
    public static Toast showCustomMockLogoffToast() {

        LayoutInflater inflater = (LayoutInflater) MHApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_mocklogout_toast, null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(MHApplication.getContext().getResources().getString(R.string.mock_location_logoff_msg));

        Toast toast = new Toast(MHApplication.getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        return toast;
    }

    /**
     * Same as showCustomMockLogoffToast and the same layout, but with the rooted-device message.
     */
    public static Toast showCustomRootedLogoffToast() {

        LayoutInflater inflater = (LayoutInflater) MHApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_mocklogout_toast, null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(MHApplication.getContext().getResources().getString(R.string.rooted_logoff_msg));

        Toast toast = new Toast(MHApplication.getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

        return toast;
    }

    /**
     * Posts a notification saying the offline mark-in was synced. The text holds the address from
     * getOfflineMarkInData and the time in 24-hour HH:mm form; a timestamp at 14:05 local time
     * reads 14:05. Tapping it opens DashboardActivity in a fresh task.
     */
    public static void showNotificationOnMarkInSyncDone(Context context, long timestamp) {
        DebugLog.logInfo(AppUtils.class, "showNotificationOnMarkInSyncDone", false);

        Intent intent = new Intent(context, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the current time cut down to an int, so each call gets its own
        // PendingIntent rather than reusing an earlier one.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

        Date date = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateFormatted = formatter.format(date);

        String msg = "Mark In from '" + AppUtils.getOfflineMarkInData().getAddress() + "/' done successfully at " + dateFormatted;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder n = new Notification.Builder(context);
        n.setSmallIcon(R.drawable.ic_appicon);
        n.setAutoCancel(true).setContentText(msg);
        n.setContentTitle(context.getResources().getString(R.string.app_update_mi_sync));
        n.setContentIntent(pIntent);
        n.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification bigNotification = new Notification.BigTextStyle(n).bigText(msg).setBigContentTitle(context.getResources().getString(R.string.app_update_mi_sync)).build();

        // NOTIFY_UPDATE is a fixed id, so a later notification posted under it replaces this one;
        // the cancelAll in clearUserDataAndStopServices also removes it.
        notificationManager.notify(MHereConstants.NOTIFY_UPDATE, bigNotification);
    }

    /**
     * Shows a two-button update prompt only when mContext is an Activity; any other context does
     * nothing. Update opens this package's store page and Ignore only dismisses. The dialog cannot
     * be cancelled with back or outside taps, so one of the two buttons must be used.
     */
    public static void showNotificationOnNonMandatoryUpdate(final Context mContext, String message) {

        if (mContext instanceof Activity) {

            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }

            sessionExpiredDialog = new Dialog(mContext);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);

            msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
            msg.setText(message);
            btn1.setText(mContext.getResources().getString(R.string.update));
            btn2.setText(mContext.getResources().getString(R.string.ignore));

            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                    }
                    final String appPackageName = mContext.getPackageName();
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                    }
                }
            });

            sessionExpiredDialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing, because a dialog
            // cannot be attached to a window that is being torn down.
            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                sessionExpiredDialog.show();
            }
        }
    }

    /**
     * Starts ErrorPermissionActivity from the given activity, then finishes that activity.
     */
    public static void showPermissionErrorActivity(Activity activity) {
        Intent i = new Intent(activity, ErrorPermissionActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
        activity.finish();
    }

    /**
     * Builds a one-button dialog that is not stored in sessionExpiredDialog, so it neither
     * replaces nor is replaced by the shared dialogs. The button dismisses first, then calls
     * listener if it is non-null. Unlike the shared dialogs, this one keeps Dialog's default
     * cancelable behaviour. Returns the dialog it shows.
     */
    public static Dialog showSingleButtonDialog(Context context, String title, String message, String buttonMessage, final callbacks.ConfirmClickListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog_layout);
        TextView msg_header = dialog.findViewById(R.id.message_dialog_alertTitle);
        TextView msg = dialog.findViewById(R.id.message_dialog_message);
        Button btn1 = dialog.findViewById(R.id.message_dialog_button1);
        Button btn2 = dialog.findViewById(R.id.message_dialog_button2);

        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.GONE);

        msg_header.setText(title);
        msg.setText(message);
        btn1.setText(buttonMessage);
        btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);
        dialog.show();

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmClickListener();
                }
            }
        });
        return dialog;
    }

    /**
     * Shows a short toast centred on the screen instead of at the default bottom position.
     */
    public static void showToastMSG(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows a non-cancelable notice titled with the app name. Its OK button dismisses the notice
     * and finishes the activity. A non-Activity context makes the cast throw ClassCastException,
     * which the outer catch swallows, so nothing appears; a null context also ends in that catch.
     */
    public static void singlebuttonDialogue(final Context context, String message) {
        try {
            if (context != null && !((Activity) context).isFinishing()) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }
            sessionExpiredDialog = new Dialog(context);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            msg_header.setText(context.getResources().getString(R.string.app_name));
            msg.setText(message);
            btn1.setText(context.getResources().getString(R.string.ok));
            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                        ((Activity) context).finish();
                    }
                }
            });
            sessionExpiredDialog.setCancelable(false);
            if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                sessionExpiredDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works like singlebuttonDialogue but uses the common_dialog_layout_fr_mandatory layout, and
     * OK only dismisses without finishing the activity.
     */
    public static void singlebuttonDialogueFr(final Context context, String message) {
        try {
            if (context != null && !((Activity) context).isFinishing()) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }
            sessionExpiredDialog = new Dialog(context);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout_fr_mandatory);
            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            msg_header.setText(context.getResources().getString(R.string.app_name));
            msg.setText(message);
            btn1.setText(context.getResources().getString(R.string.ok));
            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                    }
                }
            });
            sessionExpiredDialog.setCancelable(false);
            if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                sessionExpiredDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable dialog from the manager-approval layout, whose texts come from the
     * layout itself. The button opens ManagerApprovalActivty with startActivityForResult and
     * request code 1, so the result comes back to this activity's onActivityResult under code 1.
     */
    public static void singlebuttonDialogueManagerApproval(final Context context) {
        try {
            if (context != null && !((Activity) context).isFinishing()) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }

            sessionExpiredDialog = new Dialog(context);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout_manager_approval_count);

            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                    }

                    Intent intent = new Intent(context, ManagerApprovalActivty.class);
                    ((Activity) context).startActivityForResult(intent,1);
                }
            });
            sessionExpiredDialog.setCancelable(false);
            if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                sessionExpiredDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * IS_ALARM_MANAGER (any case) schedules the AlarmScheduler alarm when the reminder-status
     * preference is below 2; its default of 0 passes. LOCATION_SYNC starts
     * CheckInCheckoutReminderServices with that action, which arms the next sync alarm.
     */
    public static void startAlarmManagerService(Context context, String asDebug) {
        if (asDebug.equalsIgnoreCase("IS_ALARM_MANAGER")) {
            boolean canContinue = false;
            canContinue = SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0) < 2;

            if (canContinue) {
                new AlarmScheduler().startAlarm(context);
            }
        } else if (asDebug.equals("LOCATION_SYNC")) {
            context.startService(new Intent(context, com.galsavik.lbs.mhere.services.CheckInCheckoutReminderServices.class).setAction(asDebug));
        }
    }

    /**
     * Acts only when the location-sync flag preference is true (default false). It then calls
     * startAlarmManagerService with LOCATION_SYNC, and that method applies its own checks to the
     * argument.
     */
    public static void startLocationSync(Context context) {
        if (SharedPrefHelper.getBoolean(R.string.sharepref_location_sync_flag, false)) {
            AppUtils.startAlarmManagerService(context, "LOCATION_SYNC");
        }
    }

    /**
     * Cancels through a new AlarmScheduler; clearUserDataAndStopServices calls this during every
     * logout.
     */
    public static void stopAlarmManagerService(Context context) {
        new AlarmScheduler().cancelAlarm(context);
    }

    /**
     * Cancels the LOCATION_SYNC alarm that CheckInCheckoutReminderServices arms for
     * startLocationSync (same receiver, action, request code and flag) and stops that service.
     */
    public static void stopLocationSync(Context context) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class).setAction("LOCATION_SYNC");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        context.stopService(new Intent(context, com.galsavik.lbs.mhere.services.CheckInCheckoutReminderServices.class));
    }

    /**
     * Copies lbsIdentity onto every entry of the static teamMembersList whose pernr equals that of
     * teamMember. Duplicates all receive it, other fields stay unchanged, and no match leaves the
     * list as it was. teamMember.getPernr() must be non-null.
     */
    public static void updateTeamMemberIdentityInStaticObject(TeamMember teamMember) {
        for (int i = 0; i < TeamMember.teamMembersList.size(); i++) {
            if (teamMember.getPernr().equals(TeamMember.teamMembersList.get(i).getPernr())) {
                TeamMember.teamMembersList.get(i).setLbsIdentity(teamMember.getLbsIdentity());
            }
        }
    }

    /**
     * Shows the mandatory-update notice, only when mContext is an Activity. It has a single Update
     * button and cannot be dismissed any other way. Pressing it closes the dialog, finishes the
     * activity, then opens the store page, falling back to the https URL when no market app is
     * present.
     */
    public static void userLogoffOnMandateUpdate(final Context mContext, String message) {

        if (mContext instanceof Activity) {
            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }

            sessionExpiredDialog = new Dialog(mContext);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
            msg.setText(message);
            btn1.setText(mContext.getResources().getString(R.string.update));
            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                        ((Activity) mContext).finish();
                    }

                    final String appPackageName = mContext.getPackageName();
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            sessionExpiredDialog.setCancelable(false);
            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                sessionExpiredDialog.show();
            }
        }
    }

    /**
     * Handles a detected mock location. When appKilled is true, or the app is in the foreground,
     * it wipes user data, shows the mock-location toast, starts LoginActivity and finishes the
     * current activity. In the background it only wipes data. mContext must be an Activity in the
     * appKilled branch, because it is cast there without a check.
     */
    public static void userLogoffOnMockLocations(final Context mContext, boolean appKilled) {
        if (appKilled) {
            clearUserDataAndStopServices();

            if (!((Activity) mContext).isFinishing()) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }

            sessionExpiredDialog = new Dialog(mContext);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
            msg.setText(mContext.getResources().getString(R.string.mock_location_logoff_msg));
            btn1.setText(mContext.getResources().getString(R.string.ok));
            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                        ((Activity) mContext).finish();
                    }
                }
            });

            sessionExpiredDialog.setCancelable(false);

            // The toast uses the application context, so it stays visible after the activity is
            // finished just below.
            showCustomMockLogoffToast();
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(loginIntent);
            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                ((Activity) mContext).finish();
            }
        } else {
            // The foreground check decides whether any UI is touched; the else branch only wipes
            // data and starts nothing.
            if (AppHelper.isAppInForeground()) {
                clearUserDataAndStopServices();
                try {
                    // In this branch the cast is inside a try, so a non-Activity context skips the
                    // dismiss instead of throwing.
                    if (!((Activity) mContext).isFinishing()) {
                        if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                            sessionExpiredDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                }

                sessionExpiredDialog = new Dialog(mContext);
                sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
                TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
                TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
                Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
                Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.GONE);

                msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
                msg.setText(mContext.getResources().getString(R.string.mock_location_logoff_msg));
                btn1.setText(mContext.getResources().getString(R.string.ok));

                btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);

                        if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                            sessionExpiredDialog.dismiss();
                            ((Activity) mContext).finish();
                        }
                    }
                });

                sessionExpiredDialog.setCancelable(false);

                showCustomMockLogoffToast();
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(loginIntent);
                if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                    ((Activity) mContext).finish();
                }
            } else {
                // Background path: data is cleared, but no activity is started and no toast is
                // shown.
                clearUserDataAndStopServices();
            }
        }
    }

    /**
     * Mirrors userLogoffOnMockLocations for a rooted device, differing only in the
     * rooted_logoff_msg text and its toast. The same appKilled, foreground and background branches
     * apply, along with the same Activity requirement.
     */
    public static void userLogoffOnRootedDevice(final Context mContext, boolean appKilled) {
        if (appKilled) {
            clearUserDataAndStopServices();

            if (!((Activity) mContext).isFinishing()) {
                if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                    sessionExpiredDialog.dismiss();
                }
            }

            sessionExpiredDialog = new Dialog(mContext);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
            msg.setText(mContext.getResources().getString(R.string.rooted_logoff_msg));
            btn1.setText(mContext.getResources().getString(R.string.ok));
            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                        ((Activity) mContext).finish();
                    }
                }
            });

            sessionExpiredDialog.setCancelable(false);

            showCustomRootedLogoffToast();
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(loginIntent);
            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                ((Activity) mContext).finish();
            }
        } else {
            if (AppHelper.isAppInForeground()) {
                clearUserDataAndStopServices();
                try {
                    if (!((Activity) mContext).isFinishing()) {
                        if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                            sessionExpiredDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                }

                sessionExpiredDialog = new Dialog(mContext);
                sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);
                TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
                TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
                Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
                Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.GONE);

                msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
                msg.setText(mContext.getResources().getString(R.string.rooted_logoff_msg));
                btn1.setText(mContext.getResources().getString(R.string.ok));

                btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);

                        if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                            sessionExpiredDialog.dismiss();
                            ((Activity) mContext).finish();
                        }
                    }
                });

                sessionExpiredDialog.setCancelable(false);


                showCustomRootedLogoffToast();

                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(loginIntent);
                if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                    ((Activity) mContext).finish();
                }
            } else {
                clearUserDataAndStopServices();
            }
        }
    }

    /**
     * Always wipes user data first, then shows a non-cancelable notice with message; OK starts
     * LoginActivity and finishes the activity. mContext must be an Activity, because it is cast
     * before any type check.
     */
    public static void userLogoffOnUnauthorized(final Context mContext, String message) {

        clearUserDataAndStopServices();

        if (!((Activity) mContext).isFinishing()) {
            if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                sessionExpiredDialog.dismiss();
            }
        }

        sessionExpiredDialog = new Dialog(mContext);
        sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);

        TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
        TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
        Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
        Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.GONE);

        msg_header.setText(mContext.getResources().getString(R.string.default_dialog_title));
        msg.setText(message);
        btn1.setText(mContext.getResources().getString(R.string.ok));

        btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                    sessionExpiredDialog.dismiss();
                    ((Activity) mContext).finish();
                }
            }
        });

        sessionExpiredDialog.setCancelable(false);

        if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            sessionExpiredDialog.show();
        }
    }

    /**
     * Blanks the access token and agent code first, so isSessionValid turns false even if a later
     * step fails. With appKilled it wipes data and shows the notice. Otherwise a foreground
     * Activity context wipes and shows it, and a backgrounded app only wipes. A foreground call
     * with a non-Activity context changes nothing beyond the two blanked keys.
     */
    public static void userSessionExpired(final Context mContext, boolean appKilled, String message) {
        SharedPrefHelper.putString(R.string.sharepref_accesstoken, "");
        SharedPrefHelper.putString(R.string.sharepref_agentcode, "");

        if (appKilled) {
            clearUserDataAndStopServices();

            try {
                // The whole dialog step sits in a try with an empty catch, so a failure here
                // leaves data wiped but shows nothing.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                        sessionExpiredDialog.dismiss();
                    }
                }
                sessionExpiredDialog = new Dialog(mContext);
                sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);

                TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
                TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
                Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
                Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.GONE);

                msg_header.setText(mContext.getResources().getString(R.string.app_name));
                msg.setText(message);
                btn1.setText(mContext.getResources().getString(R.string.ok));

                btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

                // OK starts LoginActivity before finishing the current activity, so the login
                // screen is already being launched as this one closes.
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);

                        if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                            sessionExpiredDialog.dismiss();
                            ((Activity) mContext).finish();
                        }

                    }
                });

                sessionExpiredDialog.setCancelable(false);
                if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                    sessionExpiredDialog.show();
                }
            } catch (Exception e) {
            }


        } else if (AppHelper.isAppInForeground() && mContext instanceof Activity) {
            clearUserDataAndStopServices();

            try {
                if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                    if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                        sessionExpiredDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }

            sessionExpiredDialog = new Dialog(mContext);
            sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);

            TextView msg_header = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
            TextView msg = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
            Button btn1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
            Button btn2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);

            msg_header.setText(mContext.getResources().getString(R.string.app_name));
            msg.setText(message);
            btn1.setText(mContext.getResources().getString(R.string.ok));

            btn1.setBackgroundResource(R.drawable.curved_button_darkgrey);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sessionExpiredDialog.dismiss();
                        ((Activity) mContext).finish();
                    }
                }
            });

            sessionExpiredDialog.setCancelable(false);
            if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                sessionExpiredDialog.show();
            }
        } else if (!AppHelper.isAppInForeground()) {
            // Background path: data is wiped and no dialog is built.
            clearUserDataAndStopServices();
        }

    }

    /**
     * Converts degrees to radians: 180 becomes π, 90 becomes π/2.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Converts radians to degrees, the inverse of deg2rad: π becomes 180.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Starts a java.util.Timer that fires after CONNECTION_TIMEOUT_START_INTERVAL ms. It then
     * dismisses dialog, cancels task with interruption, reports the no_network string through
     * mListener.onThreadFailure, cancels itself and shows an unable_to_process toast. The caller
     * must cancel the returned Timer when the request ends first, or this failure path still runs.
     * All of it runs on the Timer's own thread, not the main thread.
     */
    public Timer getNetworkThreadManualTimer(final AsyncTask task, final Dialog dialog, final callbacks.StringCallback mListener) {

        final Timer timeout = new Timer();
        timeout.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // Toast needs a Looper on the calling thread. prepare() throws if this thread
                    // already has one, and the empty catch absorbs that.
                    Looper.prepare();
                } catch (Exception e) {
                }

                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (task != null) {
                        task.cancel(true);
                    }
                    if (mListener != null) {
                        String errorMessage = MHApplication.getContext().getResources().getString(R.string.no_network);
                        mListener.onThreadFailure(errorMessage);
                    }
                    // Cancelling from inside run lets this run finish but stops the repeat at
                    // CONNECTION_TIMEOUT_REPEAT_INTERVAL. If anything above throws first, the
                    // catch below runs instead and the timer keeps repeating.
                    if (timeout != null) {
                        timeout.cancel();

                    }


                    Toast.makeText(MHApplication.getContext(), MHApplication.getContext().getResources().getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();

                    DebugLog.logError(AppUtils.class, "Manual Timeout", true);
                } catch (Exception e) {

                    String exception = e.getMessage();
                    DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
                }
            }
        }, MHereConstants.CONNECTION_TIMEOUT_START_INTERVAL, MHereConstants.CONNECTION_TIMEOUT_REPEAT_INTERVAL);

        return timeout;
    }

    /**
     * Three-argument form of registerDialog: isAttendanceAPI is passed through to
     * scheduleRequestTimeout as the intent extra.
     */
    public static void registerDialog(Context context, Dialog dialog, int isAttendanceAPI) {
        long requestTime = (long) (System.currentTimeMillis() + MHereConstants.REQUEST_TIME_OUT);
        scheduleRequestTimeout(context, requestTime, isAttendanceAPI);
        mDialog = dialog;
    }

    /**
     * Same timeout behaviour as the StringCallback overload, for callers that hold a
     * ResponseCallback; the no_network message goes to its onThreadFailure.
     */
    public Timer getNetworkThreadManualTimer(final AsyncTask task, final Dialog dialog, final callbacks.ResponseCallback mListener) {

        final Timer timeout = new Timer();
        timeout.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    Looper.prepare();
                } catch (Exception e) {
                }

                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (task != null) {
                        task.cancel(true);
                    }
                    if (mListener != null) {
                        String errorMessage = MHApplication.getContext().getResources().getString(R.string.no_network);
                        mListener.onThreadFailure(errorMessage);
                    }
                    if (timeout != null) {
                        timeout.cancel();

                    }


                    Toast.makeText(MHApplication.getContext(), MHApplication.getContext().getResources().getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();

                    DebugLog.logError(AppUtils.class, "Manual Timeout", true);
                } catch (Exception e) {

                    String exception = e.getMessage();
                    DebugLog.logError(AppUtils.class, "----------Caught Error----------\n" + exception, true);
                }
            }
        }, MHereConstants.CONNECTION_TIMEOUT_START_INTERVAL, MHereConstants.CONNECTION_TIMEOUT_REPEAT_INTERVAL);

        return timeout;
    }
}
