/*
 * Sends the app's face-recognition requests to its server and turns each reply into calls on one
 * TextCallback given at construction. Each public method builds headers: the access token from
 * shared preferences, app id, device OS and app version. It then adds either a multipart body of
 * images and device fields or a JSON body built from values already stored in shared preferences.
 * It starts a MultiPartUploadTask or NetworkOperationTask, whose StringCallback first checks the
 * reply's code for session expiry, forced update, unauthorized access and token expiry, then
 * checks its status for success or error, and writes results back to shared preferences. On token
 * expiry it hands an AppState and one of the refresh listeners declared at the end to AuthManager,
 * and the isFromRefresh flag stops a second refresh. The response and sessionExpiredDialog fields
 * are overwritten by whichever reply handler sets them, so calls made on one instance share them.
 */
package com.galsavik.lbs.mhere.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.MultiPartItem;
import com.galsavik.lbs.mhere.pojos.MultiPartRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.MultiPartUploadTask;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Holds one context and one listener for its whole life. Every request method reports back through
 * that listener. Retries started from a reply build a fresh instance with the same context and
 * listener instead of reusing this one, so per-instance fields start empty on each retry.
 */
public class FaceRecognitionApi {

    /**
     * Used to build headers, read string resources, create dialogs and, in several reply paths, be
     * cast to Activity. A context that is not an Activity makes those casts throw
     * ClassCastException. Only the debug-log calls check it for null.
     */
    Context mContext;
    /**
     * Last JKEY_RESPONSE object taken from a reply. Several handlers assign it. The handlers of
     * facialAuthentication and saveVerifyFRResponse pass it on to
     * ResponseParser.parseVerifyOTPResponse. It is shared by every call made on the same instance,
     * so a later reply can replace an earlier one's value.
     */
    JSONObject response;
    /**
     * Progress text passed to the NetworkOperationTask started by getSkipAuth,
     * saveUploadReferenceResponse, saveUserReference and saveVerifyFRResponse. No method of this
     * class assigns it. The two multipart uploads and feedback pass literal texts instead.
     */
    String progressMsg;
    /**
     * The force-update dialog last built by an AT0104 reply in facialAuthentication, feedback or
     * uploadReferenceImage. It is kept in a field so the next such reply can dismiss one that is
     * still showing before replacing it, leaving at most one on screen.
     */
    Dialog sessionExpiredDialog;

    /**
     * The caller's listener. Most outcomes end here as onThreadSuccess or onThreadFailure.
     * Session-expiry, forced-update and unauthorized replies go to AppUtils or a dialog instead
     * and do not call it. It is also placed in AppState through setmListener whenever a token
     * refresh is started.
     */
    TextCallback threadStatusListener;

    /**
     * Stores both references exactly as given. Nothing is built or sent until one of the request
     * methods runs.
     */
    public FaceRecognitionApi(Context context, TextCallback listener) {
        mContext = context;
        threadStatusListener = listener;
    }

    /**
     * Uploads two face images with device and version fields to the verify endpoint and interprets
     * the reply. imagePath1 and imagePath2 become image parts, and delay, camera_type and
     * meta_data go out as given. signature and landmarks are not sent; they only reach AppState
     * when a token refresh starts. empId must be non-null: an empty string omits the employee part
     * and lets a successful reply go through ResponseParser, while a non-empty one is encrypted
     * and sent.
     */
    public void facialAuthentication(final String imagePath1, final String imagePath2,
                                     final String signature, final String landmarks,
                                     final String delay, final boolean isFromRefresh,
                                     final String empId, final String camera_type, final String meta_data) {

        // Only this log call is guarded. The version lookup below calls mContext.getPackageManager
        // without a check and catches only NameNotFoundException, so a null context fails with
        // NullPointerException before any request is built.
        if (mContext != null)
            DebugLog.v(mContext.getClass(), "facialAuthentication", true);

        MultiPartRequest request = new MultiPartRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();

        // Headers are collected in this order into headersList. The finished list is attached to
        // the request together with the body just before the task starts.
        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        headerContentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        // The token comes from the face-recognition token preference at the moment the request is
        // built, so a token stored after this line does not reach this request.
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR));
        headersList.add(headerAuth);

        RequestHeader headerAppId = new RequestHeader();
        headerAppId.setKey(MHereConstants.HEADER_APP_ID);
        headerAppId.setValue(AppHelper.commonAppId(mContext));
        headersList.add(headerAppId);

        RequestHeader headerExtension = new RequestHeader();
        headerExtension.setKey(MHereConstants.VERIFY_FR_EXTENSION);
        // The extension header is fixed to .png for both image parts, whatever files imagePath1
        // and imagePath2 name.
        headerExtension.setValue(".png");
        headersList.add(headerExtension);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        // The installed versionName is looked up by package name. A NameNotFoundException is only
        // printed, and the header is still added below with whatever value a RequestHeader holds
        // when setValue was never called.
        try {
            headerAppVersion.setValue(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);

        // Parts are added in this order. Image parts carry a path as their value plus a file name
        // and are flagged through setIsImage(true). Text parts carry a plain string and are
        // flagged false.
        ArrayList<MultiPartItem> itemList = new ArrayList<>();
        MultiPartItem item = new MultiPartItem();
        item.setName(MHereConstants.VERIFY_FR_IMAGE);
        item.setFileName("Image");
        item.setValue(imagePath1);
        item.setIsImage(true);
        itemList.add(item);

        // The second image part uses its own part name and the fixed file name Image2, so both
        // images travel in one request.
        MultiPartItem item8 = new MultiPartItem();
        item8.setName(MHereConstants.VERIFY_FR_IMAGE_2);
        item8.setFileName("Image2");
        item8.setValue(imagePath2);
        item8.setIsImage(true);
        itemList.add(item8);

        MultiPartItem item2 = new MultiPartItem();
        item2.setName(MHereConstants.VERIFY_FR_VERSION);
        item2.setValue("1");
        item2.setIsImage(false);
        itemList.add(item2);

        // The signature and landmark parts are sent as empty strings. The signature and landmarks
        // arguments of this method are kept only in the AppState built for a token refresh.
        MultiPartItem item3 = new MultiPartItem();
        item3.setName(MHereConstants.VERIFY_FR_SIGNATURE);
        item3.setValue("");
        item3.setIsImage(false);
        itemList.add(item3);

        MultiPartItem item4 = new MultiPartItem();
        item4.setName(MHereConstants.VERIFY_FR_LANDMARK);
        item4.setValue("");
        item4.setIsImage(false);
        itemList.add(item4);

        MultiPartItem item6 = new MultiPartItem();
        item6.setName(MHereConstants.VERIFY_FR_DELAY);
        item6.setValue(delay);
        item6.setIsImage(false);
        itemList.add(item6);

        MultiPartItem item7 = new MultiPartItem();
        item7.setName(MHereConstants.N);
        item7.setValue("8");
        item7.setIsImage(false);
        itemList.add(item7);

        // Device description: the OS release from Build.VERSION.RELEASE, and a model string made
        // of manufacturer and model joined by one space. For example, manufacturer value maker and
        // model value phone1 give maker phone1.
        MultiPartItem item9 = new MultiPartItem();
        item9.setName(MHereConstants.osVersion);
        item9.setValue(Build.VERSION.RELEASE);
        item9.setIsImage(false);
        itemList.add(item9);

        MultiPartItem item10 = new MultiPartItem();
        item10.setName(MHereConstants.deviceModel);
        item10.setValue(Build.MANUFACTURER + " " + Build.MODEL);
        item10.setIsImage(false);
        itemList.add(item10);

        MultiPartItem item11 = new MultiPartItem();
        item11.setName(MHereConstants.deviceOs);
        item11.setValue("A");
        item11.setIsImage(false);
        itemList.add(item11);

        // The version part takes MHApplication.authVersion here. uploadReferenceImage sends
        // MHApplication.regVersion under the same part name.
        MultiPartItem item12 = new MultiPartItem();
        item12.setName("version");
        item12.setValue(MHApplication.authVersion);
        item12.setIsImage(false);
        itemList.add(item12);

        MultiPartItem item13 = new MultiPartItem();
        item13.setName(MHereConstants.app_id);
        item13.setValue("YOUR_APP_ID");
        item13.setIsImage(false);
        itemList.add(item13);

        // The device id from AppHelper is paired with the ANDROID_DEVICE_ID constant as its id
        // type in the next part.
        MultiPartItem item14 = new MultiPartItem();
        item14.setName(MHereConstants.deviceId);
        item14.setValue(AppHelper.getAndroidDeviceId(mContext));
        item14.setIsImage(false);
        itemList.add(item14);

        MultiPartItem item15 = new MultiPartItem();
        item15.setName(MHereConstants.deviceIdType);
        item15.setValue(MHereConstants.ANDROID_DEVICE_ID);
        item15.setIsImage(false);
        itemList.add(item15);

        // camera_type and meta_data are forwarded unchanged. A null argument is handed to
        // MultiPartItem as it is, without any check here.
        MultiPartItem camerTypeItem = new MultiPartItem();
        camerTypeItem.setName("camera_type");
        camerTypeItem.setValue(camera_type);
        camerTypeItem.setIsImage(false);
        itemList.add(camerTypeItem);

        MultiPartItem metaDataItem = new MultiPartItem();
        metaDataItem.setName("meta_data");
        metaDataItem.setValue(meta_data);
        metaDataItem.setIsImage(false);
        itemList.add(metaDataItem);

        MultiPartItem sdkVersionItem = new MultiPartItem();
        sdkVersionItem.setName("sdk_version");
        sdkVersionItem.setValue(MHApplication.sdkVerion);
        sdkVersionItem.setIsImage(false);
        itemList.add(sdkVersionItem);

        // empId.equals is called directly, so a null empId throws here. Example: empId "" adds no
        // empId part, while empId "E12" adds the result of
        // CryptoUtils.crossPlatformEncryption("E12") under the name empId.
        if (!empId.equals("")) {
            MultiPartItem item16 = new MultiPartItem();
            item16.setName("empId");
            item16.setValue(CryptoUtils.crossPlatformEncryption(empId));
            item16.setIsImage(false);
            itemList.add(item16);
        }

        // URL, body and headers all go onto the same MultiPartRequest object that the task
        // receives below.
        request.setUrl("https://api.example/verifyfr.json");
        request.setMultiPartBody(itemList);
        request.setHeaders(headersList);

        // Reply handler for the upload task. onThreadSuccess receives the raw reply text, and
        // server-side errors inside that text are sorted out here, so it can still end in
        // onThreadFailure on threadStatusListener. onThreadFailure receives failures reported by
        // the task itself.
        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {

                // Logs the raw reply before any parsing. The null check guards only this log line.
                if (result != null)
                    AppUtils.AppLog(result);

                if (result != "") {

                    // A plain substring test for the status key decides whether the reply is
                    // handled as a structured result. Text without it goes to the else branch
                    // further down, which reports the raw reply as a failure.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            // JSON errors and any other exception in this block, including a
                            // missing key for getString or getJSONObject, land in the catch at the
                            // end, which reports the raw reply as a failure.
                            JSONObject jObj = new JSONObject(result);

                            // Codes are tested in order before the status field is read. AT0102
                            // passes the server's error message to AppUtils.userSessionExpired and
                            // returns without calling the listener. getString needs JKEY_ERROR_MSG
                            // to be present; without it the catch reports failure instead.
                            if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0102)) {

                                AppUtils.userSessionExpired(
                                        mContext,
                                        true,
                                        jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0103)) {

                                // For AT0103 this method starts a token refresh at once, without
                                // looking at isFromRefresh. The refresh result is delivered to
                                // faceAuthenticationRefreshTokenListener, whose failure path ends
                                // the session.
                                AuthManager authManager = new AuthManager(mContext,
                                        faceAuthenticationRefreshTokenListener);

                                // AppState takes a copy of every argument of this call and the
                                // listener, so the inputs of the original verification travel with
                                // the refresh request. Nothing in this class reads them back.
                                AppState state = new AppState();
                                state.setImageFilePath1(imagePath1);
                                state.setImageFilePath2(imagePath2);
                                state.setLandmarks(landmarks);
                                state.setSignature(signature);
                                state.setDelay(delay);
                                state.setEmpId(empId);
                                state.setCameraType(camera_type);
                                state.setMetaData(meta_data);
                                state.setmListener(threadStatusListener);

                                // EXPIRED_AT_VERIFY_FR tags which call met the expired token. The
                                // third argument is false here and in uploadReferenceImage, and
                                // true in the other refresh calls of this class.
                                try {
                                    authManager.refreshAccessToken(
                                            MHereConstants.EXPIRED_AT_VERIFY_FR, state, false);

                                } catch (JSONException e) {

                                    // If starting the refresh throws JSONException, the listener
                                    // gets a failure with an empty message, and the error text is
                                    // logged only when a context exists.
                                    String errorMsg = "----------Caught Error----------\n"
                                            + e.getMessage();

                                    threadStatusListener.onThreadFailure("");

                                    if (mContext != null)
                                        DebugLog.e(mContext.getClass(), errorMsg, true);
                                }

                                // Returning ends handling of this reply, so none of the status
                                // checks below run once a refresh has been started.
                                return;

                            } else if (!jObj.getString(MHereConstants.JKEY_CODE).equals("200")) {
                                // Any code other than the literal 200 that was not matched above
                                // ends here. The reply's message field goes to the listener and is
                                // also saved under sharepref_fr_message, then handling stops. This
                                // branch reads the key message directly rather than JKEY_MSG.
                                threadStatusListener.onThreadFailure(jObj.getString("message"));
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_message, jObj.getString("message"));
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0205)) {

                                threadStatusListener.onThreadFailure(jObj.getString("message"));
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0102)) {

                                AppUtils.userSessionExpired(
                                        mContext,
                                        true,
                                        jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0104)) {

                                // User has an old version of the app, ask to update

                                // only one dialog open at a time

                                if (!((Activity) mContext).isFinishing()) {

                                    // A dialog still showing from an earlier reply is dismissed
                                    // first, but only while the Activity is not finishing, so at
                                    // most one force-update dialog stays visible.
                                    if (sessionExpiredDialog != null
                                            && sessionExpiredDialog.isShowing())
                                        sessionExpiredDialog.dismiss();
                                }

                                // A fresh dialog with the common_dialog_layout and no title bar.
                                // requestWindowFeature has to run before setContentView, because
                                // Android rejects window features requested after content is set.
                                sessionExpiredDialog = new Dialog(mContext);
                                sessionExpiredDialog
                                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                sessionExpiredDialog
                                        .setContentView(R.layout.common_dialog_layout);

                                TextView alertTitle = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_alertTitle);
                                TextView alertMessage = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_message);
                                Button leftButton = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_button1);
                                Button rightButton = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_button2);

                                // Only the left button is shown, labelled with the update text on
                                // a red background. The right button is hidden, so the user has a
                                // single action.
                                leftButton.setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.GONE);

                                alertTitle.setText(mContext.getResources()
                                        .getString(R.string.app_name));
                                alertMessage.setText(mContext.getResources().getString(
                                        R.string.user_old_version_mandate));

                                leftButton.setText(mContext.getResources()
                                        .getString(R.string.update));
                                leftButton
                                        .setBackgroundResource(R.drawable.curved_button_red);
                                // The click only dismisses the dialog, and only while the Activity
                                // is alive. It starts no update or navigation of its own.
                                leftButton
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                if (!((Activity) mContext).isFinishing())
                                                    sessionExpiredDialog.dismiss();

                                            }
                                        });

                                // Not cancelable: back presses and outside touches leave it open,
                                // so the button is the only way to close it.
                                sessionExpiredDialog.setCancelable(false);

                                // show is skipped for a finishing Activity, which would have no
                                // valid window to attach the dialog to. The handler returns either
                                // way without calling the listener.
                                if (!((Activity) mContext).isFinishing())
                                    sessionExpiredDialog.show();

                                return;

                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                // Daily version check. This branch runs only when no earlier code
                                // branch matched and AppHelper.isDateToday rejects the stored
                                // check time; when nothing is stored, the default 0 is passed in.
                                // It does not return, so status handling below still runs.
                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    // The check time is saved before the version object is read.
                                    // If JKEY_APPVERSION_ISCURRENTVERSION is missing and getString
                                    // throws, the stamp is already stored and the reply then fails
                                    // through the catch.
                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    // A case-insensitive match with MHereConstants.FALSE shows the
                                    // optional-update notification. Any other value shows nothing.
                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            // Face-recognition details are saved, when present, before the status
                            // is read: the call id through putString and the status through
                            // putRawString. feedback later sends the saved call id back as its
                            // xcallid part.
                            if (jObj.has(MHereConstants.JKEY_FR_RESPONSE)) {
                                JSONObject fr_response = jObj.getJSONObject(MHereConstants.JKEY_FR_RESPONSE);
                                if (fr_response.has(MHereConstants.JKEY_XCALLID))
                                    SharedPrefHelper.putString(R.string.sharepref_FR_xcallid, fr_response.getString(MHereConstants.JKEY_XCALLID));
                                if (fr_response.has(MHereConstants.JKEY_FR_STATUS))
                                    SharedPrefHelper.putRawString(R.string.sharepref_FR_status, fr_response.getString(MHereConstants.JKEY_FR_STATUS));
                            }

                            // A success reply must contain a JKEY_RESPONSE object. If it is
                            // missing, getJSONObject throws and the catch reports the raw reply as
                            // a failure.
                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                response = jObj
                                        .getJSONObject(MHereConstants.JKEY_RESPONSE);


                                // Code and message are kept in preferences for later readers.
                                // getString needs JKEY_MSG here, so a success reply without a
                                // message takes the catch path before the listener hears anything.
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_code, jObj.getString(MHereConstants.JKEY_CODE));
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_message, jObj.getString(MHereConstants.JKEY_MSG));

                                if (jObj.has(MHereConstants.JKEY_MSG))
                                    threadStatusListener.onThreadSuccess(jObj
                                            .getString(MHereConstants.JKEY_MSG));

                                // Only calls without an employee id run the parser on the saved
                                // response. The same listener is passed along, so it can be called
                                // again after the onThreadSuccess above.
                                if (empId.equals("")) {
                                    ResponseParser.parseVerifyOTPResponse(mContext,
                                            response, threadStatusListener);

                                    // buId is stored as a raw string under the business-unit list
                                    // preference, but only when the reply has it.
                                    if (jObj.has("buId"))
                                        SharedPrefHelper.putRawString(R.string.share_pref_list_bu, jObj.getString("buId"));

                                }
                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                // Error replies save their code and message under the same two
                                // preferences as successful ones, replacing the values of the
                                // previous attempt.
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_code, jObj.getString(MHereConstants.JKEY_CODE));
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_message, jObj.getString(MHereConstants.JKEY_MSG));

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {

                                    // A call already marked as coming from a refresh reports an
                                    // empty failure instead of refreshing again, which limits the
                                    // chain to one refresh when the retried call passes true.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure("");
                                    } else {

                                        AuthManager authManager = new AuthManager(mContext,
                                                faceAuthenticationRefreshTokenListener);

                                        AppState state = new AppState();
                                        state.setImageFilePath1(imagePath1);
                                        state.setImageFilePath2(imagePath2);
                                        state.setLandmarks(landmarks);
                                        state.setSignature(signature);
                                        state.setDelay(delay);
                                        state.setEmpId(empId);
                                        state.setCameraType(camera_type);
                                        state.setMetaData(meta_data);
                                        state.setmListener(threadStatusListener);

                                        try {
                                            authManager.refreshAccessToken(
                                                    MHereConstants.EXPIRED_AT_VERIFY_FR, state, false);
                                        } catch (JSONException e) {

                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            threadStatusListener.onThreadFailure("");

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    // Other error codes keep any response object in the field and
                                    // pass the message text to the listener.
                                    if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                        response = jObj
                                                .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                    threadStatusListener.onThreadFailure(jObj
                                            .getString(MHereConstants.JKEY_MSG));

                                }
                            }
                        } catch (Exception e) {

                            // This catch takes any Exception, not only JSONException, so a
                            // ClassCastException from the Activity casts above also ends as a
                            // failure carrying the raw reply.
                            e.printStackTrace();

                            threadStatusListener.onThreadFailure(result);

                        }
                    } else {

                        // A reply without the status key is first reported to the listener as a
                        // failure with its raw text. The parse attempt below only decides which
                        // response object the parser is given.
                        threadStatusListener.onThreadFailure(result);

                        try {

                            JSONObject jsonObj = new JSONObject(result);
                            response = jsonObj
                                    .getJSONObject(MHereConstants.JKEY_RESPONSE);
                        } catch (JSONException e) {
                            // The cast needs mContext to be an Activity. A reply that is not JSON
                            // has been reported above once; the Activity is finished, and the
                            // parser below gets the null response (each call has a new instance).
                            e.printStackTrace();
                            ((Activity) mContext).finish();
                        }

                        // The parser runs on both paths, with either the newly parsed response
                        // object or whatever the field held before.
                        ResponseParser.parseVerifyOTPResponse(mContext, response,
                                threadStatusListener);
                    }
                } else {

                    // Reached for a reply that fails the check above. The reply is reported as a
                    // failure, then the same parse-and-hand-over sequence follows. This catch
                    // takes any Exception, and finishing the Activity again needs an Activity
                    // context.
                    threadStatusListener.onThreadFailure(result);

                    try {

                        JSONObject jsonObj = new JSONObject(result);
                        response = jsonObj
                                .getJSONObject(MHereConstants.JKEY_RESPONSE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Activity) mContext).finish();
                    }

                    ResponseParser.parseVerifyOTPResponse(mContext, response,
                            threadStatusListener);
                }
            }

            // Failure reported by the task itself. Its text reaches the listener unchanged and is
            // then logged; result must be non-null for the toString call.
            @Override
            public void onThreadFailure(String result) {

                threadStatusListener.onThreadFailure(result);
                AppUtils.AppLog(result.toString());
            }
        };

        // Starts the upload with a fixed progress text. The reply is handled only in taskCallback
        // above, never by this method's own code.
        MultiPartUploadTask task = new MultiPartUploadTask(mContext,
                request, taskCallback, false, true, "Authenticating User. Please Wait");

        task.execute();

    }

    /**
     * Sends the user's decision and comment about a face-recognition result, tied to the call id
     * saved from an earlier verification reply. A success reply delivers only its message text.
     * Apart from the response object on some error paths, nothing from the reply is saved.
     */
    public void feedback(final String userDecision, String comment, final boolean isFromRefresh) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "feedback", true);
        }

        MultiPartRequest request = new MultiPartRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();
        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        headerContentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR));
        headersList.add(headerAuth);

        RequestHeader headerAppId = new RequestHeader();
        headerAppId.setKey(MHereConstants.HEADER_APP_ID);
        headerAppId.setValue(AppHelper.commonAppId(mContext));
        headersList.add(headerAppId);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            headerAppVersion.setValue(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);

        ArrayList<MultiPartItem> itemList = new ArrayList<>();

        MultiPartItem item9 = new MultiPartItem();
        item9.setName(MHereConstants.osVersion);
        item9.setValue(Build.VERSION.RELEASE);
        item9.setIsImage(false);
        itemList.add(item9);

        MultiPartItem item10 = new MultiPartItem();
        item10.setName(MHereConstants.deviceModel);
        item10.setValue(Build.MANUFACTURER + " " + Build.MODEL);
        item10.setIsImage(false);
        itemList.add(item10);

        MultiPartItem item11 = new MultiPartItem();
        item11.setName(MHereConstants.deviceOs);
        item11.setValue("A");
        item11.setIsImage(false);
        itemList.add(item11);

        MultiPartItem item13 = new MultiPartItem();
        item13.setName(MHereConstants.app_id);
        item13.setValue("YOUR_APP_ID");
        item13.setIsImage(false);
        itemList.add(item13);

        MultiPartItem item14 = new MultiPartItem();
        item14.setName(MHereConstants.deviceId);
        item14.setValue(AppHelper.getAndroidDeviceId(mContext));
        item14.setIsImage(false);
        itemList.add(item14);

        MultiPartItem item15 = new MultiPartItem();
        item15.setName(MHereConstants.deviceIdType);
        item15.setValue(MHereConstants.ANDROID_DEVICE_ID);
        item15.setIsImage(false);
        itemList.add(item15);

        // The call id saved from the JKEY_FR_RESPONSE part of a facialAuthentication or
        // saveVerifyFRResponse reply is sent back as it is. If none was ever saved, whatever
        // SharedPrefHelper.getString returns for the key is sent.
        String xcallid = SharedPrefHelper.getString(R.string.sharepref_FR_xcallid);

        MultiPartItem itemXcallId = new MultiPartItem();
        itemXcallId.setName(MHereConstants.xcallid);
        itemXcallId.setValue(xcallid);
        itemXcallId.setIsImage(false);
        itemList.add(itemXcallId);

        MultiPartItem item12 = new MultiPartItem();
        // Decision and comment go out as given. Both are also copied into AppState if a refresh is
        // started, since neither is kept in preferences.
        item12.setName(MHereConstants.decision);
        item12.setValue(userDecision);
        item12.setIsImage(false);
        itemList.add(item12);

        MultiPartItem item7 = new MultiPartItem();
        item7.setName(MHereConstants.comment);
        item7.setValue(comment);
        item7.setIsImage(false);
        itemList.add(item7);

        request.setUrl("https://api.example/feedbackfr.json");
        request.setMultiPartBody(itemList);
        request.setHeaders(headersList);

        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    // Same shape as the verification handler with fewer code branches. AT0102 and
                    // AT0104 are handled before the status check, AT0103 only as an error status,
                    // and no face-recognition details are saved.
                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            // Session expiry needs JKEY_ERROR_MSG in the reply. Without it, the
                            // JSONException catch below reports the raw reply instead.
                            if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0102)) {

                                AppUtils.userSessionExpired(
                                        mContext,
                                        true,
                                        jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                return;

                            } else if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0104)) {

                                // User has an old version of the app, ask to update

                                // only one dialog open at a time

                                if (!((Activity) mContext).isFinishing()) {

                                    if (sessionExpiredDialog != null
                                            && sessionExpiredDialog.isShowing())
                                        sessionExpiredDialog.dismiss();
                                }

                                // Built the same way as the verification dialog. Here the catch
                                // below takes only JSONException, so a ClassCastException from the
                                // Activity casts is not caught inside this callback.
                                sessionExpiredDialog = new Dialog(mContext);
                                sessionExpiredDialog
                                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                sessionExpiredDialog
                                        .setContentView(R.layout.common_dialog_layout);

                                TextView alertTitle = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_alertTitle);
                                TextView alertMessage = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_message);
                                Button leftButton = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_button1);
                                Button rightButton = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_button2);

                                leftButton.setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.GONE);

                                alertTitle.setText(mContext.getResources()
                                        .getString(R.string.app_name));
                                alertMessage.setText(mContext.getResources().getString(
                                        R.string.user_old_version_mandate));

                                leftButton.setText(mContext.getResources()
                                        .getString(R.string.update));
                                leftButton
                                        .setBackgroundResource(R.drawable.curved_button_red);
                                leftButton
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                if (!((Activity) mContext).isFinishing())
                                                    sessionExpiredDialog.dismiss();

                                            }
                                        });

                                sessionExpiredDialog.setCancelable(false);

                                if (!((Activity) mContext).isFinishing())
                                    sessionExpiredDialog.show();

                                return;

                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            // Success forwards the message text when there is one. A success reply
                            // without JKEY_MSG finishes without calling the listener.
                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                if (jObj.has(MHereConstants.JKEY_MSG))
                                    threadStatusListener.onThreadSuccess(jObj
                                            .getString(MHereConstants.JKEY_MSG));
                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {

                                    // A call that already came from a refresh reports an empty
                                    // failure instead of refreshing a second time.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure("");
                                    } else {

                                        // The feedback refresh reports to
                                        // UserFeedBackRefreshTokenListener. Its AppState carries
                                        // only the comment, the decision and the listener, because
                                        // the call id is kept in preferences rather than passed as
                                        // an argument.
                                        AuthManager authManager = new AuthManager(mContext,
                                                UserFeedBackRefreshTokenListener);

                                        AppState state = new AppState();
                                        state.setFrComment(comment);
                                        state.setFrFeedBackdecision(userDecision);
                                        state.setmListener(threadStatusListener);

                                        try {
                                            // Tagged EXPIRED_AT_FR_FEEDBACK, with true as the
                                            // third argument, unlike the two multipart refresh
                                            // calls that pass false.
                                            authManager.refreshAccessToken(
                                                    MHereConstants.EXPIRED_AT_FR_FEEDBACK, state, true);
                                        } catch (JSONException e) {

                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            threadStatusListener.onThreadFailure("");

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    // Other error codes pass the whole raw reply to the listener,
                                    // not just its message, and then keep any response object.
                                    threadStatusListener.onThreadFailure(result);

                                    if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                        response = jObj
                                                .getJSONObject(MHereConstants.JKEY_RESPONSE);
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();

                            threadStatusListener.onThreadFailure(result);
                        }
                    } else {

                        // No status key: the raw text is reported as a failure, and a response
                        // object is kept if the text still parses. Unlike facialAuthentication,
                        // there is no parser call and the Activity is not finished.
                        threadStatusListener.onThreadFailure(result);

                        try {

                            JSONObject jsonObj = new JSONObject(result);
                            response = jsonObj
                                    .getJSONObject(MHereConstants.JKEY_RESPONSE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // The other failed-check branch: failure with the raw text, then the same
                    // attempt to keep a response object. A parse failure is only printed.
                    threadStatusListener.onThreadFailure(result);

                    try {

                        JSONObject jsonObj = new JSONObject(result);
                        response = jsonObj
                                .getJSONObject(MHereConstants.JKEY_RESPONSE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onThreadFailure(String result) {

                // Task failures are forwarded unchanged, without the isADRefreshInProgress check
                // used by the NetworkOperationTask methods.
                threadStatusListener.onThreadFailure(result);

            }
        };

        // The fifth argument is false here but true for both image uploads. The progress text is
        // the same as for verification.
        MultiPartUploadTask task = new MultiPartUploadTask(mContext,
                request, taskCallback, false, false, "Authenticating User. Please Wait");

        task.execute();
    }

    /**
     * Asks the server whether authentication may be skipped and stores the answer under
     * sharepref_skip_auth as "1" or "0". The POST carries headers only and no body. It
     * authenticates with the general access token rather than the face-recognition one.
     */
    public void getSkipAuth(final boolean isFromRefresh) {

        if (mContext != null)
            DebugLog.v(mContext.getClass(), "miscellaneous", true);

        ApiRequest aRequest = new ApiRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();

        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        headerContentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headersList.add(headerAuth);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        // If the app id lookup throws, the exception is swallowed and this header is left out of
        // the list, while the rest of the request is still sent.
        try {

            RequestHeader headerFieldAppId = new RequestHeader();
            headerFieldAppId.setKey(MHereConstants.HEADER_APP_ID);
            headerFieldAppId.setValue(AppHelper.commonAppId(mContext));
            headersList.add(headerFieldAppId);

        } catch (Exception e) {
        }

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            // The version comes from MHApplication's context rather than mContext, so this lookup
            // does not depend on the passed context.
            headerAppVersion.setValue(MHApplication.getContext().getPackageManager()
                    .getPackageInfo(MHApplication.getContext().getPackageName(),
                            0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);

        aRequest.setUrl("https://api.example/getskipauth.json");
        aRequest.setHeaders(headersList);
        // ApiRequest with an explicit POST type and no body set. The reply comes back through
        // taskCallback below.
        aRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            // AT0102 here is weighed against the token's age before the session is
                            // ended. The time since sharepref_accesstoken_fetchtime, in
                            // milliseconds, is compared with SESSION_EXPIRY_BUFFER_TIME.
                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102)) {

                                long timeNow = System.currentTimeMillis();
                                long accesstoken_fetchTime = SharedPrefHelper.getLong(
                                        R.string.sharepref_accesstoken_fetchtime, (long) 0);
                                long maxSessionExpiryTime = MHereConstants.SESSION_EXPIRY_BUFFER_TIME;

                                // Example: with no fetch time saved, the default 0 makes the
                                // difference equal to the current epoch milliseconds, so unless
                                // the buffer is larger than that the session is ended. A token
                                // fetched within the buffer leads to a retry instead.
                                if ((timeNow - accesstoken_fetchTime) > maxSessionExpiryTime) {

                                    // Uses the server's error message when the reply has one,
                                    // otherwise the session_expired_msg resource.
                                    if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true,
                                                jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext,
                                                true,
                                                mContext.getResources().getString(
                                                        R.string.session_expired_msg));
                                    }

                                } else {
                                    // The retry runs on a new instance with the same context,
                                    // listener and isFromRefresh. Each AT0102 inside the buffer
                                    // window therefore sends one more request.
                                    FaceRecognitionApi api = new FaceRecognitionApi(mContext,
                                            threadStatusListener);

                                    api.getSkipAuth(isFromRefresh);
                                }
                                return;

                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0104)) {
                                // User has an old version of the app, ask to update

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    // AT0104 logs the user off with the server message or the
                                    // user_old_version_mandate resource. Unlike the multipart
                                    // methods, no dialog is built here.
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext
                                            .getResources().getString(
                                                    R.string.user_old_version_mandate));
                                }
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0115)) {

                                // Unauthorized request

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    // AT0115 logs the user off through userLogoffOnUnauthorized,
                                    // with the server message or the user_unauth resource.
                                    AppUtils.userLogoffOnUnauthorized(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnUnauthorized(mContext, mContext
                                            .getResources().getString(R.string.user_unauth));
                                }

                                return;
                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                // The flag must be exactly the lowercase string true. Example:
                                // "true" stores "1", while "false" or "TRUE" stores "0", and an
                                // absent key leaves the stored value untouched. The else belongs
                                // to the inner if.
                                if (jObj.has("skipAuth"))
                                    if (jObj.getString("skipAuth").equals("true"))
                                        SharedPrefHelper.putRawString(R.string.sharepref_skip_auth, "1");
                                    else
                                        SharedPrefHelper.putRawString(R.string.sharepref_skip_auth, "0");

                                // The listener gets an empty success message. The result itself is
                                // read later from the preference.
                                threadStatusListener.onThreadSuccess("");

                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {
                                    // Refresh the access token

                                    if (isFromRefresh) {
                                        // A call that came from a refresh and meets AT0103 again
                                        // reports the unable_to_process resource text.
                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.unable_to_process));
                                    } else {

                                        // The refresh gets an AppState holding only the listener,
                                        // marked with setForeground(false). Its result comes back
                                        // to SkipAuthRefreshTokenListener.
                                        AuthManager authManager = new AuthManager(mContext,
                                                SkipAuthRefreshTokenListener);

                                        AppState state = new AppState();
                                        state.setmListener(threadStatusListener);
                                        state.setForeground(false);

                                        try {
                                            authManager.refreshAccessToken(
                                                    MHereConstants.EXPIRED_AT_SKIPAUTH, state, true);
                                        } catch (JSONException e) {

                                            // A JSONException from starting the refresh is logged
                                            // only. In this method the listener is not told.
                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    // Other errors keep any response object and give the message
                                    // text to the listener. getString needs JKEY_MSG; without it
                                    // the catch sends the raw reply.
                                    if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                        response = jObj
                                                .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                    threadStatusListener.onThreadFailure(jObj
                                            .getString(MHereConstants.JKEY_MSG));
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();

                            threadStatusListener.onThreadFailure(result);

                        }
                    } else {
                        // A reply without the status key is passed to the listener as a raw
                        // failure.
                        threadStatusListener.onThreadFailure(result);
                    }
                } else {
                    threadStatusListener.onThreadFailure(result);
                }
            }

            // While AuthManager.isADRefreshInProgress is set, task failures are dropped without
            // telling the listener. Otherwise the listener gets EMPTY_RESULT instead of the task's
            // own text.
            @Override
            public void onThreadFailure(String result) {

                // For token refresh case do not do anything
                if (AuthManager.isADRefreshInProgress)
                    return;

                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);

            }
        };

        // Runs the request with the progressMsg field as its message. The reply is handled in
        // taskCallback above.
        NetworkOperationTask task = new NetworkOperationTask(mContext,
                aRequest, taskCallback, false, false, progressMsg);

        task.execute();
    }

    /**
     * Reports the stored scores, timings, status and storage details of a reference upload, read
     * from the sharepref_upload_reference_* preferences, nested under
     * FRP_KEY_UPLOAD_REFERENCE_REQUEST. The call id goes in a header. The reply yields only an
     * empty success or a failure.
     */
    public void saveUploadReferenceResponse(final boolean isFromRefresh) {
        if (mContext != null)
            DebugLog.v(mContext.getClass(), "saveVerifyFRResponse", true);

        ApiRequest aRequest = new ApiRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();

        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        headerContentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerXCallId = new RequestHeader();
        headerXCallId.setKey(MHereConstants.FRP_JKEY_X_CALLID);
        // The call id header is read from the verify-FR call id preference, the same one
        // saveVerifyFRResponse sends.
        headerXCallId.setValue(SharedPrefHelper.getString(R.string.sharepref_verify_fr_x_call_id));
        headersList.add(headerXCallId);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR));
        headersList.add(headerAuth);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        try {

            RequestHeader headerFieldAppId = new RequestHeader();
            headerFieldAppId.setKey(MHereConstants.HEADER_APP_ID);
            headerFieldAppId.setValue(AppHelper.commonAppId(mContext));
            headersList.add(headerFieldAppId);

        } catch (Exception e) {
        }

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            headerAppVersion.setValue(MHApplication.getContext().getPackageManager()
                    .getPackageInfo(MHApplication.getContext().getPackageName(),
                            0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);


        // Starts empty. If building the JSON throws, the request is still sent with this empty
        // body.
        String jsonString = "";

        try {

            JSONObject rootObj = new JSONObject();
            JSONObject verifyOTPResponseObject = new JSONObject();

            // Every field is read as a string from preferences. A key never saved is sent as
            // whatever getString returns for it.
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_LIVE_PERCENTAGE,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_live_percentage));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_MATCH_PERCENTAGE,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_match_percentage));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_LATENCY,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_latency));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_IN_TIME_FR,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_frp_in_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_OUT_TIME_FR,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_frp_out_time));
            // REQUEST_TIME and RESPONSE_TIME repeat the in-time and out-time preferences already
            // sent under IN_TIME_FR and OUT_TIME_FR.
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_REQUEST_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_frp_in_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_RESPONSE_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_frp_out_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_RESPONSE_CODE,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_frp_response_code));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_ERROR,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_error));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_STATUS,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_status));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_REFERENCE_KEY,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_reference_key));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_REFERENCE_BUCKET,
                    SharedPrefHelper.getString(R.string.sharepref_upload_reference_reference_bucket));

            // All fields sit one level down: the root holds a single object under
            // FRP_KEY_UPLOAD_REFERENCE_REQUEST, and the fields go inside it.
            rootObj.put(MHereConstants.FRP_KEY_UPLOAD_REFERENCE_REQUEST, verifyOTPResponseObject);

            // The body is fixed as text here, so later changes to the preferences affect only a
            // retry, which rebuilds it.
            jsonString = rootObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        aRequest.setUrl("https://api.example/saveUploadReference.json");
        aRequest.setBody(jsonString);
        aRequest.setHeaders(headersList);
        aRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            // Code handling follows getSkipAuth. Token age decides between ending
                            // the session and a retry, AT0104 and AT0115 log the user off, and a
                            // daily version check can run before the status check.
                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102)) {

                                long timeNow = System.currentTimeMillis();
                                long accesstoken_fetchTime = SharedPrefHelper.getLong(
                                        R.string.sharepref_accesstoken_fetchtime, 0);
                                long maxSessionExpiryTime = MHereConstants.SESSION_EXPIRY_BUFFER_TIME;

                                if ((timeNow - accesstoken_fetchTime) > maxSessionExpiryTime) {

                                    if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true,
                                                jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext,
                                                true,
                                                mContext.getResources().getString(
                                                        R.string.session_expired_msg));
                                    }

                                } else {
                                    // The retry builds the whole body from preferences again, so
                                    // values saved in between are what it sends.
                                    FaceRecognitionApi api = new FaceRecognitionApi(mContext,
                                            threadStatusListener);

                                    api.saveUploadReferenceResponse(isFromRefresh);
                                }
                                return;

                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0104)) {
                                // User has an old version of the app, ask to update

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext
                                            .getResources().getString(
                                                    R.string.user_old_version_mandate));
                                }
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0115)) {

                                // Unauthorized request

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnUnauthorized(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnUnauthorized(mContext, mContext
                                            .getResources().getString(R.string.user_unauth));
                                }

                                return;
                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                // Success carries no text: the listener receives an empty string.
                                threadStatusListener.onThreadSuccess("");

                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {
                                    // Refresh the access token

                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.unable_to_process));
                                    } else {

                                        // This refresh is tagged
                                        // EXPIRED_AT_SAVE_UPLOAD_RESPONSE_RESPONSE and reports to
                                        // SaveUserReferenceRefreshTokenListener, which, like the
                                        // other refresh listeners, ends the session on failure and
                                        // ignores success.
                                        AuthManager authManager = new AuthManager(mContext,
                                                SaveUserReferenceRefreshTokenListener);

                                        AppState state = new AppState();
                                        state.setmListener(threadStatusListener);
                                        state.setForeground(false);

                                        try {
                                            authManager
                                                    .refreshAccessToken(
                                                            MHereConstants.EXPIRED_AT_SAVE_UPLOAD_RESPONSE_RESPONSE,
                                                            state, true);
                                        } catch (JSONException e) {

                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    // Other errors keep any response object and give the message
                                    // text to the listener.
                                    if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                        response = jObj
                                                .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                    threadStatusListener.onThreadFailure(jObj
                                            .getString(MHereConstants.JKEY_MSG));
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

            // Same rule as getSkipAuth: failures during an ongoing refresh are dropped, and
            // otherwise EMPTY_RESULT is reported.
            @Override
            public void onThreadFailure(String result) {

                // For token refresh case do not do anything
                if (AuthManager.isADRefreshInProgress)
                    return;

                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);

            }
        };

        NetworkOperationTask task = new NetworkOperationTask(mContext,
                aRequest, taskCallback, false, false, progressMsg);

        task.execute();
    }

    /**
     * Reports the stored results of the user-reference step, read from the
     * sharepref_user_reference_* preferences, plus the uploaded-image flag, nested under
     * FRP_KEY_CHECK_REFERENCE_REQUEST. The call id header comes from
     * sharepref_user_reference_x_call_id. Reply handling matches saveUploadReferenceResponse.
     */
    public void saveUserReference(final boolean isFromRefresh) {
        if (mContext != null)
            DebugLog.v(mContext.getClass(), "saveUserReference", true);

        ApiRequest aRequest = new ApiRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();

        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        headerContentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerXCallId = new RequestHeader();
        headerXCallId.setKey(MHereConstants.FRP_JKEY_X_CALLID);
        // This method uses the user-reference call id preference, not the verify-FR one used by
        // the other two save methods.
        headerXCallId.setValue(SharedPrefHelper.getString(R.string.sharepref_user_reference_x_call_id));
        headersList.add(headerXCallId);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR));
        headersList.add(headerAuth);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        try {

            RequestHeader headerFieldAppId = new RequestHeader();
            headerFieldAppId.setKey(MHereConstants.HEADER_APP_ID);
            headerFieldAppId.setValue(AppHelper.commonAppId(mContext));
            headersList.add(headerFieldAppId);

        } catch (Exception e) {
        }

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            headerAppVersion.setValue(MHApplication.getContext().getPackageManager()
                    .getPackageInfo(MHApplication.getContext().getPackageName(),
                            0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);


        String jsonString = "";

        try {

            JSONObject rootObj = new JSONObject();
            JSONObject checkUserReferenceObject = new JSONObject();

            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_LATENCY,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_latency));
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_IN_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_frp_in_time));
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_OUT_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_frp_out_time));
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_REQUEST_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_frp_in_time));
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_RESPONSE_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_frp_out_time));
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_RESPONSE_CODE,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_frp_response_code));
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_ERROR,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_error));

            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_STATUS,
                    SharedPrefHelper.getString(R.string.sharepref_user_reference_status));

            // The boolean is sent as text. An unset flag falls back to false and goes out as
            // "false", and a saved true goes out as "true".
            checkUserReferenceObject.put(MHereConstants.FRP_JKEY_USER_EXITS,
                    String.valueOf(SharedPrefHelper.getBoolean(R.string.sharepref_is_reference_image_uploaded, false)));

            rootObj.put(MHereConstants.FRP_KEY_CHECK_REFERENCE_REQUEST, checkUserReferenceObject);

            jsonString = rootObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same body-and-headers pattern as the other save methods, with POST set explicitly.
        aRequest.setUrl("https://api.example/saveReferenceApiResponse.json");
        aRequest.setBody(jsonString);
        aRequest.setHeaders(headersList);
        aRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102)) {

                                long timeNow = System.currentTimeMillis();
                                long accesstoken_fetchTime = SharedPrefHelper.getLong(
                                        R.string.sharepref_accesstoken_fetchtime, 0);
                                long maxSessionExpiryTime = MHereConstants.SESSION_EXPIRY_BUFFER_TIME;

                                if ((timeNow - accesstoken_fetchTime) > maxSessionExpiryTime) {

                                    if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true,
                                                jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext,
                                                true,
                                                mContext.getResources().getString(
                                                        R.string.session_expired_msg));
                                    }

                                } else {
                                    // The retry on a fresh instance rebuilds the body from
                                    // preferences with the same isFromRefresh.
                                    FaceRecognitionApi api = new FaceRecognitionApi(mContext,
                                            threadStatusListener);

                                    api.saveUserReference(isFromRefresh);
                                }
                                return;

                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0104)) {
                                // User has an old version of the app, ask to update

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext
                                            .getResources().getString(
                                                    R.string.user_old_version_mandate));
                                }
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0115)) {

                                // Unauthorized request

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnUnauthorized(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnUnauthorized(mContext, mContext
                                            .getResources().getString(R.string.user_unauth));
                                }

                                return;
                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                threadStatusListener.onThreadSuccess("");

                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {
                                    // Refresh the access token

                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure(mContext.getResources().getString(R.string.unable_to_process));
                                    } else {

                                        // The refresh reports to
                                        // SaveUploadReferenceRefreshTokenListener and is tagged
                                        // EXPIRED_AT_SAVE_USER_REFERENCE_FR_RESPONSE, with a
                                        // background AppState holding only the listener.
                                        AuthManager authManager = new AuthManager(mContext,
                                                SaveUploadReferenceRefreshTokenListener);

                                        AppState state = new AppState();
                                        state.setmListener(threadStatusListener);
                                        state.setForeground(false);

                                        try {
                                            authManager
                                                    .refreshAccessToken(
                                                            MHereConstants.EXPIRED_AT_SAVE_USER_REFERENCE_FR_RESPONSE,
                                                            state, true);
                                        } catch (JSONException e) {

                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                        response = jObj
                                                .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                    threadStatusListener.onThreadFailure(jObj
                                            .getString(MHereConstants.JKEY_MSG));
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

            @Override
            public void onThreadFailure(String result) {

                // For token refresh case do not do anything
                if (AuthManager.isADRefreshInProgress)
                    return;

                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);

            }
        };

        NetworkOperationTask task = new NetworkOperationTask(mContext,
                aRequest, taskCallback, false, false, progressMsg);

        task.execute();

    }

    /**
     * Reports the stored verify-FR results (live and match percentages, latency, times, code,
     * error, status) under FRP__KEY_SINGLE_GESTURE_REQUEST. Unlike the other two save methods, a
     * successful reply must carry a response object, which is stored and run through
     * ResponseParser. The FR call id and status in the reply are saved as in facialAuthentication.
     */
    public void saveVerifyFRResponse(final boolean isFromRefresh) {
        if (mContext != null)
            DebugLog.v(mContext.getClass(), "saveVerifyFRResponse", true);

        ApiRequest aRequest = new ApiRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();

        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        headerContentType.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerXCallId = new RequestHeader();
        headerXCallId.setKey(MHereConstants.FRP_JKEY_X_CALLID);
        // The call id header comes from the verify-FR call id preference.
        headerXCallId.setValue(SharedPrefHelper.getString(R.string.sharepref_verify_fr_x_call_id));
        headersList.add(headerXCallId);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR));
        headersList.add(headerAuth);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        try {

            RequestHeader headerFieldAppId = new RequestHeader();
            headerFieldAppId.setKey(MHereConstants.HEADER_APP_ID);
            headerFieldAppId.setValue(AppHelper.commonAppId(mContext));
            headersList.add(headerFieldAppId);

        } catch (Exception e) {
        }

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            headerAppVersion.setValue(MHApplication.getContext().getPackageManager()
                    .getPackageInfo(MHApplication.getContext().getPackageName(),
                            0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);


        String jsonString = "";

        try {

            JSONObject rootObj = new JSONObject();
            JSONObject verifyOTPResponseObject = new JSONObject();

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_LIVE_PERCENTAGE,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_live_percentage));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_MATCH_PERCENTAGE,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_match_percentage));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_LATENCY,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_latency));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_IN_TIME_FR,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_frp_in_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_OUT_TIME_FR,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_frp_out_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_REQUEST_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_frp_in_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_RESPONSE_TIME,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_frp_out_time));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_RESPONSE_CODE,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_frp_response_code));
            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_ERROR,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_error));

            verifyOTPResponseObject.put(MHereConstants.FRP_JKEY_STATUS,
                    SharedPrefHelper.getString(R.string.sharepref_verify_fr_status));

            // The root holds this single object, so the server sees one nested request object.
            rootObj.put(MHereConstants.FRP__KEY_SINGLE_GESTURE_REQUEST, verifyOTPResponseObject);

            jsonString = rootObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        aRequest.setUrl("https://api.example/saveSingleGestureResponse.json");
        aRequest.setBody(jsonString);
        aRequest.setHeaders(headersList);
        aRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0102)) {

                                long timeNow = System.currentTimeMillis();
                                long accesstoken_fetchTime = SharedPrefHelper.getLong(
                                        R.string.sharepref_accesstoken_fetchtime, 0);
                                long maxSessionExpiryTime = MHereConstants.SESSION_EXPIRY_BUFFER_TIME;

                                if ((timeNow - accesstoken_fetchTime) > maxSessionExpiryTime) {

                                    if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                        AppUtils.userSessionExpired(mContext, true,
                                                jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                    } else {
                                        AppUtils.userSessionExpired(mContext,
                                                true,
                                                mContext.getResources().getString(
                                                        R.string.session_expired_msg));
                                    }

                                } else {
                                    FaceRecognitionApi api = new FaceRecognitionApi(mContext,
                                            threadStatusListener);

                                    api.saveVerifyFRResponse(isFromRefresh);
                                }
                                return;

                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0104)) {
                                // User has an old version of the app, ask to update

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnMandateUpdate(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnMandateUpdate(mContext, mContext
                                            .getResources().getString(
                                                    R.string.user_old_version_mandate));
                                }
                                return;
                            } else if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                    MHereConstants.AT0115)) {

                                // Unauthorized request

                                if (jObj.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userLogoffOnUnauthorized(mContext,
                                            jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                } else {
                                    AppUtils.userLogoffOnUnauthorized(mContext, mContext
                                            .getResources().getString(R.string.user_unauth));
                                }

                                return;
                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            // Saved before the status is read, so an error reply can also replace
                            // the stored call id that feedback sends.
                            if (jObj.has(MHereConstants.JKEY_FR_RESPONSE)) {
                                JSONObject fr_response = jObj.getJSONObject(MHereConstants.JKEY_FR_RESPONSE);
                                if (fr_response.has(MHereConstants.JKEY_XCALLID))
                                    SharedPrefHelper.putString(R.string.sharepref_FR_xcallid, fr_response.getString(MHereConstants.JKEY_XCALLID));
                                if (fr_response.has(MHereConstants.JKEY_FR_STATUS))
                                    SharedPrefHelper.putRawString(R.string.sharepref_FR_status, fr_response.getString(MHereConstants.JKEY_FR_STATUS));
                            }

                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                // A success reply must contain JKEY_RESPONSE. Without it, the
                                // JSONException catch reports the raw reply.
                                response = jObj
                                        .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                if (jObj.has(MHereConstants.JKEY_MSG))
                                    threadStatusListener.onThreadSuccess(jObj
                                            .getString(MHereConstants.JKEY_MSG));

                                // The parser runs whether or not a message was present, so the
                                // listener can hear from both the message step and the parser.
                                ResponseParser.parseVerifyOTPResponse(mContext,
                                        response, threadStatusListener);

                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {
                                    // Refresh the access token

                                    if (isFromRefresh) {
                                        // A repeated AT0103 fails with an empty message here, not
                                        // the unable_to_process text the other two save methods
                                        // use.
                                        threadStatusListener.onThreadFailure("");
                                    } else {

                                        AuthManager authManager = new AuthManager(mContext,
                                                SaveVerifyFrReferenceRefreshTokenListener);

                                        AppState state = new AppState();
                                        // AppState holds only the listener. Unlike the other save
                                        // methods, setForeground is not called.
                                        state.setmListener(threadStatusListener);

                                        try {
                                            authManager
                                                    .refreshAccessToken(
                                                            MHereConstants.EXPIRED_AT_SAVE_VERIFY_FR_RESPONSE,
                                                            state, true);
                                        } catch (JSONException e) {

                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            // Unlike the other two save methods, a failure to
                                            // start the refresh is also reported to the listener.
                                            threadStatusListener.onThreadFailure("");

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                        response = jObj
                                                .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                    threadStatusListener.onThreadFailure(jObj
                                            .getString(MHereConstants.JKEY_MSG));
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

            @Override
            public void onThreadFailure(String result) {

                // For token refresh case do not do anything
                if (AuthManager.isADRefreshInProgress)
                    return;

                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);

            }
        };

        NetworkOperationTask task = new NetworkOperationTask(mContext,
                aRequest, taskCallback, false, false, progressMsg);

        task.execute();
    }

    /**
     * Uploads reference face images. Two image parts go to the upload-reference endpoint together
     * with type, device, version and camera fields. The reply's code and message are stored under
     * the register-face preferences, a code of 200 sets the subordinate-upload flag, and AT0103
     * starts a refresh that reuses the verification listener.
     */
    public void uploadReferenceImage(final String imagePath1, final String imagePath2,
                                     final String type, final boolean isFromRefresh,
                                     final String empId, final String camera_type, final String meta_data) {

        if (mContext != null)
            DebugLog.v(mContext.getClass(), "facialRegistration", true);

        MultiPartRequest request = new MultiPartRequest();

        ArrayList<RequestHeader> headersList = new ArrayList<>();

        RequestHeader headerContentType = new RequestHeader();
        headerContentType.setKey(MHereConstants.HEADER_CONTENTTYPE);
        // This request declares the form-data content type, where facialAuthentication declares
        // the JSON type.
        headerContentType.setValue(MHereConstants.HEADER_VAL_FORMDATA_TYPE);
        headersList.add(headerContentType);

        RequestHeader headerAuth = new RequestHeader();
        headerAuth.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        headerAuth.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR));
        headersList.add(headerAuth);

        RequestHeader headerAppId = new RequestHeader();
        headerAppId.setKey(MHereConstants.HEADER_APP_ID);
        headerAppId.setValue(AppHelper.commonAppId(mContext));
        headersList.add(headerAppId);

        RequestHeader headerExtension = new RequestHeader();
        headerExtension.setKey(MHereConstants.VERIFY_FR_EXTENSION);
        headerExtension.setValue(".png");
        headersList.add(headerExtension);

        RequestHeader headerDeviceOs = new RequestHeader();
        headerDeviceOs.setKey(MHereConstants.HEADER_DEVICE_OS);
        headerDeviceOs.setValue(MHereConstants.ANDROID);
        headersList.add(headerDeviceOs);

        RequestHeader headerAppVersion = new RequestHeader();
        headerAppVersion.setKey(MHereConstants.HEADER_APP_VERSION);

        try {
            headerAppVersion.setValue(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        headersList.add(headerAppVersion);

        ArrayList<MultiPartItem> itemList = new ArrayList<>();

        MultiPartItem item = new MultiPartItem();
        item.setName(MHereConstants.UPLOAD_FR_IMAGE);
        if (type == "0") {
            item.setFileName("Image0");
        } else {
            item.setFileName("Image1");
        }

        item.setValue(imagePath1);
        item.setIsImage(true);
        itemList.add(item);

        MultiPartItem item8 = new MultiPartItem();
        item8.setName(MHereConstants.UPLOAD_FR_IMAGE2);
        item8.setFileName("Image2");
        item8.setValue(imagePath2);
        item8.setIsImage(true);
        itemList.add(item8);

        // The type argument is also sent as its own text part.
        MultiPartItem item2 = new MultiPartItem();
        item2.setName(MHereConstants.TYPE);
        item2.setValue(type);
        item2.setIsImage(false);
        itemList.add(item2);

        MultiPartItem item9 = new MultiPartItem();
        item9.setName(MHereConstants.osVersion);
        item9.setValue(Build.VERSION.RELEASE);
        item9.setIsImage(false);
        itemList.add(item9);

        MultiPartItem item10 = new MultiPartItem();
        item10.setName(MHereConstants.deviceModel);
        item10.setValue(Build.MANUFACTURER + " " + Build.MODEL);
        item10.setIsImage(false);
        itemList.add(item10);

        MultiPartItem item11 = new MultiPartItem();
        item11.setName(MHereConstants.deviceOs);
        item11.setValue("A");
        item11.setIsImage(false);
        itemList.add(item11);

        MultiPartItem item14 = new MultiPartItem();
        item14.setName(MHereConstants.deviceId);
        item14.setValue(AppHelper.getAndroidDeviceId(mContext));
        item14.setIsImage(false);
        itemList.add(item14);

        MultiPartItem item15 = new MultiPartItem();
        item15.setName(MHereConstants.deviceIdType);
        item15.setValue(MHereConstants.ANDROID_DEVICE_ID);
        item15.setIsImage(false);
        itemList.add(item15);

        MultiPartItem item13 = new MultiPartItem();
        item13.setName(MHereConstants.app_id);
        item13.setValue("YOUR_APP_ID");
        item13.setIsImage(false);
        itemList.add(item13);

        // Registration sends MHApplication.regVersion under the version part name.
        MultiPartItem authVersion = new MultiPartItem();
        authVersion.setName("version");
        authVersion.setValue(MHApplication.regVersion);
        authVersion.setIsImage(false);
        itemList.add(authVersion);

        MultiPartItem camerTypeItem = new MultiPartItem();
        camerTypeItem.setName("camera_type");
        camerTypeItem.setValue(camera_type);
        camerTypeItem.setIsImage(false);
        itemList.add(camerTypeItem);

        MultiPartItem metaDataItem = new MultiPartItem();
        metaDataItem.setName("meta_data");
        metaDataItem.setValue(meta_data);
        metaDataItem.setIsImage(false);
        itemList.add(metaDataItem);

        MultiPartItem sdkVersionItem = new MultiPartItem();
        sdkVersionItem.setName("sdk_version");
        sdkVersionItem.setValue(MHApplication.sdkVerion);
        sdkVersionItem.setIsImage(false);
        itemList.add(sdkVersionItem);

        // Same empId rule as verification: it must be non-null, and only a non-empty value is
        // encrypted and sent.
        if (!empId.equals("")) {
            MultiPartItem item17 = new MultiPartItem();
            item17.setName("empId");
            item17.setValue(CryptoUtils.crossPlatformEncryption(empId));
            item17.setIsImage(false);
            itemList.add(item17);
        }

        request.setUrl("https://api.example/uploadreference.json");
        request.setHeaders(headersList);
        request.setMultiPartBody(itemList);

        StringCallback taskCallback = new StringCallback() {

            @Override
            public void onThreadSuccess(String result) {
                if (result != "") {

                    if (result.contains(MHereConstants.JKEY_STATUS)) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            // Runs before every other check. A code equal to JKEY_CODE_200 sets
                            // the subordinate upload flag to true even if later steps fail.
                            // Nothing in this class sets it back to false.
                            if (jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200))
                                SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded_subordinate, true);

                            // Like verification, AT0102 ends the session at once with no token-age
                            // check.
                            if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0102)) {

                                AppUtils.userSessionExpired(
                                        mContext,
                                        true,
                                        jObj.getString(MHereConstants.JKEY_ERROR_MSG));
                                return;

                            } else if (jObj.getString(MHereConstants.JKEY_CODE)
                                    .equals(MHereConstants.AT0104)) {

                                // User has an old version of the app, ask to update

                                // only one dialog open at a time

                                if (!((Activity) mContext).isFinishing()) {

                                    if (sessionExpiredDialog != null
                                            && sessionExpiredDialog.isShowing())
                                        sessionExpiredDialog.dismiss();
                                }

                                sessionExpiredDialog = new Dialog(mContext);
                                sessionExpiredDialog
                                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                sessionExpiredDialog
                                        .setContentView(R.layout.common_dialog_layout);

                                TextView alertTitle = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_alertTitle);
                                TextView alertMessage = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_message);
                                Button leftButton = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_button1);
                                Button rightButton = sessionExpiredDialog
                                        .findViewById(R.id.message_dialog_button2);

                                leftButton.setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.GONE);

                                alertTitle.setText(mContext.getResources()
                                        .getString(R.string.app_name));
                                alertMessage.setText(mContext.getResources().getString(
                                        R.string.user_old_version_mandate));

                                leftButton.setText(mContext.getResources()
                                        .getString(R.string.update));
                                leftButton
                                        .setBackgroundResource(R.drawable.curved_button_red);
                                leftButton
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                if (!((Activity) mContext).isFinishing())
                                                    sessionExpiredDialog.dismiss();

                                            }
                                        });

                                sessionExpiredDialog.setCancelable(false);

                                if (!((Activity) mContext).isFinishing())
                                    sessionExpiredDialog.show();

                                return;

                            } else if (!AppHelper
                                    .isDateToday(SharedPrefHelper.getLong(
                                            R.string.sharepref_time_versionchk,
                                            (long) 0))) {

                                if (jObj.has(MHereConstants.JKEY_APPVERSION)) {

                                    SharedPrefHelper
                                            .putLong(
                                                    R.string.sharepref_time_versionchk,
                                                    System.currentTimeMillis());

                                    // Non-mandatory app update notification
                                    JSONObject versionObj = jObj
                                            .getJSONObject(MHereConstants.JKEY_APPVERSION);

                                    if (versionObj.getString(
                                                    MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION)
                                            .equalsIgnoreCase(MHereConstants.FALSE)) {

                                        AppUtils.showNotificationOnNonMandatoryUpdate(mContext,
                                                mContext.getResources().getString(
                                                        R.string.user_old_version_mandate));
                                    }
                                }
                            }

                            // Success stores the code, then the message. getString needs JKEY_MSG,
                            // so a reply without it ends in the catch after the code has already
                            // been saved.
                            if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_SUCCESS)) {

                                SharedPrefHelper.putRawString(R.string.sharepref_fr_code_register_face, jObj.getString(MHereConstants.JKEY_CODE));
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_message_register_face, jObj.getString(MHereConstants.JKEY_MSG));

                                // The response object is optional here and is only kept in the
                                // field, not parsed.
                                if (jObj.has(MHereConstants.JKEY_RESPONSE))
                                    response = jObj
                                            .getJSONObject(MHereConstants.JKEY_RESPONSE);

                                if (jObj.has(MHereConstants.JKEY_MSG))
                                    threadStatusListener.onThreadSuccess(jObj
                                            .getString(MHereConstants.JKEY_MSG));

                            } else if (jObj.getString(MHereConstants.JKEY_STATUS).equals(
                                    MHereConstants.JVAL_ERROR)) {

                                // Error replies overwrite the same two register-face preferences.
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_code_register_face, jObj.getString(MHereConstants.JKEY_CODE));
                                SharedPrefHelper.putRawString(R.string.sharepref_fr_message_register_face, jObj.getString(MHereConstants.JKEY_MSG));

                                if (jObj.getString(MHereConstants.JKEY_CODE).equals(
                                        MHereConstants.AT0103)) {

                                    // A call that came from a refresh reports an empty failure
                                    // instead of refreshing again.
                                    if (isFromRefresh) {
                                        threadStatusListener.onThreadFailure("");
                                    } else {

                                        // The refresh reuses
                                        // faceAuthenticationRefreshTokenListener and is tagged
                                        // EXPIRED_AT_REGISTER_FR. Its AppState carries the images,
                                        // empId, camera type and metadata, but not the type
                                        // argument.
                                        AuthManager authManager = new AuthManager(mContext,
                                                faceAuthenticationRefreshTokenListener);

                                        AppState state = new AppState();
                                        state.setImageFilePath1(imagePath1);
                                        state.setImageFilePath2(imagePath2);
                                        state.setEmpId(empId);
                                        state.setCameraType(camera_type);
                                        state.setMetaData(meta_data);
                                        state.setmListener(threadStatusListener);

                                        try {
                                            authManager.refreshAccessToken(
                                                    MHereConstants.EXPIRED_AT_REGISTER_FR, state, false);
                                        } catch (JSONException e) {

                                            String errorMsg = "----------Caught Error----------\n"
                                                    + e.getMessage();

                                            threadStatusListener.onThreadFailure("");

                                            if (mContext != null)
                                                DebugLog.e(mContext.getClass(), errorMsg, true);
                                        }
                                    }
                                } else {
                                    // Other error codes give only the message text to the
                                    // listener.
                                    threadStatusListener.onThreadFailure(jObj.getString(MHereConstants.JKEY_MSG));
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

            @Override
            public void onThreadFailure(String result) {

                // Task failures reach the listener unchanged.
                threadStatusListener.onThreadFailure(result);

            }
        };

        // Upload task with its own progress text. As with verification, the fifth argument is
        // true.
        MultiPartUploadTask task = new MultiPartUploadTask(mContext,
                request, taskCallback, false, true, "Registering Image. Please wait");

        task.execute();

    }

    /**
     * Receives the result of refreshes started by facialAuthentication and uploadReferenceImage.
     * Success does nothing here. Failure ends the session with the session_expired_msg resource
     * and ignores the text it was given.
     */
    TextCallback faceAuthenticationRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {

            AppUtils.userSessionExpired(
                    mContext,
                    true,
                    mContext.getResources().getString(
                            R.string.session_expired_msg));

        }
    };

    /**
     * Refresh listener for getSkipAuth. Success does nothing, and failure ends the session with
     * the session_expired_msg resource.
     */
    TextCallback SkipAuthRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            AppUtils.userSessionExpired(mContext, true,
                    mContext.getResources().getString(R.string.session_expired_msg));
        }
    };

    /**
     * Passed to AuthManager by saveUserReference. Success does nothing, and failure ends the
     * session with the standard expired message.
     */
    TextCallback SaveUploadReferenceRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            AppUtils.userSessionExpired(mContext, true,
                    mContext.getResources().getString(R.string.session_expired_msg));
        }
    };

    /**
     * Refresh listener for saveVerifyFRResponse. Success does nothing, and failure ends the
     * session with the standard expired message.
     */
    TextCallback SaveVerifyFrReferenceRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            AppUtils.userSessionExpired(mContext, true,
                    mContext.getResources().getString(R.string.session_expired_msg));
        }
    };

    /**
     * Passed to AuthManager by saveUploadReferenceResponse. Success does nothing, and failure ends
     * the session with the standard expired message.
     */
    TextCallback SaveUserReferenceRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            AppUtils.userSessionExpired(mContext, true,
                    mContext.getResources().getString(R.string.session_expired_msg));
        }
    };

    /**
     * Refresh listener for feedback. Success does nothing, and failure ends the session with the
     * standard expired message.
     */
    TextCallback UserFeedBackRefreshTokenListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String result) {
            AppUtils.userSessionExpired(mContext, true,
                    mContext.getResources().getString(R.string.session_expired_msg));
        }
    };
}
