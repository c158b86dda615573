package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;

public class AnnouncementFetcher {

    Context mContext;
    TextCallback threadStatusListener;
    TimedSuccessCallback checkinCheckoutListener;
    /**
     * Token-refresh callback used only on the expired-token path. Success is ignored because the
     * refresh flow resumes the search itself through AppState; failure is passed to
     * checkinCheckoutListener.
     */
    TextCallback checkOutRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String announcement) {
        }

        @Override
        public void onThreadFailure(String error) {
            checkinCheckoutListener.onThreadFailure(error);
        }
    };
    String progressMsg;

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
                                    checkinCheckoutListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));
                                } else {
                                    AuthManager authManager = new AuthManager(mContext, checkOutRefreshTokenListener);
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


}
