package com.galsavik.lbs.mhere.data;

import static com.galsavik.lbs.mhere.data.MHereConstants.*;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.getLong;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putBoolean;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putInt;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putLong;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putRawString;
import static com.galsavik.lbs.mhere.utils.SharedPrefHelper.putString;

import android.content.Context;
import android.content.pm.PackageManager;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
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
 * Sends the profile request and turns the server's login-flow settings into stored preferences,
 * logging the user off or refreshing the token when the response code asks for it.
 */
public class AnnouncementFetcher
{
    Context mContext;
    String progressMsg;
    TextCallback threadStatusListener;

    // Passes failures of the access token refresh on to the thread status listener
    TextCallback miscRefreshTokenListener = new TextCallback()
    {
        @Override
        public void onThreadSuccess( String result )
        {
            //Do nothing
        }

        @Override
        public void onThreadFailure( String errorMsg )
        {
            threadStatusListener.onThreadFailure(errorMsg);
        }
    };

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
                                    logoutFromAppMain2(AnnouncementFetcher.this, mContext);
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
                            // employee id.
                            if (responseObject.has(MHereConstants.LOGIN_JKEY_EMPID)) {
                                ResponseParser.parseVerifyOTPResponse(mContext,responseObject,threadStatusListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            threadStatusListener.onThreadFailure(result);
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
}
