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
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Builds and posts the edit-work-location request, then turns the server's status and code into a
 * single callback on threadStatusListener, a session expiry, a forced logoff or a token refresh.
 */
public class AnnouncementFetcher {
    Context mContext;
    String progressMsg;
    TextCallback threadStatusListener;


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


    // Forwards a failed access token refresh to the check-in/check-out listener
    TextCallback deleteManagerCreatedWorkTokenListener = new TextCallback() {
        @Override
        public void onThreadFailure(String result) {
            checkinCheckoutListener.onThreadFailure(result);
        }

        @Override
        public void onThreadSuccess(String result) {
        }
    };
}
