package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.AssignedWorkLocation;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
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

import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Builds and posts work-location requests for assigning and deleting. Each server reply is mapped
 * to exactly one of three outcomes: a call to threadStatusListener, a session or logoff action, or
 * a token refresh and resend.
 */
public class AnnouncementFetcher {

    String progressMsg;

    /**
     * Receives the outcome of every request. Successes get the raw response, and failures get a
     * message or the raw response.
     */
    TextCallback threadStatusListener;
    Context mContext;

    /**
     * Passed to AuthManager when a token refresh is started. Refresh success is ignored here and
     * only the failure message is forwarded.
     */
    TextCallback deleteManagerCreatedWorkTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {

        }

        @Override
        public void onThreadFailure(String errorMsg) {
            checkinCheckoutListener.onThreadFailure(errorMsg);
        }
    };


    /**
     * Assigns one work location to every id in emplId. isFromRefresh marks a call made after a
     * token refresh and stops a second refresh on AT0103.
     */
    public void assignWorkLocationToMultipleEmployee(final boolean isFromRefresh, final ArrayList<AssignedWorkLocation> allWorkLocationAssigned, String emplId) {

        if (mContext != null)
            DebugLog.logVerbose(mContext.getClass(), "markIn", true);

        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();

        RequestHeader header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_ID);
        String appId = AppHelper.commonAppId(mContext);
        header.setValue(appId);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_DEVICE_OS);
        header.setValue(MHereConstants.ANDROID);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the header is still added, but without a value.
        try {
            header.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header);


        // The ids arrive joined by "-". For example, "E1-E2-E3" gives three mapping entries.
        // Trailing separators are dropped by split, so "E1-E2-" gives two.
        String[] items = emplId.split("-");
        List<String> employeeList = Arrays.asList(items);

        ArrayList<String> empolyeeiDList=  new ArrayList<String>(employeeList);

        // The body has the shape {"workLocationId": id, "WorkLocationMapping": [{"empId": "E1",
        // "source_system": s}, ...]}, with one object per split id.
        JSONObject changeLocationRequest=new JSONObject();
        try {
            // Only the first element of allWorkLocationAssigned is read, for both the location id
            // and source_system. The list must hold at least one entry: get(0) on an empty list
            // throws IndexOutOfBoundsException, which the JSONException handler does not catch.
            changeLocationRequest.put("workLocationId", allWorkLocationAssigned.get(0).workLocationId);
            JSONArray employeeArray =new JSONArray();
            for (int i = 0; i < empolyeeiDList.size(); i++) {
                JSONObject empIdObject = new JSONObject();
                empIdObject.put("empId", empolyeeiDList.get(i));
                empIdObject.put("source_system", allWorkLocationAssigned.get(0).systemOrManager);
                employeeArray.put(empIdObject);
            }
            changeLocationRequest.put("WorkLocationMapping",employeeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = changeLocationRequest.toString();

        apiRequest.setUrl("https://api.example/assignWorkLocationToMultiEmployee.json");
        apiRequest.setBody(body);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback thread = new StringCallback() {
            @Override
            public void onThreadSuccess(String response) {
                if (response != "") {

                    // This is a substring test on the raw text before parsing, so a body that
                    // merely mentions the key still goes on to the JSON parse.
                    if (response.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // AT0102 and AT0104 are checked before status, so these codes take
                            // precedence whatever the status value. A missing code key throws
                            // JSONException and is reported as a failure with the raw response.
                            if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // The elapsed time since the stored token fetch time decides the
                                // outcome. Past SESSION_EXPIRY_BUFFER_TIME, the session is ended.
                                // Inside the buffer, the same call is sent again on a fresh
                                // instance, and another AT0102 inside the buffer repeats this.
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME)
                                {
                                    if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                        AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                    else
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                } else {
                                    // Token was fetched recently: retry the same request.
                                    AnnouncementFetcher markInHandler = new AnnouncementFetcher(mContext, threadStatusListener);
                                    markInHandler.assignWorkLocationToMultipleEmployee(isFromRefresh, allWorkLocationAssigned, emplId);
                                }
                            } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                                if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                                return;

                            } else {
                                // This runs at most once per calendar day, because the stored
                                // check time is updated before parsing the version block. When it
                                // runs, the method returns, so the status handling below is
                                // skipped for this response.
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) && jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());

                                    JSONObject appVersion = jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (appVersion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                    }
                                    return;
                                }

                                if (jsonObject.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {

                                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                        threadStatusListener.onThreadSuccess(response);
                                    } else {
                                        // If the "message" key is absent, getString throws, and
                                        // the catch below reports the raw response instead.
                                        threadStatusListener.onThreadFailure(jsonObject.getString("message"));
                                    }

                                } else if (jsonObject.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {


                                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // When isFromRefresh is true, the failure is reported with
                                        // the raw response and no further token refresh is
                                        // started. Otherwise the refresh runs with an AppState
                                        // that holds the listener, locations and employee ids it
                                        // needs to resend.
                                        if (isFromRefresh) {
                                            threadStatusListener.onThreadFailure(response);
                                        } else {
                                            /*for resending the request*/
                                            PendingRequest pendingRequest = new PendingRequest();
                                            // The request type is recorded as MARKIN, which is the
                                            // same tag passed to NetworkOperationTask below.
                                            pendingRequest.setRequestType(MHereConstants.MARKIN);

                                            AuthManager authManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            appState.setAllWorkLocationAssigned(allWorkLocationAssigned);
                                           appState.setEmployeeId(emplId);
                                            appState.setResendRequest(pendingRequest);

                                            try {
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_ASSIGN_WORK_LOCATION_MULTIPLE_EMPLOYEES, appState, true);
                                            } catch (JSONException exp) {
                                                // A failure to start the refresh is only logged, so
                                                // threadStatusListener gets no call for this
                                                // response.
                                                String errorText = "----------Caught Error----------\n" + exp.getMessage();
                                                if (mContext != null)
                                                    DebugLog.logError(mContext.getClass(), errorText, true);
                                            }

                                        }
                                    } else {

                                        threadStatusListener.onThreadFailure(ResponseParser.parseError(jsonObject).getMessage());
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed body, or a missing key read with getString, ends here
                            // and is reported with the raw response.
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(response);
                        }
                    } else {
                        threadStatusListener.onThreadFailure(response);
                    }
                } else {
                    threadStatusListener.onThreadFailure(response);
                }

            }

            @Override
            public void onThreadFailure(String error) {

               // All three branches forward the error string unchanged, so timeouts, no-network
               // and generic exceptions reach the listener in the same way.
               if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) ||
                        error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) ||
                        error.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(error);
                }else if(error.equals(MHereConstants.EXCEPTION)){
                   threadStatusListener.onThreadFailure(error);
               } else {
                    threadStatusListener.onThreadFailure(error);
                }

            }
        };

        // The request is sent only when no refresh is in progress and the session is valid.
        // Otherwise nothing is sent and no listener is called.
        if(!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid())
        {
            NetworkOperationTask networkOperationTask =
                    new NetworkOperationTask(mContext, apiRequest, thread, true, true, progressMsg, MHereConstants.MARKIN);
            networkOperationTask.execute(new String[0]);
        }
    }


    /**
     * Deletes the work location identified by workTokenId. isFromCreate stops a token refresh on
     * AT0103 and reports the failure instead.
     */
    public void deleteManagerCreatedWorkLocation(final boolean isFromCreate, final String workTokenId) {
        if (mContext != null)
            DebugLog.logVerbose(mContext.getClass(), "markIn", true);

        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();

        RequestHeader header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_ID);
        String appId = AppHelper.commonAppId(mContext);
        header.setValue(appId);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_DEVICE_OS);
        header.setValue(MHereConstants.ANDROID);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the header is still added, but without a value.
        try {
            header.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header);


        // The body has the shape {"DeleteWorkLocationRequest": {"workLocationId": workTokenId}},
        // so the token id is sent as the location id.
        JSONObject changeLocationRequest = new JSONObject();
        JSONObject changeLocationReq = new JSONObject();
        try {
            changeLocationReq.put("workLocationId", workTokenId);
            changeLocationRequest.put("DeleteWorkLocationRequest", changeLocationReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = changeLocationRequest.toString();

        apiRequest.setUrl("https://api.example/deleteWorkLocationDetails.json");
        apiRequest.setHeaders(headers);
        apiRequest.setBody(body);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback thread = new StringCallback() {
                    @Override
                    public void onThreadSuccess(String response) {
                        if (response != "") {

                            if (response.contains(MHereConstants.JKEY_STATUS)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                        if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME)
                                        {
                                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                            else
                                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                        } else {
                                            // Token was fetched recently: retry the same request.
                                            AnnouncementFetcher markInHandler = new AnnouncementFetcher(mContext, threadStatusListener);
                                            markInHandler.deleteManagerCreatedWorkLocation(isFromCreate, workTokenId);
                                        }
                                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                        else
                                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                                        return;

                                    } else {
                                        // Unlike the multi-employee call, this version check does
                                        // not return, so the status branches below still run for
                                        // the same response.
                                        if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) && jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                                            SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());

                                            JSONObject appVersion = jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION);

                                            if (appVersion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                                AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                            }
                                        }

                                        if (jsonObject.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {

                                            if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {

                                                threadStatusListener.onThreadSuccess(response);

                                            } else {
                                                // If the "message" key is absent, getString throws,
                                                // and the catch below reports the raw response
                                                // instead.
                                                threadStatusListener.onThreadFailure(jsonObject.getString("message"));
                                            }

                                        } else if (jsonObject.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {

                                            if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                                // When isFromCreate is true, the failure is reported
                                                // with the raw response and no token refresh is
                                                // started. Otherwise the work location id is kept in
                                                // AppState for the resend.
                                                if (isFromCreate) {
                                                    threadStatusListener.onThreadFailure(response);
                                                } else {
                                                    /*for resending the request*/
                                                    PendingRequest pendingRequest = new PendingRequest();

                                                    AuthManager authManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                                    AppState appState = new AppState();
                                                    appState.setmListener(threadStatusListener);
                                                    appState.setWorkLocationId(workTokenId);
                                                    appState.setResendRequest(pendingRequest);

                                                    try {
                                                        authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_DELETE_MANAGER_CREATED_WORK_LOCATION, appState, true);
                                                    } catch (JSONException exp) {
                                                        // A failure to start the refresh is only logged, so
                                                        // threadStatusListener gets no call for this
                                                        // response.
                                                        String errorText = "----------Caught Error----------\n" + exp.getMessage();
                                                        if (mContext != null)
                                                            DebugLog.logError(mContext.getClass(), errorText, true);
                                                    }

                                                }
                                            } else {

                                                threadStatusListener.onThreadFailure(ResponseParser.parseError(jsonObject).getMessage());
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    // A malformed body, or a missing key read with getString, ends
                                    // here and is reported with the raw response.
                                    e.printStackTrace();
                                    threadStatusListener.onThreadFailure(response);
                                }
                            } else {
                                threadStatusListener.onThreadFailure(response);
                            }
                        } else {
                            threadStatusListener.onThreadFailure(response);
                        }

                    }

                    @Override
                    public void onThreadFailure (String error){

                        // All three branches forward the error string unchanged, so timeouts,
                        // no-network and generic exceptions reach the listener in the same way.
                        if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) ||
                                error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) ||
                                error.equals(mContext.getResources().getString(R.string.no_network))) {
                            threadStatusListener.onThreadFailure(error);
                        } else if (error.equals(MHereConstants.EXCEPTION)) {
                            threadStatusListener.onThreadFailure(error);
                        } else {
                            threadStatusListener.onThreadFailure(error);
                        }

                    }
                };

        // The request is sent only when no refresh is in progress and the session is valid.
        // Otherwise nothing is sent and no listener is called.
        if(!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid())
        {
            NetworkOperationTask networkOperationTask =
                    new NetworkOperationTask(mContext, apiRequest, thread, true, true, progressMsg, MHereConstants.MARKIN);
            networkOperationTask.execute(new String[0]);
        }
    }


}
