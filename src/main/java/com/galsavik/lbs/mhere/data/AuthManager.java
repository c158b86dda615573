/*
 * Runs the app's authentication calls against a JSON server: login, logout, OTP resend and
 * verification, profile fetch and access-token refresh. Each call builds an ApiRequest with device
 * and app headers and sends it through a NetworkOperationTask. An anonymous StringCallback parses
 * each reply, writes flags, tokens and timestamps through SharedPrefHelper and MhereSettings, and
 * reports outcomes to the TextCallback given at construction. The instance field response carries
 * the parsed success payload within one callback. The static isADRefreshInProgress lets one token
 * refresh start while another is pending. After a refresh, refreshAccessToken replays the request
 * named by a task code, using arguments saved in an AppState; some replies instead end the session
 * through AppUtils helpers or a restart at LoginActivity.
 */
package com.galsavik.lbs.mhere.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.PojoCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Class implementing methods for Authentication flow like:
 * login, logout, resendOTP etc.
 */
public class AuthManager {

    /**
     * Shared by every AuthManager because it is static. refreshAccessToken sets it to true just
     * before sending its request, and both of that request's callbacks set it back to false first.
     * While it is true, further refreshAccessToken calls send nothing and call no listener.
     */
    public static boolean isADRefreshInProgress;
    /**
     * Used for resources, package info, toasts and as the context of every NetworkOperationTask.
     * refreshAccessToken replaces null with the application context. The other methods read the
     * package manager through it without a check, so they need it non-null. verifyOTP's update
     * dialog also casts it to Activity.
     */
    Context mContext;
    /**
     * Holds the JKEY_RESPONSE object of the latest successful login, verifyOTP or getProfile
     * reply. Each callback assigns it and then reads it for token and empId checks in the same
     * pass, so it only needs to live through one callback.
     */
    JSONObject response;
    /**
     * Receives the outcome of every call in this class. Only the TextCallback constructor sets it,
     * so an instance built with the PojoCallback constructor has it null and cannot run any path
     * that reports here.
     */
    TextCallback threadStatusListener;
    /**
     * Assigned only in refreshAccessToken, from the refreshing-session string, before its task is
     * created. logout also passes this field to its task, so there it is null unless
     * refreshAccessToken ran earlier on the same instance.
     */
    String progressMsg;
    /**
     * Kept in a field so that verifyOTP can dismiss a dialog still showing from an earlier AT0104
     * reply before it builds a new one.
     */
    Dialog sessionExpiredDialog;
    /**
     * Set only by the PojoCallback constructor. The calls in this class report through
     * threadStatusListener instead.
     */
    PojoCallback locationAddressListener;

    /**
     * Builds a manager that reports through a TextCallback. Every call below needs this form,
     * since each of them reports to threadStatusListener.
     */
    public AuthManager(Context context, TextCallback listener) {
        mContext = context;
        this.threadStatusListener = listener;

    }

    /**
     * Builds a manager with a PojoCallback and no TextCallback, so threadStatusListener stays
     * null.
     */
    public AuthManager(Context mContext, PojoCallback callbacklistener) {
        this.mContext = mContext;
        this.locationAddressListener = callbacklistener;
    }

    /**
     * Sends the credentials and device details as a POST. On success it stores the server's
     * login-flow settings and then routes to an outcome based on the OTP and FR flags. The user
     * name and password travel only as encrypted headers; the body carries device data. Results
     * reach threadStatusListener directly or through ResponseParser. Two cases bypass it: an error
     * status only shows a toast, and a positive sunset value logs the user out.
     */
    public void login(String userName, String password) {
        String url = "https://server.example/appLogin.json";
        // Only the log line checks for null. The header code below reads the package manager
        // through mContext directly, so the context must be non-null for this method.
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "Login", true);
        }

        // Initialize ApiRequest object and set request URL
        ApiRequest apiRequest = new ApiRequest();

        // Add request headers
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();
        // The headers go into the list in a fixed order: encrypted user name, encrypted password,
        // app id, device OS, app version, content type. Each is a key/value RequestHeader, and the
        // whole list is handed to ApiRequest.
        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.LOGIN_HEADER_USERNAME);

        // Only the output of crossPlatformEncryption goes into the header, not the plain user
        // name; the password is handled the same way just below.
        header1.setValue(CryptoUtils.crossPlatformEncryption(userName));
        headers.add(header1);

        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.LOGIN_HEADER_PASSWORD);

        header2.setValue(CryptoUtils.crossPlatformEncryption(password));
        headers.add(header2);


        CryptoUtils.crossPlatformDecrypt(CryptoUtils.crossPlatformEncryption(password));
        RequestHeader header3 = new RequestHeader();
        header3.setKey(MHereConstants.HEADER_APP_ID);
        // The app id comes from AppHelper.commonAppId. The success callback later saves this same
        // value under R.string.app_id.
        header3.setValue(AppHelper.commonAppId(mContext));
        headers.add(header3);

        RequestHeader header4 = new RequestHeader();
        header4.setKey(MHereConstants.HEADER_DEVICE_OS);
        header4.setValue(MHereConstants.ANDROID);
        headers.add(header4);

        RequestHeader header5 = new RequestHeader();
        header5.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            // versionName is read from this app's installed package info. If the lookup throws
            // NameNotFoundException, the stack trace is printed and header5 is still added below
            // with no value set.
            header5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header5);


        RequestHeader header6 = new RequestHeader();
        header6.setKey(MHereConstants.HEADER_CONTENTTYPE);
        // Declares the body as JSON, matching the jsonBody string built next.
        header6.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header6);

        // Request body
        String jsonBody = "";
        // The body is one JSON object whose only key, LOGIN_BODY_REQUEST, wraps the device fields.
        // If any put throws JSONException, jsonBody keeps its initial empty string and the request
        // is sent with that empty body.
        try {
            JSONObject body = new JSONObject();
            JSONObject request = new JSONObject();
            // The device PIN is read from preferences as a raw string and sent unchanged, whatever
            // is stored there.
            request.put(MHereConstants.LOGIN_BODY_DEVICE_PIN, SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin));
            request.put(MHereConstants.LOGIN_BODY_DEVICE_ID, AppHelper.getAndroidDeviceId(mContext));
            request.put(MHereConstants.LOGIN_BODY_DEVICE_ID_TYPE, MHereConstants.ANDROID_DEVICE_ID);
            request.put(MHereConstants.LOGIN_BODY_OS_VERSION, android.os.Build.VERSION.RELEASE);
            // Manufacturer and model are joined with one space. For example, manufacturer "Maker"
            // and model "M1" give "Maker M1".
            request.put(MHereConstants.LOGIN_BODY_DEVICE_MODEL, android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            request.put(MHereConstants.LOGIN_BODY_DEVICE_OS, "A");

            body.put(MHereConstants.LOGIN_BODY_REQUEST, request);
            jsonBody = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is a POST to a fixed URL, carrying both the header list and the JSON body.
        apiRequest.setUrl(url);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);
        apiRequest.setBody(jsonBody);

        // Define callback event
        StringCallback listener = new StringCallback() {

            // Takes the raw reply text. The reply is parsed only if it contains the JKEY_STATUS
            // key text; any other reply goes to threadStatusListener.onThreadFailure unchanged. A
            // reply that cannot be parsed is handled the same way.
            @Override
            public void onThreadSuccess(String result) {
                // If response received from Network task
                if (result != "") {
                    // If response is valid
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        // This try covers parsing and every branch below. A JSONException from a
                        // getString outside the inner try blocks lands in the outer catch and
                        // reports failure with the raw reply. A reply without JKEY_CODE is one
                        // example.
                        try {
                            JSONObject json = new JSONObject(result);

                            // on AT0104, check if current date is not same as the one stored in sharedpref
                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)
                                    && !AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                // The update check runs only for code AT0104, and only once per
                                // calendar day. The time of the last check is stored and tested
                                // with isDateToday; when nothing is stored, the default 0 is
                                // passed.
                                if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                    // save the current date
                                    SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                    JSONObject iscurrentversion = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                    // Saving the time before reading JKEY_APPVERSION means a
                                    // malformed version object still counts as today's check. Its
                                    // JSONException then ends the callback through the outer
                                    // catch. The notice appears only when the current-version
                                    // field equals the FALSE constant, ignoring case; any other
                                    // text raises no notice.
                                    boolean update = iscurrentversion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE);
                                    if (update)
                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }

                            // Saves the app id for every reply that gets this far, whatever its
                            // status.
                            SharedPrefHelper.putRawString(R.string.app_id, AppHelper.commonAppId(mContext));

                            // Compare status
                            if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                // Success Response, parse json response
                                JSONObject responseJson = json.getJSONObject(MHereConstants.JKEY_RESPONSE);
                                // Stored in the field so the routing below can read the token and
                                // empId from it.
                                response = responseJson;
                                // The login-flow block has its own catch of Exception. A missing
                                // key, a bad number or any other throw stops the remaining flags
                                // from being stored but keeps those already written, and the
                                // routing step below still runs.
                                try {
                                    // If the reply has no JKEY_LOGIN_FLOW object, this throws at
                                    // once. No flag is written, and the routing later takes the
                                    // branch for replies without login-flow data.
                                    JSONObject loginFlowJson = json.getJSONObject(MHereConstants.JKEY_LOGIN_FLOW);
                                    // The sunset value arrives as text. For example, "3" is stored
                                    // in MhereSettings and, being above 0, clears user data and
                                    // restarts at LoginActivity without calling
                                    // threadStatusListener. "0" is stored and login continues.
                                    // Non-numeric text throws NumberFormatException into the catch
                                    // below.
                                    if (loginFlowJson.has(MHereConstants.SUNSET) &&
                                            (loginFlowJson.getString(MHereConstants.SUNSET) != null) && !loginFlowJson.getString(MHereConstants.SUNSET).isEmpty())
                                    {
                                        MhereSettings.INSTANCE.setGetSunsetFlag(Integer.parseInt(loginFlowJson.getString(MHereConstants.SUNSET)));
                                        if (Integer.parseInt(loginFlowJson.getString(MHereConstants.SUNSET)) > 0) {
                                            // The return leaves onThreadSuccess entirely, so
                                            // neither the remaining flags nor the routing run
                                            // after a sunset logout.
                                            logoutFromAppMain(mContext);
                                            return;
                                        }
                                    }
                                    // Boolean.parseBoolean returns true only for the text "true"
                                    // in any case; any other text stores false. The FR and OTP
                                    // flags written here decide the routing further down.
                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_FR_enabled, Boolean.parseBoolean(loginFlowJson.getString(MHereConstants.JKEY_FRENABLED)));
                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_otp_login, Boolean.parseBoolean(loginFlowJson.getString(MHereConstants.JKEY_OTPENABLED)));
                                    // Each key up to and including the upload-attempt count just
                                    // below is required. A missing key throws, and every later
                                    // setting is skipped. The comment size is read with getInt.
                                    // The upload-attempt count is text parsed with
                                    // Integer.parseInt, so "3" stores 3 and "three" ends the
                                    // block.
                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded, Boolean.parseBoolean(loginFlowJson.getString(MHereConstants.JKEY_REFERNCESUPLOADED)));
                                    //comment size
                                    SharedPrefHelper.putInt(R.string.sharepref_comment_size, loginFlowJson.getInt(MHereConstants.JKEY_COMMENTSIZE));
                                    //Feedback enabled
                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_fr_feedback_enabled, Boolean.parseBoolean(loginFlowJson.getString(MHereConstants.JKEY_FRFEEDBACKENABALED)));
                                    //Uploading fr image is mandatory
                                    SharedPrefHelper.putBoolean(R.string.sharepref_is_fr_upload_mandatory, Boolean.parseBoolean(loginFlowJson.getString((MHereConstants.JKEY_FRUPLOADMANDATORY))));
                                    //number of upload attempts allowed
                                    SharedPrefHelper.putInt(R.string.sharepref_fr_numberofupload_attempts, Integer.parseInt(loginFlowJson.getString(MHereConstants.JKEY_NOOFUPLOADATTEMPTS)));

                                    // From wfhRadius on, every key is checked with has first.
                                    // wfhRadius is the only one with a default: when it is absent,
                                    // MhereSettings gets "100".
                                    if (loginFlowJson.has("wfhRadius")) {
                                        MhereSettings.INSTANCE.setWfhRadius(loginFlowJson.getString("wfhRadius"));
                                    } else
                                        MhereSettings.INSTANCE.setWfhRadius("100");

                                    // The optional flags below are written only when present. A
                                    // key missing from this reply therefore leaves the value from
                                    // an earlier login in place.
                                    if (loginFlowJson.has("managerWorkLocationFlag")) {
                                        SharedPrefHelper.putBoolean(R.string.sharepref_work_location_enabled, Boolean.parseBoolean(loginFlowJson.getString("managerWorkLocationFlag")));
                                    }
                                    if (loginFlowJson.has("terminalAttendanceFlag")) {
                                        SharedPrefHelper.putBoolean(R.string.sharepref_is_terminal_enabled, Boolean.parseBoolean(loginFlowJson.getString("terminalAttendanceFlag")));
                                    }

                                    if (loginFlowJson.has("managerFlag")) {
                                        SharedPrefHelper.putBoolean(R.string.sharepref_is_manager_approval_enabled, Boolean.parseBoolean(loginFlowJson.getString("managerFlag")));
                                    }
                                    if (loginFlowJson.has("worklocationMinRadius")) {
                                        // The radius and validity values are text parsed as int,
                                        // so "500" stores 500. Non-numeric text throws and skips
                                        // every later setting, including buId and the read-only
                                        // flag.
                                        SharedPrefHelper.putInt(R.string.sharepref_work_location_min_radius, Integer.parseInt(loginFlowJson.getString("worklocationMinRadius")));
                                    }
                                    if (loginFlowJson.has("worklocationMaxRadius")) {
                                        SharedPrefHelper.putInt(R.string.sharepref_work_location_max_radius, Integer.parseInt(loginFlowJson.getString("worklocationMaxRadius")));
                                    }
                                    if (loginFlowJson.has("worklocationValidity")) {
                                        SharedPrefHelper.putInt(R.string.sharepref_work_location_validitydays, Integer.parseInt(loginFlowJson.getString("worklocationValidity")));
                                    }

                                    if (loginFlowJson.has("symptomCheckerFlag")) {
                                        SharedPrefHelper.putBoolean(R.string.sharepref_symtom_checker_enabled, Boolean.parseBoolean(loginFlowJson.getString("symptomCheckerFlag")));
                                    }
                                    if (loginFlowJson.has("peopleFirstFlag")) {
                                        SharedPrefHelper.putBoolean(R.string.sharepref_people_choice_app_enabled, Boolean.parseBoolean(loginFlowJson.getString("peopleFirstFlag")));
                                    }
                                    if (loginFlowJson.has("peopleFirstIntent")) {
                                        // The package name, supported version and download URL are
                                        // stored as raw strings, exactly as received.
                                        SharedPrefHelper.putRawString(R.string.sharepref_people_choice_app_package_name, loginFlowJson.getString("peopleFirstIntent"));
                                    }

                                    if (loginFlowJson.has("peopleFirstSupportedVersion")) {
                                        SharedPrefHelper.putRawString(R.string.sharepref_people_choice_app_supported_version, loginFlowJson.getString("peopleFirstSupportedVersion"));
                                    }
                                    if (loginFlowJson.has("peopleFirstDownloadUrl")) {
                                        SharedPrefHelper.putRawString(R.string.sharepref_people_choice_app_downloadurl, loginFlowJson.getString("peopleFirstDownloadUrl"));
                                    }
                                    if (loginFlowJson.has("locationSyncFlag")) {
                                        // locationSyncFlag is read with getBoolean, which accepts
                                        // a JSON boolean or the text "true" or "false" and throws
                                        // otherwise. The frequency and radio-element settings are
                                        // written only when the flag is true, so a false flag
                                        // leaves any previously stored frequency untouched.
                                        SharedPrefHelper.putBoolean(R.string.sharepref_location_sync_flag, loginFlowJson.getBoolean("locationSyncFlag"));
                                        if (loginFlowJson.getBoolean("locationSyncFlag")) {
                                            if(loginFlowJson.has("locationSyncFrequency"))
                                                SharedPrefHelper.putString(R.string.sharepref_location_sync_frequency, loginFlowJson.getString("locationSyncFrequency"));
                                            if(loginFlowJson.has("radioElementFlag"))
                                                SharedPrefHelper.putBoolean(R.string.sharepref_location_sync_radio_elements, loginFlowJson.getBoolean("radioElementFlag"));

                                        }
                                    }

                                    if (loginFlowJson.has("dayClosureFormFlag")) {
                                        SharedPrefHelper.putBoolean(R.string.sharepref_daily_closure_forms_enabled, Boolean.parseBoolean(loginFlowJson.getString("dayClosureFormFlag")));
                                    }


                                    // buId is read from the top-level reply, not from the
                                    // login-flow object. It still sits inside this try, so an
                                    // earlier failure in the block skips it.
                                    if (json.has("buId")) {
                                        SharedPrefHelper.putRawString(R.string.share_pref_list_bu, json.getString("buId"));
                                    }

                                    // The read-only flag is logged and then stored. getBoolean
                                    // throws for text other than true or false, which lands in the
                                    // catch below.
                                    if (loginFlowJson.has("readOnlyFlag")) {
                                        AppUtils.AppLog("Login" + loginFlowJson.getBoolean("readOnlyFlag"));
                                        SharedPrefHelper.putBoolean(R.string.sharepref_read_only_flag, loginFlowJson.getBoolean("readOnlyFlag"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // With login-flow data, the OTP flag and then the FR flag choose
                                // the outcome. Without it, an empId in the response goes to
                                // ResponseParser; otherwise the access-token path runs. The flags
                                // are read back from preferences, so if the block above failed
                                // before writing them, values stored by an earlier session decide.
                                try {
                                    if (json.has(MHereConstants.JKEY_LOGIN_FLOW)) {
                                        // OTP login stores the token fetch time and saves
                                        // JKEY_ERROR_MSG as the OTP message. It then hands the
                                        // access token itself to the listener as the success
                                        // result.
                                        if (SharedPrefHelper.getBoolean(R.string.sharepref_is_otp_login, false)) {
                                            try {
                                                if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                                    response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN);
                                                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                                    SharedPrefHelper.putString(R.string.sharepref_otp_message, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                                    threadStatusListener.onThreadSuccess(response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                                                }
                                            } catch (JSONException e) {
                                                // A JSONException in the OTP branch, such as a
                                                // missing message key, reports failure with an empty
                                                // string rather than the raw reply.
                                                e.printStackTrace();
                                                threadStatusListener.onThreadFailure("");
                                            }
                                        } else {
                                            // FR path: emp_id from the top-level reply is stored
                                            // when present. The token is saved as the FR token
                                            // with its fetch time, and success is reported with an
                                            // empty string. A response without a token reports
                                            // failure with an empty string.
                                            if (SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled, false)) {
                                                if (json.has("emp_id")) {
                                                    SharedPrefHelper.putString(R.string.sharepref_employeeid, json.getString("emp_id"));
                                                }
                                                if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                                    SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                                                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                                    threadStatusListener.onThreadSuccess("");
                                                } else {
                                                    threadStatusListener.onThreadFailure("");
                                                }
                                            } else {
                                                // With neither OTP nor FR enabled, the response
                                                // object goes to
                                                // ResponseParser.parseVerifyOTPResponse, which
                                                // reports to threadStatusListener itself.
                                                ResponseParser.parseVerifyOTPResponse(mContext, response, threadStatusListener);
                                            }
                                        }
                                    } else {
                                        // Without login-flow data, the response object decides: an
                                        // empId sends it to the same parser used for a verified
                                        // OTP.
                                        if (response.has(MHereConstants.LOGIN_JKEY_EMPID)) {
                                            // empId cases handled here
                                            ResponseParser.parseVerifyOTPResponse(mContext, response, threadStatusListener);

                                        } else {
                                            try {

                                                // Otherwise the reply is handled like an OTP login:
                                                // the fetch time, the message and the token are
                                                // stored and returned as in the branch above.
                                                if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                                    response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN);
                                                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                                    SharedPrefHelper.putString(R.string.sharepref_otp_message, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                                    threadStatusListener.onThreadSuccess(response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                threadStatusListener.onThreadFailure("");
                                            }

                                        }
                                    }
                                } catch (JSONException e) {
                                    // Catches JSONExceptions that escape the routing, such as one
                                    // from getString in the FR branch, and reports failure with
                                    // the raw reply.
                                    e.printStackTrace();
                                    threadStatusListener.onThreadFailure(result);

                                }
                            } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                // An error status only shows the message that
                                // ResponseParser.parseError extracts, as a toast;
                                // threadStatusListener is not called on this branch. Any status
                                // other than success or error goes to onThreadFailure with the raw
                                // reply.
                                ToastUtils.showToastError(mContext, ResponseParser.parseError(json));
                            } else {
                                // Error Response
                                threadStatusListener.onThreadFailure(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Return failure callback
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        // Return failure callback
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    // Return failure callback
                    threadStatusListener.onThreadFailure(result);
                }
            }

            // Network-level failure. The result text is compared with the two timeout constants to
            // choose a no-network message. The EXCEPTION branch and the fallback show the same
            // authentication-failure text. The listener then gets EMPTY_RESULT, not the original
            // failure text.
            @Override
            public void onThreadFailure(String result) {

                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_network_user_auth), Toast.LENGTH_LONG).show();
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
                }
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        // The task takes the request and this callback. execute starts it, and the callback
        // methods above run when it delivers a result.
        NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, true, false, "");
        task.execute();
    }

    /**
     * Method for logging out
     */
    public void logout() {
        // Logout is a GET with no body. It carries the stored access token along with the same app
        // id, OS and version headers used by the other calls.
        String url = "https://server.example/appLogout.json";
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "Logout", true);
        }

        // Initialize ApiRequest object and set request URL
        ApiRequest apiRequest = new ApiRequest();

        // Add request headers
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        // Content type comes first here, unlike in login. Header order differs between calls, but
        // each call carries the same app id, OS and version headers.
        RequestHeader header0 = new RequestHeader();
        header0.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header0.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header0);

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The token is read from the sharepref_accesstoken preference, the same slot
        // refreshAccessToken overwrites.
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
            header4.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header4);

        apiRequest.setUrl(url);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);

        // Define callback event
        StringCallback listener = new StringCallback() {

            // Success only requires the JKEY_CODE_200 text to appear anywhere in the reply. The
            // reply is not parsed as JSON, and the full text is passed to the listener either way.
            @Override
            public void onThreadSuccess(String result) {
                // If response received from Network task
                if (result != "") {
                    // If response is valid
                    if (result.contains(MHereConstants.JKEY_CODE_200)) {
                        // Success Response
                        threadStatusListener.onThreadSuccess(result);
                    } else {
                        // Error Response
                        threadStatusListener.onThreadFailure(result);
                    }
                } else
                    // Return failure callback
                    threadStatusListener.onThreadFailure(result);
            }

            @Override
            public void onThreadFailure(String result) {
                // Any network failure reaches the listener as EMPTY_RESULT.
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };
        // Send the logout call only while the session is valid
        if (AppUtils.isSessionValid()) {
            // When AppUtils.isSessionValid is false, no task is created and neither callback runs,
            // so the caller receives no result. progressMsg is whatever refreshAccessToken last
            // set on this instance.
            NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, false, false, progressMsg);
            task.execute();
        }
    }

    /**
     * Ends the session locally without a server call. AppUtils clears user data and stops
     * services, then LoginActivity starts. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
     * non-Activity context. FLAG_ACTIVITY_CLEAR_TASK removes the existing task's activities, so
     * back cannot return to them. login calls this when the sunset value is above 0.
     */
    void logoutFromAppMain(Context context) {
        AppUtils.clearUserDataAndStopServices();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * Method for resending OTP
     *
     * @param access_token The access token received as API response
     */
    public void resendOTP(String access_token, final boolean isForeground) {
        // A POST with no body, authorised by the token passed in rather than the stored one. On
        // success, the server message is stored as the OTP message and returned to the listener.
        String url = "https://server.example/loginResendOTP.json";
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "resend OTP", true);
        }

        // Initialize ApiRequest object and set request URL
        ApiRequest apiRequest = new ApiRequest();

        // Add request headers
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();
        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header1);

        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header2.setValue(access_token);
        headers.add(header2);

        RequestHeader header3 = new RequestHeader();
        header3.setKey(MHereConstants.HEADER_APP_ID);
        header3.setValue(AppHelper.commonAppId(mContext));
        headers.add(header3);

        RequestHeader header4 = new RequestHeader();
        header4.setKey(MHereConstants.HEADER_DEVICE_OS);
        header4.setValue(MHereConstants.ANDROID);
        headers.add(header4);

        RequestHeader header5 = new RequestHeader();
        header5.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            header5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header5);

        apiRequest.setUrl(url);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);
        apiRequest.setHeaders(headers);

        // Define callback event
        StringCallback listener = new StringCallback() {

            // The checks on the parsed reply run in a fixed order: AT0102 expiry, then the AT0104
            // forced update, then the daily version check, then the status.
            @Override
            public void onThreadSuccess(String result) {
                // If response received from Network task
                if (result != "") {
                    // If response is valid
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                // For AT0102, the session ends only if more than
                                // SESSION_EXPIRY_BUFFER_TIME milliseconds have passed since the
                                // last token fetch. For example, a fetch stored at 1,000,000 and a
                                // current time of 1,700,000 give 700,000, which is compared with
                                // the buffer. With no stored fetch time, the default 0 makes the
                                // difference the whole current epoch time. No return follows, so
                                // processing continues.
                                if (System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                    if (json.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        // Shows the server's message when the reply has one,
                                        // otherwise the local session-expired string.
                                        AppUtils.userSessionExpired(mContext, true, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                    }
                                }
                            }

                            // AT0104 logs the user off through userLogoffOnMandateUpdate and
                            // returns. Neither the version check nor any listener call runs after
                            // it.
                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                if (json.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userLogoffOnMandateUpdate(mContext, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                return;
                            }
                            // check if current date is not same as the one stored in sharedpref

                            if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                // Unlike login, this daily version check is not limited to AT0104.
                                // It runs for every reply that reaches it, at most once per
                                // calendar day.
                                if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                    // save the current date
                                    SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                    JSONObject iscurrentversion = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                    boolean update = iscurrentversion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE);
                                    if (update)
                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                            // Compare status
                            if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                // Success Response, parse json response
                                SharedPrefHelper.putString(R.string.sharepref_otp_message, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                // The JKEY_ERROR_MSG value is both saved as the OTP message and
                                // returned as the success result. If the key is missing, the save
                                // throws first, and the catch below reports failure instead.
                                threadStatusListener.onThreadSuccess(json.getString(MHereConstants.JKEY_ERROR_MSG));
                            } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                // Error code AT0103 ends the session with the local message. Any
                                // other error code passes the raw reply to onThreadFailure.
                                if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                    AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                } else {
                                    // Error Response
                                    threadStatusListener.onThreadFailure(result);
                                }
                            } else {
                                // Error Response
                                threadStatusListener.onThreadFailure(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Return failure callback
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        // Return failure callback
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    // Return failure callback
                    threadStatusListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {
                // Network failures are reported as EMPTY_RESULT, with no toast, unlike login.
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, true, false, "");
        task.execute();
    }

    /**
     * Method for verifying OTP
     *
     * @param otp          OTP value
     * @param access_token The access token received as API response
     */
    public void verifyOTP(String otp, String access_token, final boolean isForeground) {
        // A POST with no body that sends the OTP in the HEADER_OTP header next to the given token.
        // On success it stores buId, then either finishes the FR path here or hands the response
        // to ResponseParser.
        String url = "https://server.example/loginVerifyOTP.json";
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "verifyOTP", true);
        }

        // Initialize ApiRequest object and set request URL
        ApiRequest apiRequest = new ApiRequest();

        // Add request headers
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header1);

        RequestHeader header2 = new RequestHeader();
        header2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header2.setValue(access_token);
        headers.add(header2);

        RequestHeader header3 = new RequestHeader();
        header3.setKey(MHereConstants.HEADER_APP_ID);
        header3.setValue(AppHelper.commonAppId(mContext));
        headers.add(header3);

        RequestHeader header4 = new RequestHeader();
        header4.setKey(MHereConstants.HEADER_DEVICE_OS);
        header4.setValue(MHereConstants.ANDROID);
        headers.add(header4);

        RequestHeader header5 = new RequestHeader();
        header5.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            header5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header5);

        RequestHeader header6 = new RequestHeader();
        header6.setKey(MHereConstants.HEADER_OTP);
        // The OTP is sent exactly as received, without the encryption login applies to
        // credentials.
        header6.setValue(otp);
        headers.add(header6);

        apiRequest.setUrl(url);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);
        apiRequest.setHeaders(headers);

        // Define callback event
        StringCallback listener = new StringCallback() {

            // Same entry checks as the other calls: only a reply containing the JKEY_STATUS text
            // is parsed; anything else is reported as failure with the raw text.
            @Override
            public void onThreadSuccess(String result) {
                // If response received from Network task
                if (result != "") {
                    // If response is valid
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                                // AT0104 shows a blocking update dialog instead of calling the
                                // listener. mContext must be an Activity here: the cast is
                                // evaluated before the null check on the dialog, and a
                                // ClassCastException is not caught by the JSONException handler.
                                if (!((Activity) mContext).isFinishing() && sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
                                    sessionExpiredDialog.dismiss();
                                }

                                // A new dialog replaces the field each time, so the field refers
                                // to the most recent one.
                                sessionExpiredDialog = new Dialog(mContext);
                                sessionExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                sessionExpiredDialog.setContentView(R.layout.common_dialog_layout);

                                TextView dialogTitle = sessionExpiredDialog.findViewById(R.id.message_dialog_alertTitle);
                                TextView dialogMessage = sessionExpiredDialog.findViewById(R.id.message_dialog_message);
                                Button button1 = sessionExpiredDialog.findViewById(R.id.message_dialog_button1);
                                Button button2 = sessionExpiredDialog.findViewById(R.id.message_dialog_button2);
                                // Only the first button is shown; the layout's second button is
                                // hidden.
                                button1.setVisibility(View.VISIBLE);
                                button2.setVisibility(View.GONE);

                                dialogTitle.setText(mContext.getResources().getString(R.string.default_dialog_title));
                                dialogMessage.setText(mContext.getResources().getString(R.string.user_old_version_mandate));

                                button1.setText(mContext.getResources().getString(R.string.update));
                                button1.setBackgroundResource(R.drawable.curved_button_red);

                                // The button only dismisses the dialog. The dialog is not
                                // cancelable, so this button is how the user closes it.
                                button1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!((Activity) mContext).isFinishing()) {
                                            sessionExpiredDialog.dismiss();
                                        }
                                    }
                                });

                                sessionExpiredDialog.setCancelable(false);
                                // The dialog is not shown if the activity is finishing; showing a
                                // dialog on a finishing Activity can throw a window error.
                                if (!((Activity) mContext).isFinishing()) {
                                    sessionExpiredDialog.show();
                                }
                                // The return leaves the callback, so no listener call is made for
                                // AT0104.
                                return;
                            }
                            // check if current date is not same as the one stored in sharedpref

                            if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                // The same once-a-day version check as resendOTP, reached by every
                                // code except AT0104.
                                if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                    // save the current date
                                    SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                    JSONObject iscurrentversion = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                    boolean update = iscurrentversion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE);
                                    if (update)
                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }
                            // Compare status
                            if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                // Success Response, parse json response
                                JSONObject responseJson = json.getJSONObject(MHereConstants.JKEY_RESPONSE);
                                // Send data to response handler
                                response = responseJson;
                                // buId comes from the top-level reply and is stored before any
                                // routing.
                                if (json.has("buId")) {
                                    SharedPrefHelper.putRawString(R.string.share_pref_list_bu, json.getString("buId"));
                                }
                                // With FR enabled, success is reported with an empty string even
                                // when the response has no token. The token and fetch time are
                                // saved only if present.
                                if (SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled, false)) {
                                    if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                        SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                                        SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                    }
                                    threadStatusListener.onThreadSuccess("");
                                } else {
                                    // Without FR, ResponseParser.parseVerifyOTPResponse handles
                                    // the response and reports to threadStatusListener.
                                    ResponseParser.parseVerifyOTPResponse(mContext, response, threadStatusListener);
                                }

                            } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                // Error code AT0103 ends the session with the local message; other
                                // error codes return the raw reply as failure.
                                if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                    AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                } else {
                                    // Error Response
                                    threadStatusListener.onThreadFailure(result);
                                }
                            } else {
                                // Error Response
                                threadStatusListener.onThreadFailure(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Return failure callback
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        // Return failure callback
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    // Return failure callback
                    threadStatusListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {
                // Any network failure becomes EMPTY_RESULT, with no toast.
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, true, false, "");
        task.execute();
    }

    /**
     * Method for getting user profile, throws callback event on getting response
     *
     * @param access_token The access token received as API response
     */
    public void getProfile(String access_token) {
        // Sends the same device body as login, authorised by the given access token instead of
        // credentials. The reply is processed much as login's is, but this method only reads the
        // login-flow settings from preferences and never writes them.
        String url = "https://server.example/getprofile.json";
        if (mContext != null) {
            // The log entry uses the tag "Login", the same as login's.
            DebugLog.v(mContext.getClass(), "Login", true);
        }

        // Initialize ApiRequest object and set request URL
        ApiRequest apiRequest = new ApiRequest();
        // Add request headers
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader header3 = new RequestHeader();
        header3.setKey(MHereConstants.HEADER_APP_ID);
        header3.setValue(AppHelper.commonAppId(mContext));
        headers.add(header3);

        RequestHeader header4 = new RequestHeader();
        header4.setKey(MHereConstants.HEADER_DEVICE_OS);
        header4.setValue(MHereConstants.ANDROID);
        headers.add(header4);

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        header1.setValue(access_token);
        headers.add(header1);

        RequestHeader header5 = new RequestHeader();
        header5.setKey(MHereConstants.HEADER_APP_VERSION);
        try {
            // If the version lookup fails, the header is added with no value, as in login.
            header5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header5);

        RequestHeader header6 = new RequestHeader();
        header6.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header6.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header6);

        // Request body
        String jsonBody = "";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The body is identical to login's: device PIN, device id and type, OS version, the
            // manufacturer and model text, and the OS literal, all wrapped under
            // LOGIN_BODY_REQUEST.
            JSONObject body = new JSONObject();
            JSONObject request = new JSONObject();
            request.put(MHereConstants.LOGIN_BODY_DEVICE_PIN, SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin));
            request.put(MHereConstants.LOGIN_BODY_DEVICE_ID, AppHelper.getAndroidDeviceId(mContext));
            request.put(MHereConstants.LOGIN_BODY_DEVICE_ID_TYPE, MHereConstants.ANDROID_DEVICE_ID);
            request.put(MHereConstants.LOGIN_BODY_OS_VERSION, android.os.Build.VERSION.RELEASE);
            request.put(MHereConstants.LOGIN_BODY_DEVICE_MODEL, android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            request.put(MHereConstants.LOGIN_BODY_DEVICE_OS, "A");

            body.put(MHereConstants.LOGIN_BODY_REQUEST, request);
            jsonBody = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiRequest.setUrl(url);
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.POST_REQUEST);
        apiRequest.setBody(jsonBody);

        // Define callback event
        StringCallback listener = new StringCallback() {

            // Only a reply containing the JKEY_STATUS text is parsed; empty or unrecognised
            // replies report failure with the raw text.
            @Override
            public void onThreadSuccess(String result) {
                // If response received from Network task
                if (result != "") {
                    // If response is valid
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {
                            JSONObject json = new JSONObject(result);

                            // on AT0104, check if current date is not same as the one stored in sharedpref
                            if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)
                                    && !AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0))) {
                                // The same once-a-day AT0104 update check as in login.
                                if (json.has(MHereConstants.JKEY_APPVERSION)) {
                                    // save the current date
                                    SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                                    JSONObject iscurrentversion = json.getJSONObject(MHereConstants.JKEY_APPVERSION);
                                    boolean update = iscurrentversion.getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).equalsIgnoreCase(MHereConstants.FALSE);
                                    if (update)
                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                                }
                            }

                            // Compare status
                            if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                // Success Response, parse json response
                                JSONObject responseJson = json.getJSONObject(MHereConstants.JKEY_RESPONSE);
                                // Send data to response handler
                                response = responseJson;
                                // Unless the routing below parses the reply itself (no login-flow
                                // data but an empId), the parser runs before the routing and
                                // independent of it. Its exceptions are swallowed, so the routing
                                // still runs afterwards.
                                if (json.has(MHereConstants.JKEY_LOGIN_FLOW) || !response.has(MHereConstants.LOGIN_JKEY_EMPID)) {
                                    // Trace: with login-flow data and both the OTP and FR flags
                                    // off, the parser runs here and then again in the routing's
                                    // else branch, on the same response. Any exception here is
                                    // only printed, and the routing still runs.
                                    try {
                                        ResponseParser.parseVerifyOTPResponse(mContext, response, threadStatusListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    // Routing mirrors login's, but the OTP and FR flags come from
                                    // preferences as earlier replies stored them; this reply's
                                    // login-flow object is never stored.
                                    if (json.has(MHereConstants.JKEY_LOGIN_FLOW)) {
                                        if (SharedPrefHelper.getBoolean(R.string.sharepref_is_otp_login, false)) {
                                            try {
                                                if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                                    response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN);
                                                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                                    SharedPrefHelper.putString(R.string.sharepref_otp_message, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                                    threadStatusListener.onThreadSuccess(response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                threadStatusListener.onThreadFailure("");
                                            }
                                        } else {
                                            if (SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled, false)) {
                                                // Unlike login's FR path, emp_id is not stored here;
                                                // only the FR token and fetch time are saved.
                                                if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                                    SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                                                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                                    threadStatusListener.onThreadSuccess("");
                                                } else {
                                                    threadStatusListener.onThreadFailure("");
                                                }
                                            } else {
                                                ResponseParser.parseVerifyOTPResponse(mContext, response, threadStatusListener);
                                            }
                                        }
                                    } else {
                                        if (response.has(MHereConstants.LOGIN_JKEY_EMPID)) {
                                            // empId cases handled here
                                            ResponseParser.parseVerifyOTPResponse(mContext, response, threadStatusListener);

                                        } else {
                                            try {

                                                if (response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)) {
                                                    response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN);
                                                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());
                                                    SharedPrefHelper.putString(R.string.sharepref_otp_message, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                                    threadStatusListener.onThreadSuccess(response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                threadStatusListener.onThreadFailure("");
                                            }

                                        }
                                    }
                                } catch (JSONException e) {
                                    // JSONExceptions that escape the routing report failure with
                                    // the raw reply.
                                    e.printStackTrace();
                                    threadStatusListener.onThreadFailure(result);

                                }


                            } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                                // An error status only shows a toast with the parsed error; the
                                // listener is not called.
                                ToastUtils.showToastError(mContext, ResponseParser.parseError(json));
                            } else {
                                // Error Response
                                threadStatusListener.onThreadFailure(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Return failure callback
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        // Return failure callback
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    // Return failure callback
                    threadStatusListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {
                // Identical to login's failure handling: a toast chosen by the failure text, then
                // EMPTY_RESULT to the listener.
                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_network_user_auth), Toast.LENGTH_LONG).show();
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
                }

                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };


        // Started the same way as login's task, with the same arguments.
        NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, true, false, "");
        task.execute();

    }

    /**
     * Hands the profile request to AnnouncementFetcher.getMyProfile with the given listener. The
     * mContext parameter shadows the field; refreshAccessToken passes the field in.
     */
    private void callGetMyProfile(final Context mContext, final TextCallback listener) {
        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, listener);
        AnnouncementFetcher.getMyProfile();
    }

    /**
     * Method for refreshing the access token when its expired and sending the failed task again
     *
     * @param next_task_code The failed task's API code
     * @param params         Parameters for failed task
     */
    public void refreshAccessToken(final int next_task_code, final AppState params, final boolean isForeground) throws JSONException {

        // Fetches a new access token using the stored one, saves it, and then replays the request
        // named by next_task_code with the arguments saved in params. Results go to the listeners
        // inside params or to threadStatusListener, depending on the code. While another refresh
        // is pending, this call sends nothing and reports nothing.
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "refreshAccessToken", true);
        }
        // A null context falls back to the application context, so resource and package lookups
        // below have one. The log line above has already been skipped in that case.
        if (mContext == null) {
            mContext = MHApplication.getContext();
        }

        String url = "https://server.example/getAccessToken.json";

        // Initialize ApiRequest object and set request URL
        ApiRequest apiRequest = new ApiRequest();

        // Add request headers
        ArrayList<RequestHeader> headers = new ArrayList<RequestHeader>();

        RequestHeader header0 = new RequestHeader();
        header0.setKey(MHereConstants.HEADER_CONTENTTYPE);
        header0.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(header0);

        RequestHeader header1 = new RequestHeader();
        header1.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The currently stored token is the credential used to obtain a new one.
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
            header4.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(header4);

        apiRequest.setUrl(url);
        apiRequest.setHeaders(headers);
        // A GET with no body.
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);

        // Define callback event
        final int EXPIRED_AT = next_task_code;
        // The task code is copied into a final local so both anonymous callbacks can read it.
        // params and isForeground are final parameters for the same reason.
        StringCallback listener = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                // The flag is cleared before anything else, so a later refresh can start even if
                // this reply fails to parse.
                isADRefreshInProgress = false;

                // If response is valid
                try {
                    // Unlike the other calls, the reply is parsed without an empty or key check
                    // first. Unparseable text goes to the outer catch and to
                    // threadStatusListener.onThreadFailure.
                    JSONObject json = new JSONObject(result);

                    // AT0102 is checked before the status and ends the session with the server
                    // message. A reply without JKEY_CODE throws here, and one without
                    // JKEY_ERROR_MSG throws in this branch; both report failure through the outer
                    // catch.
                    if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                        AppUtils.userSessionExpired(mContext, true, json.getString(MHereConstants.JKEY_ERROR_MSG));
                        return;
                    }

                    if (json.has(MHereConstants.JKEY_STATUS)) {
                        try {

                            // Compare status
                            if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                                // Success Response, parse json response
                                JSONObject responseJson = json.getJSONObject(MHereConstants.JKEY_RESPONSE);

                                // On Android's org.json, getString returns the text "null" for a
                                // JSON null, so both "null" and "" mark the refresh field as
                                // unusable. In that case verifiedAccessToken is stored instead.
                                // Either way, the general and FR token slots end up holding the
                                // same token, and the fetch time is reset.
                                if (responseJson.getString(MHereConstants.REFRESH_JKEY_ACCESSTOKEN).equals("null")
                                        || responseJson.getString(MHereConstants.REFRESH_JKEY_ACCESSTOKEN).equals("")) {
                                    SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, responseJson.getString("verifiedAccessToken"));
                                    SharedPrefHelper.putString(R.string.sharepref_accesstoken, responseJson.getString("verifiedAccessToken"));
                                } else {
                                    SharedPrefHelper.putString(R.string.sharepref_accesstoken, responseJson.getString(MHereConstants.REFRESH_JKEY_ACCESSTOKEN));
                                    SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, responseJson.getString(MHereConstants.REFRESH_JKEY_ACCESSTOKEN));
                                }
                                SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, System.currentTimeMillis());

                                // after getting the accesstoken get profiledetails

                                if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_MY_PROFILE) {
                                    // A profile fetch follows every successful refresh. For the
                                    // profile task code it reports to the caller's saved listener;
                                    // for any other code it reports to a listener that ignores the
                                    // result.
                                    callGetMyProfile(mContext, params.getmListener());
                                } else {
                                    callGetMyProfile(mContext, new TextCallback() {
                                        @Override
                                        public void onThreadSuccess(String result) {

                                        }

                                        @Override
                                        public void onThreadFailure(String result) {

                                        }
                                    });
                                }

                                // Then at most one retry runs, chosen by task code. Each branch
                                // builds an AnnouncementFetcher, LocationApiClient or
                                // FaceRecognitionApi around a listener kept in params, and calls
                                // the matching method with the saved arguments and true. The
                                // profile code has no branch here because the call above covers
                                // it.
                                if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_MANAGER_APPROVAL) {
                                    AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                    announcementFetcher.getManagerApprovalStatus(true);
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CHECKIN) {
                                    AnnouncementFetcher checkInOperation = new AnnouncementFetcher(mContext, params.getmCheckinCheckoutListener());
                                    // Check-in and check-out retries use the check-in/out listener
                                    // from params, not the general one.
                                    checkInOperation.markIn(true, false);
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CHECKOUT) {
                                    AnnouncementFetcher checkInOperation = new AnnouncementFetcher(mContext, params.getmCheckinCheckoutListener());
                                    checkInOperation.markOut(true, false);
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SETLOCATION) {
                                    // Start location update after getting new access token
                                    LocationApiClient client = new LocationApiClient(mContext, params.getmListener());
                                    // The saved location is sent again, and the general listener
                                    // from params receives the result.
                                    client.setLocationOnLBS(params.getLocation(), true);
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_UNIFIEDLOCATION) {
                                    // Start location fetch after getting new access token
                                    LocationApiClient client = new LocationApiClient(mContext, params.getmLocationListener());

                                    try {
                                        // For the unified-location and reverse-geocoding retries,
                                        // a thrown exception is only logged; the caller's listener
                                        // is not told.
                                        client.getUnifiedLocation(params.isForeground(), true);
                                    } catch (Exception e) {
                                        // The log entry is a banner line followed, on the next
                                        // line, by the exception's message, which reads "null"
                                        // when the exception has none.
                                        String errMsg = "----------Caught Error----------\n" + e.getMessage();

                                        // Show message in logs
                                        if (mContext != null) {
                                            DebugLog.e(mContext.getClass(), errMsg, true);
                                        }
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_REVERSEGEOCODING) {
                                    // Start location fetch after getting new access token
                                    LocationApiClient client = new LocationApiClient(mContext, params.getmListener());
                                    try {
                                        client.callRegionAPI(params.getmCheckLatlng(), true, params.getType());
                                    } catch (Exception e) {
                                        String errMsg = "----------Caught Error----------\n" + e.getMessage();

                                        // Show message in logs
                                        if (mContext != null) {
                                            DebugLog.e(mContext.getClass(), errMsg, true);
                                        }
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CUSTOMPOI) {
                                    LocationApiClient client = new LocationApiClient(mContext, params.getmLatLngListener());
                                    try {
                                        // For the three custom POI codes, an exception is logged
                                        // and also reported as EMPTY_RESULT.
                                        client.getOfficeLocations(params.getmCheckLatlng(), params.isForeground(), true);
                                    } catch (Exception e) {
                                        String errMsg = "----------Caught Error----------\n" + e.getMessage();

                                        // Show message in logs
                                        if (mContext != null) {
                                            DebugLog.e(mContext.getClass(), errMsg, true);
                                        }

                                        // This reports to this manager's threadStatusListener, not
                                        // to the listener saved in params.
                                        threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CUSTOMPOI_ID) {
                                    LocationApiClient client = new LocationApiClient(mContext, params.getmListener());
                                    try {
                                        client.getOfficeDetails(params.getSearchData(), true);
                                    } catch (Exception e) {
                                        String errMsg = "----------Caught Error----------\n" + e.getMessage();

                                        // Show message in logs
                                        if (mContext != null) {
                                            DebugLog.e(mContext.getClass(), errMsg, true);
                                        }

                                        threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CUSTOMPOI_AROUND_LOCATED) {
                                    LocationApiClient client = new LocationApiClient(mContext, params.getmLatLngListener());
                                    try {
                                        client.getOfficeLocationsAroundLocated(params.getmCheckLatlng(), true);
                                    } catch (Exception e) {
                                        String errMsg = "----------Caught Error----------\n" + e.getMessage();

                                        // Show message in logs
                                        if (mContext != null) {
                                            DebugLog.e(mContext.getClass(), errMsg, true);
                                        }

                                        threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_TEAMMEMBERDATA) {
                                    try {
                                        // From here on, each retry sits in a try whose exceptions
                                        // are caught with no logging and no callback.
                                        AnnouncementFetcher TeamMembersData = new AnnouncementFetcher(mContext, params.getmListener());
                                        TeamMembersData.getTeamView(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_TEAMMEMBERSEARCH) {
                                    try {
                                        AnnouncementFetcher TeamMembersData1 = new AnnouncementFetcher(mContext, params.getmCursorListener());
                                        // The team search retry uses the cursor listener from
                                        // params and the saved search text.
                                        TeamMembersData1.getSearchView(true, params.getSearchData());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_MY_LEAVE_DATA) {
                                    try {
                                        AnnouncementFetcher myLeaveStatusData = new AnnouncementFetcher(mContext, params.getmListener());
                                        myLeaveStatusData.getMyLeaveStatusData(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_LOCATE_MEMBER) {
                                    try {
                                        LocationApiClient location_teammember = new LocationApiClient(mContext, params.getmLocationAddressListener());
                                        // Locating a team member uses the location-address
                                        // listener and the team member saved in params.
                                        location_teammember.locateTeamMember(true, params.getTeamMember());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_MISCELLANEOUS) {
                                    try {
                                        AnnouncementFetcher announcementfetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        // The miscellaneous retry replays the saved auth and team
                                        // flags and the saved coordinates.
                                        announcementfetcher.miscellaneous(params.isAuth(), params.isTeam(), params.getmCheckLatlng(), true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_VERIFY_FR) {
                                    try {
                                        FaceRecognitionApi facerecognitionapi = new FaceRecognitionApi(mContext, params.getmListener());
                                        // The face check is replayed with both image paths,
                                        // landmarks, signature, delay, empId, camera type and
                                        // metadata from params.
                                        facerecognitionapi.facialAuthentication(params.getImageFilePath1(), params.getImageFilePath2(),
                                                params.getLandmarks(), params.getSignature(), params.getDelay(), true,
                                                params.getEmpId(), params.getCameraType(), params.getMetaData());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_REGISTER_FR) {
                                    try {
                                        FaceRecognitionApi facerecognitionapi = new FaceRecognitionApi(mContext, params.getmListener());
                                        // The reference upload passes the literal "0" as its third
                                        // argument, along with the saved paths, empId, camera type
                                        // and metadata.
                                        facerecognitionapi.uploadReferenceImage(params.getImageFilePath1(), params.getImageFilePath2(),
                                                "0", true, params.getEmpId(), params.getCameraType(), params.getMetaData());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SKIPAUTH) {
                                    try {
                                        FaceRecognitionApi facerecognitionapi = new FaceRecognitionApi(mContext, params.getmListener());
                                        facerecognitionapi.getSkipAuth(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SAVE_VERIFY_FR_RESPONSE) {
                                    try {
                                        FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(mContext, params.getmListener());
                                        faceRecognitionApi.saveVerifyFRResponse(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SAVE_UPLOAD_RESPONSE_RESPONSE) {
                                    try {
                                        FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(mContext, params.getmListener());
                                        faceRecognitionApi.saveUploadReferenceResponse(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SAVE_USER_REFERENCE_FR_RESPONSE) {
                                    try {
                                        FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(mContext, params.getmListener());
                                        faceRecognitionApi.saveUserReference(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_FR_FEEDBACK) {
                                    try {
                                        FaceRecognitionApi faceRecognitionApi
                                                = new FaceRecognitionApi(mContext, params.getmListener());
                                        // The feedback retry replays the saved decision and
                                        // comment.
                                        faceRecognitionApi.feedback(params.getFrFeedBackdecision(), params.getFrComment(), true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_MY_LOGS) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        // The attendance-for-day retry reuses searchData, empId
                                        // and tag from params.
                                        AnnouncementFetcher.getMyAttendanceForDay(true, params.getSearchData(), params.getEmpId(), params.getTag());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_MANAGER_CREATED_WORK_LOCATION) {
                                    try {
                                        // The get-style work-location retries (created list,
                                        // assigned list, system location, details) use the
                                        // work-location listener from params. The delete, assign,
                                        // remove, add and edit retries use the general listener.
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getWorkLocationListener());
                                        AnnouncementFetcher.getManagerCreatedWorkLocation(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_DELETE_MANAGER_CREATED_WORK_LOCATION) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.deleteManagerCreatedWorkLocation(true, params.getWorkLocationID());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_ASSIGN_WORK_LOCATION_MULTIPLE_EMPLOYEES) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        // params has both getEmployeeId and getEmployeeID. The
                                        // assign and remove calls use getEmployeeId; the
                                        // assigned-list read below uses getEmployeeID.
                                        AnnouncementFetcher.assignWorkLocationToMultipleEmployee(true, params.getAllWorkLocationAssigned(), params.getEmployeeId());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_WORK_LOCATION_ASSIGNED_TO_EMPLOYESS) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getWorkLocationListener());
                                        AnnouncementFetcher.getWorkLocationAssignedToEmployee(true, params.getEmployeeID());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_REMOVE_WORK_LOCATION_ASSIGNED_TO_EMPLOYEE) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.removeWorkLocationAssignedToEmployee(true, params.getWorkLocationID(), params.getEmployeeId());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_ASSIGN_MULTIPLE_WORK_LOCATION_TO_SINGLE_EMPLOYEE) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.assignMultipleWorkLocationToSingleEmployee(true, params.getAllWorkLocationAssigned(), params.getEmployeeId());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_ADD_WORK_LOCATION) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.addWorkLocationDetails(true, params.getManagerCreatedWorkLocationModel());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_EDIT_WORK_LOCATION) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.editWorkLocation(true, params.getManagerCreatedWorkLocationModel());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_SYSTEM_WORK_LOCATION) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getWorkLocationListener());
                                        AnnouncementFetcher.getSystemLocation(params.getmCheckLatlng(), true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_WORK_LOCATION_DETAILS) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getWorkLocationListener());
                                        AnnouncementFetcher.getWorkLocationDetails(params.getSearchData(), true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_COVID_URL) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        // searchData serves as the argument for several retries:
                                        // office details, team search, attendance day,
                                        // work-location details and this call.
                                        AnnouncementFetcher.getCovidUrl(true, params.getSearchData());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SEARCH_EMP_TERMINAL) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        // The terminal employee search replays the saved phone
                                        // number and empId.
                                        AnnouncementFetcher.getEmployeeBySearch(true, params.getPhoneNumber(), params.getEmpId());
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_FORMS_METADATA) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.getMetaData(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_BANNERS) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        AnnouncementFetcher.getBannersForTheDay(true);
                                    } catch (Exception e) {
                                    }
                                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SAVE_FCM_TOKEN) {
                                    try {
                                        AnnouncementFetcher AnnouncementFetcher = new AnnouncementFetcher(mContext, params.getmListener());
                                        // The FCM token save is the last code in the chain. A code
                                        // with no branch gets only the profile fetch above.
                                        AnnouncementFetcher.saveFCMToken(true);
                                    } catch (Exception e) {
                                    }
                                }

                                // Code 0 reports plain success with an empty string to
                                // threadStatusListener, after the profile fetch has started.
                                if (EXPIRED_AT == 0) {
                                    threadStatusListener.onThreadSuccess("");
                                }
                            } else if (json.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {

                                // An error status with AT0102 ends the session, passing
                                // isForeground through. Other error codes show a toast only in the
                                // foreground, and no listener is called. A status that is neither
                                // success nor error does nothing.
                                if (json.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                                    AppUtils.userSessionExpired(mContext, isForeground, json.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    if (isForeground)
                                        ToastUtils.showToastError(mContext, ResponseParser.parseError(json));
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException inside the status handling reports the raw reply as
                            // failure.
                            e.printStackTrace();
                            // Return failure callback
                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {
                        // Return failure callback
                        threadStatusListener.onThreadFailure(result);
                    }
                } catch (JSONException e) {
                    // Parsing failures and a missing code or message from the first check land
                    // here and report the raw reply.
                    e.printStackTrace();
                    // Return failure callback
                    threadStatusListener.onThreadFailure(result);
                }
            }

            // Clears the in-progress flag, then reacts by task code. Check-in, check-out,
            // set-location and update-identity do nothing. Identity get and add show the
            // auth-failure toast. GETTMIDENTITY and GETLASTLOCATION choose a toast from the
            // failure text. The codes from UNIFIEDLOCATION through GET_MY_PROFILE report
            // EMPTY_RESULT to threadStatusListener. Any other code gets no reaction.
            @Override
            public void onThreadFailure(String result) {
                isADRefreshInProgress = false;
                if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CHECKIN || EXPIRED_AT == MHereConstants.EXPIRED_AT_CHECKOUT) {

                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_SETLOCATION) {

                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GETIDENTITY) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_ADDIDENTITY) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GETTMIDENTITY) {
                    // A connect or socket timeout shows the no-network message. EXCEPTION and any
                    // other text show the same check-out failure message.
                    if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                            || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_network_checkout), Toast.LENGTH_LONG).show();
                    } else if (result.equals(MHereConstants.EXCEPTION)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.checkout_fail_msg), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.checkout_fail_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_UPDATEIDENTITY) {
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GETLASTLOCATION) {
                    if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                            || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_network_checkout), Toast.LENGTH_LONG).show();
                    } else if (result.equals(MHereConstants.EXCEPTION)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.checkout_fail_msg), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.checkout_fail_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_UNIFIEDLOCATION) {
                    // Failures go to this manager's listener, not to the listener saved in params.
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_CUSTOMPOI) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_REVERSEGEOCODING) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_TEAMMEMBERDATA) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_TEAMMEMBERSEARCH) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_MY_LEAVE_DATA) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_LOCATE_MEMBER) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_MISCELLANEOUS) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_VERIFY_FR) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                } else if (EXPIRED_AT == MHereConstants.EXPIRED_AT_GET_MY_PROFILE) {
                    threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                }
            }
        };

        // The progress text is read before the in-progress check, so the field is set even when no
        // request is sent.
        progressMsg = mContext.getResources().getString(R.string.refrshing_session);
        // Example: two requests expire together and both call here. The first sends the refresh;
        // the second returns at this check, and its task code and params are never replayed.
        if (isADRefreshInProgress == false) {
            isADRefreshInProgress = true;

            // autoRefreshToggleOffAfterTimeout is called each time a refresh actually starts,
            // before the task is built.
            AppUtils.autoRefreshToggleOffAfterTimeout();
            if (isForeground) {
                // A foreground refresh passes true for both task flags along with the
                // refreshing-session message.
                NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, true, true, progressMsg);
                task.execute();
            } else {
                // In background, no dialog to be shown and call will be for authentication

                NetworkOperationTask task = new NetworkOperationTask(mContext, apiRequest, listener, false, false, progressMsg);
                // Background refreshes pass false for both flags; the progress message is still
                // supplied.
                task.execute();
            }
        }
    }

}
