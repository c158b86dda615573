package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Builds authenticated requests for the manager approval status and for manager-created work
 * locations. It parses the JSON replies and reports each outcome through the listener that belongs
 * to that call.
 */
public class AnnouncementFetcher {

    Context mContext;

    TextCallback threadStatusListener;

    String progressMsg;

    /**
     * Only getManagerCreatedWorkLocation and its token-refresh listener report through this
     * listener. The approval-status call reports through threadStatusListener.
     */
    ListResultCallback workLocationListener;

    /**
     * isFromRefresh decides what happens on AT0103. When false, the token is refreshed. When true,
     * the call fails at once, so a call made from a refresh never starts another refresh here.
     */
    public void getManagerApprovalStatus(final boolean isFromRefresh) {
        if (mContext != null)
            DebugLog.v(mContext.getClass(),
                    "markIn", true);

        progressMsg = mContext.getResources().getString(
                R.string.fetching_details);



        // Headers are added in this order: content type, access token, app id, device OS, app
        // version. The token is read from preferences now, so a token refreshed later only takes
        // effect in a newly built request.
        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header);

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header1.setValue(SharedPrefHelper
                .getString(R.string.sharepref_accesstoken));
        headers.add(header1);

        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.HEADER_APP_ID);
        header2.setValue(AppHelper.commonAppId(mContext));
        headers.add(header2);

        RequestHeader header3 = new RequestHeader();
        header3.setKey(MHereConstants.HEADER_DEVICE_OS);
        header3.setValue(MHereConstants.ANDROID);
        headers.add(header3);

        RequestHeader header4 = new RequestHeader();
        header4.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, header4 is still added below, with no value set here.
        try {
            header4.setValue(mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        headers.add(header4);


        request.setUrl("https://api.example/managerApprovalStatus.json");

        request.setHeaders(headers);
        request.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback listener = new StringCallback() {

            @Override
            public void onThreadSuccess(String message) {

                if (message != "") {

                    if (message.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(message);

                            // Session codes are checked before status. AT0102 and AT0104 take
                            // effect whatever the status field says.
                            if (json.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102)) {
                                // The time since the stored token fetch is compared with the
                                // buffer. If no fetch time is stored, the default 0 makes the
                                // elapsed value equal to the current epoch time in milliseconds,
                                // so the expired branch is taken unless the buffer is larger than
                                // that.
                                if(System.currentTimeMillis() -
                                        SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime,0)
                                        > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (json.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // A token fetched within the buffer is not treated as expired.
                                    // The work passes to a new AnnouncementFetcher that has the
                                    // same threadStatusListener.
                                    new AnnouncementFetcher(mContext, threadStatusListener).getMetaData(isFromRefresh);
                                }
                            } else if(json.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0104)) {
                                // The server's error message is preferred for the logoff notice.
                                // The local mandate-update string is the fallback.
                                if(json.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            json.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }

                            else {

                                // The version check runs at most once per day, as judged by
                                // isDateToday. The timestamp is stored only when the reply carries
                                // the app-version object, so a reply without it leaves the check
                                // to the next reply.
                                if(!AppHelper.isDateToday(SharedPrefHelper.getLong
                                        (R.string.sharepref_time_versionchk,0))) {
                                    if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk,
                                                System.currentTimeMillis());
                                        JSONObject appDetails = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        // getString throws JSONException when the key is absent.
                                        // The catch below turns that into the generic
                                        // checkin_fail_msg failure, even though the rest of the
                                        // reply was valid.
                                        String isNonMandatory = appDetails.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION);
                                        if(isNonMandatory.equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                    mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                // A status that is neither success nor error falls through both
                                // branches, and no listener method is called.
                                if (json.getString(MHereConstants.JKEY_STATUS)
                                        .equals(MHereConstants.JVAL_SUCCESS)) {
                                    if (json.getString(MHereConstants.JKEY_CODE)
                                            .equals(MHereConstants.JKEY_CODE_200)) {
                                        // getBoolean and getInt throw when the fields are missing
                                        // or of the wrong type. The values are stored in
                                        // preferences before the raw reply reaches the listener.
                                        SharedPrefHelper.putBoolean(R.string.manager_approval_status,
                                                json.getBoolean("managerApprovalStatus"));
                                        SharedPrefHelper.putInt(R.string.pending_count,
                                                json.getInt("managerApprovalCount"));
                                        threadStatusListener
                                                .onThreadSuccess(message);
                                    } else {
                                        // A success status with a code other than 200 is reported
                                        // with the message from ResponseParser.parseError.
                                        threadStatusListener.onThreadFailure(ResponseParser
                                                .parseError(json).getMessage());
                                    }
                                } else if (json
                                        .getString(MHereConstants.JKEY_STATUS)
                                        .equals(MHereConstants.JVAL_ERROR)) {
                                    if (json
                                            .getString(MHereConstants.JKEY_CODE)
                                            .equals(MHereConstants.AT0103)) {
                                        if (isFromRefresh) {

                                            threadStatusListener
                                                    .onThreadFailure(
                                                            mContext.getResources()
                                                                    .getString(
                                                                            R.string.checkin_fail_msg));

                                        } else {
                                            // The PendingRequest is passed empty. The AppState
                                            // carries threadStatusListener, so the outcome of the
                                            // refresh can be reported to the original caller.
                                            PendingRequest resendMarkIn = new PendingRequest();
                                            AuthManager mManager = new AuthManager(
                                                    mContext,
                                                    deleteManagerCreatedWorkTokenListener);
                                            AppState mstate = new AppState();
                                            mstate.setmListener(threadStatusListener);
                                            mstate.setResendRequest(resendMarkIn);
                                            try {
                                                mManager.refreshAccessToken(
                                                        MHereConstants.EXPIRED_AT_GET_MANAGER_APPROVAL,
                                                        mstate, true);
                                            } catch (JSONException e) {
                                                // A JSONException from the refresh is only logged.
                                                // No listener method is called on this path.
                                                String error = "----------Caught Error----------\n"
                                                        + e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(
                                                            mContext.getClass(),
                                                            error,
                                                            true);}
                                            }
                                        }
                                    } else if(json
                                            .getString(MHereConstants.JKEY_CODE)
                                            .equals("AT0128")) {
                                        // The raw code is passed instead of a display message, so
                                        // the caller can match on it.
                                        threadStatusListener.onThreadFailure("AT0128");
                                    }
                                    else {
                                        // Any other error code reports the server's "message"
                                        // field. If that field is absent, the catch below reports
                                        // checkin_fail_msg instead.
                                        threadStatusListener
                                                .onThreadFailure(json.getString("message"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            threadStatusListener
                                    .onThreadFailure(mContext.getResources()
                                            .getString(
                                                    R.string.checkin_fail_msg));
                        }

                    } else {
                        // A non-empty body without the status key is treated as a failure.
                        threadStatusListener.onThreadFailure(mContext
                                .getResources().getString(
                                        R.string.checkin_fail_msg));
                    }

                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources()
                            .getString(R.string.checkin_fail_msg));
                }

            }

            @Override
            public void onThreadFailure(String message) {

                // All three branches send the same checkin_fail_msg, so the caller cannot tell a
                // timeout or a missing network from any other transport error.
                if (message
                        .equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || message
                        .equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)
                        || message.equals(mContext.getResources().getString(
                        R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources()
                            .getString(R.string.checkin_fail_msg));

                } else if (message.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources()
                            .getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources()
                            .getString(R.string.checkin_fail_msg));
                }

            }
        };
        // When a token refresh is in progress or the session is invalid, no request is sent and no
        // listener method is called. A caller must not wait for a callback in that case.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            new NetworkOperationTask(mContext, request, listener, true, true,
                    progressMsg, MHereConstants.MARKIN).execute();
        }

    }

    /*
    Get Manager created work location.
     */

    public void getManagerCreatedWorkLocation(final boolean isFromRefresh) {
        // Results arrive through workLocationListener as a list of WorkLocation. On failure, this
        // path passes on the raw reply or transport message, not a localized string.
        if (mContext != null)
            DebugLog.v(mContext.getClass(),
                    "markIn", true);

        progressMsg = mContext.getResources().getString(
                R.string.fetching_details);



        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header);

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header1.setValue(SharedPrefHelper
                .getString(R.string.sharepref_accesstoken));
        headers.add(header1);

        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.HEADER_APP_ID);
        header2.setValue(AppHelper.commonAppId(mContext));
        headers.add(header2);

        RequestHeader header3 = new RequestHeader();
        header3.setKey(MHereConstants.HEADER_DEVICE_OS);
        header3.setValue(MHereConstants.ANDROID);
        headers.add(header3);

        RequestHeader header4 = new RequestHeader();
        header4.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            header4.setValue(mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        headers.add(header4);

        request.setUrl("https://api.example/getManagerWorkLocation.json");

        request.setHeaders(headers);
        // This is sent as a POST, and no request body is set here.
        request.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback listener = new StringCallback() {

            @Override
            public void onThreadSuccess(String message) {

                if (message != "") {

                    if (message.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(message);

                            if (json.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102)) {
                                if(System.currentTimeMillis() -
                                        SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime,0)
                                        > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (json.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // Unlike the approval-status path, a recent token retries this
                                    // same call through a new fetcher that has
                                    // workLocationListener.
                                    new AnnouncementFetcher(mContext, workLocationListener).getManagerCreatedWorkLocation(isFromRefresh);
                                }
                            } else if(json.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0104)) {
                                if(json.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            json.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }

                            else {

                                if(!AppHelper.isDateToday(SharedPrefHelper.getLong
                                        (R.string.sharepref_time_versionchk,0))) {
                                    if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk,
                                                System.currentTimeMillis());
                                        JSONObject appDetails = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        String isNonMandatory = appDetails.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION);
                                        if(isNonMandatory.equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                    mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                if (json.getString(MHereConstants.JKEY_STATUS)
                                        .equals(MHereConstants.JVAL_SUCCESS)) {
                                    if (json.getString(MHereConstants.JKEY_CODE)
                                            .equals(MHereConstants.JKEY_CODE_200)) {
                                        // Every entry must carry every field read below. One
                                        // missing field throws JSONException, the whole list is
                                        // discarded, and the raw reply goes to onThreadFailure.
                                        JSONArray jArray = json.getJSONArray("response");
                                        ArrayList<Object> workLctList = new ArrayList<Object>();
                                        for (int j = 0; j < jArray.length(); j++) {
                                            JSONObject workLocation = jArray.getJSONObject(j);
                                            WorkLocation location = new WorkLocation();
                                            location.address = workLocation.getString("address");
                                            location.pincode = workLocation.getString("pinCode");
                                            location.country = workLocation.getString("country");
                                            location.latitude = workLocation.getString("latitude");
                                            location.longitude = workLocation.getString("longitude");
                                            location.worklocationId = workLocation.getString("workLocationId");
                                            location.managerEmpId = workLocation.getString("managerEmpId");
                                            location.locationName = workLocation.getString("locationName");
                                            location.cityName = workLocation.getString("cityName");
                                            location.stateName = workLocation.getString("stateName");
                                            location.locationType = workLocation.getString("locationType");
                                            // assignedCount controls whether empidList is read at
                                            // all. When the count is 0, the list is empty even if
                                            // empidList is present.
                                            location.assignedCount = workLocation.getInt("workLocationAssignedCount");
                                            location.validFrom = workLocation.getString("validFrom");
                                            location.validTill = workLocation.getString("validTill");
                                            if(workLocation.has("radius")) {
                                                location.radius = workLocation.getString("radius");
                                            } else {
                                                // If the radius is absent, it is stored as the
                                                // string "50", the same type as a server-sent
                                                // radius.
                                                location.radius = "50";
                                            }
                                            if(location.assignedCount == 0) {
                                                location.assignedEmployee = new ArrayList<String>();
                                            } else {
                                                // employee ids are sent as one dash-separated string
                                                String ids = workLocation.getString("empidList");
                                                // split drops trailing empty strings. For example,
                                                // "E1-E2-" gives [E1, E2] and "E1--E2" gives [E1,
                                                // "", E2]. An empty empidList gives a single empty
                                                // id, whatever assignedCount says.
                                                String[] idsApi = ids.split("-");
                                                List<String> idsList = Arrays.asList(idsApi);
                                                // The ids are copied into an ArrayList because the
                                                // list from Arrays.asList has a fixed size, so
                                                // callers can add or remove ids.
                                                ArrayList<String> employeeids = new ArrayList<String>(idsList);
                                                location.assignedEmployee = employeeids;

                                            }
                                            workLctList.add(location);

                                        }

                                        // The listener gets both the raw reply and the parsed
                                        // list. The list is empty when the response array is
                                        // empty.
                                        workLocationListener
                                                .onThreadSuccess(message,workLctList);
                                    } else {
                                        workLocationListener.onThreadFailure(json.getString("message"));
                                    }
                                } else if (json
                                        .getString(MHereConstants.JKEY_STATUS)
                                        .equals(MHereConstants.JVAL_ERROR)) {
                                    if (json
                                            .getString(MHereConstants.JKEY_CODE)
                                            .equals(MHereConstants.AT0103)) {
                                        if (isFromRefresh) {

                                            // On the refresh path, the raw reply is passed on
                                            // unchanged rather than as a display message.
                                            workLocationListener
                                                    .onThreadFailure(message);

                                        } else {
                                            PendingRequest resendMarkIn = new PendingRequest();
                                            AuthManager mManager = new AuthManager(
                                                    mContext,
                                                    getManagerWorkLocationfreshTokenListener);
                                            AppState mstate = new AppState();
                                            // The state carries workLocationListener, not
                                            // threadStatusListener, so the refresh outcome goes
                                            // back to the work-location caller.
                                            mstate.setWorkLocation(workLocationListener);
                                            mstate.setResendRequest(resendMarkIn);
                                            try {
                                                mManager.refreshAccessToken(
                                                        MHereConstants.EXPIRED_AT_GET_MANAGER_CREATED_WORK_LOCATION,
                                                        mstate, true);
                                            } catch (JSONException e) {
                                                String error = "----------Caught Error----------\n"
                                                        + e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(
                                                            mContext.getClass(),
                                                            error,
                                                            true);}
                                            }
                                        }
                                    } else {
                                        workLocationListener.onThreadFailure(json.getString("message"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures pass on the whole raw reply, so the listener may get
                            // JSON text as its failure message.
                            workLocationListener.onThreadFailure(message);
                        }

                    } else {
                        workLocationListener.onThreadFailure(message);
                    }

                } else {
                    workLocationListener.onThreadFailure(message);
                }

            }

            @Override
            public void onThreadFailure(String message) {

                // Every branch passes on the transport message unchanged. Callers compare it
                // against the timeout and no-network values themselves.
                if (message
                        .equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || message
                        .equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)
                        || message.equals(mContext.getResources().getString(
                        R.string.no_network))) {
                    workLocationListener.onThreadFailure(message);

                } else if (message.equals(MHereConstants.EXCEPTION)) {
                    workLocationListener.onThreadFailure(message);
                } else {
                    workLocationListener.onThreadFailure(message);
                }

            }
        };
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            new NetworkOperationTask(mContext, request, listener, true, true,
                    progressMsg, MHereConstants.MARKIN).execute();
        }

    }

    /**
     * This is the token-refresh listener for the work-location call. A successful refresh does
     * nothing here, and only a refresh failure reaches workLocationListener.
     */
    TextCallback getManagerWorkLocationfreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String message) {

        }

        @Override
        public void onThreadFailure(String message) {

            workLocationListener.onThreadFailure(message);
        }
    };

    /*Refresh Error message listener*/
    TextCallback deleteManagerCreatedWorkTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {

        }

        // This is the token-refresh listener for the approval-status call. As above, only a
        // refresh failure is passed on, and success is ignored.
        @Override
        public void onThreadFailure(String message) {

            checkinCheckoutListener.onThreadFailure(message);

        }
    };



}
