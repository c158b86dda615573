package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.ToastUtils;
import java.util.ArrayList;

import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends authenticated team-view and work-location requests. Results go to the listeners held in
 * fields, and those fields are read when the callbacks run, not when the request is made.
 */
public class AnnouncementFetcher {
    TextCallback threadStatusListener;
    ListResultCallback workLocationListener;
    Context mContext;
    String progressMsg;

    /**
     * isFromRefresh marks a call made after a token refresh. It decides whether an AT0103 error
     * triggers another refresh.
     */
    public void getTeamView(boolean isFromRefresh) {
        if (mContext != null)
            DebugLog.v(mContext.getClass(), "getTeamView", true);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        RequestHeader header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The token is read when the request is built, so a new instance created after a refresh
        // sends the new token.
        header.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_ID);
        header.setValue(AppHelper.commonAppId(mContext));
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_DEVICE_OS);
        header.setValue(MHereConstants.ANDROID);
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the version header is still added with no value set.
        try {
            header.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestHeaders.add(header);
        apiRequest.setUrl("https://api.example/getTeamView.json");
        apiRequest.setHeaders(requestHeaders);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback stringListener = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {
                // Responses that arrive while a token refresh is in progress are dropped without
                // notifying threadStatusListener.
                if (AuthManager.isADRefreshInProgress== true)
                    return;
                if (result != "") {
                    // A plain text check for the status key runs before parsing. Bodies without it
                    // fail straight away with the raw result.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            // A response without a code field throws here and ends in the
                            // JSONException path.
                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // A missing fetch time reads as 0, so timeDiff becomes the whole
                                // current epoch time in milliseconds. For any shorter buffer, the
                                // session is then treated as expired.
                                long timeDiff = System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0);
                                if (timeDiff > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (jObj.has(MHereConstants.JKEY_ERROR_MSG))
                                        AppUtils.userSessionExpired(mContext, true, jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                    else
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                } else {
                                    // The token is newer than the buffer, so the call is retried
                                    // on a new instance. That instance rereads the stored access
                                    // token. Nothing limits how often this repeats while AT0102
                                    // keeps coming back inside the buffer.
                                    new AnnouncementFetcher(mContext, threadStatusListener).getTeamView(isFromRefresh);
                                }
                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            } else {

                                // App version update check, at most once a day
                                if (AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) != true) {
                                    // The check date is only written when the response carries an
                                    // appVersion object. Responses without it leave the check due.
                                    if (jObj.has(MHereConstants.JKEY_APPVERSION)) {
                                        // The daily check is marked done before isCurrentVersion
                                        // is read. If the appVersion object lacks that key, the
                                        // JSONException fails this whole response, and the check
                                        // still counts as done for today.
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        if (jObj.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                if (jObj.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    ArrayList<TeamMember> teamMemberList = ResponseParser.parseEmployeeData(jObj.getJSONArray(MHereConstants.JKEY_RESPONSE));
                                    final ArrayList<TeamMember> tmData = AppUtils.setStatus(teamMemberList);
                                    // The fetch time is stamped even when the list comes back
                                    // empty.
                                    SharedPrefHelper.putLong(R.string.sharepref_lastTMfetchtime, System.currentTimeMillis());
                                    // An empty list is reported as a failure with the raw
                                    // response. The database is only written when there is data,
                                    // so earlier rows stay in place.
                                    if (tmData.size() > 0) {
                                        DbOperations.saveTeamMemberListInDB(tmData);
                                        // Success carries an empty string, not the members, so
                                        // listeners must read the saved list from the database.
                                        threadStatusListener.onThreadSuccess("");
                                    } else {
                                        threadStatusListener.onThreadFailure(result);
                                    }
                                } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // A call that is itself a retry after a refresh does not
                                        // refresh again. This stops an AT0103 loop.
                                        if (isFromRefresh)
                                            threadStatusListener.onThreadFailure(result);
                                        else {
                                            AuthManager am = new AuthManager(mContext, tmDataRefreshTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            appState.setForeground(false);
                                            try {
                                                am.refreshAccessToken(MHereConstants.EXPIRED_AT_TEAMMEMBERDATA, appState, true);
                                            } catch (JSONException e) {
                                                String errorMsg = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null)
                                                    DebugLog.e(mContext.getClass(), errorMsg, true);
                                            }
                                        }
                                    } else {
                                        // Other error codes only show a toast, and
                                        // threadStatusListener is not called. A status that is
                                        // neither success nor error also gets no callback.
                                        ToastUtils.showToastError(mContext, ResponseParser.parseError(jObj));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors, including missing keys, report the raw response as the
                            // failure.
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else
                        threadStatusListener.onThreadFailure(result);
                } else {
                    threadStatusListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {
                if (AuthManager.isADRefreshInProgress== true)
                    return;
                // Any transport failure reaches the caller as EMPTY_RESULT, whatever the cause
                // was.
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };
        // Nothing is sent while a token refresh runs or when the session is invalid. In that case
        // neither callback runs, so the caller's listener is never notified.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid())
            new NetworkOperationTask(mContext, apiRequest, stringListener, false, false, progressMsg).execute();
    }

    /**
     * Only failure is forwarded here. On refresh success this listener does nothing.
     */
    TextCallback tmDataRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            threadStatusListener.onThreadFailure(result);
        }
    };

    /**
     * Refresh listener for the work-location call. Only failure is forwarded, to
     * workLocationListener.
     */
    TextCallback getManagerWorkLocationfreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            workLocationListener.onThreadFailure(result);
        }
    };


    public void getWorkLocationAssignedToEmployee(boolean isFromRefresh, final String empId) {
        // Logged under the tag "markIn".
        if (mContext != null)
            DebugLog.v(mContext.getClass(), "markIn", true);
        // progressMsg is only set here. getTeamView passes whatever the field already holds.
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> requestHeaders = new ArrayList<>();
        RequestHeader header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_ID);
        header.setValue(AppHelper.commonAppId(mContext));
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_DEVICE_OS);
        header.setValue(MHereConstants.ANDROID);
        requestHeaders.add(header);
        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            header.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestHeaders.add(header);
        JSONObject jsonRequest = new JSONObject();
        JSONObject workLocReq = new JSONObject();
        // If a put fails, the body still goes out with whatever was added before the failure.
        try {
            workLocReq.put("empId", empId);
            jsonRequest.put("ShowEmployeeWorkLocationRequest", workLocReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Body shape: {"ShowEmployeeWorkLocationRequest":{"empId":"<empId>"}}.
        String body = jsonRequest.toString();
        apiRequest.setUrl("https://api.example/getEmployeeWorkLocationDetails.json");
        apiRequest.setBody(body);
        apiRequest.setHeaders(requestHeaders);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback stringListener = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                long timeDiff = System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0);

                                if (timeDiff > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (jObj.has(MHereConstants.JKEY_ERROR_MSG))
                                        AppUtils.userSessionExpired(mContext, true, jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                    else
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                } else
                                    new AnnouncementFetcher(mContext, workLocationListener).getWorkLocationAssignedToEmployee(isFromRefresh, empId);
                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            } else {

                                // App version update check, at most once a day
                                if (AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) != true) {
                                    if (jObj.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        if (jObj.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                if (jObj.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    // A success status also needs code 200. Otherwise the server's
                                    // "message" is reported. If "message" is absent, the
                                    // JSONException path reports checkin_fail_msg instead.
                                    if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                        JSONArray response = jObj.getJSONArray("response");
                                        ArrayList<Object> workLocationResults = new ArrayList<Object>();
                                        // An empty array still counts as success with an empty
                                        // list, unlike the team view.
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject workObj = response.getJSONObject(i);
                                            WorkLocation location = new WorkLocation();
                                            if (workObj.has("address")) {
                                                location.address = workObj.getString("address");
                                            } else {
                                                // Address is the only field given a default. Missing
                                                // lat, lon and name stay unset on the WorkLocation.
                                                location.address = "Not Available";
                                            }
                                            if (workObj.has("lat")) {
                                                location.latitude = workObj.getString("lat");

                                            }
                                            if (workObj.has("lon")) {
                                                location.longitude = workObj.getString("lon");

                                            }
                                            // workLocationId and sourceSystem are required. If
                                            // either is missing on any item, the JSONException
                                            // path rejects the whole response and no partial list
                                            // is delivered.
                                            location.worklocationId = workObj.getString("workLocationId");
                                            if (workObj.has("WorkLocationName")) {
                                                location.locationName = workObj.getString("WorkLocationName");
                                            }
                                            location.sourcesystem = workObj.getString("sourceSystem");
                                            workLocationResults.add(location);
                                        }
                                        // The listener receives both the raw JSON and the parsed
                                        // list.
                                        workLocationListener.onThreadSuccess(result, workLocationResults);
                                    } else {
                                        workLocationListener.onThreadFailure(jObj.getString("message"));
                                    }
                                } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // A retried call reports the generic failure text instead
                                        // of refreshing a second time.
                                        if (isFromRefresh)
                                            workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                        else {
                                            // An empty PendingRequest is handed to the refresh
                                            // state together with the listener and empId.
                                            PendingRequest pendingRequest = new PendingRequest();
                                            AuthManager am = new AuthManager(mContext, getManagerWorkLocationfreshTokenListener);
                                            AppState appState = new AppState();
                                            appState.setWorkLocation(workLocationListener);
                                            appState.setEmployeeID(empId);
                                            appState.setResendRequest(pendingRequest);
                                            try {
                                                am.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_WORK_LOCATION_ASSIGNED_TO_EMPLOYESS, appState, true);
                                            } catch (JSONException e) {
                                                String errorMsg = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null)
                                                    DebugLog.e(mContext.getClass(), errorMsg, true);
                                            }
                                        }
                                    } else {
                                        // Other error codes pass the parsed server error message
                                        // to the listener.
                                        workLocationListener.onThreadFailure(ResponseParser.parseError(jObj).getMessage());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                        }
                    } else {
                        workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                    }

                } else {
                    workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }

            @Override
            public void onThreadFailure(String result) {
                // Every cause, including timeouts, no network and anything unmatched, ends as
                // checkin_fail_msg. The branches only tell the causes apart.
                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)) {
                    workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));

                } else if (result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));

                } else if (result.equals(mContext.getResources().getString(R.string.no_network))) {
                    workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }
        };
        if (AuthManager.isADRefreshInProgress == false && AppUtils.isSessionValid())
            new NetworkOperationTask(mContext, apiRequest, stringListener, true, true, progressMsg, MHereConstants.MARKIN).execute();
    }
}
