package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import callbacks.CursorCallback;
import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.AssignedWorkLocation;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends authenticated JSON POSTs that add work locations and map them to employees, and routes
 * each parsed result to a listener. The token-refresh listeners below ignore success and only
 * forward failures.
 */
public class AnnouncementFetcher {
    TextCallback tmDataRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
        }

        @Override
        public void onThreadFailure(String errmsg) {
            threadStatusListener.onThreadFailure(errmsg);
        }
    };
    TextCallback tmDataSearchTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
        }

        @Override
        public void onThreadFailure(String errmsg) {
            cursorListener.onThreadFailure(errmsg);
        }
    };

    /**
     * Set by the constructor. Refresh failures for check-in, check-out and delete-manager-work
     * requests are reported here.
     */
    TimedSuccessCallback checkinCheckoutListener;

    TextCallback leaveDataRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
        }

        @Override
        public void onThreadFailure(String errmsg) {
            threadStatusListener.onThreadFailure(errmsg);
        }
    };
    TextCallback checkInRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
        }

        @Override
        public void onThreadFailure(String errmsg) {
            checkinCheckoutListener.onThreadFailure(errmsg);
        }
    };
    TextCallback getManagerWorkLocationfreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String errmsg) {
            workLocationListener.onThreadFailure(errmsg);
        }
    };
    TextCallback deleteManagerCreatedWorkTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String errmsg) {
            checkinCheckoutListener.onThreadFailure(errmsg);
        }
    };
    TextCallback checkOutRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
        }

        @Override
        public void onThreadFailure(String errmsg) {
            checkinCheckoutListener.onThreadFailure(errmsg);
        }
    };
    TextCallback miscRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
        }

        @Override
        public void onThreadFailure(String errmsg) {
            threadStatusListener.onThreadFailure(errmsg);
        }
    };

    TextCallback threadStatusListener;
    CursorCallback cursorListener;
    ListResultCallback workLocationListener;
    String progressMsg;
    Context mContext;

    public AnnouncementFetcher(Context mContext, TimedSuccessCallback checkinCheckoutListener) {
        this.mContext = mContext;
        this.checkinCheckoutListener = checkinCheckoutListener;
    }

    /**
     * Clears user data and stops services before the login screen opens. NEW_TASK with CLEAR_TASK
     * makes login the root of a fresh task, so Back cannot return to a signed-in screen. NEW_TASK
     * also lets a non-Activity context start it.
     */
    private void logoutFromAppMain(Context mContext) {
        AppUtils.clearUserDataAndStopServices();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Posts one manager-created work location. isFromRefresh is true when this call is already the
     * replay after a token refresh. In that case the refresh code is reported as a failure instead
     * of starting another refresh, so the replay cannot loop.
     */
    public void addWorkLocationDetails(final boolean isFromRefresh, final WorkLocation managerCreatedWorkLocationModel) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "markIn", true);
        }
        // mContext is dereferenced here without a check, so it must be non-null. The check above
        // only guards the log call.
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> requestHeadersArray = new ArrayList<>();
        RequestHeader representationHeader = new RequestHeader();
        representationHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        representationHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        requestHeadersArray.add(representationHeader);

        RequestHeader authorization = new RequestHeader();
        authorization.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The token is read when the request is built, so a replay built after a refresh sends the
        // new token.
        authorization.setValue(SharedPrefHelper.getString((R.string.sharepref_accesstoken)));
        requestHeadersArray.add(authorization);

        RequestHeader appIdHeader = new RequestHeader();
        appIdHeader.setKey(MHereConstants.HEADER_APP_ID);
        appIdHeader.setValue(AppHelper.commonAppId(mContext));
        requestHeadersArray.add(appIdHeader);

        RequestHeader osHeader = new RequestHeader();
        osHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        osHeader.setValue(MHereConstants.ANDROID);
        requestHeadersArray.add(osHeader);

        RequestHeader appVersionHeader = new RequestHeader();
        appVersionHeader.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup throws, the header is still added but has no value set.
        try {
            appVersionHeader.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestHeadersArray.add(appVersionHeader);

        JSONObject mainjsonObject = new JSONObject();
        JSONObject workLocationDetails = new JSONObject();
        try {

            workLocationDetails.put("locationName", managerCreatedWorkLocationModel.locationName);
            workLocationDetails.put("address", managerCreatedWorkLocationModel.address);
            workLocationDetails.put("cityName", managerCreatedWorkLocationModel.cityName);
            workLocationDetails.put("pinCode", managerCreatedWorkLocationModel.pincode);
            workLocationDetails.put("stateName", managerCreatedWorkLocationModel.stateName);
            workLocationDetails.put("country", managerCreatedWorkLocationModel.country);
            // Always sent as a valid office, whatever the model holds.
            workLocationDetails.put("locationType", "VALID OFFICE");
            workLocationDetails.put("latitude", managerCreatedWorkLocationModel.latitude);
            workLocationDetails.put("longitude", managerCreatedWorkLocationModel.longitude);
            workLocationDetails.put("workLocationId", managerCreatedWorkLocationModel.worklocationId);
            workLocationDetails.put("radius", managerCreatedWorkLocationModel.radius);
            workLocationDetails.put("validFromDate", managerCreatedWorkLocationModel.validFrom);
            workLocationDetails.put("validToDate", managerCreatedWorkLocationModel.validTill);

            mainjsonObject.put("WorkLocationDetails", workLocationDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = mainjsonObject.toString();
        request.setUrl("https://attendance.example/addWorkLocationDetails.json");
        request.setBody(data);
        request.setHeaders(requestHeadersArray);
        request.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback callback = new StringCallback() {

            @Override
            public void onThreadSuccess(String checkinApiResponse) {

                if (checkinApiResponse != "") {
                    // Cheap text check before parsing. A body without the status key is passed to
                    // the failure listener unchanged.
                    if (checkinApiResponse.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject checkinJsonResponse = new JSONObject(checkinApiResponse);
                            // Session and version codes are checked before the status field, so
                            // they take precedence over it.
                            if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // Expired session: end it once the buffer time has passed, otherwise retry the request
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > (MHereConstants.SESSION_EXPIRY_BUFFER_TIME)) {

                                    if (checkinJsonResponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, checkinJsonResponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }

                                } else {
                                    // A missing fetch time reads as 0. The elapsed time then
                                    // equals the current epoch millis, so the session is ended
                                    // instead of retried.
                                    new AnnouncementFetcher(mContext, threadStatusListener).addWorkLocationDetails(isFromRefresh,managerCreatedWorkLocationModel);
                                }
                                // Returning here skips the daily version check and every listener
                                // callback.
                                return;

                            } else if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (checkinJsonResponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, checkinJsonResponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                                return;
                            }

                            // Runs at most once per calendar day. The timestamp is saved before
                            // the appVersion object is read, so a malformed object still counts as
                            // today's check. Its JSONException lands in the catch below.
                            if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) && checkinJsonResponse.has(MHereConstants.JKEY_APPVERSION)) {
                                SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                JSONObject appVersion = checkinJsonResponse.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                String isCurrentVersion = appVersion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION);
                                if (isCurrentVersion.equalsIgnoreCase(MHereConstants.FALSE)) {
                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                            // A success status with any code other than 200 is still a failure,
                            // carrying the response's "message". If "message" is absent, getString
                            // throws and the catch reports the raw response.
                            if (checkinJsonResponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                    threadStatusListener.onThreadSuccess(checkinApiResponse);
                                } else {
                                    threadStatusListener.onThreadFailure(checkinJsonResponse.getString("message"));
                                }
                            } else if (checkinJsonResponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {

                                if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                    // On the replay this code is final and goes to the listener as
                                    // the raw response.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure(checkinApiResponse);
                                    } else {
                                        // Refresh the access token and resend this request afterwards
                                        PendingRequest request = new PendingRequest();
                                        // The app state keeps the listener and the model so
                                        // AuthManager can rebuild this call. The EXPIRED_AT
                                        // constant tells it which call to replay.
                                        request.setRequestType(MHereConstants.MARKIN);

                                        // Failures of the refresh itself go to
                                        // deleteManagerCreatedWorkTokenListener, which reports
                                        // them to checkinCheckoutListener, not
                                        // threadStatusListener.
                                        AuthManager authManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                        AppState appState = new AppState();
                                        appState.setmListener(threadStatusListener);
                                        appState.setManagerCreatedWorkLocationModel(managerCreatedWorkLocationModel);
                                        appState.setResendRequest(request);
                                        try {
                                            authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_ADD_WORK_LOCATION, appState, true);
                                        } catch (JSONException e) {
                                            String errorMessage = "----------Caught Error----------\n" + e.getMessage();
                                            if (mContext != null) {
                                                DebugLog.e(mContext.getClass(), errorMessage, true);
                                            }
                                        }


                                    }
                                } else {
                                    threadStatusListener.onThreadFailure(checkinJsonResponse.getString("message"));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(checkinApiResponse);
                        }
                    } else {
                        threadStatusListener.onThreadFailure(checkinApiResponse);
                    }
                } else {
                    threadStatusListener.onThreadFailure(checkinApiResponse);
                }
            }

            // Connection and socket timeouts, no network, generic exceptions and anything else all
            // reach the listener as the same check-in failure text. The original error string is
            // not passed on.
            @Override
            public void onThreadFailure(String erroMsg) {
                if (erroMsg.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || erroMsg.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) || erroMsg.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (erroMsg.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }

        };
        // The request is sent only when no token refresh is running and the session is valid.
        // Otherwise nothing is sent and no listener is called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask dpwnloadEmpDetails = new NetworkOperationTask(mContext, request, callback, true, true, progressMsg, MHereConstants.MARKIN);
            dpwnloadEmpDetails.execute();

        }
    }

    /**
     * Posts the mapping of several work locations to one employee. Unlike addWorkLocationDetails,
     * a success status alone counts as success. Failures carry the local check-in failure text
     * instead of the raw response, except server errors, which use the parsed error message.
     */
    public void assignMultipleWorkLocationToSingleEmployee(final boolean isFromRefresh, final ArrayList<AssignedWorkLocation> allWorkLocation,final String employeeid) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "markIn", true);
        }
        // As above, mContext must be non-null from here on.
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> requestHeadersArray = new ArrayList<>();
        RequestHeader representationHeader = new RequestHeader();
        representationHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        representationHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        requestHeadersArray.add(representationHeader);

        RequestHeader authorization = new RequestHeader();
        authorization.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        authorization.setValue(SharedPrefHelper.getString((R.string.sharepref_accesstoken)));
        requestHeadersArray.add(authorization);

        RequestHeader appIdHeader = new RequestHeader();
        appIdHeader.setKey(MHereConstants.HEADER_APP_ID);
        appIdHeader.setValue(AppHelper.commonAppId(mContext));
        requestHeadersArray.add(appIdHeader);

        RequestHeader osHeader = new RequestHeader();
        osHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        osHeader.setValue(MHereConstants.ANDROID);
        requestHeadersArray.add(osHeader);

        RequestHeader appVersionHeader = new RequestHeader();
        appVersionHeader.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            appVersionHeader.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestHeadersArray.add(appVersionHeader);

        JSONObject mainjsonObject = new JSONObject();

        try {
            // An empty list still sends an empty WorkLocationMapping array. Entries keep the
            // list's order.
            mainjsonObject.put("empId",employeeid);
            JSONArray array=new JSONArray();
            for(int i=0;i<allWorkLocation.size(); i++){
                JSONObject workLocation=new JSONObject();
                AssignedWorkLocation assignedWorkLocation=allWorkLocation.get(i);
                workLocation.put("workLocationId",assignedWorkLocation.workLocationId);
                // The server field source_system takes the systemOrManager value of each entry.
                workLocation.put("source_system",assignedWorkLocation.systemOrManager);
                array.put(workLocation);
            }
            mainjsonObject.put("WorkLocationMapping",array);
        } catch (JSONException e) {
            // If a put fails, the body holds only what was added before the failure.
            e.printStackTrace();
        }
        String data = mainjsonObject.toString();
        request.setUrl("https://attendance.example/assignMultiWorkLocationsToEmployee.json");
        request.setBody(data);
        request.setHeaders(requestHeadersArray);
        request.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback callback = new StringCallback() {

            @Override
            public void onThreadSuccess(String checkinApiResponse) {

                if (checkinApiResponse != "") {
                    if (checkinApiResponse.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject checkinJsonResponse = new JSONObject(checkinApiResponse);
                            if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // Expired session: end it once the buffer time has passed, otherwise retry the request
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > (MHereConstants.SESSION_EXPIRY_BUFFER_TIME)) {

                                    if (checkinJsonResponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, checkinJsonResponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }

                                } else {
                                    // The replay rebuilds headers and body from the same list and
                                    // employee id.
                                    new AnnouncementFetcher(mContext, threadStatusListener).assignMultipleWorkLocationToSingleEmployee(isFromRefresh,allWorkLocation,employeeid);
                                }
                                // Returning here skips the version check and the listener.
                                return;

                            } else if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (checkinJsonResponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, checkinJsonResponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                                return;
                            }

                            // Once per calendar day, stamped before parsing, as in
                            // addWorkLocationDetails.
                            if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) && checkinJsonResponse.has(MHereConstants.JKEY_APPVERSION)) {
                                SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                JSONObject appVersion = checkinJsonResponse.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                String isCurrentVersion = appVersion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION);
                                if (isCurrentVersion.equalsIgnoreCase(MHereConstants.FALSE)) {
                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                            // No code check here: any success status is reported as success with
                            // the raw response.
                            if (checkinJsonResponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                threadStatusListener.onThreadSuccess(checkinApiResponse);
                            } else if (checkinJsonResponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {

                                if (checkinJsonResponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                    // On the replay this code is final and is reported with the
                                    // local failure text.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                    } else {
                                        // Refresh the access token and resend this request afterwards
                                        PendingRequest request = new PendingRequest();
                                        request.setRequestType(MHereConstants.MARKIN);

                                        AuthManager authManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                        AppState appState = new AppState();
                                        appState.setmListener(threadStatusListener);
                                        // The list and employee id travel in the app state so the
                                        // replay can rebuild the mapping.
                                        appState.setAllWorkLocationAssigned(allWorkLocation);
                                        appState.setEmployeeId(employeeid);
                                        appState.setResendRequest(request);
                                        try {
                                            authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_ASSIGN_MULTIPLE_WORK_LOCATION_TO_SINGLE_EMPLOYEE, appState, true);
                                        } catch (JSONException e) {
                                            String errorMessage = "----------Caught Error----------\n" + e.getMessage();
                                            if (mContext != null) {
                                                DebugLog.e(mContext.getClass(), errorMessage, true);
                                            }
                                        }


                                    }
                                } else {
                                    // Other error codes report the message taken from the parsed
                                    // error object.
                                    threadStatusListener.onThreadFailure(ResponseParser.parseError(checkinJsonResponse).getMessage());
                                }

                            }
                        } catch (JSONException e) {
                            // Parse or missing-field errors are reported with the local failure
                            // text, not the raw response.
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

            // Every transport failure reaches the listener as the same check-in failure text.
            @Override
            public void onThreadFailure(String erroMsg) {
                if (erroMsg.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || erroMsg.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) || erroMsg.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (erroMsg.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }

        };
        // Nothing is sent and no listener is called while a refresh runs or the session is
        // invalid.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask dpwnloadEmpDetails = new NetworkOperationTask(mContext, request, callback, true, true, progressMsg, MHereConstants.MARKIN);
            dpwnloadEmpDetails.execute();

        }
    }

}
