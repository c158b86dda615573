package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.maps.model.LatLng;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StringCallback;
import callbacks.TextCallback;

public class AnnouncementFetcher {

    Context mContext;
    String progressMsg;

    TextCallback threadStatusListener;

    /**
     * Refresh success is ignored here. Only a failure is passed on to threadStatusListener.
     */
    TextCallback miscRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            threadStatusListener.onThreadFailure(result);
        }
    };

    /* Requests the selected miscellaneous data (auth, team, offices) from the server. */
    /* The fetched data is parsed and saved into preferences and the database */
    public void miscellaneous(final boolean misAuth, final boolean misTeam, final LatLng misLatLng,
                              final boolean isFromRefresh) {

        // The log call is guarded because mContext may be null. Later steps use mContext without
        // this check.
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "miscellaneous", true);
        }
        ApiRequest miscRequest = new ApiRequest();
        ArrayList<RequestHeader> miscHeaders = new ArrayList<RequestHeader>();
        RequestHeader requestHeader00 = new RequestHeader();
        requestHeader00.setKey(MHereConstants.HEADER_CONTENTTYPE);
        requestHeader00.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        miscHeaders.add(requestHeader00);
        RequestHeader rh01 = new RequestHeader();
        rh01.setKey(MHereConstants.HEADER_ACCESS_TOKEN);

        rh01.setValue(SharedPrefHelper.getString(R.string.
                sharepref_accesstoken));

        miscHeaders.add(rh01);
        RequestHeader rh02 = new RequestHeader();
        rh02.setKey(MHereConstants.HEADER_DEVICE_OS);
        rh02.setValue(MHereConstants.ANDROID);
        miscHeaders.add(rh02);
        // If the app id cannot be obtained, the header is left out and the request is still sent.
        try {
            RequestHeader rh03 = new RequestHeader();
            rh03.setKey(MHereConstants.HEADER_APP_ID);
            rh03.setValue(AppHelper.commonAppId(mContext));
            miscHeaders.add(rh03);
        } catch (Exception e) {
        }
        RequestHeader rh04 = new RequestHeader();
        rh04.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the version header is still added, with its value left
        // unset.
        try {
            rh04.setValue(MHApplication.getContext().getPackageManager().getPackageInfo(MHApplication.getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        miscHeaders.add(rh04);
        String modes = "AUTH" + "," + "TEAM" + "," + "OFFICES";
        // The modes always keep the order AUTH, TEAM, OFFICES. OFFICES is chosen by a non-null
        // misLatLng, not by a flag. For example, misTeam with a location gives "TEAM,OFFICES". If
        // nothing is requested, no branch matches and the full default "AUTH,TEAM,OFFICES" is
        // sent.
        if (!(misAuth && misTeam && misLatLng != null)) {
            if (misAuth && misTeam) {
                modes = "AUTH" + "," + "TEAM";
            } else if (misAuth && misLatLng != null) {
                modes = "AUTH" + "," + "OFFICES";
            } else if (misLatLng != null && misTeam) {
                modes = "TEAM" + "," + "OFFICES";
            } else {
                if (misAuth) {
                    modes = "AUTH";
                } else if (misTeam) {
                    modes = "TEAM";
                } else if (misLatLng != null) {
                    modes = "OFFICES";
                }
            }
        }
        int radius;

        // Field employees get OFFICE_LOCATIONS_RADIUS_F. Any other stored employee type gets
        // OFFICE_LOCATIONS_RADIUS_NF.
        if (SharedPrefHelper.getString(R.string.sharepref_emptype).
                equals(MHereConstants.FIELD_EMPLOYEE)) {
            radius = MHereConstants.OFFICE_LOCATIONS_RADIUS_F;
        } else {
            radius = MHereConstants.OFFICE_LOCATIONS_RADIUS_NF;
        }

        // Location, radius and op are appended only when a location is given. For example, TEAM
        // with a location becomes "action=TEAM,OFFICES&lat=…&lon=…&radius=…&op=1,3,15".
        if (misLatLng != null) {
            miscRequest.setUrl("https://api.example/miscellaneous.json?action=" + modes + "&lat="
                    + misLatLng.latitude + "&lon=" + misLatLng.longitude
                    + "&radius=" + radius + "&op=1,3,15");

        } else {
            miscRequest.setUrl("https://api.example/miscellaneous.json?action=" + modes);
        }

        miscRequest.setHeaders(miscHeaders);
        miscRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback timeTrackerCallback = new StringCallback() {

            @Override
            public void onThreadFailure(String result) {
                // While a refresh is in progress, failures are dropped without notifying
                // threadStatusListener.
                if (AuthManager.isADRefreshInProgress) {
                    return;
                }

                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }

            @Override
            public void onThreadSuccess(String result) {

                // Ignore responses while the access token is being refreshed
                if (AuthManager.isADRefreshInProgress) {
                    // Successes are dropped the same way, so the caller gets no callback for this
                    // request.
                    return;
                }

                if (result != "") {

                    // The raw text must contain the status key before any parsing is tried.
                    // Otherwise the raw result is reported as a failure.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject x = new JSONObject(result);
                            // The code checks run before the status check, and JKEY_CODE must be
                            // present in every response. If it is missing, getString throws, the
                            // outer catch runs, and the raw result is reported as a failure.
                            if (x.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                //Session expired
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (x.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, x.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // The new fetcher gets the same context, listener, flags and
                                    // location, so its outcome reaches the original caller.
                                    AnnouncementFetcher misfetch =
                                            new AnnouncementFetcher(mContext, threadStatusListener);
                                    misfetch.miscellaneous(misAuth, misTeam, misLatLng, isFromRefresh);
                                }
                            } else if (x.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0115)) {
                                // User Unauthorized to acess this service in the device
                                if (x.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnUnauthorized(mContext, x.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnUnauthorized(mContext, mContext.getResources().getString(R.string.user_unauth));
                                }


                            } else if (x.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                /**
                                 * For AT0104 Response, will the hard logout. this us always the priority
                                 * to do not proceed further with any code
                                 */
                                if (x.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, x.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }

                            } else if (x.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0105)) {
                                // Clear the stored user data and send the user back to the login screen
                                try {
                                    // The user data preferences are cleared synchronously before
                                    // the caller is told to show the login screen.
                                    SharedPreferences.Editor editor = MHApplication.getContext()
                                            .getSharedPreferences(MHApplication.getContext().getResources()
                                                    .getString(R.string.sharepref_userdata), 0).edit();
                                    editor.clear();
                                    editor.commit();
                                } catch (Resources.NotFoundException e) {
                                    DebugLog.e(AppUtils.class,
                                            "----------Caught Error----------\n" + e.getMessage(), true);
                                } catch (Exception e) {
                                    DebugLog.e(AppUtils.class,
                                            "----------Caught Error----------\n" + e.getMessage(), true);
                                }
                                // Callers tell this case apart from other failures by the literal
                                // "loginscreen".
                                threadStatusListener.onThreadFailure("loginscreen");
                            } else {

                                //check for app updates here and show notification on the bar

                                boolean isupdateCheckForToday = AppHelper
                                        .isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0));

                                // The version check runs at most once per calendar day. The
                                // timestamp is written only when the response has an app version
                                // object, so a response without one leaves the check open for a
                                // later response.
                                if (!isupdateCheckForToday) {
                                    JSONObject appVerJson;
                                    if (x.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        appVerJson = x.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        // A notification is shown only when the current-version
                                        // value equals FALSE ignoring case. Any other value shows
                                        // nothing.
                                        if (appVerJson.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                if (x.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    // FRENABLED, OTPENABLED, REFERNCESUPLOADED, COMMENTSIZE and
                                    // FRFEEDBACKENABALED are read without a has() check. If one is
                                    // missing, or a radius or validity value is not an integer,
                                    // the catch skips every key after it. The data sections below
                                    // are still parsed, because they are in their own try.
                                    try {
                                        JSONObject obj = x.getJSONObject(MHereConstants.JKEY_LOGIN_FLOW);
                                        // Boolean.parseBoolean gives true only for "true" in any
                                        // case. Any other text, such as "1" or "yes", is stored as
                                        // false.
                                        SharedPrefHelper.putBoolean(R.string.sharepref_is_FR_enabled, Boolean.parseBoolean(obj.getString(MHereConstants.JKEY_FRENABLED)));
                                        SharedPrefHelper.putBoolean(R.string.sharepref_is_otp_login, Boolean.parseBoolean(obj.getString(MHereConstants.JKEY_OTPENABLED)));
                                        SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded, Boolean.parseBoolean(obj.getString(MHereConstants.JKEY_REFERNCESUPLOADED)));
                                        SharedPrefHelper.putInt(R.string.sharepref_comment_size, obj.getInt(MHereConstants.JKEY_COMMENTSIZE));
                                        SharedPrefHelper.putBoolean(R.string.sharepref_is_fr_feedback_enabled, Boolean.parseBoolean(obj.getString(MHereConstants.JKEY_FRFEEDBACKENABALED)));

                                        if (obj.has("managerWorkLocationFlag")) {
                                            SharedPrefHelper.putBoolean(R.string.sharepref_work_location_enabled, Boolean.parseBoolean(obj.getString("managerWorkLocationFlag")));
                                        }

                                        if (obj.has("terminalAttendanceFlag")) {
                                            SharedPrefHelper.putBoolean(R.string.sharepref_is_terminal_enabled, Boolean.parseBoolean(obj.getString("terminalAttendanceFlag")));
                                        }

                                        if (obj.has("managerFlag")) {
                                            SharedPrefHelper.putBoolean(R.string.sharepref_is_manager_approval_enabled, Boolean.parseBoolean(obj.getString("managerFlag")));
                                        }

                                        if (obj.has("symptomCheckerFlag")) {
                                            SharedPrefHelper.putBoolean(R.string.sharepref_symtom_checker_enabled, Boolean.parseBoolean(obj.getString("symptomCheckerFlag")));
                                        }

                                        // People First app
                                        if (obj.has("peopleFirstFlag")) {
                                            SharedPrefHelper.putBoolean(R.string.sharepref_people_choice_app_enabled, Boolean.parseBoolean(obj.getString("peopleFirstFlag")));
                                        }

                                        if (obj.has("peopleFirstIntent")) {
                                            SharedPrefHelper.putRawString(R.string.
                                                    sharepref_people_choice_app_package_name, obj.getString("peopleFirstIntent"));
                                        }
                                        if (obj.has("peopleFirstSupportedVersion")) {
                                            SharedPrefHelper.putRawString(R.string.sharepref_people_choice_app_supported_version, obj.getString("peopleFirstSupportedVersion"));
                                        }
                                        if (obj.has("peopleFirstDownloadUrl")) {
                                            SharedPrefHelper.putRawString(R.string.sharepref_people_choice_app_downloadurl, obj.getString("peopleFirstDownloadUrl"));
                                        }

                                        // buId is read from the top-level response, not from the
                                        // login flow object. It is still skipped if an earlier
                                        // login flow key fails.
                                        if (x.has("buId")) {
                                            SharedPrefHelper.putRawString(R.string.share_pref_list_bu, x.getString("buId"));
                                        }

                                        if (obj.has("worklocationMinRadius")) {
                                            SharedPrefHelper.putInt(R.string.sharepref_work_location_min_radius, Integer.parseInt(obj.getString("worklocationMinRadius")));
                                        }

                                        if (obj.has("worklocationMaxRadius")) {
                                            SharedPrefHelper.putInt(R.string.sharepref_work_location_max_radius, Integer.parseInt(obj.getString("worklocationMaxRadius")));
                                        }

                                        if (obj.has("worklocationValidity")) {
                                            SharedPrefHelper.putInt(R.string.sharepref_work_location_validitydays, Integer.parseInt(obj.getString("worklocationValidity")));
                                        }


                                        if (obj.has("locationSyncFlag")) {

                                            // This flag is read with getBoolean, which accepts a
                                            // JSON boolean or the strings "true" and "false", and
                                            // throws on anything else.
                                            SharedPrefHelper.putBoolean(R.string.sharepref_location_sync_flag,
                                                    obj.getBoolean("locationSyncFlag"));

                                            // Frequency and radio flags are stored only while sync
                                            // is on. When sync turns off, the previously stored
                                            // values stay in preferences.
                                            if (obj.getBoolean("locationSyncFlag")) {
                                                if (obj.has("locationSyncFrequency")) {
                                                    SharedPrefHelper.putString(R.string.sharepref_location_sync_frequency,
                                                            obj.getString("locationSyncFrequency"));
                                                }
                                                if (obj.has("radioElementFlag")) {
                                                    SharedPrefHelper.putBoolean(R.string.sharepref_location_sync_radio_elements,
                                                            obj.getBoolean("radioElementFlag"));
                                                }

                                            }
                                        }


                                        if (obj.has("dayClosureFormFlag")) {
                                            SharedPrefHelper.putBoolean(R.string.sharepref_daily_closure_forms_enabled, Boolean.parseBoolean(obj.getString("dayClosureFormFlag")));

                                        }


                                        if (obj.has("readOnlyFlag")) {

                                            SharedPrefHelper.putBoolean(R.string.sharepref_read_only_flag,
                                                    obj.getBoolean("readOnlyFlag"));
                                            AppUtils.AppLog("MIS" + obj.getBoolean("readOnlyFlag"));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //Parsing data for the given json

                                    try {
                                        if (x.has(MHereConstants.MISC_JKEY_MYDATA)) {
                                            ResponseParser.parseMyDataResponse
                                                    (x.getJSONObject(MHereConstants.MISC_JKEY_MYDATA));
                                        }
                                        if (x.has(MHereConstants.MISC_JKEY_TEAMVIEW)) {
                                            // Whether the table was empty is sampled before the
                                            // new list is saved. The UI refresh is broadcast only
                                            // when the list was empty, the received list has
                                            // members, and the team fragment is showing.
                                            boolean isDbEmpty = true;
                                            if(DbOperations.getTeamMemberListFromDB(MHereConstants.ALL).size()!=0){
                                                isDbEmpty = false;
                                            }
                                            ArrayList<TeamMember> teamMembers =
                                                    ResponseParser.parseTeamViewResponse(x.getJSONArray(MHereConstants.MISC_JKEY_TEAMVIEW));
                                            teamMembers = AppUtils.setStatus(teamMembers);
                                            // The fetch time is stored even for an empty list. An
                                            // empty list leaves the saved members untouched.
                                            SharedPrefHelper.putLong(R.string.sharepref_lastTMfetchtime, System.currentTimeMillis());
                                            if (teamMembers.size() > 0) {
                                                DbOperations.saveTeamMemberListInDB(teamMembers);
                                                if(MHApplication.isInTeamFragment){
                                                    if(isDbEmpty) {
                                                        try{
                                                            LocalBroadcastManager.getInstance(MHApplication.getContext()).sendBroadcast(new Intent(MHApplication.getContext().getResources().getString(R.string.action_refresh_ui)));
                                                        }catch (Exception ex){
                                                            ex.getMessage();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (x.has(MHereConstants.MISC_JKEY_POI)) {
                                            JSONArray pointsArray = x.getJSONArray(MHereConstants.MISC_JKEY_POI);
                                            ResponseParser.parsePOIResponse(pointsArray);
                                            // Records the location and time at which the offices
                                            // were fetched.
                                            SharedPrefHelper.putString(R.string.sharepref_lastPOIfetchLat, String.valueOf(misLatLng.latitude));
                                            SharedPrefHelper.putString(R.string.sharepref_lastPOIfetchLon, String.valueOf(misLatLng.longitude));
                                            SharedPrefHelper.putLong(R.string.sharepref_lastPOIfetchTime, System.currentTimeMillis());
                                        }
                                        if (x.has(MHereConstants.MISC_JKEY_AD)) {
                                            // A malformed ad object is logged and skipped without
                                            // failing the whole response.
                                            try {
                                                JSONObject jsonObject = x.getJSONObject(MHereConstants.MISC_JKEY_AD);

                                                if (jsonObject.has(MHereConstants.MISC_JKEY_AD_SHOWBANNER)) {
                                                    SharedPrefHelper.putString(R.string.sharepref_ad_is_visible,
                                                            jsonObject.getString(MHereConstants.MISC_JKEY_AD_SHOWBANNER));
                                                }
                                                if (jsonObject.has(MHereConstants.MISC_JKEY_AD_IMAGEURL)) {
                                                    SharedPrefHelper.putString(R.string.sharepref_ad_image_url,
                                                            jsonObject.getString(MHereConstants.MISC_JKEY_AD_IMAGEURL));
                                                }
                                                if (jsonObject.has(MHereConstants.MISC_JKEY_AD_MSG)) {
                                                    SharedPrefHelper.putString(R.string.sharepref_ad_msg,
                                                            jsonObject.getString(MHereConstants.MISC_JKEY_AD_MSG));
                                                }
                                                if (jsonObject.has(MHereConstants.MISC_JKEY_AD_URL)) {
                                                    SharedPrefHelper.putString(R.string.sharepref_ad_link,
                                                            jsonObject.getString(MHereConstants.MISC_JKEY_AD_URL));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Success is reported with an empty string only after
                                        // every present section has been handled. A JSONException
                                        // in the my data, team or POI sections reports the raw
                                        // response as a failure instead.
                                        threadStatusListener.onThreadSuccess("");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        threadStatusListener.onThreadFailure(result);
                                    }
                                } else if (x.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (x.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {    //Access token Invalid
                                        // A request that already follows a refresh reports the
                                        // failure instead of starting another refresh.
                                        if (isFromRefresh) {
                                            threadStatusListener.onThreadFailure(result);
                                        } else {
                                            // miscRefreshTokenListener only forwards refresh
                                            // failures. Success of the refresh is not reported
                                            // from here.
                                            AuthManager authManager = new AuthManager(mContext, miscRefreshTokenListener);
                                            // AppState carries the listener, the flags and the
                                            // location into refreshAccessToken. isFromRefresh is
                                            // not part of it.
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            appState.setForeground(false);
                                            appState.setIsAuth(misAuth);
                                            appState.setIsTeam(misTeam);
                                            appState.setmCheckLatlng(misLatLng);
                                            try {
                                                authManager.refreshAccessToken
                                                        (MHereConstants.EXPIRED_AT_MISCELLANEOUS, appState, true);

                                            } catch (JSONException e) {
                                                String errorLog = "----------Caught Error----------\n" +
                                                        e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(mContext.getClass(), errorLog, true);
                                                }
                                            }
                                        }

                                    } else {
                                        threadStatusListener.onThreadFailure(result);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    threadStatusListener.onThreadFailure(result);
                }
            }
        };

        // No request is sent while a refresh is in progress or when the session is not valid. In
        // that case threadStatusListener is never called for this call.
        if (!AuthManager.isADRefreshInProgress) {
            if (AppUtils.isSessionValid()) {
                new NetworkOperationTask(mContext,
                        miscRequest,
                        timeTrackerCallback, false, false, progressMsg).execute();
            }
        }
    }

}
