package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.MarkInOutModel;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;

/**
 * Sends authenticated POST requests for day-closure form metadata and the day's attendance log.
 * Replies come back through threadStatusListener. Both calls handle the AT0102, AT0104 and AT0103
 * reply codes the same way.
 */
public class AnnouncementFetcher {
    Context mContext;
    TextCallback threadStatusListener;
    TimedSuccessCallback checkinCheckoutListener;
    String progressMsg;

    /**
     * isFromRefresh is true when the call follows a token refresh. AT0103 then becomes a plain
     * failure instead of another refresh.
     */
    public void getMetaData(final boolean isFromRefresh) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "markIn", true);
        }
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headersList = new ArrayList<>();
        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(header1);
        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The token is read when the request is built, so a retried call sends whatever token is
        // stored at that moment.
        header2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headersList.add(header2);
        RequestHeader header5 = new RequestHeader();
        header5.setKey(MHereConstants.HEADER_APP_ID);
        header5.setValue(AppHelper.commonAppId(mContext));
        headersList.add(header5);
        RequestHeader header6 = new RequestHeader();
        header6.setKey(MHereConstants.HEADER_DEVICE_OS);
        header6.setValue(MHereConstants.ANDROID);
        headersList.add(header6);
        RequestHeader header7 = new RequestHeader();
        header7.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            // If the package lookup fails, header7 is still added with no value set.
            PackageInfo pInfo = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0);
            String version = pInfo.versionName;
            header7.setValue(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headersList.add(header7);
        String url = "https://api.example/dailyclosureform/getDayClosureFormMetaData";
        apiRequest.setUrl(url);
        apiRequest.setHeaders(headersList);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);
        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // An AT0102 code is final only when the stored token is older than
                                // SESSION_EXPIRY_BUFFER_TIME. A younger token gets one more
                                // attempt through a new fetcher. That attempt rebuilds the headers
                                // and so reads the access token again. With no stored fetch time
                                // the default 0 makes the difference the whole epoch time in
                                // milliseconds, so the expiry path is taken unless the buffer is
                                // larger still.
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (resultJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, resultJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else
                                    new AnnouncementFetcher(mContext, threadStatusListener)
                                            .getMetaData(isFromRefresh);

                                // The return skips the daily version check and status handling for
                                // AT0102 replies.
                                return;
                            } else if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (resultJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, resultJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                                // A mandate-update reply logs the user off and skips all further
                                // handling.
                                return;
                            } else {
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (resultJson.has(MHereConstants.JKEY_APPVERSION)) {
                                        // The check time is written before appVersion is parsed,
                                        // so a malformed appVersion still uses up the day's single
                                        // check. A response without appVersion leaves the time
                                        // unchanged, and the check runs again on the next
                                        // response.
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        JSONObject appVersionObj = resultJson.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        // Unlike getMyAttendanceForDay, isCurrentVersion is read
                                        // without a has() check. If it is missing the
                                        // JSONException ends in the checkin_fail_msg failure below
                                        // and the success handling is skipped.
                                        if (appVersionObj.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }
                                if (resultJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                        JSONArray artistJson = resultJson.getJSONArray("response");
                                        for (int i = 0; i < artistJson.length(); i++) {
                                            JSONObject artistObj = artistJson.getJSONObject(i);
                                            String fillTimeString = artistObj.getString("fillTime");
                                            // fillTime is a comma list and is split without
                                            // trimming. "1,2" sets both flags, while "1, 2" sets
                                            // only the mark-in flag because " 2" matches neither
                                            // value. The flags are only ever set to true here,
                                            // never cleared.
                                            List<String> items = new ArrayList<>(Arrays.asList(fillTimeString.split(",")));
                                            for (int j = 0; j < items.size(); j++) {
                                                String fillTime = items.get(j);
                                                // "1" flags a mark-in form, "2" a mark-out form
                                                if (fillTime.equals("1")){
                                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_markin_form_there,true);
                                                }else if(fillTime.equals("2")){
                                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_markout_form_there,true);
                                                }
                                            }
                                        }
                                        // The caller receives the raw reply text. Only the form
                                        // flags are persisted here.
                                        threadStatusListener.onThreadSuccess(result);
                                    } else {
                                        threadStatusListener.onThreadFailure(ResponseParser.parseError(resultJson).getMessage());
                                    }
                                } else if (resultJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // With isFromRefresh true, AT0103 is reported as a failure
                                        // instead of starting another token refresh. Otherwise
                                        // AuthManager refreshes the token, holding the listener
                                        // and pending request in AppState.
                                        if (isFromRefresh)
                                            threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                        else {
                                            PendingRequest pendRequest = new PendingRequest();
                                            AuthManager bearerTokenManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            appState.setResendRequest(pendRequest);
                                            try {
                                                bearerTokenManager.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_FORMS_METADATA, appState, true);
                                            } catch (JSONException e) {
                                                String errorString = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(mContext.getClass(), errorString, true);
                                                }
                                            }
                                        }
                                    } else {
                                        // AT0128 is passed on as the failure text itself, so
                                        // callers can match on that code instead of on a message.
                                        if(resultJson.getString(MHereConstants.JKEY_CODE).equals("AT0128")){
                                            threadStatusListener.onThreadFailure("AT0128");
                                        }else {
                                            threadStatusListener.onThreadFailure(resultJson.getString("message"));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                        }

                    } else {
                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                    }
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }

            @Override
            public void onThreadFailure(String error) {
                // Every transport error, timeouts and no network included, reaches the caller as
                // checkin_fail_msg.
                if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (error.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (error.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }
        };

        // When an AD refresh is running or the session is invalid, no request is sent and neither
        // listener is called, so callers get no reply at all.
        if (!AuthManager.isADRefreshInProgress)
            if (AppUtils.isSessionValid()) {
                NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest, callback, true, true, progressMsg, MHereConstants.MARKIN);
                networkOperationTask.execute();
            }
    }

    /**
     * searchDate is sent as given. tag selects which preference key receives the parsed records
     * and which task flags are used.
     */
    public void getMyAttendanceForDay(final boolean isFromRefresh, final String searchDate,
                                      final String empId, final String tag) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "my log", true);
            progressMsg = mContext.getResources().getString(R.string.fetching_details);
        }
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headersList = new ArrayList<>();
        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(header1);
        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headersList.add(header2);
        RequestHeader header5 = new RequestHeader();
        header5.setKey(MHereConstants.HEADER_APP_ID);
        header5.setValue(AppHelper.commonAppId(mContext));
        headersList.add(header5);
        RequestHeader header6 = new RequestHeader();
        header6.setKey(MHereConstants.HEADER_DEVICE_OS);
        header6.setValue(MHereConstants.ANDROID);
        headersList.add(header6);
        RequestHeader header7 = new RequestHeader();
        header7.setKey(MHereConstants.HEADER_APP_VERSION);
        // This call sends a fixed app version header, while getMetaData sends the installed
        // versionName.
        header7.setValue("4.4.4");
        headersList.add(header7);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("date", searchDate);
            // An empty empId is left out of the body, and any other value is sent encrypted.
            // Example body: {"MyLogRequest":{"date":"<searchDate>"}} when empId is "".
            if (!empId.equals("")) {
                jsonObject1.put("empId", CryptoUtils.crossPlatformEncryption(empId));
            }
            jsonObject.put("MyLogRequest", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postData = jsonObject.toString();
        String url = "https://api.example/getMyLog.json";
        apiRequest.setUrl(url);
        apiRequest.setBody(postData);
        apiRequest.setHeaders(headersList);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);
        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {
                    AppUtils.AppLog("Debug : " + result);
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // Same AT0102 rule as in getMetaData: an old token ends the
                                // session, a recent one repeats this call with identical arguments
                                // on a new fetcher.
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (resultJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, resultJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else
                                    new AnnouncementFetcher(mContext, threadStatusListener)
                                            .getMyAttendanceForDay(isFromRefresh, searchDate, empId, tag);
                                return;
                            } else if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (resultJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, resultJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                                return;
                            } else {
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (resultJson.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        JSONObject appVersionObj = resultJson.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        if (appVersionObj.has(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)) {
                                            if (appVersionObj.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                                AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                            }
                                        }
                                    }
                                }
                                if (resultJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    if (resultJson.has(MHereConstants.JKEY_RESPONSE)) {
                                        // The server may send "response" as a string instead of an
                                        // array. In that case nothing is stored and the raw result
                                        // is reported as success.
                                        if (!(resultJson.get("response") instanceof String)) {
                                            JSONArray responseObject = resultJson.getJSONArray("response");
                                            List<MarkInOutModel> markInOutList = new ArrayList<>();
                                            for (int i = 0; i < responseObject.length(); i++) {
                                                JSONObject object = responseObject.getJSONObject(i);
                                                MarkInOutModel listData = new MarkInOutModel();
                                                if (object.has("action")) {
                                                    listData.setAction(object.getString("action"));
                                                }
                                                if (object.has("lat")) {
                                                    listData.setLat(object.getString("lat"));
                                                }
                                                if (object.has("lon")) {
                                                    listData.setLon(object.getString("lon"));
                                                }
                                                // officeAddress, markInOutTime and
                                                // ispendingForApproval are required. A record
                                                // without any of them throws, and the whole reply
                                                // fails with the raw result as the message. action,
                                                // lat, lon and workLocationID are optional.
                                                listData.setAddress(object.getString("officeAddress"));
                                                listData.setMarkInOutTime(object.getString("markInOutTime"));
                                                if (object.has("workLocationID")) {
                                                    listData.setWorkLocationId(object.getString("workLocationID"));
                                                }
                                                listData.setIspendingForApproval(object.getBoolean("ispendingForApproval"));
                                                markInOutList.add(listData);
                                            }
                                            Gson gson = new Gson();
                                            String userJson = gson.toJson(markInOutList);
                                            // The tag chooses the preference key. "mystatus"
                                            // writes the my-status list, and any other tag
                                            // overwrites the local mark-in/out list.
                                            if (tag.equals("mystatus")) {
                                                SharedPrefHelper.putRawString(R.string.sharepref_my_status_mark_in_out_data, userJson);
                                            } else
                                                SharedPrefHelper.putRawString(R.string.sharepref_local_mark_in_out_data, userJson);
                                            // An empty array still stores "[]" under the chosen
                                            // key, but the caller receives the literal "No Records
                                            // Found" instead of the server reply.
                                            if (markInOutList.size() == 0) {
                                                threadStatusListener.onThreadSuccess("No Records Found");
                                            } else {
                                                threadStatusListener.onThreadSuccess(result);
                                            }
                                        } else {
                                            threadStatusListener.onThreadSuccess(result);
                                        }
                                    } else {
                                        // A success status with no response key is treated as a
                                        // failure and uses the check-out message.
                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                                    }
                                } else if (resultJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (resultJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // With isFromRefresh true the failure goes to
                                        // checkinCheckoutListener, not to threadStatusListener as
                                        // the other outcomes do.
                                        if (isFromRefresh)
                                            checkinCheckoutListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                        else {
                                            AuthManager bearerTokenManager = new AuthManager(mContext, checkOutRefreshTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            // Date, employee id and tag travel in AppState so the
                                            // refresh receives the same parameters as this
                                            // request.
                                            appState.setSearchData(searchDate);
                                            appState.setEmpId(empId);
                                            appState.setTag(tag);
                                            try {
                                                bearerTokenManager.refreshAccessToken(MHereConstants.EXPIRED_AT_MY_LOGS, appState, true);
                                            } catch (JSONException e) {
                                                String errorString = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(mContext.getClass(), errorString, true);
                                                }
                                            }
                                        }
                                    } else {
                                        threadStatusListener.onThreadFailure(ResponseParser.parseError(resultJson).getMessage());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Here parse failures forward the raw server text as the failure
                            // message. getMetaData replaces it with checkin_fail_msg.
                            threadStatusListener.onThreadFailure(result);
                        }

                    } else {
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    threadStatusListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String error) {
                // Every transport error is forwarded unchanged to the caller.
                if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)) {
                    threadStatusListener.onThreadFailure(error);
                } else if (error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    threadStatusListener.onThreadFailure(error);
                } else if (error.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(error);
                } else if (error.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(error);
                } else {
                    threadStatusListener.onThreadFailure(error);
                }
            }
        };
        // Same gate as getMetaData: no request and no callback while an AD refresh runs or the
        // session is invalid.
        if (!AuthManager.isADRefreshInProgress) {
            if (AppUtils.isSessionValid()) {
                // The "mystatus" tag runs the request with different task flags from other tags.
                // The URL, body and callback are the same.
                if (tag.equals("mystatus")) {
                    NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest, callback, false, false, progressMsg, MHereConstants.MARKIN);
                    networkOperationTask.execute();
                } else {
                    NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest, callback, true, true, progressMsg, MHereConstants.MARKIN);
                    networkOperationTask.execute();
                }

            }
        }

    }

    /**
     * A failed token refresh for the attendance log is reported on checkinCheckoutListener. A
     * successful refresh does nothing here.
     */
    TextCallback checkOutRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadFailure(String error) {
            checkinCheckoutListener.onThreadFailure(error);
        }

        @Override
        public void onThreadSuccess(String data) {
        }
    };

    /**
     * A failed token refresh for form metadata is reported on checkinCheckoutListener. A
     * successful refresh does nothing here.
     */
    TextCallback deleteManagerCreatedWorkTokenListener = new TextCallback() {

        @Override
        public void onThreadFailure(String error) {
            checkinCheckoutListener.onThreadFailure(error);
        }

        @Override
        public void onThreadSuccess(String data) {
        }
    };

}
