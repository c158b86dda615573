package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.PendingRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.data.AuthManager;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.TextCallback;
import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.CursorCallback;
import callbacks.TimedSuccessCallback;

/**
 * Sends two authenticated API calls: removing an employee's work-location mapping, and saving the
 * FCM token. Both send content type, access token, app id, device OS and app version headers, and
 * report the outcome through threadStatusListener.
 */
public class AnnouncementFetcher {
    Context mContext;
    TextCallback threadStatusListener;
    TimedSuccessCallback checkinCheckoutListener;
    CursorCallback cursorListener;
    ListResultCallback workLocationListener;
    String progressMsg;

    /*
     * Listener for the access-token refresh started by saveFCMToken;
     * a failed refresh is passed on to checkinCheckoutListener.
     */
    TextCallback checkOutRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
            //Refresh access token success
        }

        @Override
        public void onThreadFailure(String error) {
            checkinCheckoutListener.onThreadFailure(error);
        }
    };

    /*
     * Listener for the access-token refresh started by removeWorkLocationAssignedToEmployee;
     * a failed refresh is passed on to checkinCheckoutListener.
     */
    TextCallback deleteManagerCreatedWorkTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
            //Refresh access token success
        }

        @Override
        public void onThreadFailure(String error) {
            //Refresh access token failed
            checkinCheckoutListener.onThreadFailure(error);
        }
    };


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
                                    new AnnouncementFetcher(mContext, checkinCheckoutListener).removeWorkLocationAssignedToEmployee(isFromRefresh,workLocationId,EmpId);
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
                                    // ErrorParser takes from the reply.
                                    threadStatusListener.onThreadFailure(ErrorParser.parseError(jresponse).getMessage());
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
                                        // A failed refresh goes to checkOutRefreshTokenListener.
                                        // Only the listener is put in appState, since this call
                                        // takes no ids.
                                        AuthManager authManager = new AuthManager(mContext, checkOutRefreshTokenListener);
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

    /**
     * Both request methods report only through threadStatusListener, so they need an instance
     * built with this constructor.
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

    // Gives callers outside this class access to logoutFromAppMain
    static void callLogoutFromAppMain(AnnouncementFetcher fetcher, Context context) {
        fetcher.logoutFromAppMain(context);
    }

}
