package com.galsavik.lbs.mhere.data;

import static com.galsavik.lbs.mhere.data.MHereConstants.*;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.getLong;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putBoolean;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putInt;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putLong;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putRawString;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putString;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.CursorCallback;
import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AuthManager;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.AssignedWorkLocation;
import com.galsavik.lbs.mhere.pojos.BannerDisplayModel;
import com.galsavik.lbs.mhere.pojos.ErrorInfo;
import com.galsavik.lbs.mhere.pojos.MarkInOutModel;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.ToastUtils;
import com.google.android.maps.model.LatLng;
import com.google.gson.Gson;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's authenticated server requests (work locations and their assignment, banners,
 * profile, metadata, team and attendance data, check-in/out, FCM token) and routes each parsed
 * result to the listener the constructor set. The token-refresh listeners below ignore success and
 * only forward failures.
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
     * Set by the constructor. Refresh failures for check-in and check-out requests are reported
     * here.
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
            threadStatusListener.onThreadFailure(errmsg);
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
     * Methods that report only through threadStatusListener need an instance built with this
     * constructor.
     */
    public AnnouncementFetcher(Context context, TextCallback listener) {
        this.mContext = context;
        this.threadStatusListener = listener;
    }
    public AnnouncementFetcher(Context context, ListResultCallback listener) {
        this.mContext = context;
        this.workLocationListener = listener;
    }
    public AnnouncementFetcher(Context context, CursorCallback listener) {
        this.mContext = context;
        this.cursorListener = listener;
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
                                        // them to threadStatusListener.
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
            NetworkOperationTask task = new NetworkOperationTask(mContext, request, callback, true, true, progressMsg, MHereConstants.MARKIN);
            task.execute();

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
            NetworkOperationTask task = new NetworkOperationTask(mContext, request, callback, true, true, progressMsg, MHereConstants.MARKIN);
            task.execute();

        }
    }

    // Gives callers outside this class access to logoutFromAppMain
    static void callLogoutFromAppMain(AnnouncementFetcher fetcher, Context context) {
        fetcher.logoutFromAppMain(context);
    }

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

    // Method to edit an existing worklocation
    public void editWorkLocation(boolean isFromRefresh, WorkLocation managerCreatedWorkLocationModel) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "markIn", true);
        }

        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest markInApiReq = new ApiRequest();

        ArrayList<RequestHeader> headers = new ArrayList<>();

        RequestHeader header0 = new RequestHeader();
        header0.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header0.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header0);

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header1.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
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
            // If the package lookup fails, the header is still added, with no version set here.
            header4.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header4);


        // Request body for the editWorkLocation API with updated values
        JSONObject editWorkLocationReq = new JSONObject();
        JSONObject workLocationObj = new JSONObject();
        try {
            // worklocation fields
            workLocationObj.put("locationName", managerCreatedWorkLocationModel.locationName);
            workLocationObj.put("address", managerCreatedWorkLocationModel.address);
            workLocationObj.put("cityName", managerCreatedWorkLocationModel.cityName);
            workLocationObj.put("pinCode", managerCreatedWorkLocationModel.pincode);
            workLocationObj.put("stateName", managerCreatedWorkLocationModel.stateName);
            workLocationObj.put("country", managerCreatedWorkLocationModel.country);
            // Always sent as "VALID OFFICE", whatever type the model holds.
            workLocationObj.put("locationType", "VALID OFFICE");
            workLocationObj.put("latitude", managerCreatedWorkLocationModel.latitude);
            workLocationObj.put("longitude", managerCreatedWorkLocationModel.longitude);
            workLocationObj.put("workLocationId", managerCreatedWorkLocationModel.worklocationId);

            // rest of worklocation fields
            workLocationObj.put("radius", managerCreatedWorkLocationModel.radius);
            workLocationObj.put("validFromDate", managerCreatedWorkLocationModel.validFrom);
            workLocationObj.put("validToDate", managerCreatedWorkLocationModel.validTill);

            // If any put above throws, for example on a NaN or infinite number, which org.json
            // rejects, this line is skipped and the body sent is the empty object {}.
            editWorkLocationReq.put("WorkLocationDetails", workLocationObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyStr = editWorkLocationReq.toString();

        markInApiReq.setUrl("https://attendance.example/editWorkLocationDetails.json");
        markInApiReq.setBody(bodyStr);
        markInApiReq.setHeaders(headers);
        markInApiReq.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback listener = new StringCallback() {
            @Override
            public void onThreadFailure(String result) {
                // Every failure kind maps to the same checkin_fail_msg; the branches differ only
                // in which result they match.
                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (result.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {
                    // Cheap text test before parsing; a body without the status key fails without
                    // being parsed. The code key is read with getString, so a response missing it
                    // also ends in the catch below.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject jsonRes = new JSONObject(result);
                            if (jsonRes.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // Session counts as expired only if the access token is older than the buffer time
                                if ((System.currentTimeMillis() -
                                        SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    // The server's own error text is preferred over the local
                                    // session-expired message.
                                    if (jsonRes.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, jsonRes.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // AT0102 inside the buffer window resends the same edit with a
                                    // new fetcher and the same isFromRefresh flag, so it repeats
                                    // for as long as the server keeps answering AT0102 within that
                                    // window.
                                    new AnnouncementFetcher(mContext, threadStatusListener).editWorkLocation(isFromRefresh, managerCreatedWorkLocationModel);
                                }
                            } else if (jsonRes.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                // AT0104 logs the user off, with the server's message if present.
                                if (jsonRes.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jsonRes.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            } else {
                                // The app version block runs at most once per calendar day; a
                                // stored time of 0 counts as never checked.
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (jsonRes.has(MHereConstants.JKEY_APPVERSION)) {
                                        // The check time is saved before the appVersion object is
                                        // read, so a malformed object still marks today as
                                        // checked, and its JSONException ends in the failure
                                        // message below.
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());

                                        JSONObject appVersionObj = jsonRes.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                        String isCurrentVersionStr = appVersionObj.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION);
                                        if (isCurrentVersionStr.equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }

                                // Success needs both status success and code 200. A status that is
                                // neither success nor error produces no callback.
                                if (jsonRes.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                    if (jsonRes.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                        threadStatusListener.onThreadSuccess(result);
                                    } else {
                                        threadStatusListener.onThreadFailure(jsonRes.getString("message"));
                                    }
                                } else if (jsonRes.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (jsonRes.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // On expired access token, refresh it and resend the request
                                        if (!isFromRefresh) {
                                            PendingRequest refreshRequest = new PendingRequest();
                                            refreshRequest.setRequestType(MHereConstants.MARKIN);

                                            AuthManager authManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            appState.setManagerCreatedWorkLocationModel(managerCreatedWorkLocationModel);
                                            // appState carries the caller's listener, the work
                                            // location and a request tagged MARKIN into
                                            // refreshAccessToken.
                                            appState.setResendRequest(refreshRequest);
                                            try {
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_EDIT_WORK_LOCATION, appState, true);
                                            } catch (JSONException e) {
                                                String logStr = "----------Caught Error----------" + "\n" + e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(mContext.getClass(), logStr, true);
                                                }
                                            }
                                        } else {
                                            threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                        }
                                    } else {
                                        threadStatusListener.onThreadFailure(jsonRes.getString("message"));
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
        };

        // While an AD refresh is in progress or the session is invalid, nothing is sent and no
        // callback on threadStatusListener is made.
        if (!AuthManager.isADRefreshInProgress) {
            if (AppUtils.isSessionValid()) {
                NetworkOperationTask task = new NetworkOperationTask(mContext, markInApiReq, listener, true, true, progressMsg, MHereConstants.MARKIN);
                task.execute();
            }
        }
    }

    /**
     * Builds a GET with content type, access token, app id, OS and app version headers. It runs on
     * NetworkOperationTask with progressMsg. isFromRefresh is passed to any retry so that a second
     * AT0103 does not start another refresh.
     */
    public void getBannersForTheDay(final boolean isFromRefresh) {
        if (this.mContext != null) {
            DebugLog.v(this.mContext.getClass(), "my log", true);
        }
        this.progressMsg = this.mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        requestHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(requestHeader);
        RequestHeader requestHeader2 = new RequestHeader();
        requestHeader2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        requestHeader2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(requestHeader2);
        RequestHeader requestHeader3 = new RequestHeader();
        requestHeader3.setKey(MHereConstants.HEADER_APP_ID);
        requestHeader3.setValue(AppHelper.commonAppId(this.mContext));
        headers.add(requestHeader3);
        RequestHeader requestHeader4 = new RequestHeader();
        requestHeader4.setKey(MHereConstants.HEADER_DEVICE_OS);
        requestHeader4.setValue(MHereConstants.ANDROID);
        headers.add(requestHeader4);
        RequestHeader requestHeader5 = new RequestHeader();
        requestHeader5.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the version header is still added, with no value set.
        try {
            requestHeader5.setValue(this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(requestHeader5);
        apiRequest.setUrl("https://api.example/announcements/getOfferDetails");
        apiRequest.setBody("");
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);
        StringCallback stringListener = new StringCallback() {
            @Override
            public void onThreadFailure(String failureMessage) {
                // Timeouts, no network, the generic exception and all other messages are passed on
                // the same way, unchanged.
                if (!failureMessage.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) && !failureMessage.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    if (!failureMessage.equals(AnnouncementFetcher.this.mContext.getResources().getString(R.string.no_network))) {
                        if (!failureMessage.equals(MHereConstants.EXCEPTION)) {
                            AnnouncementFetcher.this.threadStatusListener.onThreadFailure(failureMessage);
                            return;
                        }
                        AnnouncementFetcher.this.threadStatusListener.onThreadFailure(failureMessage);
                        return;
                    }
                }
                AnnouncementFetcher.this.threadStatusListener.onThreadFailure(failureMessage);
            }

            @Override
            public void onThreadSuccess(String successMessage) {
                if (successMessage == "") {
                    AnnouncementFetcher.this.threadStatusListener.onThreadFailure(successMessage);
                    return;
                }
                // A body without the status key is passed on unchanged as a failure.
                if (successMessage.contains(MHereConstants.JKEY_STATUS)) {
                    try {
                        JSONObject jsonValues = new JSONObject(successMessage);
                        // The code checks run before the status checks, so AT0115, AT0102 and
                        // AT0104 win whatever the status says.
                        if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0115)) {
                            if (jsonValues.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userLogoffOnUnauthorized(AnnouncementFetcher.this.mContext, jsonValues.getString(MHereConstants.JKEY_ERROR_MSG));
                                return;
                            } else {
                                AppUtils.userLogoffOnUnauthorized(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.mContext.getResources().getString(R.string.user_unauth));
                                return;
                            }
                        } else if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                            long lastAuthTime = SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0L);
                            // A token fetched longer ago than SESSION_EXPIRY_BUFFER_TIME ends the
                            // session. A more recent token gets the request retried on a new
                            // fetcher with the same listener and flag.
                            if (System.currentTimeMillis() - lastAuthTime > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                if (jsonValues.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userSessionExpired(AnnouncementFetcher.this.mContext, true, jsonValues.getString(MHereConstants.JKEY_ERROR_MSG));
                                    return;
                                } else {
                                    AppUtils.userSessionExpired(AnnouncementFetcher.this.mContext, true, AnnouncementFetcher.this.mContext.getResources().getString(R.string.session_expired_msg));
                                    return;
                                }
                            }
                            AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.threadStatusListener);
                            announcementFetcher.getBannersForTheDay(isFromRefresh);
                        } else if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                            if (jsonValues.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userLogoffOnMandateUpdate(AnnouncementFetcher.this.mContext, jsonValues.getString(MHereConstants.JKEY_ERROR_MSG));
                            } else {
                                AppUtils.userLogoffOnMandateUpdate(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.mContext.getResources().getString(R.string.user_old_version_mandate));
                            }
                        } else if (jsonValues.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                            if (jsonValues.has(MHereConstants.JKEY_RESPONSE)) {
                                ArrayList<BannerDisplayModel> dataToBeLoaded = new ArrayList<>();
                                // Merging starts from the cached banners, so banners missing from
                                // this response stay in the cache.
                                dataToBeLoaded.addAll(AppHelper.loadBannerDataFromLocal());
                                AppUtils.AppLog(AppHelper.loadBannerDataFromLocal().toString());
                                JSONArray jsonArrayFinalData = jsonValues.getJSONArray("response");
                                for (int i = 0; i < jsonArrayFinalData.length(); i++) {
                                    JSONObject jsonObject = jsonArrayFinalData.getJSONObject(i);
                                    BannerDisplayModel bannerDisplayModel = new BannerDisplayModel();
                                    bannerDisplayModel.bannerId = jsonObject.getInt("bannerId");
                                    bannerDisplayModel.bannerTitle = jsonObject.getString("bannerTitle");
                                    bannerDisplayModel.bannerDescription = jsonObject.getString("bannerDescription");
                                    bannerDisplayModel.redirectionUrl = jsonObject.getString("redirectionUrl");
                                    bannerDisplayModel.repeeatCriteria = jsonObject.getString("repeatCriteria");
                                    bannerDisplayModel.validTimeFrom = jsonObject.getString("validityFrom");
                                    bannerDisplayModel.validTimeTo = jsonObject.getString("validityTo");
                                    bannerDisplayModel.offerImage = jsonObject.getString("offerImage");
                                    // A banner with an empty offerImage is neither added nor used
                                    // to update a cached entry.
                                    if (!jsonObject.getString("offerImage").isEmpty() && jsonObject.getString("offerImage") != null) {
                                        int position = 0;
                                        boolean isBannerAlreadyAvail = false;
                                        Iterator it = dataToBeLoaded.iterator();
                                        while (true) {
                                            if (!it.hasNext()) {
                                                break;
                                            }
                                            BannerDisplayModel temp = (BannerDisplayModel) it.next();
                                            position++;
                                            if (temp.bannerId == bannerDisplayModel.bannerId) {
                                                isBannerAlreadyAvail = true;
                                                break;
                                            }
                                        }
                                        if (!isBannerAlreadyAvail) {
                                            dataToBeLoaded.add(bannerDisplayModel);
                                        } else {
                                            // position counts the elements visited up to and
                                            // including the match, so position - 1 is the match's
                                            // index. A match on the third cached banner gives
                                            // position 3 and index 2.
                                            int position2 = position - 1;
                                            // The cached entry is replaced only if at least one
                                            // trimmed field differs. The replacement is appended,
                                            // so a changed banner moves to the end of the list. An
                                            // unchanged banner keeps its cached entry and
                                            // position.
                                            if (dataToBeLoaded.get(position2).bannerId == bannerDisplayModel.bannerId && (!dataToBeLoaded.get(position2).bannerTitle.trim().equals(bannerDisplayModel.bannerTitle.trim()) || !dataToBeLoaded.get(position2).bannerDescription.trim().equals(bannerDisplayModel.bannerDescription.trim()) || !dataToBeLoaded.get(position2).redirectionUrl.trim().equals(bannerDisplayModel.redirectionUrl.trim()) || !dataToBeLoaded.get(position2).repeeatCriteria.trim().equals(bannerDisplayModel.repeeatCriteria.trim()) || !dataToBeLoaded.get(position2).validTimeFrom.trim().equals(bannerDisplayModel.validTimeFrom.trim()) || !dataToBeLoaded.get(position2).validTimeTo.trim().equals(bannerDisplayModel.validTimeTo.trim()) || !dataToBeLoaded.get(position2).offerImage.trim().equals(bannerDisplayModel.offerImage.trim()))) {
                                                dataToBeLoaded.remove(position2);
                                                dataToBeLoaded.add(bannerDisplayModel);
                                                AppUtils.AppLog("Yes there is changes :" + dataToBeLoaded.get(position2).bannerTitle);
                                            }
                                        }
                                    }
                                }
                                String dataToBeloadedInJson = new Gson().toJson(dataToBeLoaded);
                                AppUtils.AppLog("To Cache" + dataToBeLoaded.toString());
                                AppUtils.AppLog(dataToBeLoaded.toArray().toString());
                                // The merged list is stored before any listener is told, including
                                // when it is empty.
                                SharedPrefHelper.putRawString(R.string.sharepref_banner_image, dataToBeloadedInJson);
                                // An empty merged list is reported as success with "No Records
                                // Found", and no broadcast is sent. Receivers of
                                // action_banner_update only hear about non-empty caches.
                                if (dataToBeLoaded.size() == 0) {
                                    AnnouncementFetcher.this.threadStatusListener.onThreadSuccess("No Records Found");
                                } else {
                                    AnnouncementFetcher.this.threadStatusListener.onThreadSuccess(successMessage);
                                    LocalBroadcastManager.getInstance(AnnouncementFetcher.this.mContext).sendBroadcast(new Intent(AnnouncementFetcher.this.mContext.getResources().getString(R.string.action_banner_update)));
                                }
                            } else {
                                AnnouncementFetcher.this.threadStatusListener.onThreadFailure(AnnouncementFetcher.this.mContext.getResources().getString(R.string.checkout_fail_msg));
                            }
                        } else if (jsonValues.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                            if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                // isFromRefresh marks a request already retried after a token
                                // refresh. A second AT0103 then fails instead of refreshing again.
                                if (isFromRefresh) {
                                    AnnouncementFetcher.this.threadStatusListener.onThreadFailure(AnnouncementFetcher.this.mContext.getResources().getString(R.string.checkin_fail_msg));
                                } else {
                                    // Refresh failures reach miscRefreshTokenListener, which
                                    // forwards them to threadStatusListener. The AppState
                                    // carries threadStatusListener for the refresh flow.
                                    AuthManager authManager = new AuthManager(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.miscRefreshTokenListener);
                                    AppState appState = new AppState();
                                    appState.setmListener(AnnouncementFetcher.this.threadStatusListener);
                                    authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_BANNERS, appState, true);
                                }
                            } else {
                                AnnouncementFetcher.this.threadStatusListener.onThreadFailure(ResponseParser.parseError(jsonValues).getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body, or a banner missing any of the fields read above,
                        // aborts the whole merge before the cache is written. The raw body is then
                        // passed on as the failure.
                        e.printStackTrace();
                        AnnouncementFetcher.this.threadStatusListener.onThreadFailure(successMessage);
                    }
                } else {
                    AnnouncementFetcher.this.threadStatusListener.onThreadFailure(successMessage);
                }
            }
        };
        // When a refresh is in progress or the session is invalid, no request is sent and no
        // listener is called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(this.mContext, apiRequest, stringListener, false, false, this.progressMsg, MHereConstants.MARKIN);
            networkOperationTask.execute(new String[0]);
        }
    }

    /**
     * Downloads the offer list, picks the banner whose id equals BANNERID, and merges it into the
     * banner list cached in SharedPreferences. BANNERID must not be null, because equalsIgnoreCase
     * is called on it.
     */
    public void getBannersForTheDayADDUPDATE(final boolean isFromRefresh, final String BANNERID) {


        if(mContext!=null)
            DebugLog.v(mContext.getClass(), "my log", true);


        // mContext is dereferenced from here on, so the fetcher needs a context even though the
        // log call above checks for null.
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader contentType = new RequestHeader();
        contentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        contentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(contentType);

        RequestHeader accesstoken = new RequestHeader();
        accesstoken.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        accesstoken.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(accesstoken);


        RequestHeader appId = new RequestHeader();
        appId.setKey(MHereConstants.HEADER_APP_ID);
        appId.setValue(AppHelper.commonAppId(mContext));
        headers.add(appId);

        RequestHeader osVersion = new RequestHeader();
        osVersion.setKey(MHereConstants.HEADER_DEVICE_OS);
        osVersion.setValue(MHereConstants.ANDROID);
        headers.add(osVersion);

        RequestHeader appVersion = new RequestHeader();
        appVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        // If the package lookup fails, the app version header is still sent, just without a value.
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String version = pInfo.versionName;
            appVersion.setValue(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        headers.add(appVersion);

        // GET request, so the body stays empty.
        apiRequest.setUrl("https://api.example/announcements/getOfferDetails");

        apiRequest.setBody("");

        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback bannerImageListener = new StringCallback() {

            @Override
            public void onThreadFailure(String error) {
                // All three branches forward the raw error text unchanged, so callers can tell
                // timeouts and no-network apart by the string.
                if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)
                        || error.equals(mContext.getResources().getString(R.string.no_network))) {

                    threadStatusListener.onThreadFailure(error);


                } else if (error.equals(MHereConstants.EXCEPTION)) {

                    threadStatusListener.onThreadFailure(error);

                } else {
                    threadStatusListener.onThreadFailure(error);

                }

            }

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    // A cheap text check before parsing. A body without the status key is reported
                    // as a failure carrying the raw text.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject responseJson = new JSONObject(result);

                            if (responseJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                                // With no stored fetch time the default is 0, so now minus 0
                                // exceeds the buffer and the session is treated as expired. A
                                // token fetched within the buffer window is retried instead.
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(
                                        R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {

                                    if (responseJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext,true,responseJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext,true,mContext.getResources().getString(R.string.session_expired_msg));
                                    }

                                } else {
                                    // The retry goes through getBannersForTheDay with only
                                    // isFromRefresh; BANNERID is not passed on.
                                    new AnnouncementFetcher(mContext, threadStatusListener).getBannersForTheDay(isFromRefresh);
                                }

                            } else if (responseJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (responseJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,responseJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,mContext.getResources().getString(R.string.user_old_version_mandate));
                                }

                            } else {
                                //Handle new version with check once per day logic from here
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (responseJson.has(MHereConstants.JKEY_APPVERSION)) {

                                        // The timestamp is saved before the check, so only the
                                        // first response of the day that carries appVersion can
                                        // show the update notice. Responses without appVersion do
                                        // not use up the daily check.
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        if (responseJson.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext,mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }
                                if (responseJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {


                                    if (responseJson.has(MHereConstants.JKEY_RESPONSE)) {
                                        ArrayList<BannerDisplayModel> mBannerList = new ArrayList<>();

                                        // Starts from the cached list so the new banner is merged
                                        // into it rather than replacing it.
                                        mBannerList.addAll(AppHelper.loadBannerDataFromLocal());
                                        AppUtils.AppLog(AppHelper.loadBannerDataFromLocal().toString());

                                        JSONArray bannerResponseJsonArray = responseJson.getJSONArray("response");
                                        BannerDisplayModel bannerDisplayModel = null;
                                        // A missing field in any element, even after the wanted
                                        // banner, throws JSONException. The catch below then
                                        // reports failure and the cache is left unwritten.
                                        for (int i = 0; i < bannerResponseJsonArray.length(); i++) {
                                            JSONObject bannerJson = bannerResponseJsonArray.getJSONObject(i);
                                            BannerDisplayModel bannerModel = new BannerDisplayModel();
                                            bannerModel.bannerId = bannerJson.getInt("bannerId");
                                            bannerModel.bannerTitle = bannerJson.getString("bannerTitle");
                                            bannerModel.bannerDescription = bannerJson.getString("bannerDescription");
                                            bannerModel.redirectionUrl = bannerJson.getString("redirectionUrl");
                                            bannerModel.repeeatCriteria = bannerJson.getString("repeatCriteria");
                                            bannerModel.validTimeFrom = bannerJson.getString("validityFrom");
                                            bannerModel.validTimeTo = bannerJson.getString("validityTo");
                                            bannerModel.offerImage = bannerJson.getString("offerImage");
                                            // The id is compared as text. For example, BANNERID
                                            // "42" matches bannerId 42, and the loop stops at the
                                            // first match.
                                            if(BANNERID.equalsIgnoreCase(""+bannerModel.bannerId)) {
                                                bannerDisplayModel=bannerModel;
                                                break;
                                            }



                                        }


                                        // A banner id missing from the reply leaves the cached list as it was.
                                        if (bannerDisplayModel != null) {
                                            // Replace the cached banner with the same id, or append it when absent
                                            int position = 0;
                                            Boolean addBanner = true;

                                            // position ends at the index of the matching cached
                                            // banner. addBanner stays true only if no cached id
                                            // matches.
                                            for (int i = 0; i < mBannerList.size(); i++) {


                                                position = i;
                                                if(bannerDisplayModel.bannerId == mBannerList.get(position).bannerId)
                                                {
                                                    addBanner=false;
                                                    break;
                                                }
                                                addBanner = true;


                                            }
                                            if (addBanner)
                                                mBannerList.add(bannerDisplayModel);
                                            else {
                                                // The old entry is removed and the new one appended,
                                                // so an updated banner moves to the end. For example,
                                                // cached ids [5, 7, 9] with banner 7 become [5, 9, 7].
                                                mBannerList.remove(position);
                                                mBannerList.add(bannerDisplayModel);

                                            }
                                        }

                                        String updatedBannerListAdded = new Gson().toJson(mBannerList);



                                        AppUtils.AppLog("To Cache" + mBannerList.toString());
                                        AppUtils.AppLog(mBannerList.toArray().toString());
                                        // The cache is written before listeners and receivers are
                                        // told, so anything that reloads it on the broadcast sees
                                        // the new entry.
                                        SharedPrefHelper.putRawString(R.string.sharepref_banner_image,updatedBannerListAdded);

                                        if (mBannerList.size()==0) {

                                            threadStatusListener.onThreadSuccess("No Records Found");

                                        } else {
                                            // Listeners get the full server response, not the
                                            // merged list.
                                            threadStatusListener.onThreadSuccess(result);

                                            // A local broadcast, delivered only inside this app,
                                            // so banner views can reload from the cache.
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mContext.getResources().getString(R.string.action_banner_update)));

                                        }
                                    } else {

                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));

                                    }
                                } else if (responseJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (responseJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        // A request that already came from a refresh reports
                                        // failure instead of starting another refresh.
                                        if(isFromRefresh){ threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));}
                                        else {AuthManager authManager = new AuthManager(mContext, miscRefreshTokenListener);
                                            AppState appState = new AppState();
                                            // AppState carries the original listener so the
                                            // refresh flow can report back to the same caller.
                                            appState.setmListener(threadStatusListener);
                                            try {
                                                if (false) {
                                                    throw (JSONException) null;
                                                }
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_BANNERS, appState, true);
                                            } catch (JSONException e) {
                                                String formattedMessage = "----------Caught Error----------\n" + e.getMessage();
                                                if(mContext!=null)
                                                    DebugLog.e(mContext.getClass(), formattedMessage, true);
                                            }}


                                    } else {
                                        threadStatusListener.onThreadFailure(ResponseParser.parseError(responseJson).getMessage());
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors hand the raw response to the listener.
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
        // When a refresh is running or the session is invalid, no request is sent and no listener
        // is called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest,
                    bannerImageListener,  false,false, progressMsg, MHereConstants.MARKIN);
            networkOperationTask.execute();
        }


    }

    /**
     * Asks the server for the symptom checker URL for buName and stores it in SharedPreferences.
     */
    public void getCovidUrl(final boolean isFromRefresh, String buName) {

        if(mContext!=null)
            DebugLog.v(mContext.getClass(), "getCovidUrl", true);

        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        //Empty header list to set initially
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader contentType = new RequestHeader();
        contentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        contentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(contentType);

        RequestHeader accesstoken = new RequestHeader();
        accesstoken.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        accesstoken.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(accesstoken);


        RequestHeader appId = new RequestHeader();
        appId.setKey(MHereConstants.HEADER_APP_ID);
        // Unlike the banner request, the app id comes straight from SharedPreferences.
        appId.setValue(SharedPrefHelper.getRawString(R.string.app_id));
        headers.add(appId);

        RequestHeader osVersion = new RequestHeader();
        osVersion.setKey(MHereConstants.HEADER_DEVICE_OS);
        osVersion.setValue(MHereConstants.ANDROID);
        headers.add(osVersion);

        RequestHeader appVersion = new RequestHeader();
        appVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String version = pInfo.versionName;
            appVersion.setValue(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(appVersion);


        // The request body looks like {"SymptomCheckerRequest":{"buId":"<buName>"}}.
        JSONObject request = new JSONObject();
        JSONObject symptomCheckerRequest = new JSONObject();

        try {
            symptomCheckerRequest.put("buId", buName);
            request.put("SymptomCheckerRequest", symptomCheckerRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = request.toString();

        apiRequest.setUrl("https://api.example/symptomCheckerUrl.json");

        apiRequest.setBody(requestBody);

        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback covidUrlListener = new StringCallback() {

            @Override
            public void onThreadFailure(String error) {
                // Every failure is reported with the same checkout_fail_msg, so callers cannot
                // tell timeouts from other errors.
                if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)
                        || error.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                } else if (error.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                }
            }

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject responseJson = new JSONObject(result);
                            if (responseJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(
                                        R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {

                                    if (responseJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext,true,responseJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext,true,mContext.getResources().getString(R.string.session_expired_msg));
                                    }

                                } else {
                                    // The retry repeats the same request with the same buName.
                                    new AnnouncementFetcher(mContext, threadStatusListener).getCovidUrl(isFromRefresh, buName);
                                }

                            } else if (responseJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (responseJson.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,responseJson.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,mContext.getResources().getString(R.string.user_old_version_mandate));
                                }

                            } else {
                                //Handle new version with check once per day logic from here
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                    if (responseJson.has(MHereConstants.JKEY_APPVERSION)) {

                                        // The timestamp is stored before the comparison, so the
                                        // notice appears at most once per day. This uses the same
                                        // preference key as the banner request, so either request
                                        // uses up the daily check.
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        if (responseJson.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext,mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }
                                if (responseJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {

                                    if (responseJson.has("symptomCheckerUrl")) {
                                        // The stored URL is replaced only when the key is present.
                                        // Otherwise the previously stored value stays.
                                        SharedPrefHelper.putRawString(R.string.sharepref_symtom_checker_url,responseJson.getString(
                                                "symptomCheckerUrl"));
                                        threadStatusListener.onThreadSuccess(result);


                                    } else {

                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));

                                    }
                                } else if (responseJson.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                    if (responseJson.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        if(isFromRefresh){ threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));}
                                        else {
                                            //Call refresh token
                                            AuthManager authManager = new AuthManager(mContext, miscRefreshTokenListener);
                                            AppState appState = new AppState();
                                            appState.setmListener(threadStatusListener);
                                            // buName travels with the refresh so the request can
                                            // be repeated with the same business unit.
                                            appState.setSearchData(buName);
                                            try {
                                                if (false) {
                                                    throw (JSONException) null;
                                                }
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_COVID_URL, appState, true);
                                            } catch (JSONException e) {
                                                String formattedMessage = "----------Caught Error----------\n" + e.getMessage();
                                                if(mContext!=null)
                                                    DebugLog.e(mContext.getClass(), formattedMessage, true);
                                            }}


                                    } else {
                                        threadStatusListener.onThreadFailure(ResponseParser.parseError(responseJson).getMessage());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors, bodies without the status key and empty results all
                            // end with the same generic message.
                            threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                        }
                    } else {
                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                    }
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                }
            }
        };
        // When a refresh is running or the session is invalid, nothing is sent and no listener is
        // called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, apiRequest,
                    covidUrlListener, true, true, progressMsg, MHereConstants.MARKIN);
            networkOperationTask.execute();
        }
    }

    /**
     * Searches for one employee by mobile number or employee id. On success it stores the parsed
     * TeamMember and xcallid in shared preferences. Results go to threadStatusListener. An expired
     * token may trigger a retry, a token refresh, a session-expired logout or a forced-update
     * logout instead.
     */
    public void getEmployeeBySearch(final boolean isFromRefresh, final String mobileNumber, final String empId) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "my log", true);
        }

        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest mRequest = new ApiRequest();

        ArrayList<RequestHeader> headers = new ArrayList<>();
        RequestHeader reqParamHeader = new RequestHeader();
        reqParamHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        reqParamHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(reqParamHeader);

        RequestHeader jResParamHeader = new RequestHeader();
        jResParamHeader.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        jResParamHeader.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(jResParamHeader);


        RequestHeader appIdHeader = new RequestHeader();
        appIdHeader.setKey(MHereConstants.HEADER_APP_ID);
        appIdHeader.setValue(AppHelper.commonAppId(mContext));
        headers.add(appIdHeader);


        RequestHeader deviceOSHeader = new RequestHeader();
        deviceOSHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        deviceOSHeader.setValue(MHereConstants.ANDROID);
        headers.add(deviceOSHeader);

        RequestHeader appVersionHeader = new RequestHeader();
        appVersionHeader.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the app-version header is still added, just without a
        // value.
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersionHeader.setValue(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(appVersionHeader);

        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();

        try {
            //put value based on user selection
            if (mobileNumber.equals("")) {
                object.put("empId", CryptoUtils.crossPlatformEncryption(empId));
                object.put("mobileNo", "");
            } else if (empId.equals("")) {
                object.put("mobileNo", CryptoUtils.crossPlatformEncryption(mobileNumber));
                object.put("empId", "");
            }
            jsonObject.put("TerminalSearchRequest", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String requestBody = jsonObject.toString();

        mRequest.setUrl("https://api.example/terminalSearch.json");
        mRequest.setBody(requestBody);
        mRequest.setHeaders(headers);
        mRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback listener = new StringCallback() {
            @Override
            public void onThreadSuccess(String response) {
                if (response != "") {
                    try {
                        JSONObject result = new JSONObject(response);
                        // Derives the status from the response code. Only the 200 code counts as
                        // success, and that status decides the branch taken further down.
                        if (result.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                            result.put(MHereConstants.JKEY_STATUS, MHereConstants.JVAL_SUCCESS);
                        } else {
                            result.put(MHereConstants.JKEY_STATUS, MHereConstants.JVAL_ERROR);
                        }
                        if (result.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                            // Compares the time since the access token was stored with the expiry
                            // buffer. A token never stored reads as 0, so the elapsed time is huge
                            // and the user is logged out. A recently fetched token leads to a
                            // retry with the same arguments.
                            if ((System.currentTimeMillis() -
                                    SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                if (result.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userSessionExpired(mContext, true, result.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userSessionExpired(mContext, true,
                                            mContext.getResources().getString(R.string.session_expired_msg));
                                }
                            } else {
                                AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(mContext, threadStatusListener);
                                announcementFetcher.getEmployeeBySearch(isFromRefresh, mobileNumber, empId);
                            }
                            // Both session outcomes end here, so a response with this code never
                            // reaches the listener.
                            return;
                        }
                        if (result.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                            if (result.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userLogoffOnMandateUpdate(mContext, result.getString(MHereConstants.JKEY_ERROR_MSG));
                            } else {
                                AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            }
                            return;
                        }
                        // The app-version check runs at most once per calendar day. The timestamp
                        // is saved only when the response carries appVersion, so responses without
                        // it leave the check pending for later calls.
                        if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                            if (result.has(MHereConstants.JKEY_APPVERSION)) {
                                SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                JSONObject mJsonObject = result.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                if ((mJsonObject.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)).
                                        equalsIgnoreCase(MHereConstants.FALSE)) {
                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                            mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                        }
                        if (result.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                            if (result.has(MHereConstants.JKEY_RESPONSE)) {
                                // A plain-string response is passed on whole as the raw response
                                // text, not as the value of "response".
                                if (result.get("response") instanceof String) {
                                    threadStatusListener.onThreadSuccess(response);
                                } else {
                                    //valid json
                                    JSONObject mJsonObject = result.getJSONObject("response");
                                    JSONArray jsonArray = mJsonObject.getJSONArray("teamViewResponseVO");
                                    TeamMember teamMember = new TeamMember();
                                    // Only the first entry is used. An empty array throws
                                    // JSONException, which the outer catch turns into the failure
                                    // message.
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    teamMember.setPernr(object.getString(MHereConstants.EMP_JKEY_EMPID));
                                    teamMember.setEName(object.getString(MHereConstants.EMP_JKEY_NAME));
                                    teamMember.setMobileNumber(object.getString(MHereConstants.EMP_JKEY_MOBILENUMBER));
                                    teamMember.setShiftStart(object.getString(MHereConstants.EMP_JKEY_SHIFT_START_TIME));
                                    try {
                                        // A pattern with only time fields parses to that time on 1
                                        // January 1970 in the device's default time zone. The
                                        // result is therefore not zero at midnight unless the zone
                                        // is UTC. For example, at UTC+5:30, "000000" gives
                                        // -19800000 ms. If parsing fails, punch-in is left unset.
                                        teamMember.setPunchIn
                                                (new SimpleDateFormat("HHmmss").parse
                                                        (object.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME)).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    teamMember.setPunchInLat(Double.parseDouble(object.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LAT)));
                                    teamMember.setPunchInLon(Double.parseDouble(object.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LON)));
                                    teamMember.setPunchInAdd(object.getString(MHereConstants.EMP_JKEY_PUNCH_IN_ADDRESS));
                                    teamMember.setShiftEnd(object.getString(MHereConstants.EMP_JKEY_SHIFT_END_TIME));
                                    try {
                                        teamMember.setPunchOut(new SimpleDateFormat("HHmmss").
                                                parse(object.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME)).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Midnight is forced to exactly 0 here, because the status
                                    // checks below treat 0 as no punch. This must run after both
                                    // parses, or the parsed value would overwrite it.
                                    if (object.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME).equals("000000")) {
                                        teamMember.setPunchIn(0);
                                    }
                                    if (object.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME).equals("000000")) {
                                        teamMember.setPunchOut(0);
                                    }
                                    teamMember.setPunchOutLat(Double.parseDouble(object.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LAT)));
                                    teamMember.setPunchOutLon(Double.parseDouble(object.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LON)));
                                    teamMember.setPunchOutAdd(object.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_ADDRESS));
                                    teamMember.setDayType(object.getString(MHereConstants.EMP_JKEY_DAY_TYPE).trim());
                                    teamMember.setDomainID(object.getString(MHereConstants.EMP_JKEY_DOMAIN_ID));
                                    teamMember.setEMail(object.getString(MHereConstants.EMP_JKEY_EMAILID));
                                    teamMember.setWorkLocationID(object.getString(MHereConstants.EMP_JKEY_WORKLOCATION_ID));
                                    teamMember.setEmployeeType(object.getString(MHereConstants.EMP_JKEY_EMPTYPE));
                                    teamMember.setPictureURL(object.getString(MHereConstants.EMP_JKEY_EMPLOYEE_IMAGE_URL));
                                    // Precedence is punched in and out, then out only, then in
                                    // only, then the listed day types, then pending. Any non-zero
                                    // punch outranks the day type.
                                    if ((teamMember.getPunchIn() != 0) && teamMember.getPunchOut() != 0) {
                                        teamMember.setLastStatus(MHereConstants.STATUS_CHECKEDIN_CHECKOUT);
                                    } else if (teamMember.getPunchOut() != 0) {
                                        teamMember.setLastStatus(MHereConstants.STATUS_CHECKEDOUT);
                                    } else if (teamMember.getPunchIn() != 0) {
                                        teamMember.setLastStatus(MHereConstants.STATUS_CHECKEDIN);
                                    } else if (teamMember.getDayType().trim().equalsIgnoreCase("L") || teamMember.getDayType().trim().equalsIgnoreCase("T")
                                            || teamMember.getDayType().trim().equalsIgnoreCase("H") || teamMember.getDayType().trim().equalsIgnoreCase("W"))
                                        teamMember.setLastStatus(MHereConstants.STATUS_ONLEAVE);
                                    else {
                                        teamMember.setLastStatus(MHereConstants.STATUS_PENDING);
                                    }
                                    // A missing referenceUploaded or xcallid throws before
                                    // anything is stored, so nothing from this response is saved.
                                    boolean isReferenceIdsSaved = mJsonObject.getBoolean("referenceUploaded");
                                    String xcallID = mJsonObject.getString("xcallid");
                                    SharedPrefHelper.putRawString(R.string.sharepref_employee_xcallid_search,
                                            xcallID);
                                    Gson GsonObj = new Gson();

                                    String json = GsonObj.toJson(teamMember);
                                    SharedPrefHelper.putRawString(R.string.sharepref_local_data_employee_search,
                                            json);
                                    // On a parsed response the listener receives only "true" or
                                    // "false" from referenceUploaded. The employee details are
                                    // read back from shared preferences.
                                    threadStatusListener.onThreadSuccess(String.valueOf(isReferenceIdsSaved));

                                }
                            } else {
                                threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                            }
                        } else if (result.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                            if (result.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                // A call that already came from a refresh does not refresh again.
                                // This stops an expired token from looping through refreshes.
                                if (isFromRefresh) {
                                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                } else {
                                    AuthManager authManager = new AuthManager(mContext, miscRefreshTokenListener);
                                    AppState appState = new AppState();
                                    // AppState carries the listener and both identifiers, so the
                                    // search can be repeated after the token is refreshed.
                                    appState.setmListener(threadStatusListener);
                                    appState.setEmpId(empId);
                                    appState.setPhoneNumber(mobileNumber);
                                    try {
                                        authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_SEARCH_EMP_TERMINAL, appState, true);
                                    } catch (JSONException e) {
                                        String errorDetails = "----------Caught Error----------\n" +
                                                e.getMessage();
                                        if (mContext != null) {
                                            DebugLog.e(mContext.getClass(), errorDetails, true);
                                        }
                                    }
                                }

                            } else {
                                // Any other error code is reported with the message parsed from
                                // the response.
                                threadStatusListener.onThreadFailure(ResponseParser.parseError(result).getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                    }
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                }
            }

            @Override
            public void onThreadFailure(String error) {
                // Timeouts, no network, a generic exception and any other error all produce the
                // same user-facing message.
                if (error.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || error.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)
                        || error.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                } else if (error.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkout_fail_msg));
                }
            }
        };

        // While an AD refresh is running or the session is invalid, no request is sent and no
        // listener is called.
        if (!AuthManager.isADRefreshInProgress) {
            if (AppUtils.isSessionValid()) {
                new NetworkOperationTask(mContext,
                        mRequest, listener, true, true, progressMsg, MHereConstants.MARKIN).execute();
            }
        }

    }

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
                                    new AnnouncementFetcher(mContext, threadStatusListener).getManagerApprovalStatus(isFromRefresh);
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
                                        // With isFromRefresh true the failure is reported instead
                                        // of refreshing again.
                                        if (isFromRefresh)
                                            threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                        else {
                                            AuthManager bearerTokenManager = new AuthManager(mContext, miscRefreshTokenListener);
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
                                            ErrorInfo msg = ResponseParser.parseError(responseObject);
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

    // Fetches the user's profile and stores the settings that the response carries
    public void getMyProfile(){

        if (mContext != null) DebugLog.v(mContext.getClass(), "getMy profile",
                true);

        ApiRequest apiRequest = new ApiRequest();

        ArrayList<RequestHeader> headers = new ArrayList<>();

        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setKey(HEADER_CONTENTTYPE);
        requestHeader.setValue(HEADER_VAL_JSON_TYPE);
        headers.add(requestHeader);

        requestHeader = new RequestHeader();
        requestHeader.setKey(HEADER_ACCESS_TOKEN);
        requestHeader.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(requestHeader);

        requestHeader = new RequestHeader();
        requestHeader.setKey(HEADER_DEVICE_OS);
        requestHeader.setValue(ANDROID);
        headers.add(requestHeader);

        // If the app id cannot be obtained, the header is left out rather than failing the
        // request.
        try {
            requestHeader = new RequestHeader();
            requestHeader.setKey(HEADER_APP_ID);
            requestHeader.setValue(AppHelper.commonAppId(mContext));
            headers.add(requestHeader);
        }catch(Exception e){

        }

        // The version header is added even when the package lookup fails, just without its value
        // set.
        requestHeader = new RequestHeader();
        requestHeader.setKey(HEADER_APP_VERSION);
        try {
            requestHeader.setValue(MHApplication.getContext().getPackageManager().getPackageInfo(MHApplication.getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(requestHeader);

        apiRequest.setUrl("https://api.example/profileservice/getMyProfile");
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadFailure(String errorMsg) {
                // Transport failures hand EMPTY_RESULT to the listener, not the error message.
                threadStatusListener.onThreadFailure(EMPTY_RESULT);
            }

            @Override
            public void onThreadSuccess(String result) {
                if (result == "") {
                    threadStatusListener.onThreadFailure(result);
                } else if (result.contains(JKEY_STATUS)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // AT0104 does not return, so the response still goes through the checks
                        // below and may be stored as a profile.
                        if ((obj.getString(MHereConstants.JKEY_CODE)
                                .equals(AT0104))) {

                            // The version check runs at most once per calendar day. The timestamp
                            // is written before isCurrentVersion is read, so the update
                            // notification also shows at most once a day, even if it is skipped.
                            if (!AppHelper.isDateToday(getLong(R.string.sharepref_time_versionchk, 0L)) &&
                                    obj.has(MHereConstants.JKEY_APPVERSION)){
                                putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                if(obj.getJSONObject(MHereConstants.JKEY_APPVERSION)
                                        .getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                        .equalsIgnoreCase(FALSE)){
                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                        }

                        // AT0115 logs the user off. The server's error message is shown when there
                        // is one, and the bundled text is used otherwise.
                        if ((obj.getString(MHereConstants.JKEY_CODE)
                                .equals(AT0115))) {
                            if(obj.has(JKEY_ERROR_MSG))
                                AppUtils.userLogoffOnUnauthorized(mContext, obj.getString(JKEY_ERROR_MSG));
                            else
                                AppUtils.userLogoffOnUnauthorized(mContext, mContext.getResources().getString(R.string.user_unauth));
                            return;
                        }
                        if ((obj.getString(MHereConstants.JKEY_CODE)
                                .equals(AT0103))) {
                            // Code AT0103 starts a token refresh and returns here. The AppState
                            // carries threadStatusListener, so the outcome reaches the caller
                            // through the refresh, and only refresh failures come back through
                            // miscRefreshTokenListener.
                            AuthManager authManager = new AuthManager(mContext, miscRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmListener(threadStatusListener);
                            appState.setForeground(true);
                            try
                            {
                                // hit refresh token API
                                authManager.refreshAccessToken(EXPIRED_AT_GET_MY_PROFILE, appState, false);
                            }
                            catch( JSONException e )
                            {
                                String mssg = "----------Caught Error----------\n" + e.getMessage();
                                if (mContext != null) DebugLog.e(mContext.getClass(), mssg, true);
                            }
                            return;
                        }

                        // AT0102 ends the session the same way, with the server message preferred
                        // over the bundled text.
                        if ((obj.getString(MHereConstants.JKEY_CODE)
                                .equals(AT0102))) {
                            if(obj.has(JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, obj.getString(JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }
                        // Any status other than success ends here, once the code checks above have
                        // run.
                        if (!obj.getString(JKEY_STATUS).equals(
                                JVAL_SUCCESS)) {
                            return;
                        }
                        // The profile time is recorded before the login flow is parsed, so it is
                        // set even when that parsing fails.
                        MhereSettings.INSTANCE.setGetProfileTime(System.currentTimeMillis());
                        JSONObject responseObject = obj.getJSONObject(MHereConstants.JKEY_RESPONSE);

                        // Flags are written one by one. If a later key is missing or will not
                        // parse, the values stored before it stay stored and the rest keep their
                        // old values.
                        try {
                            JSONObject objLoginFlow = obj
                                    .getJSONObject(MHereConstants.JKEY_LOGIN_FLOW);
                            // The sunset value must parse as an int, and it is stored before the
                            // test. Any value above zero, such as "2", logs the user out and stops
                            // before any later flag is stored, and the listener is not called. "0"
                            // carries on.
                            if(objLoginFlow.has(SUNSET)&& objLoginFlow.getString(SUNSET)!=null && !objLoginFlow.getString(SUNSET).isEmpty()) {
                                MhereSettings.INSTANCE.setGetSunsetFlag(Integer.parseInt(objLoginFlow.getString(SUNSET)));
                                if(Integer.parseInt(objLoginFlow.getString(SUNSET))>0){
                                    callLogoutFromAppMain(AnnouncementFetcher.this, mContext);
                                    return;
                                }
                            }

                            // These keys are required. getString throws JSONException when a key
                            // is absent, and that ends parsing in the catch below.
                            putBoolean(R.string.sharepref_is_FR_enabled,
                                    Boolean.parseBoolean(objLoginFlow
                                            .getString(JKEY_FRENABLED)));

                            putBoolean(
                                    R.string.sharepref_is_otp_login,
                                    Boolean.parseBoolean(objLoginFlow
                                            .getString(JKEY_OTPENABLED)));

                            putBoolean(
                                    R.string.sharepref_is_reference_image_uploaded,
                                    Boolean.parseBoolean(objLoginFlow
                                            .getString(JKEY_REFERNCESUPLOADED)));

                            // getInt accepts either a JSON number or a numeric string.
                            putInt(R.string.sharepref_comment_size,
                                    objLoginFlow.getInt(JKEY_COMMENTSIZE));

                            putBoolean(
                                    R.string.sharepref_is_fr_feedback_enabled,
                                    Boolean.parseBoolean(objLoginFlow
                                            .getString(JKEY_FRFEEDBACKENABALED)));
                            putBoolean(
                                    R.string.sharepref_is_fr_upload_mandatory,
                                    Boolean.parseBoolean(objLoginFlow
                                            .getString(JKEY_FRUPLOADMANDATORY)));

                            // The attempt count arrives as a string, so "3" is stored as 3. A
                            // non-numeric string throws NumberFormatException, which the catch
                            // below also takes.
                            putInt(R.string.sharepref_fr_numberofupload_attempts,
                                    Integer.parseInt(objLoginFlow
                                            .getString(JKEY_NOOFUPLOADATTEMPTS)));

                            // Unlike the other optional keys, a missing wfhRadius resets the value
                            // to "100" instead of keeping the previous one.
                            if(objLoginFlow.has("wfhRadius")) {
                                MhereSettings.INSTANCE.setWfhRadius(objLoginFlow.getString("wfhRadius"));
                            } else {
                                MhereSettings.INSTANCE.setWfhRadius("100");
                            }

                            // Each optional flag is written only when its key is present.
                            // Otherwise the value stored earlier stays in place.
                            if (objLoginFlow.has("managerWorkLocationFlag"))
                                putBoolean(
                                        R.string.sharepref_work_location_enabled,
                                        Boolean.parseBoolean(objLoginFlow
                                                .getString("managerWorkLocationFlag")));
                            if (objLoginFlow.has("terminalAttendanceFlag"))
                                putBoolean(
                                        R.string.sharepref_is_terminal_enabled,
                                        Boolean.parseBoolean(objLoginFlow
                                                .getString("terminalAttendanceFlag")));
                            if (objLoginFlow.has("managerFlag"))
                                putBoolean(
                                        R.string.sharepref_is_manager_approval_enabled,
                                        Boolean.parseBoolean(objLoginFlow
                                                .getString("managerFlag")));

                            if (objLoginFlow.has("worklocationMinRadius"))
                                putInt(R.string.sharepref_work_location_min_radius,
                                        Integer.parseInt(objLoginFlow.getString("worklocationMinRadius")));
                            if (objLoginFlow.has("worklocationMaxRadius"))
                                putInt(R.string.sharepref_work_location_max_radius,
                                        Integer.parseInt(objLoginFlow.getString("worklocationMaxRadius")));
                            if (objLoginFlow.has("worklocationValidity"))
                                putInt(R.string.sharepref_work_location_validitydays,
                                        Integer.parseInt(objLoginFlow.getString("worklocationValidity")));
                            if (objLoginFlow.has("symptomCheckerFlag"))
                                putBoolean(
                                        R.string.sharepref_symtom_checker_enabled,
                                        Boolean.parseBoolean(objLoginFlow
                                                .getString("symptomCheckerFlag")));

                            if (objLoginFlow.has("peopleFirstFlag"))
                                putBoolean(
                                        R.string.sharepref_people_choice_app_enabled,
                                        Boolean.parseBoolean(objLoginFlow
                                                .getString("peopleFirstFlag")));

                            if (objLoginFlow.has("peopleFirstIntent"))
                                putRawString(
                                        R.string.sharepref_people_choice_app_package_name,
                                        objLoginFlow
                                                .getString("peopleFirstIntent"));

                            if (objLoginFlow.has("peopleFirstSupportedVersion"))
                                putRawString(
                                        R.string.sharepref_people_choice_app_supported_version,
                                        objLoginFlow
                                                .getString("peopleFirstSupportedVersion"));

                            if (objLoginFlow.has("peopleFirstDownloadUrl"))
                                putRawString(
                                        R.string.sharepref_people_choice_app_downloadurl,
                                        objLoginFlow
                                                .getString("peopleFirstDownloadUrl"));

                            if (objLoginFlow.has("locationSyncFlag")) {
                                putBoolean(R.string.sharepref_location_sync_flag, objLoginFlow.getBoolean("locationSyncFlag"));

                                // Frequency and radio-element settings are refreshed only while
                                // syncing is on. When the flag is false, their old stored values
                                // are left alone.
                                if(objLoginFlow.getBoolean("locationSyncFlag")) {
                                    if(objLoginFlow.has("locationSyncFrequency")) {
                                        putString(R.string.sharepref_location_sync_frequency, objLoginFlow.getString("locationSyncFrequency"));
                                    }

                                    if(objLoginFlow.has("radioElementFlag")) {
                                        putBoolean(R.string.sharepref_location_sync_radio_elements, objLoginFlow.getBoolean("radioElementFlag"));
                                    }
                                }
                            }

                            if(objLoginFlow.has("dayClosureFormFlag")){
                                putBoolean(R.string.sharepref_daily_closure_forms_enabled,Boolean.parseBoolean(objLoginFlow.getString("dayClosureFormFlag")));
                            }
                            // buId is read from the top-level object, not from the login flow.
                            if(obj.has("buId")){
                                putRawString(R.string.share_pref_list_bu,obj.getString("buId"));
                            }

                            if(objLoginFlow.has("readOnlyFlag")){
                                AppUtils.AppLog("Login" + objLoginFlow.getBoolean("readOnlyFlag"));
                                putBoolean(R.string.sharepref_read_only_flag, objLoginFlow.getBoolean("readOnlyFlag"));
                            }

                            // The profile fields are parsed only when the response carries an
                            // employee id. The listener hears the outcome once, below.
                            if (responseObject.has(MHereConstants.LOGIN_JKEY_EMPID)) {
                                ResponseParser.parseVerifyOTPResponse(mContext,responseObject,new TextCallback() {
                                    @Override
                                    public void onThreadSuccess(String value) {
                                    }

                                    @Override
                                    public void onThreadFailure(String value) {
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(result);
                            return;
                        }
                        threadStatusListener.onThreadSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        threadStatusListener.onThreadFailure(result);
                    }
                }
                else {
                    threadStatusListener.onThreadFailure(result);
                }
            }
        };

        // The request is sent only when no access token refresh is running and the session is
        // valid. Otherwise nothing is sent and neither callback on the listener fires.
        if (!AuthManager.isADRefreshInProgress) {
            if (AppUtils.isSessionValid()) {
                new NetworkOperationTask(mContext, apiRequest, callback, false, false, progressMsg).execute();
            }
        }
    }

    /**
     * Sends a GET team search with the session headers and delivers a Cursor of results to
     * cursorListener. Pass isFromRefresh as true when re-sending after a token refresh; a second
     * expired-token reply then fails instead of starting another refresh.
     */
    public void getSearchView(final boolean isFromRefresh, final String searchData) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getSearchView", true);
        }

        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();
        RequestHeader tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        tempHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        tempHeader.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_APP_ID);
        tempHeader.setValue(AppHelper.commonAppId(mContext));
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        tempHeader.setValue(MHereConstants.ANDROID);
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the version header is still added, just with no value set.
        PackageInfo pinfo = null;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            tempHeader.setValue(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(tempHeader);

        // The search text goes into the query string exactly as passed in; nothing here encodes
        // it.
        String myUrl = "https://api.example/getTeamSearch.json?searchText=" + searchData;
        request.setUrl(myUrl);

        request.setHeaders(headers);
        request.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback listener =
                new StringCallback() {
                    @Override
                    public void onThreadSuccess(String results) {

                        // While a token refresh is running, replies are dropped without calling
                        // any listener.
                        if (AuthManager.isADRefreshInProgress) {
                            return;
                        }
                        if (results != "") {
                            // A reply with no status key is not parsed and is reported as a
                            // failure with the raw text.
                            if (results.contains(MHereConstants.JKEY_STATUS)) {
                                try {
                                    JSONObject obj = null;
                                    obj = new JSONObject(results);

                                    // getString throws if the code key is missing, so such a reply
                                    // ends up in the catch below as a failure.
                                    if (obj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                        // A missing fetch time reads as 0, so the elapsed time is
                                        // huge and the session-expired path is taken. The request
                                        // is retried only when the token is younger than the
                                        // buffer.
                                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0L)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                            if (obj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                                AppUtils.userSessionExpired(mContext, true, obj.getString(MHereConstants.JKEY_ERROR_MSG));
                                            } else {
                                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                            }
                                        } else {
                                            // token was fetched only recently: retry the request
                                            AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(mContext, cursorListener);
                                            // The retry uses a new instance with the same
                                            // cursorListener, so its result reaches the original
                                            // caller.
                                            announcementFetcher.getSearchView(isFromRefresh, searchData);
                                        }
                                    } else if (obj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                        if (obj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                            AppUtils.userLogoffOnMandateUpdate(mContext, obj.getString(MHereConstants.JKEY_ERROR_MSG));
                                        } else {
                                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    } else {

                                        // The app version check runs at most once per calendar
                                        // day. The day's timestamp is stored only when the reply
                                        // carries the version object.
                                        if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0L))) {
                                            if (obj.has(MHereConstants.JKEY_APPVERSION)) {
                                                SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                                if (obj.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                                }
                                            }
                                        }

                                        if (obj.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                            ArrayList TMListFinal = AppUtils.setStatus(ResponseParser.parseEmployeeData(obj.getJSONArray(MHereConstants.JKEY_RESPONSE)));
                                            // The old list is emptied before it is replaced, so
                                            // any code still holding the old reference sees it
                                            // empty.
                                            MHApplication.searchList.clear();
                                            MHApplication.searchList = new ArrayList<>(TMListFinal);
                                            // An empty result list is reported as a failure
                                            // carrying the raw reply, not as an empty cursor.
                                            if (TMListFinal.size() > 0) {
                                                Cursor myCursor = AppUtils.convertTMArrayListToCursor(TMListFinal);
                                                cursorListener.onThreadSuccess(myCursor);
                                                return;
                                            } else {
                                                cursorListener.onThreadFailure(results);
                                                return;
                                            }
                                        } else if (obj.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                            if (obj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                                // A reply already re-sent after a refresh fails
                                                // here, so refresh and resend cannot repeat each
                                                // other.
                                                if (isFromRefresh) {
                                                    cursorListener.onThreadFailure(results);
                                                    return;
                                                } else {
                                                    // AppState carries the listener and search text so
                                                    // the search can be re-sent once the new token
                                                    // arrives.
                                                    AuthManager authManager = new AuthManager(mContext, tmDataSearchTokenListener);
                                                    AppState store = new AppState();
                                                    store.setmCursorListener(cursorListener);
                                                    store.setForeground(true);
                                                    store.setSearchData(searchData);
                                                    // If the refresh throws here, the error is only
                                                    // logged and the search listener is never called.
                                                    try {
                                                        authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_TEAMMEMBERSEARCH, store, true);
                                                    } catch (JSONException e) {
                                                        String trace = "----------Caught Error----------\n" + e.getMessage();
                                                        if (mContext != null) {
                                                            DebugLog.e(mContext.getClass(), trace, true);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Other error codes only show a toast;
                                                // cursorListener is not called.
                                                ToastUtils.showToastError(mContext, ResponseParser.parseError(obj));
                                                return;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    cursorListener.onThreadFailure(results);
                                }
                            } else {
                                cursorListener.onThreadFailure(results);
                            }
                        } else {
                            cursorListener.onThreadFailure(results);
                        }
                    }

                    @Override
                    public void onThreadFailure(String errorMsg) {
                        if (AuthManager.isADRefreshInProgress) {
                            return;
                        }
                        // Every transport failure is reported as the same EMPTY_RESULT value,
                        // whatever errorMsg was.
                        cursorListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                    }
                };

        // Nothing is sent, and no listener is called, while a refresh is running or the session is
        // invalid.
        if ((!AuthManager.isADRefreshInProgress) && AppUtils.isSessionValid()) {
            NetworkOperationTask task = new NetworkOperationTask(mContext, request, listener, false, false, progressMsg);
            task.execute();
        }
    }

    /**
     * Fetches system work locations around cLatlng within a fixed radius and delivers a list of
     * WorkLocation objects to workLocationListener. cLatlng must not be null.
     */
    public void getSystemLocation(final LatLng cLatlng, final boolean isFromRefresh) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getOfficeLocations", true);
        }

        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();
        RequestHeader tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        tempHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        tempHeader.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));



        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_APP_ID);
        tempHeader.setValue(AppHelper.commonAppId(mContext));
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        tempHeader.setValue(MHereConstants.ANDROID);
        headers.add(tempHeader);
        tempHeader = new RequestHeader();
        tempHeader.setKey(MHereConstants.HEADER_APP_VERSION);
        PackageInfo pinfo = null;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            tempHeader.setValue(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(tempHeader);

        int radius = MHereConstants.OFFICE_LOCATIONS_RADIUS_F;
        // For example, a point at 19.07, 72.87 gives POI_URL_EXTRA_PART1 + "19.07,72.87" +
        // POI_URL_EXTRA_PART2 + radius + "&op=1,3,8,9,10,15".
        String urlExtra =
                MHereConstants.POI_URL_EXTRA_PART1 + cLatlng.latitude + "," + cLatlng.longitude + MHereConstants.POI_URL_EXTRA_PART2 + radius + "&op=1,3,8,9,10,15";
        String myUrl = "https://api.example/getCustomPoi.json" + urlExtra;
        request.setUrl(myUrl);

        request.setHeaders(headers);
        request.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback listener =
                new StringCallback() {
                    @Override
                    public void onThreadSuccess(String results) {
                        // As with search, replies that arrive during a token refresh are dropped
                        // without a callback.
                        if (AuthManager.isADRefreshInProgress) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(results);
                            // A reply with no code key, or one that is not JSON, goes to the catch
                            // and is reported as a failure with the raw text.
                            if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0L)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // token was fetched only recently: retry the request
                                    AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(mContext, workLocationListener);
                                    announcementFetcher.getSystemLocation(cLatlng, isFromRefresh);
                                }
                            } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            } else {
                                if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0L))) {
                                    if (jsonObject.has(MHereConstants.JKEY_APPVERSION)) {
                                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                        }
                                    }
                                }
                                String statusName = "";
                                if (jsonObject.has(MHereConstants.POI_JKEY_STATUS)) {
                                    statusName = jsonObject.getString(MHereConstants.POI_JKEY_STATUS);
                                }
                                // A missing status stays "", which matches neither branch and
                                // falls through to the code checks.
                                if (statusName.trim().equals(MHereConstants.POI_JKEY_SUCCESS)) {

                                    if (jsonObject.has(MHereConstants.POI_JKEY_POILIST)) {
                                        // The saved fetch position and time are updated only if
                                        // the POI array is present and parses.
                                        JSONArray poiArray = jsonObject.getJSONObject(MHereConstants.POI_JKEY_POILIST).getJSONArray(MHereConstants.POI_JKEY_POI);
                                        ResponseParser.parsePOIResponse(poiArray);
                                        SharedPrefHelper.putString(R.string.sharepref_lastPOIfetchLat, String.valueOf(cLatlng.latitude));
                                        SharedPrefHelper.putString(R.string.sharepref_lastPOIfetchLon, String.valueOf(cLatlng.longitude));
                                        SharedPrefHelper.putLong(R.string.sharepref_lastPOIfetchTime, System.currentTimeMillis());
                                        ArrayList<Object> myWorkLocationList = new ArrayList<>();
                                        for (int i = 0; i < poiArray.length(); i++) {
                                            JSONObject poiObj = poiArray.getJSONObject(i);
                                            WorkLocation workLocation = new WorkLocation();
                                            // getDouble throws when lat or lon is missing, which
                                            // fails the whole reply through the catch. An entry
                                            // with a coordinate of exactly 0.0 is skipped.
                                            if ((poiObj.getDouble(MHereConstants.POI_JKEY_LAT) != 0.0) && (poiObj.getDouble(MHereConstants.POI_JKEY_LON) != 0.0)) {
                                                if (poiObj.has(MHereConstants.POI_JKEY_POIID)) {
                                                    workLocation.worklocationId = poiObj.getString(MHereConstants.POI_JKEY_POIID);
                                                }
                                                if (poiObj.has(MHereConstants.POI_JKEY_LAT)) {
                                                    workLocation.latitude = String.valueOf(poiObj.getDouble(MHereConstants.POI_JKEY_LAT));
                                                }
                                                if (poiObj.has(MHereConstants.POI_JKEY_LON)) {
                                                    workLocation.longitude = String.valueOf(poiObj.getDouble(MHereConstants.POI_JKEY_LON));
                                                }
                                                if (poiObj.has(MHereConstants.POI_JKEY_NAME)) {
                                                    workLocation.locationName = poiObj.getString(MHereConstants.POI_JKEY_NAME);
                                                }
                                                if(poiObj.has(MHereConstants.POI_JKEY_FULLADDRESS)){
                                                    workLocation.address = String.valueOf(poiObj.getString(MHereConstants.POI_JKEY_FULLADDRESS));
                                                }
                                                if (poiObj.has(MHereConstants.POI_JKEY_RADIUS)) {
                                                    workLocation.radius = poiObj.getString(MHereConstants.POI_JKEY_RADIUS);
                                                }
                                                // A missing or empty radius falls back to the
                                                // default zone radius.
                                                if ((workLocation.radius == null) || (workLocation.radius.equals(""))) {
                                                    workLocation.radius = MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS;
                                                }
                                            } else {
                                                continue;
                                            }
                                            // The list keeps the order of poiArray.
                                            myWorkLocationList.add(workLocation);
                                        }
                                        workLocationListener.onThreadSuccess("",myWorkLocationList);
                                    } else {
                                        // A success reply without a POI list is reported as a
                                        // failure with an empty message.
                                        workLocationListener.onThreadFailure("");
                                    }
                                } else if (statusName.trim().equals(MHereConstants.JVAL_ERROR)) {
                                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                        if (isFromRefresh) {
                                            workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                            return;
                                        } else {
                                            // An empty PendingRequest is stored as the request to
                                            // resend after the refresh.
                                            PendingRequest request = new PendingRequest();
                                            AuthManager authManager = new AuthManager(mContext, getManagerWorkLocationfreshTokenListener);
                                            AppState store = new AppState();
                                            store.setWorkLocation(workLocationListener);
                                            store.setmCheckLatlng(cLatlng);
                                            store.setResendRequest(request);
                                            try {
                                                authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_SYSTEM_WORK_LOCATION, store, true);
                                            } catch (JSONException e) {
                                                String trace = "----------Caught Error----------\n" + e.getMessage();
                                                if (mContext != null) {
                                                    DebugLog.e(mContext.getClass(), trace, true);
                                                }
                                            }
                                        }
                                    } else {
                                        // The message is read from the literal "message" key; if
                                        // that key is absent, the catch reports the raw reply.
                                        workLocationListener.onThreadFailure(jsonObject.getString("message"));
                                    }
                                } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals("PO0203")) {
                                    workLocationListener.onThreadFailure("No result found");
                                } else {
                                    workLocationListener.onThreadFailure(results);
                                }
                            }
                        } catch (JSONException e) {
                            workLocationListener.onThreadFailure(results);
                            String trace = "----------Caught Error----------\n" + e.getMessage();
                            if (mContext != null) {
                                DebugLog.e(mContext.getClass(), trace, true);
                            }
                        }

                    }

                    @Override
                    public void onThreadFailure(String errorMsg) {
                        // Every transport failure maps to the same check-in failure text. Unlike
                        // search, this path does not check for a running refresh, so failures are
                        // forwarded even during one.
                        if (errorMsg.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || errorMsg.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) || errorMsg.equals(mContext.getResources().getString(R.string.no_network))) {
                            workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                        } else {
                            if (errorMsg.equals(MHereConstants.EXCEPTION)) {
                                workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                            } else {
                                workLocationListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                            }
                        }
                    }
                };

        // As with search, nothing is sent and no callback is made during a refresh or when the
        // session is invalid.
        if ((!AuthManager.isADRefreshInProgress) && (AppUtils.isSessionValid())) {
            NetworkOperationTask task = new NetworkOperationTask(mContext, request, listener, false, false, progressMsg);
            task.execute();
        }

    }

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

    /**
     * Requests custom POIs matching poi and reports them to workLocationListener as WorkLocation
     * entries. isFromRefresh marks a call made after a token refresh.
     */
    public void getWorkLocationDetails(final String poi, final boolean isFromRefresh) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getWorkLocationDetails", true);
        }

        progressMsg = "Fetching Office details...";
        // poi is appended as is, without URL encoding, so it must already be valid inside a query
        // string. The op list is part of this query.
        String url = "https://api.example/getCustomPoi.json" +(SharedPrefHelper.getString(R.string.sharepref_emptype).equals(MHereConstants.NON_FIELD_EMPLOYEE)? "?field=1&value="+poi+"&op=1,3,8,9,10,15":"?field=1&value="+poi+"&op=1,3,8,9,10,15");
        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();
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
        header.setValue(AppHelper.commonAppId(mContext));
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_DEVICE_OS);
        header.setValue(MHereConstants.ANDROID);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_VERSION);
        // The app version header is added even when the package lookup fails, in which case its
        // value is never set.
        try {
            String version = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            header.setValue(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header);

        request.setUrl(url);
        request.setHeaders(headers);
        request.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadSuccess(String response) {
                // While an AD refresh is in progress the response is dropped and no listener is
                // called, so the caller gets neither success nor failure.
                if(AuthManager.isADRefreshInProgress) return;
                JSONObject jsonObject;
                try {
                    String status = "";
                    jsonObject = new JSONObject(response);
                    // The code field is read before status. If it is missing, getString throws and
                    // the catch below reports the whole response as a failure.
                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                        // The session expires only if the token was fetched more than
                        // SESSION_EXPIRY_BUFFER_TIME ago. A freshly fetched token gets the same
                        // query retried instead. With no stored fetch time the default 0 makes the
                        // elapsed time the full epoch millis, so the session always expires.
                        if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            } else {
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            }
                        } else {
                            //refresh
                            AnnouncementFetcher afetcher = new AnnouncementFetcher(mContext, workLocationListener);
                            afetcher.getWorkLocationDetails(poi,isFromRefresh);
                        }
                        // Both AT0102 outcomes return without calling workLocationListener here;
                        // only the retry, if any, reports back.
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        } else {
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        }
                        return;
                    }
                    // The version check runs at most once per calendar day. The timestamp is
                    // written only when the response carries an app version block, so responses
                    // without it leave the check pending.
                    if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                        if (jsonObject.has(MHereConstants.JKEY_APPVERSION)) {
                            SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                            JSONObject verJObject = jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION);
                            // A missing isCurrentVersion key throws here after the day's timestamp
                            // is already saved. The response is then reported as a failure even if
                            // its POI list is valid, and the check is not repeated today.
                            if (verJObject.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            }
                        }
                    }
                    // A response without a status leaves status empty, which matches neither
                    // branch below and ends in the "No result found" path.
                    if (jsonObject.has(MHereConstants.POI_JKEY_STATUS)) {
                        status = jsonObject.getString(MHereConstants.POI_JKEY_STATUS);
                    }
                    if (status.trim().equals(MHereConstants.POI_JKEY_SUCCESS)) {
                        if (jsonObject.has(MHereConstants.POI_JKEY_POILIST)) {
                            JSONObject jsonObjectPOIList = jsonObject.getJSONObject(MHereConstants.POI_JKEY_POILIST);
                            // getJSONArray throws if the poi entry is not an array, so a single
                            // object here ends in the catch block.
                            JSONArray jsonArray = jsonObjectPOIList.getJSONArray(MHereConstants.POI_JKEY_POI);
                            ArrayList<Object> workLocationList = new ArrayList<>();
                            // An empty array still reaches onThreadSuccess, with an empty list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectPOI = jsonArray.getJSONObject(i);
                                WorkLocation wr = new WorkLocation();
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_FULLADDRESS)) {
                                    wr.address = jsonObjectPOI.getString(MHereConstants.POI_JKEY_FULLADDRESS);
                                } else
                                    wr.address = "Address not found";

                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_LAT)) {
                                    wr.latitude = jsonObjectPOI.getString(MHereConstants.POI_JKEY_LAT);
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_LON)){
                                    wr.longitude = jsonObjectPOI.getString(MHereConstants.POI_JKEY_LON);
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_POIID)){
                                    wr.worklocationId = jsonObjectPOI.getString(MHereConstants.POI_JKEY_POIID);;
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_NAME)) {
                                    wr.locationName = jsonObjectPOI.getString(MHereConstants.POI_JKEY_NAME);
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_RADIUS)) {
                                    wr.radius = jsonObjectPOI.getString(MHereConstants.POI_JKEY_RADIUS);
                                }

                                // A missing or empty radius falls back to
                                // DEFAULT_CIRCULAR_ZONE_RADIUS, so every entry passed on has a
                                // radius. Latitude, longitude, id and name may stay unset.
                                if (wr.radius == null || wr.radius.equals(""))
                                    wr.radius = MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS;

                                // Every location built from this response is marked
                                // system_defined.
                                wr.sourcesystem = "system_defined";
                                workLocationList.add(wr);
                            }
                            workLocationListener.onThreadSuccess("", workLocationList);

                        } else {
                            workLocationListener.onThreadFailure(response);
                            AppUtils.AppLog(response);
                        }
                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        // With isFromRefresh set, AT0103 is passed on as a failure instead of
                        // starting another token refresh, so this call starts at most one refresh.
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                            if (isFromRefresh) {
                                workLocationListener.onThreadFailure(response);
                            } else {
                                // get Fetsh the accesss token
                                AuthManager authManagerGetWorkLocationDetails = new AuthManager(mContext, getManagerWorkLocationfreshTokenListener);
                                // The listener and search term are handed to the refresh in an
                                // AppState.
                                AppState appStateGetWorkLocaitonDetails = new AppState();
                                appStateGetWorkLocaitonDetails.setWorkLocation(workLocationListener);
                                appStateGetWorkLocaitonDetails.setSearchData(poi);
                                try {
                                    authManagerGetWorkLocationDetails.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_WORK_LOCATION_DETAILS, appStateGetWorkLocaitonDetails, true);
                                } catch (JSONException ex) {
                                    String stackTraceMsg = "----------Caught Error----------\n" + ex.getMessage();
                                    if (mContext != null)
                                        DebugLog.e(mContext.getClass(), stackTraceMsg, true);
                                    workLocationListener.onThreadFailure(response);
                                    AppUtils.AppLog(response);
                                }
                            }

                        } else {
                            // Error codes other than AT0103 also report to workLocationListener.
                            workLocationListener.onThreadFailure(response);
                        }
                    } else {
                        // Both paths show the same toast. PO0203 passes a fixed message, and any
                        // other code passes the raw response.
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals("PO0203")) {
                            Toast.makeText(mContext, "No result found", Toast.LENGTH_SHORT).show();
                            workLocationListener.onThreadFailure("No result found");
                        } else {
                            Toast.makeText(mContext, "No result found", Toast.LENGTH_SHORT).show();

                            workLocationListener.onThreadFailure(response);
                        }
                    }

                } catch (JSONException ex) {
                    AppUtils.AppLog(response);
                    workLocationListener.onThreadFailure(response);
                    String stackTraceMsg = "----------Caught Error----------\n" + ex.getMessage();
                    if (mContext != null)
                        DebugLog.e(mContext.getClass(), stackTraceMsg, true);
                }
            }

            @Override
            public void onThreadFailure(String response) {
                if(AuthManager.isADRefreshInProgress) return;
                // On a network failure the listener receives EMPTY_RESULT, and the raw response is
                // only logged.
                workLocationListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                AppUtils.AppLog(response);

            }
        };
        // While an AD refresh runs or the session is invalid, no request is sent and neither
        // listener is called.
        if(AuthManager.isADRefreshInProgress || !AppUtils.isSessionValid())
        {

        }else {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, request, callback, true, true, progressMsg);
            networkOperationTask.execute();
        }
    }

    /**
     * Same request and response handling as getWorkLocationDetails, but the query carries no op
     * list.
     */
    public void getWorkLocationDetailsByID(final String poi, final boolean isFromRefresh) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getWorkLocationDetails", true);
        }

        progressMsg = "Fetching Office details...";
        String url = "https://api.example/getCustomPoi.json" +(SharedPrefHelper.getString(R.string.sharepref_emptype).equals(MHereConstants.NON_FIELD_EMPLOYEE)? "?field=1&value="+poi:"?field=1&value="+poi);
        ApiRequest request = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();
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
        header.setValue(AppHelper.commonAppId(mContext));
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_DEVICE_OS);
        header.setValue(MHereConstants.ANDROID);
        headers.add(header);

        header = new RequestHeader();
        header.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            String version = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            header.setValue(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header);

        request.setUrl(url);
        request.setHeaders(headers);
        request.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadSuccess(String response) {
                // Same AD refresh guard as above: the response is dropped and no listener is
                // called.
                if(AuthManager.isADRefreshInProgress) return;
                JSONObject jsonObject;
                try {
                    String status = "";
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                        // Same expiry rule as above, based on the time since the token was
                        // fetched.
                        if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            } else {
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            }
                        } else {
                            //refresh
                            AnnouncementFetcher afetcher = new AnnouncementFetcher(mContext, workLocationListener);
                            // The retry goes through getWorkLocationDetails, so the retried query
                            // carries the op list.
                            afetcher.getWorkLocationDetails(poi,isFromRefresh);
                        }
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG)) {
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        } else {
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        }
                        return;
                    }
                    // Same once-a-day version check, written only when the app version block is
                    // present.
                    if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                        if (jsonObject.has(MHereConstants.JKEY_APPVERSION)) {
                            SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                            JSONObject verJObject = jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION);
                            if (verJObject.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            }
                        }
                    }
                    if (jsonObject.has(MHereConstants.POI_JKEY_STATUS)) {
                        status = jsonObject.getString(MHereConstants.POI_JKEY_STATUS);
                    }
                    if (status.trim().equals(MHereConstants.POI_JKEY_SUCCESS)) {
                        if (jsonObject.has(MHereConstants.POI_JKEY_POILIST)) {
                            JSONObject jsonObjectPOIList = jsonObject.getJSONObject(MHereConstants.POI_JKEY_POILIST);
                            JSONArray jsonArray = jsonObjectPOIList.getJSONArray(MHereConstants.POI_JKEY_POI);
                            ArrayList<Object> workLocationList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectPOI = jsonArray.getJSONObject(i);
                                WorkLocation wr = new WorkLocation();
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_FULLADDRESS)) {
                                    wr.address = jsonObjectPOI.getString(MHereConstants.POI_JKEY_FULLADDRESS);
                                } else
                                    wr.address = "Address not found";

                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_LAT)) {
                                    wr.latitude = jsonObjectPOI.getString(MHereConstants.POI_JKEY_LAT);
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_LON)){
                                    wr.longitude = jsonObjectPOI.getString(MHereConstants.POI_JKEY_LON);
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_POIID)){
                                    wr.worklocationId = jsonObjectPOI.getString(MHereConstants.POI_JKEY_POIID);;
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_NAME)) {
                                    wr.locationName = jsonObjectPOI.getString(MHereConstants.POI_JKEY_NAME);
                                }
                                if (jsonObjectPOI.has(MHereConstants.POI_JKEY_RADIUS)) {
                                    wr.radius = jsonObjectPOI.getString(MHereConstants.POI_JKEY_RADIUS);
                                }

                                // Same radius fallback as above.
                                if (wr.radius == null || wr.radius.equals(""))
                                    wr.radius = MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS;

                                wr.sourcesystem = "system_defined";
                                workLocationList.add(wr);
                            }
                            workLocationListener.onThreadSuccess("", workLocationList);

                        } else {
                            workLocationListener.onThreadFailure(response);
                            AppUtils.AppLog(response);
                        }
                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                            // Same rule as above: at most one token refresh per call.
                            if (isFromRefresh) {
                                workLocationListener.onThreadFailure(response);
                            } else {
                                // get Fetsh the accesss token
                                AuthManager authManagerGetWorkLocationDetails = new AuthManager(mContext, getManagerWorkLocationfreshTokenListener);
                                AppState appStateGetWorkLocaitonDetails = new AppState();
                                appStateGetWorkLocaitonDetails.setWorkLocation(workLocationListener);
                                appStateGetWorkLocaitonDetails.setSearchData(poi);
                                try {
                                    authManagerGetWorkLocationDetails.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_WORK_LOCATION_DETAILS, appStateGetWorkLocaitonDetails, true);
                                } catch (JSONException ex) {
                                    String stackTraceMsg = "----------Caught Error----------\n" + ex.getMessage();
                                    if (mContext != null)
                                        DebugLog.e(mContext.getClass(), stackTraceMsg, true);
                                    workLocationListener.onThreadFailure(response);
                                    AppUtils.AppLog(response);
                                }
                            }

                        } else {
                            workLocationListener.onThreadFailure(response);
                        }
                    } else {
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals("PO0203")) {
                            Toast.makeText(mContext, "No result found", Toast.LENGTH_SHORT).show();
                            workLocationListener.onThreadFailure("No result found");
                        } else {
                            Toast.makeText(mContext, "No result found", Toast.LENGTH_SHORT).show();

                            workLocationListener.onThreadFailure(response);
                        }
                    }

                } catch (JSONException ex) {
                    AppUtils.AppLog(response);
                    workLocationListener.onThreadFailure(response);
                    String stackTraceMsg = "----------Caught Error----------\n" + ex.getMessage();
                    if (mContext != null)
                        DebugLog.e(mContext.getClass(), stackTraceMsg, true);
                }
            }

            @Override
            public void onThreadFailure(String response) {
                if (AuthManager.isADRefreshInProgress) return;
                workLocationListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                AppUtils.AppLog(response);

            }
        };
        // No request is sent and no listener is called while an AD refresh runs or the session is
        // invalid.
        if(AuthManager.isADRefreshInProgress || !AppUtils.isSessionValid())
        {

        }else {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(mContext, request, callback, true, true, progressMsg);
            networkOperationTask.execute();
        }
    }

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
                                        // ResponseParser extracts from the response.
                                        checkinCheckoutListener.onThreadFailure(ResponseParser.parseError(json).getMessage());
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
                                        checkinCheckoutListener.onThreadFailure(ResponseParser.parseError(json).getMessage());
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

    /**
     * Creates url and headers and delegates the job of network operation to networkOperation Task
     *
     * @param isFromRefresh
     *
     */
    public void removeWorkLocationAssignedToEmployee(final boolean isFromRefresh, String workLocationId, String EmpId) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "markIn", true);
        }
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();

        // Construct headers
        ArrayList<RequestHeader> headers = new ArrayList<>();
        // add content-type
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        requestHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(requestHeader);
        // add access-token
        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The token is read each time a request is built, so a retry through a new instance sends
        // the token stored at that moment.
        requestHeader.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(requestHeader);

        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_APP_ID);
        requestHeader.setValue(AppHelper.commonAppId(mContext));
        headers.add(requestHeader);

        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        requestHeader.setValue(MHereConstants.ANDROID);
        headers.add(requestHeader);

        // add App Version
        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_APP_VERSION);

        // On NameNotFoundException the header is still added, with no value set here.
        try {
            requestHeader.setValue(
                    mContext.getPackageManager().getPackageInfo(
                            mContext.getPackageName(), 0).versionName);
        }  catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        headers.add(requestHeader);

        // adding default parameters to post body
        JSONObject jsonParams = new JSONObject();

        JSONObject checkinRequestBody = new JSONObject();

        // Body example: workLocationId "17" and EmpId "42" give
        // {"DeleteWorkLocationMappingRequest":{"workLocationId":"17","empId":"42"}}. A null id
        // removes that key, because org.json drops null values on put.
        try {
            checkinRequestBody.put("workLocationId",workLocationId);
            checkinRequestBody.put("empId",EmpId);
            jsonParams.put("DeleteWorkLocationMappingRequest", checkinRequestBody);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String body = jsonParams.toString();

        // Constructing api request
        apiRequest.setUrl("https://api.example/deleteWorkLocationMapping.json");
        apiRequest.setHeaders(headers);
        apiRequest.setBody(body);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (result != "") {
                    // Only a reply that mentions the status key is parsed; any other reply is
                    // reported as checkin_fail_msg.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jresponse = new JSONObject(result);
                            // AT0102 and AT0104 are handled first and return, so the version check
                            // and the status handling below never run for them.
                            if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                                //Checking again if session is really expired
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (jresponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, jresponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // Inside the buffer time the reply is not taken as a real
                                    // expiry, and the same request is sent again by a fresh
                                    // instance.
                                    new AnnouncementFetcher(mContext, threadStatusListener).removeWorkLocationAssignedToEmployee(isFromRefresh,workLocationId,EmpId);
                                }
                                return;
                            } else if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (jresponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jresponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                                return;
                            }
                            //Checking if App version is outdated
                            if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) && jresponse.has(MHereConstants.JKEY_APPVERSION)) {
                                // The check time is saved before the flag is read, so a reply
                                // without the flag still uses up today's check. It then falls into
                                // the JSONException handler.
                                SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                if (jresponse.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                                }
                            }
                            // A success status still needs code 200. Otherwise the reply's
                            // "message" is reported, and if that key is missing getString throws
                            // into the catch below.
                            if (jresponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                             if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                    threadStatusListener.onThreadSuccess(result);
                                } else {
                                    threadStatusListener.onThreadFailure(jresponse.getString("message"));
                                }
                            } else if (jresponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                    // A request already marked isFromRefresh does not start
                                    // another refresh, so repeated AT0103 replies end in a failure
                                    // instead of a loop.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                    } else {
                                        //Refreshing access token

                                        PendingRequest resendRequest = new PendingRequest();
                                        // A failed refresh goes to
                                        // deleteManagerCreatedWorkTokenListener. appState carries
                                        // the listener, both ids and the PendingRequest into
                                        // refreshAccessToken.
                                        AuthManager authManager = new AuthManager(mContext, deleteManagerCreatedWorkTokenListener);
                                        AppState appState = new AppState();
                                        appState.setmListener(threadStatusListener);
                                        appState.setWorkLocationId(workLocationId);
                                        appState.setEmployeeId(EmpId);
                                        appState.setResendRequest(resendRequest);

                                        try {
                                            authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_REMOVE_WORK_LOCATION_ASSIGNED_TO_EMPLOYEE, appState, true);
                                        } catch (JSONException e) {
                                            // A JSONException here is only logged, and
                                            // threadStatusListener gets no call.
                                            String errorMsg = "----------Caught Error----------\n" + e.getMessage();
                                            if (mContext != null) {
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                            }
                                        }
                                    }
                                } else {
                                    // Any other error code is reported with the message
                                    // ResponseParser takes from the reply.
                                    threadStatusListener.onThreadFailure(ResponseParser.parseError(jresponse).getMessage());
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                        }
                    } else {
                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                    }
                }else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }

            @Override
            public void onThreadFailure(String result) {
                // Timeouts, no network and general exceptions all end in the same
                // checkin_fail_msg.
                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) || result.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }

            }
        };

        // The request is sent only when no AD refresh is running and the session is valid.
        // Otherwise nothing is sent and no listener is called.
        if (AuthManager.isADRefreshInProgress || !AppUtils.isSessionValid()) {

        } else {
            new NetworkOperationTask(mContext, apiRequest, callback,true,true, progressMsg, MHereConstants.MARKIN).execute();
        }
    }

    /**
     * Sends the stored FCM token in a header of a GET request. Reply handling follows
     * removeWorkLocationAssignedToEmployee, except that most failures pass the raw reply on
     * instead of checkin_fail_msg.
     */
    public void saveFCMToken(final boolean isFromRefresh){
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "markIn", true);
        }
        progressMsg = mContext.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();

        // Construct headers
        ArrayList<RequestHeader> headers = new ArrayList<>();
        // add content-type
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        requestHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(requestHeader);
        // add access-token
        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        requestHeader.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(requestHeader);

        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_APP_ID);
        requestHeader.setValue(AppHelper.commonAppId(mContext));
        headers.add(requestHeader);

        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_DEVICE_OS);
        requestHeader.setValue(MHereConstants.ANDROID);
        headers.add(requestHeader);

        // adding FCM token
        requestHeader = new RequestHeader();
        // The token goes in the FcmToken header, because this GET request has an empty body.
        requestHeader.setKey("FcmToken");
        requestHeader.setValue(SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin));
        headers.add(requestHeader);

        // add App Version
        requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            requestHeader.setValue(
                    mContext.getPackageManager().getPackageInfo(
                            mContext.getPackageName(), 0).versionName);
        }  catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        headers.add(requestHeader);

        String body = "";
        // Constructing api request
        apiRequest.setUrl("https://api.example/announcements/saveFCMToken");
        apiRequest.setBody(body);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback callback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (result != "") {
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jresponse = new JSONObject(result);
                            if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                                //Checking again if session is really expired
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (jresponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true, jresponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                } else {
                                    // Inside the buffer time the same call is repeated by a fresh
                                    // instance with the same listener.
                                    new AnnouncementFetcher(mContext, threadStatusListener).saveFCMToken(isFromRefresh);
                                }
                                return;
                            } else if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (jresponse.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, jresponse.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                                return;
                            }
                            //Checking if App version is outdated
                            if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) && jresponse.has(MHereConstants.JKEY_APPVERSION)) {
                                SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                if (jresponse.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE)) {
                                    AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                            if (jresponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                                    threadStatusListener.onThreadSuccess(result);
                                } else {
                                    threadStatusListener.onThreadFailure(jresponse.getString("message"));
                                }
                            } else if (jresponse.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                if (jresponse.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                    // After a refresh, an AT0103 reply is passed on as the raw
                                    // reply and no second refresh starts.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure(result);
                                    } else {
                                        //Refreshing access token
                                        PendingRequest resendRequest = new PendingRequest();
                                        // A failed refresh goes to miscRefreshTokenListener.
                                        // Only the listener is put in appState, since this call
                                        // takes no ids.
                                        AuthManager authManager = new AuthManager(mContext, miscRefreshTokenListener);
                                        AppState appState = new AppState();
                                        appState.setmListener(threadStatusListener);
                                        try {
                                            authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_SAVE_FCM_TOKEN, appState, true);
                                        } catch (JSONException e) {
                                            String errorMsg = "----------Caught Error----------\n" + e.getMessage();
                                            if (mContext != null) {
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                            }
                                        }
                                    }
                                } else {
                                    // Here the error text is the reply's "message". If that key is
                                    // missing, getString throws and the raw reply is reported
                                    // instead.
                                    threadStatusListener.onThreadFailure(jresponse.getString("message"));
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure the raw reply is passed on, not a resource
                            // message.
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        threadStatusListener.onThreadFailure(result);
                    }
                }else {
                    threadStatusListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {

                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION) || result.equals(mContext.getResources().getString(R.string.no_network))) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                } else {
                    threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                }
            }
        };

        // Same gate as removeWorkLocationAssignedToEmployee: with a refresh running or an invalid
        // session nothing is sent and no callback fires.
        if (AuthManager.isADRefreshInProgress || !AppUtils.isSessionValid()) {

        } else {
            new NetworkOperationTask(mContext, apiRequest, callback,false,true, progressMsg, MHereConstants.MARKIN).execute();
        }
    }
}
