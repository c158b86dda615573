package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;

/**
 * Builds check-in and check-out attendance requests from the last stored location. It handles
 * session expiry, token refresh and version notices, and reports every other outcome to
 * checkinCheckoutListener.
 */
public class AnnouncementFetcher {

    Context mContext;
    TimedSuccessCallback checkinCheckoutListener;
    String progressMsg;

    /**
     * Sends a check-in request with the last stored location.
     *
     * @param isFromRefresh whether this call is a retry after a token refresh
     */
    public void markIn(final boolean isFromRefresh, boolean ignoreAlreadyMarked) {

        if (mContext != null)
            DebugLog.v(mContext.getClass(), "markIn", true);

        // This is set before the location check and is the progress text given to
        // NetworkOperationTask.
        progressMsg = mContext.getResources().getString(R.string.checking_in_msg);

        String locationCity = "";
        String defaultAdress = "";
        String locationCountry = "";
        String lat;
        String lng;
        String action = MHereConstants.C_CHECKIN;
        String worklocationId = "";
        String WorklocationName = "";

        locationCity = SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc);
        defaultAdress = SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc);
        locationCountry = SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc);
        // Coordinates are sent encrypted, while city, state and country are sent as stored.
        lat = CryptoUtils.crossPlatformEncryption(SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc));
        lng = CryptoUtils.crossPlatformEncryption(SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc));
        worklocationId = SharedPrefHelper
                .getString(R.string.sharepref_last_location_locationid_uc);

        WorklocationName = SharedPrefHelper
                .getString(R.string.sharepref_last_location_locationname_uc);
        String locationAddress = SharedPrefHelper
                .getString(R.string.sharepref_last_location_address_uc);

        // Validation uses the stored plain coordinates, not the encrypted values above. On failure
        // a toast is shown and the listener is never called.
        if (!AppUtils.isValidLatLng(SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc),
                SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc))) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.location_fetch_fail_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();

        RequestHeader contentType = new RequestHeader();
        contentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        contentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(contentType);

        RequestHeader accessToken = new RequestHeader();
        accessToken.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        accessToken.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(accessToken);

        RequestHeader appId = new RequestHeader();
        appId.setKey(MHereConstants.HEADER_APP_ID);
        appId.setValue(AppHelper.commonAppId(mContext));
        headers.add(appId);

        RequestHeader os = new RequestHeader();
        os.setKey(MHereConstants.HEADER_DEVICE_OS);
        os.setValue(MHereConstants.ANDROID);
        headers.add(os);

        RequestHeader version = new RequestHeader();
        version.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the version header is still added with no value set.
        try {
            version.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(version);

        String reqAddress = "";
        // The work location name is prefixed with a pipe when it is not empty. Example: "Tower A"
        // and "12 Main St" become "Tower A|12 Main St"; an empty name sends only the address.
        if (!WorklocationName.equals("")) {
            reqAddress = WorklocationName + "|" + locationAddress;
        } else
            reqAddress = locationAddress;

        // Special characters are replaced before encryption, so the encrypted text carries the
        // replaced form.
        reqAddress = AppUtils.replaceSpecialCharactersWithAscii(reqAddress);
        reqAddress = CryptoUtils.crossPlatformEncryption(reqAddress);

        JSONObject body = new JSONObject();

        JSONObject bodyParams = new JSONObject();

        try {
            bodyParams.put(MHereConstants.ATTND_BODY_ACTION, action);
            bodyParams.put(MHereConstants.ATTND_BODY_LAT, lat);
            bodyParams.put(MHereConstants.ATTND_BODY_LON, lng);
            bodyParams.put(MHereConstants.ATTND_BODY_WORKLOCATION_ID, worklocationId);
            bodyParams.put(MHereConstants.ATTND_BODY_CITY, locationCity);
            bodyParams.put(MHereConstants.ATTND_BODY_STATE, defaultAdress);
            bodyParams.put(MHereConstants.ATTND_BODY_COUNTRY, locationCountry);
            bodyParams.put(MHereConstants.ATTND_BODY_LOCATION_ADDRESS, reqAddress);
            bodyParams.put(MHereConstants.ATTND_BODY_XCALLID, SharedPrefHelper.getString(R.string.sharepref_FR_xcallid));
            bodyParams.put(MHereConstants.ATTND_BODY_FR_STATUS, SharedPrefHelper.getRawString(R.string.sharepref_FR_status));
            body.put(MHereConstants.ATTND_BODY_ATTENDANCE_REQUEST, bodyParams);

            // The subordinate's empId is added after bodyParams is placed in body. JSONObject.put
            // keeps the same object, so empId still appears in the serialized body.
            if (SharedPrefHelper.getBoolean(R.string.sharepref_subordinate_flow_started, false) ){
                String subEmpId = SharedPrefHelper.getString(R.string.sharepref_employeeid_subordinate);
                bodyParams.put("empId", CryptoUtils.crossPlatformEncryption(subEmpId));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestBody = body.toString();

        apiRequest.setUrl("https://attendance.example/markInMarkOut.json");
        apiRequest.setBody(requestBody);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback responseCallback = new StringCallback() {

            @Override
            public void onThreadFailure(String result) {

                // Every failure string, whether a timeout, no network or a generic exception, is
                // forwarded unchanged to the listener.
                if ((result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION))
                        || (result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION))
                        || (result.equals(mContext.getResources().getString(R.string.no_network)))) {
                    checkinCheckoutListener.onThreadFailure(result);
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    checkinCheckoutListener.onThreadFailure(result);
                } else {
                    checkinCheckoutListener.onThreadFailure(result);
                }

            }

            @Override
            public void onThreadSuccess(String result) {

                if (result != "") {

                    // The raw text is checked for the status key before parsing. Text without it
                    // is passed to the listener unparsed as a failure.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // The code is read with getString before the status. A response
                            // without a code throws JSONException and reaches the listener as a
                            // failure, even when its status is success.
                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // A missing token fetch time reads as 0, so diff becomes the full
                                // current epoch time in milliseconds. Example: with a fetch time
                                // of 1,000 and a current time of 1,000 +
                                // SESSION_EXPIRY_BUFFER_TIME + 1, diff exceeds the buffer and the
                                // session is treated as expired.
                                long diff = System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0L);
                                // An AT0102 response for a token older than the buffer ends the
                                // session, using the server message when present. A token fetched
                                // inside the buffer window is instead retried with a new instance.
                                if (diff > MHereConstants.SESSION_EXPIRY_BUFFER_TIME)
                                    if (json.has(MHereConstants.JKEY_ERROR_MSG))
                                        AppUtils.userSessionExpired(mContext, true, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                    else
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                else {
                                    // The retry passes isFromRefresh through unchanged, so it
                                    // keeps the same permission to refresh on AT0103. Each AT0102
                                    // answered inside the buffer window triggers another full
                                    // request.
                                    AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(mContext, checkinCheckoutListener);
                                    announcementFetcher.markIn(isFromRefresh, false);
                                }
                            } else if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                // AT0104 logs the user off for a mandatory update, preferring the
                                // server's message over the local one.
                                if (json.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userLogoffOnMandateUpdate(mContext, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            } else {
                                // The version check runs at most once per calendar day. The check
                                // time is stored before appVersion is parsed, so a malformed
                                // appVersion still counts as today's check. Its JSONException then
                                // turns the whole response into a failure.
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        JSONObject jsonObject = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        if (jsonObject.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }
                                // A status that is neither success nor error reaches no callback.
                                if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {

                                    // The timestamp must be a numeric string. Long.parseLong
                                    // throws NumberFormatException, which the JSONException
                                    // handler below does not catch.
                                    checkinCheckoutListener.onThreadSuccess(result, Long.parseLong(json.getString(MHereConstants.ATTND_JKEY_TIMESTAMP)));
                                } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // A call already marked as coming from a refresh reports
                                        // AT0103 as a failure rather than starting another
                                        // refresh. This keeps refresh and retry from repeating.
                                        if (isFromRefresh) {
                                            checkinCheckoutListener.onThreadFailure(result);
                                        } else {// refresh token and retry
                                            // The pending request type and the caller's listener
                                            // are handed to refreshAccessToken inside AppState.
                                            // This class does nothing itself when the refresh
                                            // succeeds.
                                            PendingRequest pendingRequest = new PendingRequest();
                                            pendingRequest.setRequestType(MHereConstants.MARKIN);

                                            AuthManager authManager = new AuthManager(mContext, checkInRefreshTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmCheckinCheckoutListener(checkinCheckoutListener);
                                            appState.setResendRequest(pendingRequest);
                                            try {
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_CHECKIN, appState, true);
                                            } catch (JSONException e) {
                                                String errorMsg = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null)
                                                    DebugLog.e(mContext.getClass(), errorMsg, true);
                                            }
                                        }
                                    } else {
                                        // Other error codes are reported with the message
                                        // ApiErrorParser extracts from the response.
                                        checkinCheckoutListener.onThreadFailure(ApiErrorParser.parseError(json).getMessage());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Unparseable JSON is reported with the raw response text.
                            e.printStackTrace();
                            checkinCheckoutListener.onThreadFailure(result);
                        }
                    } else {
                        checkinCheckoutListener.onThreadFailure(result);
                    }

                } else {
                    checkinCheckoutListener.onThreadFailure(result);
                }
            }
        };

        // The request is sent only when no AD refresh is running and the session is valid.
        // Otherwise the method returns without calling the listener.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest, responseCallback, true, true, progressMsg, MHereConstants.MARKIN);

            networkOperationTask.execute();
        }

    }

    /**
     * Sends a check-out request with the last stored location.
     *
     * @param isFromRefresh whether this call is a retry after a token refresh
     */
    public void markOut(final boolean isFromRefresh, boolean ignoreAlreadyMarked) {

        if (mContext != null)
            DebugLog.v(mContext.getClass(), "markOut", true);

        progressMsg = mContext.getResources().getString(R.string.checking_out_msg);

        String lat = "";
        String lng = "";

        String locationCity = "";
        String defaultAdress = "";
        String locationCountry = "";
        String action = MHereConstants.C_CHECKOUT;
        String worklocationId = "";
        String WorklocationName = "";

        locationCity = SharedPrefHelper
                .getString(R.string.sharepref_last_location_city_uc);
        defaultAdress = SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc);
        locationCountry = SharedPrefHelper
                .getString(R.string.sharepref_last_location_country_uc);

        lat = CryptoUtils.crossPlatformEncryption(SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc));
        lng = CryptoUtils.crossPlatformEncryption(SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc));

        worklocationId = SharedPrefHelper
                .getString(R.string.sharepref_last_location_locationid_uc);

        WorklocationName = SharedPrefHelper
                .getString(R.string.sharepref_last_location_locationname_uc);
        String locationAddress = SharedPrefHelper
                .getString(R.string.sharepref_last_location_address_uc);


        // The same plain-coordinate check as check-in applies: an invalid pair shows a toast and
        // returns before any request is built.
        if (!AppUtils.isValidLatLng(SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc),
                SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc))) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.location_fetch_fail_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();

        RequestHeader contentType = new RequestHeader();
        contentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        contentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(contentType);

        RequestHeader accessToken = new RequestHeader();
        accessToken.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        accessToken.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(accessToken);

        RequestHeader appId = new RequestHeader();
        appId.setKey(MHereConstants.HEADER_APP_ID);
        appId.setValue(AppHelper.commonAppId(mContext));
        headers.add(appId);

        RequestHeader os = new RequestHeader();
        os.setKey(MHereConstants.HEADER_DEVICE_OS);
        os.setValue(MHereConstants.ANDROID);
        headers.add(os);

        RequestHeader version = new RequestHeader();
        version.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            version.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(version);

        String reqAddress = "";
        if (!WorklocationName.equals("")) {
            reqAddress = WorklocationName + "|" + locationAddress;
        } else
            reqAddress = locationAddress;

        reqAddress = AppUtils.replaceSpecialCharactersWithAscii(reqAddress);
        reqAddress = CryptoUtils.crossPlatformEncryption(reqAddress);

        JSONObject body = new JSONObject();

        JSONObject bodyParams = new JSONObject();

        try {
            bodyParams.put(MHereConstants.ATTND_BODY_ACTION, action);
            bodyParams.put(MHereConstants.ATTND_BODY_LAT, lat);
            bodyParams.put(MHereConstants.ATTND_BODY_LON, lng);
            bodyParams.put(MHereConstants.ATTND_BODY_WORKLOCATION_ID, worklocationId);
            bodyParams.put(MHereConstants.ATTND_BODY_CITY, locationCity);
            bodyParams.put(MHereConstants.ATTND_BODY_STATE, defaultAdress);
            bodyParams.put(MHereConstants.ATTND_BODY_COUNTRY, locationCountry);
            bodyParams.put(MHereConstants.ATTND_BODY_LOCATION_ADDRESS, reqAddress);
            bodyParams.put(MHereConstants.ATTND_BODY_XCALLID, SharedPrefHelper.getString(R.string.sharepref_FR_xcallid));
            bodyParams.put(MHereConstants.ATTND_BODY_FR_STATUS, SharedPrefHelper.getRawString(R.string.sharepref_FR_status));
            // Here empId is added before bodyParams is placed in body. The serialized result is
            // the same as in check-in.
            if (SharedPrefHelper.getBoolean(R.string.sharepref_subordinate_flow_started, false) ){
                String subEmpId = SharedPrefHelper.getString(R.string.sharepref_employeeid_subordinate);
                bodyParams.put("empId", CryptoUtils.crossPlatformEncryption(subEmpId));
            }
            body.put(MHereConstants.ATTND_BODY_ATTENDANCE_REQUEST, bodyParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestBody = body.toString();

        apiRequest.setUrl("https://attendance.example/markInMarkOut.json");
        apiRequest.setBody(requestBody);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback responseCallback = new StringCallback() {

            @Override
            public void onThreadFailure(String result) {

                if ((result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION))
                        || (result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION))
                        || (result.equals(mContext.getResources().getString(R.string.no_network)))) {
                    checkinCheckoutListener.onThreadFailure(result);
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    checkinCheckoutListener.onThreadFailure(result);
                } else {
                    checkinCheckoutListener.onThreadFailure(result);
                }

            }

            @Override
            public void onThreadSuccess(String result) {

                if (result != "") {
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // The same expiry rule as check-in applies: a missing fetch time
                                // reads as 0, and only a token older than
                                // SESSION_EXPIRY_BUFFER_TIME ends the session.
                                long diff = System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0L);
                                if (diff > MHereConstants.SESSION_EXPIRY_BUFFER_TIME)
                                    if (json.has(MHereConstants.JKEY_ERROR_MSG))
                                        AppUtils.userSessionExpired(mContext, true, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                    else
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                else {
                                    AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(mContext, checkinCheckoutListener);
                                    announcementFetcher.markOut(isFromRefresh, false);
                                }
                            } else if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (json.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userLogoffOnMandateUpdate(mContext, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            } else {
                                // The daily check time is saved before appVersion is read, exactly
                                // as in check-in.
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        JSONObject jsonObject = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        if (jsonObject.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    checkinCheckoutListener.onThreadSuccess(result, Long.parseLong(json.getString(MHereConstants.ATTND_JKEY_TIMESTAMP)));
                                } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // As in check-in, an AT0103 on a call already marked as a
                                        // refresh retry goes straight to the listener as a
                                        // failure.
                                        if (isFromRefresh) {
                                            checkinCheckoutListener.onThreadFailure(result);
                                        } else {// refresh token and retry
                                            // The pending request is tagged MARKOUT, and refresh
                                            // failures come back through
                                            // checkOutRefreshTokenListener.
                                            PendingRequest pendingRequest = new PendingRequest();
                                            pendingRequest.setRequestType(MHereConstants.MARKOUT);

                                            AuthManager authManager = new AuthManager(mContext, checkOutRefreshTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmCheckinCheckoutListener(checkinCheckoutListener);
                                            appState.setResendRequest(pendingRequest);
                                            try {
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_CHECKOUT, appState, true);
                                            } catch (JSONException e) {
                                                String errorMsg = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null)
                                                    DebugLog.e(mContext.getClass(), errorMsg, true);
                                            }
                                        }
                                    } else {
                                        checkinCheckoutListener.onThreadFailure(ApiErrorParser.parseError(json).getMessage());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkinCheckoutListener.onThreadFailure(result);
                        }
                    } else {
                        checkinCheckoutListener.onThreadFailure(result);
                    }
                } else {
                    checkinCheckoutListener.onThreadFailure(result);
                }
            }
        };

        // The same send gate as check-in applies: if it is closed, the listener is not called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest, responseCallback, true, true, progressMsg, MHereConstants.MARKIN);

            networkOperationTask.execute();
        }

    }

    /**
     * Reports a failed token refresh during check-in to the caller. Refresh success needs no
     * action here.
     */
    TextCallback checkInRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadFailure(String errorMsg) {
            checkinCheckoutListener.onThreadFailure(errorMsg);
        }

        @Override
        public void onThreadSuccess(String successMsg) {
        }
    };

    /**
     * Reports a failed token refresh during check-out to the caller. Refresh success needs no
     * action here.
     */
    TextCallback checkOutRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadFailure(String errorMsg) {
            checkinCheckoutListener.onThreadFailure(errorMsg);
        }

        @Override
        public void onThreadSuccess(String successMsg) {
        }
    };

}
