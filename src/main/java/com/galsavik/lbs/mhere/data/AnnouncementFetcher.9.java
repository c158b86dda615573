package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Fetches the signed-in user's own attendance record, handles token, session and version error
 * codes, and reports the user's last status to threadStatusListener.
 */
public class AnnouncementFetcher {
    Context mContext;
    String progressMsg;
    // Passes a failed token refresh on to the caller's listener
    TextCallback leaveDataRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadFailure(String failureMsg) {
            threadStatusListener.onThreadFailure(failureMsg);
        }

        @Override
        public void onThreadSuccess(String result) {}
    };
    /**
     * Receives the final outcome: on success the last status string, on failure the raw response
     * or EMPTY_RESULT.
     */
    TextCallback threadStatusListener;


    /**
     * isFromRefresh is true when this call follows a token refresh, which stops AT0103 from
     * starting a second refresh.
     */
    public void getMyLeaveStatusData(final boolean isFromRefresh) {
        if (mContext != null) {
            //Debug statement
            DebugLog.v(mContext.getClass(), "getMyLeaveStatusData", true);
        }
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader rh2 = new RequestHeader();
        rh2.setKey(MHereConstants.HEADER_CONTENTTYPE);
        rh2.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(rh2);

        RequestHeader rh3 = new RequestHeader();
        rh3.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        rh3.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(rh3);

        RequestHeader rh4 = new RequestHeader();
        rh4.setKey(MHereConstants.HEADER_APP_ID);
        rh4.setValue(AppHelper.commonAppId(mContext));
        headers.add(rh4);

        RequestHeader rh5 = new RequestHeader();
        rh5.setKey(MHereConstants.HEADER_DEVICE_OS);
        rh5.setValue(MHereConstants.ANDROID);
        headers.add(rh5);

        RequestHeader rh6 = new RequestHeader();
        rh6.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the app version header is still added, just without a
        // value.
        try {
            rh6.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(rh6);

        apiRequest.setUrl("https://attendance.example/getMyData.json");
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onThreadFailure(String failureMsg) {
                // Failures during a token refresh are dropped without notifying the listener.
                if (AuthManager.isADRefreshInProgress) {
                    //Ignore
                } else {
                    // The caller receives EMPTY_RESULT here, not the failure message.
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                }
            }

            @Override
            public void onThreadSuccess(String liveData) {
                if (liveData != "") {
                    // A cheap substring test skips JSON parsing for responses that cannot carry a
                    // status.
                    if (liveData.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject responseObject = new JSONObject(liveData);
                            // AT0102 ends the session only if the stored token fetch time is older
                            // than SESSION_EXPIRY_BUFFER_TIME. If no fetch time was stored, the
                            // default of 0 makes the elapsed time the whole epoch value, so the
                            // session always ends.
                            if (responseObject.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102) &&
                                    (System.currentTimeMillis() -
                                            (SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0))
                                            > MHereConstants.SESSION_EXPIRY_BUFFER_TIME)) {
                                //Error Code:At0102. Access Token expired.
                                if (responseObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userSessionExpired(mContext, true,
                                            responseObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userSessionExpired(mContext, true,
                                            mContext.getResources().getString(R.string.session_expired_msg));
                                }
                            } else {
                                // An AT0102 inside the buffer means the token was fetched
                                // recently. The request is repeated on a new fetcher with the same
                                // listener and the same isFromRefresh flag.
                                if (responseObject.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0102)) {
                                    //Error Code:At0102. Access Token expired. Try requesting again.
                                    new AnnouncementFetcher(mContext, threadStatusListener).
                                            getMyLeaveStatusData(isFromRefresh);
                                } else if (responseObject.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0104)) {
                                    //Error Code:At0104. App version needs to be updated.
                                    if (responseObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userLogoffOnMandateUpdate(mContext,
                                                responseObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userLogoffOnMandateUpdate(mContext,
                                                mContext.getResources().getString(R.string.user_old_version_mandate));
                                    }
                                } else {
                                    // A true result means the last version check happened today,
                                    // so the check below runs at most once a day.
                                    boolean timeExpired = AppHelper.isDateToday(
                                            SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0l));
                                    //If versionCheck time is expired
                                    if (!timeExpired) {
                                        // The check time is saved before appVersion is read. If
                                        // that object or field is missing, the JSONException goes
                                        // to the outer handler, and no new check runs until the
                                        // stamp is no longer today.
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        JSONObject appVersionJson = responseObject.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        String currentVersion = appVersionJson.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION);
                                        if (currentVersion.equalsIgnoreCase(MHereConstants.FALSE)) {
                                            //Show NonMandate
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                    mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                    // A status that is neither success nor error produces no
                                    // callback.
                                    if (responseObject.getString(MHereConstants.JKEY_STATUS).
                                            equals(MHereConstants.JVAL_SUCCESS)) {
                                        JSONObject jsonObject = responseObject.getJSONObject(MHereConstants.JKEY_RESPONSE);
                                        ArrayList<TeamMember> statuses = new ArrayList<TeamMember>();
                                        TeamMember teamMember = new TeamMember();
                                        teamMember.setPernr(jsonObject.getString(MHereConstants.EMP_JKEY_EMPID));
                                        teamMember.setEName(jsonObject.getString(MHereConstants.EMP_JKEY_NAME));
                                        teamMember.setMobileNumber(jsonObject.getString(MHereConstants.EMP_JKEY_MOBILENUMBER));
                                        teamMember.setShiftStart(jsonObject.getString(MHereConstants.EMP_JKEY_SHIFT_START_TIME));
                                        try {
                                            // "HHmmss" gives a time of day on 1 January 1970 in
                                            // the default time zone, not a timestamp for today. In
                                            // UTC, "093000" gives 34,200,000 ms.
                                            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                                            long millies = sdf.parse(jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME)).getTime();
                                            teamMember.setPunchIn(millies);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // Coordinates come as strings and must parse as numbers.
                                        teamMember.setPunchInLat(Double.parseDouble(
                                                jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LAT)));
                                        teamMember.setPunchInLon(Double.parseDouble(
                                                jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LON)));
                                        teamMember.setPunchInAdd(
                                                jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_IN_ADDRESS));
                                        teamMember.setShiftEnd(jsonObject.getString(MHereConstants.EMP_JKEY_SHIFT_END_TIME));
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                                            long millies = sdf.parse(jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME)).getTime();
                                            teamMember.setPunchOut(millies);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // Parsing "000000" gives local midnight on the epoch day,
                                        // which is 0 ms only in UTC. In UTC+5:30 it is -19,800,000
                                        // ms. The explicit 0 is what marks "no punch".
                                        if (jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME).equals
                                                ("000000")) {
                                            teamMember.setPunchIn(0);
                                        }
                                        if (jsonObject.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME).equals
                                                ("000000")) {
                                            teamMember.setPunchOut(0);
                                        }
                                        teamMember.setPunchOutLat(Double.parseDouble(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LAT)));

                                        teamMember.setPunchOutLon(Double.parseDouble(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LON)));

                                        teamMember.setPunchOutAdd(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_PUNCH_OUT_ADDRESS));

                                        teamMember.setDayType(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_DAY_TYPE));

                                        teamMember.setDomainID(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_DOMAIN_ID));

                                        teamMember.setEMail(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_EMAILID));

                                        teamMember.setWorkLocationID(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_WORKLOCATION_ID));

                                        teamMember.setEmployeeType(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_EMPTYPE));

                                        teamMember.setPictureURL(jsonObject.
                                                getString(MHereConstants.EMP_JKEY_EMPLOYEE_IMAGE_URL));
                                        statuses.add(teamMember);
                                        // Only the first entry returned by setStatus is used. An
                                        // empty list or a null first entry reports failure with
                                        // the raw response.
                                        ArrayList<TeamMember> retStatusArrayList = AppUtils.setStatus(statuses);
                                        if (retStatusArrayList.size() > 0 ) {
                                            if (retStatusArrayList.get(0) != null) {
                                                // The status is cached locally as JSON before the
                                                // listener is told, so the cache is already current
                                                // when the success callback runs.
                                                SharedPrefHelper.putRawString(R.string.sharepref_local_data_my_status,
                                                        new Gson().toJson(retStatusArrayList.get(0)));
                                                threadStatusListener.onThreadSuccess(retStatusArrayList.get(0).getLastStatus());
                                            } else {
                                                threadStatusListener.onThreadFailure(liveData);
                                            }
                                        }  else {
                                            threadStatusListener.onThreadFailure(liveData);
                                        }
                                    } else if (responseObject.getString(MHereConstants.JKEY_STATUS).
                                            equals(MHereConstants.JVAL_ERROR)) {
                                        if (responseObject.getString(MHereConstants.JKEY_CODE).equals
                                                (MHereConstants.AT0103)) {
                                            // A call that comes after a refresh reports failure
                                            // instead of starting another refresh, so AT0103
                                            // triggers at most one refresh per original call.
                                            if (isFromRefresh) {
                                                threadStatusListener.onThreadFailure(liveData);
                                            } else {
                                                //AT0103 - Access token expired
                                                AuthManager tkRef = new AuthManager(mContext, leaveDataRefreshTokenListener);
                                                AppState appState = new AppState();
                                                appState.setmListener(threadStatusListener);
                                                try {
                                                    tkRef.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_MY_LEAVE_DATA, appState, true);
                                                } catch (JSONException e) {
                                                    String message = "----------Caught Error----------";
                                                    message += "\n" + e.getMessage();
                                                    threadStatusListener.onThreadFailure(liveData);
                                                    //Debug statement
                                                    if (mContext != null) {
                                                        DebugLog.e(mContext.getClass(), message, true);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Other error codes show a toast only and never call
                                            // the listener.
                                            String msg = ResponseParser.parseError(responseObject);
                                            ToastUtils.showToastError(mContext, msg);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any malformed or missing JSON field reports failure with the raw
                            // response.
                            threadStatusListener.onThreadFailure(liveData);
                        }
                    } else {
                        threadStatusListener.onThreadFailure(liveData);
                    }
                } else {
                    threadStatusListener.onThreadFailure(liveData);
                }

            }
        };
        // The request is sent only when no access token refresh is running and the session is
        // valid. Otherwise nothing is sent and the listener is never called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask getLeaveDataTask = new NetworkOperationTask(mContext, apiRequest, stringCallback, false, false, progressMsg);
            getLeaveDataTask.execute();
        }
    }
}
