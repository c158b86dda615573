/*
 * Sends the app's location-related HTTP calls and turns their JSON replies into callbacks. The
 * calls cover reverse geocoding and region checks, office POI lists and details, a cell-tower and
 * WiFi based position lookup, posting the device position, a team member's last position, and the
 * home address. Each request method builds the same five headers, queues a NetworkOperationTask
 * and, in its StringCallback, first handles the shared response codes before it reads the status
 * field. Those codes cause a retry or session expiry, a forced logoff, or a once-a-day version
 * notice. Results go to whichever listener the constructor stored. Shared state lives in
 * SharedPreferences, in the static Poi lists and in the AuthManager.isADRefreshInProgress flag,
 * which blocks both sending requests and handling replies.
 */
package com.galsavik.lbs.mhere.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.content.ContextCompat;

import com.google.android.maps.model.LatLng;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.customViews.DialogHelper;
import com.galsavik.lbs.mhere.customViews.OnProceedClickListener;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.LocationAddress;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.ToastUtils;
import com.galsavik.lbs.mhere.utils.WifiScanHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.LocationCallback;
import callbacks.ModelCallback;
import callbacks.PojoCallback;
import callbacks.ScanCompleteListener;
import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Each constructor stores exactly one listener and leaves the other three null. A method must
 * therefore be called on an instance built with the matching listener kind. TextCallback serves
 * the reverse-geocoding, region, home-address, office-details, setLocationOnLBS and addAddress
 * calls. ModelCallback serves the two office-location lists, LocationCallback serves the
 * unified-location pair, and PojoCallback serves locateTeamMember. Calling a method on a
 * mismatched instance leaves the listener it reports to as null.
 */
public class LocationApiClient {
    /**
     * Must be non-null for every request method. The app-version header reads package info through
     * it without a null check, and it also supplies the app id, resources and system services. The
     * null checks around DebugLog protect only the logging.
     */
    Context mContext;
    /**
     * Holds the scan helper created in getUnifiedLocation. Each call replaces it with a new helper
     * bound to mListenerWiFi.
     */
    WifiScanHelper wiFiManager;
    /**
     * Receives string results from reverse geocoding, the region checks, home address, office
     * details, setLocationOnLBS and addAddress. In getUnifiedLocation it is also the second choice
     * for error reports, after latLngListener.
     */
    TextCallback threadStatusListener;
    /**
     * Receives the coordinate used for the office-location queries once Poi.latestPOIs or
     * Poi.tempPOIs has been filled. It is also the first choice for error reports in
     * getUnifiedLocation.
     */
    ModelCallback latLngListener;
    /**
     * Receives the Location built by callGetUnifiedLocation. The timeout in getUnifiedLocation
     * also reports its empty-string failure here.
     */
    LocationCallback locationListener;
    /**
     * Receives the LocationAddress built by locateTeamMember, and that method's failures.
     */
    PojoCallback locationAddressListener;
    /**
     * Set in getUnifiedLocation. stopSignalListener later uses it together with psListener to
     * unregister the signal callback.
     */
    TelephonyManager tm;
    /**
     * Registered with tm for signal-strength updates in getUnifiedLocation and unregistered only
     * when the timeout runs stopSignalListener.
     */
    SignalStrengthListener psListener;
    /**
     * Built in getUnifiedLocation and handed to the WifiScanHelper; its onScanComplete builds and
     * sends the WiFi-based request body.
     */
    ScanCompleteListener mListenerWiFi;
    /**
     * Null until getOfficeDetails or locateTeamMember assigns it. Every NetworkOperationTask gets
     * the current value, so text set by one of those calls is reused by later calls on the same
     * instance.
     */
    String progressMsg;
    /**
     * Cell and area IDs from the GSM cell location, each reduced modulo 65536 before it is stored.
     * Both stay 0 if no cell location was read.
     */
    int cellID;
    int locationID;
    /**
     * Stays 0 until getUnifiedLocation reads it. On Android 0 is SIM_STATE_UNKNOWN, not
     * SIM_STATE_ABSENT, so the body builders add a cell-tower entry whenever the read never
     * happened or failed. That entry carries whatever cell values were set.
     */
    int simState;
    /**
     * Parsed from the network operator string. Both are reset to 0 before parsing, so an empty
     * operator string sends 0 for each.
     */
    int mcc, mnc;
    /**
     * Human-readable cell-tower summary, rebuilt on each getUnifiedLocation call. It covers three
     * cases: SIM absent, cell IDs found, and no cell location.
     */
    String telephonyInfo;
    /**
     * Human-readable summary of up to five scan results, rebuilt in onScanComplete and starting
     * from MHereConstants.WIFI_INFO_WITHNULL.
     */
    String wifiInfo = MHereConstants.WIFI_INFO_WITHNULL;
    /**
     * Written asynchronously by SignalStrengthListener. While it still equals
     * DEFAULT_SIGNAL_STRENGTH, both request builders leave the signal key out of the cell-tower
     * entry. A body built before the first callback arrives therefore has no signal value.
     */
    int cellTowerSignalStr = MHereConstants.DEFAULT_SIGNAL_STRENGTH;
    /**
     * isTelephony turns true once a cell location was read. isWiFi turns true once a scan returns
     * at least one entry.
     */
    boolean isTelephony = false;
    boolean isWiFi = false;
    /**
     * Set to true just before a unified-location request is sent, by either the WiFi-off path or
     * the scan callback. The timeout reads it to decide whether to report a failure. Nothing
     * resets it, so a second getUnifiedLocation on the same instance starts with it already true.
     */
    boolean uniDone = false;

    /**
     * Instance for the calls that report plain strings through TextCallback.
     */
    public LocationApiClient(Context mContext, TextCallback threadStatusListener) {
        this.mContext = mContext;
        this.threadStatusListener = threadStatusListener;
    }

    /**
     * Instance for getUnifiedLocation and callGetUnifiedLocation, which report a Location.
     */
    public LocationApiClient(Context mContext, LocationCallback locationListener) {
        this.mContext = mContext;
        this.locationListener = locationListener;
    }

    /**
     * Instance for getOfficeLocations and getOfficeLocationsAroundLocated, which report a LatLng.
     */
    public LocationApiClient(Context mContext, ModelCallback latLngListener) {
        this.mContext = mContext;
        this.latLngListener = latLngListener;
    }

    /**
     * Instance for locateTeamMember, which reports a LocationAddress.
     */
    public LocationApiClient(Context mContext, PojoCallback locationAddressListener) {
        this.mContext = mContext;
        this.locationAddressListener = locationAddressListener;
    }

    /**
     * Passed to AuthManager when setLocationOnLBS needs a token refresh. Both callbacks are empty,
     * so this listener forwards neither outcome of the refresh.
     */
    TextCallback setLocationRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
        }

        @Override
        public void onThreadFailure(String message) {
        }
    };
    /**
     * Refresh listener shared by getReverseGeoCoding, getRegionForWFH and callRegionAPI. A
     * successful refresh is ignored here, and a failure is forwarded to this instance's
     * threadStatusListener.
     */
    TextCallback rgcRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
        }

        @Override
        public void onThreadFailure(String message) {
            threadStatusListener.onThreadFailure(message);
        }
    };
    /**
     * Refresh listener for callGetUnifiedLocation. Refresh failures go to locationListener, which
     * is set only by the LocationCallback constructor.
     */
    TextCallback unifiedLocationRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
        }

        @Override
        public void onThreadFailure(String message) {
            locationListener.onThreadFailure(message);
        }
    };
    /**
     * Used by the office location refreshes. A failure is reported to
     * latLngListener.
     */
    TextCallback getOfficeLocationsRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
        }

        @Override
        public void onThreadFailure(String message) {
            latLngListener.onThreadFailure(message);
        }
    };
    /**
     * Refresh listener for getOfficeDetails. A refresh failure reaches threadStatusListener with
     * the refresh's own message.
     */
    TextCallback getOfficeDetailsFromPOIIDRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
        }

        @Override
        public void onThreadFailure(String message) {
            threadStatusListener.onThreadFailure(message);
        }
    };
    /**
     * Refresh listener for locateTeamMember. A refresh failure reaches locationAddressListener.
     */
    TextCallback locateMemeberRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
        }

        @Override
        public void onThreadFailure(String message) {
            locationAddressListener.onThreadFailure(message);
        }
    };

    /**
     * Reverse-geocodes a coordinate with a GET request whose query carries the latitude and
     * longitude. On success the address parts go to the last-location preference keys and the full
     * address goes to threadStatusListener. On any failure path the address keys are emptied, the
     * requested coordinate is stored, and a failure is reported. The type value travels to
     * NetworkOperationTask and to the AppState used for token refresh.
     */
    public void getReverseGeoCoding(final LatLng checkLatLng, final boolean isFromRefresh, final int type) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getReverseGeoCoding", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        // Same header set as every other request in this class: content type, the access token
        // read from preferences at call time, the app id, the device OS and the app version.
        // Because the token is read here, a retry after a refresh picks up the new token only if
        // it builds a new request.
        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            // The version comes from the installed package. If the lookup throws
            // NameNotFoundException, the trace is printed and the header is still added without a
            // value having been set on it.
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        // The coordinates are joined as Java double strings. A latitude of 12.5 is sent as 12.5,
        // but a value below 0.001 such as 0.0001 becomes 1.0E-4 in scientific notation.
        String param = MHereConstants.RGC_URL_PARAM_PART1 + checkLatLng.latitude + MHereConstants.RGC_URL_PARAM_PART2 + checkLatLng.longitude;

        myJsonRequest.setUrl("https://api.example/rgc.json" + param);
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.GET_REQUEST);

        // Runs when NetworkOperationTask finishes. Every path below either returns early, reports
        // to threadStatusListener, or hands the work to AuthManager or to a retry.
        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                // While a token refresh is in progress the reply is dropped without calling any
                // listener.
                if (AuthManager.isADRefreshInProgress)
                    return;
                // lid and lnm are never assigned in this method, so a success stores empty
                // location-id and location-name values.
                String address = "", city = "", state = "", country = "", lat = "", lon = "", lid = "", lnm = "";
                try {

                    // getString on JKEY_CODE throws JSONException when the reply lacks a code.
                    // Such a reply goes to the catch block and is treated like a failed lookup.
                    JSONObject jsonObject = new JSONObject(result);

                    // For AT0102 the age of the stored token decides the outcome. If more than
                    // SESSION_EXPIRY_BUFFER_TIME milliseconds have passed since
                    // sharepref_accesstoken_fetchtime, the session is ended. With no stored fetch
                    // time the default 0 makes the age huge, so the session always ends.
                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        // A younger token gets a retry on a fresh instance that shares this
                        // listener. The retry rebuilds the headers, so it reads the token value
                        // current at that moment. This reply is then discarded.
                        new LocationApiClient(mContext, threadStatusListener).getReverseGeoCoding(checkLatLng, isFromRefresh, type);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        // AT0104 logs the user off. The server's error message is used when
                        // present, otherwise the bundled old-version text.
                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        // Done at most once per day, only when the reply carries an app-version
                        // object. The check time is stored before the object is read, so a
                        // malformed object still counts as today's check even though its
                        // JSONException sends this reply to the catch block.
                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    // A missing status key leaves this empty, which matches neither branch below
                    // and falls to the final else as a failure.
                    String status = "";
                    if (jsonObject.has(MHereConstants.RGC_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.RGC_JKEY_STATUS);

                    // The response and address objects are required, and getJSONObject throws into
                    // the catch block if either is absent. Each field uses isNull, so a key that
                    // is missing or holds JSON null leaves the field as an empty string.
                    if (status.trim().equals(MHereConstants.RGC_JKEY_SUCCESS)) {
                        JSONObject responseJsonObj = jsonObject.getJSONObject(MHereConstants.RGC_JKEY_RESPONSE);
                        JSONObject addrJsonObj = responseJsonObj.getJSONObject(MHereConstants.RGC_JKEY_ADDRESS);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_FULLADDRESS))
                            address = addrJsonObj.getString(MHereConstants.RGC_JKEY_FULLADDRESS);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_CITY))
                            city = addrJsonObj.getString(MHereConstants.RGC_JKEY_CITY);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_STATE))
                            state = addrJsonObj.getString(MHereConstants.RGC_JKEY_STATE);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_COUNTRY))
                            country = addrJsonObj.getString(MHereConstants.RGC_JKEY_COUNTRY);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_LAT))
                            lat = addrJsonObj.getString(MHereConstants.RGC_JKEY_LAT);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_LON))
                            lon = addrJsonObj.getString(MHereConstants.RGC_JKEY_LON);
                        if (!addrJsonObj.isNull(MHereConstants.RGC_JKEY_PINCODE)) {
                            // The pincode goes to the MhereSettings singleton rather than to
                            // preferences, and only when the key holds a non-null value. An
                            // earlier pincode is otherwise kept.
                            MhereSettings.INSTANCE.setRcgPincode(addrJsonObj.getString(MHereConstants.RGC_JKEY_PINCODE));
                        }

                        // The latitude and longitude stored here are the server's strings, not the
                        // requested coordinate. Both are empty when the server sent none.
                        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, address);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, city);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, state);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, country);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, lat);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, lon);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, lid);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, lnm);

                        // The full address may be an empty string if the server sent no
                        // full-address value.
                        threadStatusListener.onThreadSuccess(address);

                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        // AT0103 with an error status triggers a token refresh instead of a
                        // failure report, unless this call is itself a replay after a refresh.
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            // With isFromRefresh true no second refresh is started. The caller
                            // gets NO_ADDRESS, and the last-location keys are left as they were.
                            if (isFromRefresh) {
                                threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                                return;
                            }

                            // No listener is called on this path. AppState carries the original
                            // listener, coordinate and type to refreshAccessToken under the
                            // EXPIRED_AT_REVERSEGEOCODING tag, and refresh failures come back
                            // through rgcRefreshTokenListener.
                            AuthManager myAuthManager = new AuthManager(mContext, rgcRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmListener(threadStatusListener);
                            appState.setmCheckLatlng(checkLatLng);
                            appState.setType(type);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_REVERSEGEOCODING, appState, true);


                        } else {

                            // Any other error code clears every text key and stores the requested
                            // coordinate as the last location, then reports NO_ADDRESS.
                            SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                            SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                            SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                            threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                        }
                    } else {
                        // Covers an empty or unrecognised status with the same reset and
                        // NO_ADDRESS report as the error branch.
                        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                        threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                    }


                } catch (JSONException e) {
                    // Reached on malformed JSON or a missing required key. The reset and failure
                    // report happen before the error is logged.
                    SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                    SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                    SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                    threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                }

            }

            @Override
            public void onThreadFailure(String result) {

                // A transport failure performs the same reset but forwards the task's own failure
                // text instead of NO_ADDRESS.
                if (AuthManager.isADRefreshInProgress)
                    return;
                SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                threadStatusListener.onThreadFailure(result);
            }
        };

        // Nothing is sent while a refresh runs or when AppUtils.isSessionValid is false. In that
        // case neither callback runs and the listener is never called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg, type);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Sends the coordinate to the region-validation endpoint as a POST body and handles the reply
     * like getReverseGeoCoding. Two differences apply: DT0001 counts as success, and address
     * fields are read with has() rather than isNull. Success stores the address parts and reports
     * the full address. Failures store the requested coordinate and report NO_ADDRESS or the
     * transport text.
     */
    public void getRegionForWFH(final LatLng checkLatLng, final boolean isFromRefresh, final int type) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getReverseGeoCoding", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        // Each coordinate is turned into its double string and passed through
        // CryptoUtils.crossPlatformEncryption, so the server receives encrypted strings, not
        // numbers. isAddressRequired is sent as a JSON boolean.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("latitude", CryptoUtils.crossPlatformEncryption(checkLatLng.latitude + ""));
            jsonObj.put("longitude", CryptoUtils.crossPlatformEncryption(checkLatLng.longitude + ""));
            jsonObj.put("isAddressRequired", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        myJsonRequest.setUrl("https://api.example/location/validateRegion");
        myJsonRequest.setBody(jsonObj.toString());
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                String address = "", city = "", state = "", country = "", lat = "", lon = "", lid = "", lnm = "";
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // DT0001 is checked before every other code. The listener's success callback
                    // then receives the code string itself, so a caller has to compare the text
                    // with DT0001 to tell it apart from an address. No preference is written on
                    // this path.
                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.DT0001)) {

                        threadStatusListener.onThreadSuccess(MHereConstants.DT0001);

                        return;
                    }else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        // Same AT0102 rule as in getReverseGeoCoding: an old token ends the
                        // session, a recent one leads to a retry of this same method.
                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        // The retry resends the same coordinate with a body encrypted afresh, on a
                        // new instance that shares the listener.
                        new LocationApiClient(mContext, threadStatusListener).getRegionForWFH(checkLatLng, isFromRefresh, type);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.RGC_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.RGC_JKEY_STATUS);

                    if (status.trim().equals(MHereConstants.RGC_JKEY_SUCCESS)) {

                        JSONObject responseJsonObj = jsonObject.getJSONObject(MHereConstants.RGC_JKEY_RESPONSE);

                        JSONObject addrJsonObj = responseJsonObj.getJSONObject(MHereConstants.RGC_JKEY_ADDRESS);
                        // has() is true for a key that holds JSON null, so such a key is still
                        // read by getString rather than skipped as in getReverseGeoCoding.
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_FULLADDRESS))
                            address = addrJsonObj.getString(MHereConstants.RGC_JKEY_FULLADDRESS);

                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_CITY))
                            city = addrJsonObj.getString(MHereConstants.RGC_JKEY_CITY);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_STATE))
                            state = addrJsonObj.getString(MHereConstants.RGC_JKEY_STATE);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_COUNTRY))
                            country = addrJsonObj.getString(MHereConstants.RGC_JKEY_COUNTRY);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_LAT))
                            lat = addrJsonObj.getString(MHereConstants.RGC_JKEY_LAT);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_LON))
                            lon = addrJsonObj.getString(MHereConstants.RGC_JKEY_LON);
                        // The pincode goes to MhereSettings whenever the key exists, including
                        // when its value is JSON null.
                        if(addrJsonObj.has(MHereConstants.RGC_JKEY_PINCODE))
                        {
                            MhereSettings.INSTANCE.setRcgPincode(addrJsonObj.getString(MHereConstants.RGC_JKEY_PINCODE));
                        }
                        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, address);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, city);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, state);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, country);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, lat);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, lon);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, lid);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, lnm);

                        threadStatusListener.onThreadSuccess(address);

                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                                return;
                            }

                            // The same refresh listener and the reverse-geocoding tag as
                            // getReverseGeoCoding are used, and the AppState carries no marker of
                            // which of the two methods started it.
                            AuthManager myAuthManager = new AuthManager(mContext, rgcRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmListener(threadStatusListener);
                            appState.setmCheckLatlng(checkLatLng);
                            appState.setType(type);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_REVERSEGEOCODING, appState, true);


                        } else {

                            // Non-refresh errors store the requested coordinate as the last
                            // location and empty every text key before reporting NO_ADDRESS.
                            SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                            SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                            SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                            threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                        }
                    } else {
                        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                        // An empty or unknown status is handled like an error.
                        threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                    }


                } catch (JSONException e) {
                    SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                    SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                    SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                    threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                }

            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                threadStatusListener.onThreadFailure(result);
            }
        };

        // Blocked while a refresh runs or the session is invalid. The listener is then never
        // called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg, type);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Sends the same encrypted region-validation POST as getRegionForWFH, with two differences.
     * DT0001 opens an OK dialog instead of calling the listener, and the pincode is not stored.
     * The remaining codes, the success parsing and the failure resets follow getRegionForWFH.
     */
    public void callRegionAPI(final LatLng checkLatLng, final boolean isFromRefresh, final int type) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getReverseGeoCoding", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("latitude", CryptoUtils.crossPlatformEncryption(checkLatLng.latitude + ""));
            jsonObj.put("longitude", CryptoUtils.crossPlatformEncryption(checkLatLng.longitude + ""));
            jsonObj.put("isAddressRequired", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        myJsonRequest.setUrl("https://api.example/location/validateRegion");
        myJsonRequest.setBody(jsonObj.toString());
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                String address = "", city = "", state = "", country = "", lat = "", lon = "", lid = "", lnm = "";
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.DT0001)) {

                        // The dialog's proceed action is empty and the method returns, so
                        // threadStatusListener receives nothing for DT0001.
                        DialogHelper.INSTANCE.showOKPopUp(mContext, new OnProceedClickListener() {
                            @Override
                            public void onProceedClick() {
                            }
                        });

                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        // The retry calls callRegionAPI again, so a DT0001 in the retried reply
                        // also shows the dialog.
                        new LocationApiClient(mContext, threadStatusListener).callRegionAPI(checkLatLng, isFromRefresh, type);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.RGC_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.RGC_JKEY_STATUS);

                    if (status.trim().equals(MHereConstants.RGC_JKEY_SUCCESS)) {

                        JSONObject responseJsonObj = jsonObject.getJSONObject(MHereConstants.RGC_JKEY_RESPONSE);

                        // A missing address object throws into the catch block. Present keys are
                        // read with has(), and no pincode is read in this method.
                        JSONObject addrJsonObj = responseJsonObj.getJSONObject(MHereConstants.RGC_JKEY_ADDRESS);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_FULLADDRESS))
                            address = addrJsonObj.getString(MHereConstants.RGC_JKEY_FULLADDRESS);

                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_CITY))
                            city = addrJsonObj.getString(MHereConstants.RGC_JKEY_CITY);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_STATE))
                            state = addrJsonObj.getString(MHereConstants.RGC_JKEY_STATE);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_COUNTRY))
                            country = addrJsonObj.getString(MHereConstants.RGC_JKEY_COUNTRY);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_LAT))
                            lat = addrJsonObj.getString(MHereConstants.RGC_JKEY_LAT);
                        if (addrJsonObj.has(MHereConstants.RGC_JKEY_LON))
                            lon = addrJsonObj.getString(MHereConstants.RGC_JKEY_LON);

                        // Only the eight last-location keys are written here, and the location id
                        // and name are always empty.
                        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, address);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, city);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, state);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, country);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, lat);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, lon);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, lid);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, lnm);

                        threadStatusListener.onThreadSuccess(address);

                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                                return;
                            }

                            // The refresh shares rgcRefreshTokenListener and the reverse-geocoding
                            // tag with the other two region calls.
                            AuthManager myAuthManager = new AuthManager(mContext, rgcRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmListener(threadStatusListener);
                            appState.setmCheckLatlng(checkLatLng);
                            appState.setType(type);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_REVERSEGEOCODING, appState, true);


                        } else {

                            // An error other than AT0103 resets the keys to the requested
                            // coordinate and reports NO_ADDRESS.
                            SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                            SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                            SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                            SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                            threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                        }
                    } else {
                        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                        threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                    }


                } catch (JSONException e) {
                    SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                    SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                    SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                    SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                    threadStatusListener.onThreadFailure(MHereConstants.NO_ADDRESS);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                }

            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, "" + checkLatLng.latitude);
                SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, "" + checkLatLng.longitude);
                SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, "");
                SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, "");

                threadStatusListener.onThreadFailure(result);
            }
        };

        // Not sent during a refresh or with an invalid session, and the listener then hears
        // nothing.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg, type);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Fetches the stored home address with a plain GET and hands the raw response text to
     * threadStatusListener. No response code, status or JSON parsing is applied, so the caller
     * sees session and error replies as ordinary success text.
     */
    public void getHomeAddress() {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getReverseGeoCoding", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        // No query or body is sent; the server identifies the user from the access-token and
        // app-id headers.
        myJsonRequest.setUrl("https://api.example/wfh/getEmployeeAddressDetails");
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {
                // The reply is passed on unread, even while a token refresh is in progress, unlike
                // the other request methods.
                threadStatusListener.onThreadSuccess(result);
            }

            @Override
            public void onThreadFailure(String result) {
                threadStatusListener.onThreadFailure(result);
            }
        };

        // This constructor variant takes no type argument. Nothing is queued during a refresh or
        // with an invalid session.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Loads the POIs around a coordinate into Poi.latestPOIs and saves the list to the database.
     * The approved location kept in preferences is merged in, either by overriding the matching
     * server entry or by appending a new one. Only then does latLngListener receive the
     * coordinate. isOnDemand is forwarded to the token refresh as both the foreground flag and its
     * third argument.
     */
    public void getOfficeLocations(final LatLng checkLatLng, final boolean isOnDemand, final boolean isFromRefresh) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getOfficeLocations", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        SharedPrefHelper.getString(R.string.sharepref_emptype);
        // The search radius is the fixed OFFICE_LOCATIONS_RADIUS_F value.
        int radius = MHereConstants.OFFICE_LOCATIONS_RADIUS_F;

        // The coordinate is joined as latitude comma longitude between the two POI URL parts,
        // followed by the radius and a fixed op list. This request uses the longer op list, while
        // getOfficeLocationsAroundLocated uses a shorter one.
        String param = MHereConstants.POI_URL_EXTRA_PART1 + checkLatLng.latitude + "," + checkLatLng.longitude + MHereConstants.POI_URL_EXTRA_PART2
                + radius + "&op=1,3,8,9,10,15";

        myJsonRequest.setUrl("https://api.example/getCustomPoi.json" + param);
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // PO0203 only records the fetch time in preferences. This check is a separate
                    // if, so the reply still passes through the code chain and status handling
                    // below.
                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.PO0203)) {
                        SharedPrefHelper.putLong(R.string.sharepref_lastPOIfetchTime, System.currentTimeMillis());
                    }

                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        // An AT0102 reply with a token older than SESSION_EXPIRY_BUFFER_TIME ends
                        // the session.
                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        // A recent token leads to a retry on a new instance bound to
                        // latLngListener, with the same coordinate and flags.
                        new LocationApiClient(mContext, latLngListener).getOfficeLocations(checkLatLng, isOnDemand, isFromRefresh);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.POI_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.POI_JKEY_STATUS);

                    // Success needs both the status and a poiList object. A success status without
                    // poiList goes to the else branch and reports the raw reply as a failure.
                    if (status.trim().equals(MHereConstants.POI_JKEY_SUCCESS)) {

                        if (jsonObject.has(MHereConstants.POI_JKEY_POILIST)) {
                            JSONObject jObjPoiList = jsonObject.getJSONObject(MHereConstants.POI_JKEY_POILIST);
                            // getJSONArray throws if the list object has no POI array, which ends
                            // in the catch block with the raw reply as failure.
                            JSONArray jArrPoi = jObjPoiList.getJSONArray(MHereConstants.POI_JKEY_POI);

                            // The old list is cleared on every response, an empty one too.
                            Poi.latestPOIs.clear();

                            // The approved location is read from preferences once, before the
                            // loop, and compared against every server entry.
                            String POI_name = SharedPrefHelper.getString(R.string.sharepref_wid_name);
                            String POI_address = SharedPrefHelper.getString(R.string.sharepref_wid_address);
                            String POI_lat = SharedPrefHelper.getString(R.string.sharepref_wid_lat);
                            String POI_lon = SharedPrefHelper.getString(R.string.sharepref_wid_lon);
                            String POI_city = SharedPrefHelper.getString(R.string.sharepref_wid_city);
                            String POI_state = SharedPrefHelper.getString(R.string.sharepref_wid_state);
                            String POI_country = SharedPrefHelper.getString(R.string.sharepref_wid_country);
                            String POI_category = SharedPrefHelper.getString(R.string.sharepref_wid_category);
                            String POI_poiid = SharedPrefHelper.getString(R.string.sharepref_wid);
                            String POI_radius = SharedPrefHelper.getString(R.string.sharepref_wid_radius);
                            boolean isWIdApproveLocPresent = false;

                            // Walks the server array in order; kept entries are appended to
                            // Poi.latestPOIs in that order.
                            for (int i = 0; i < jArrPoi.length(); i++) {
                                Poi tmpPoi = new Poi();
                                // getDouble throws JSONException if either coordinate key is
                                // missing or not numeric. One such entry fails the whole response,
                                // after the list has already been cleared.
                                JSONObject jObjTmpPoi = jArrPoi.getJSONObject(i);

                                // entries without a position are skipped
                                if (jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LAT) != 0 &&
                                        jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LON) != 0) {

                                    // Optional fields are copied only when present, so absent ones
                                    // keep the Poi defaults.
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_POIID))
                                        tmpPoi.setPoiId(jObjTmpPoi.getString(MHereConstants.POI_JKEY_POIID));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LAT))
                                        tmpPoi.setLat(jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LAT));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LON))
                                        tmpPoi.setLon(jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LON));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CATEGORY))
                                        tmpPoi.setCategory(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CATEGORY));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_SUBCATEGORY))
                                        tmpPoi.setSubCategory(jObjTmpPoi.getString(MHereConstants.POI_JKEY_SUBCATEGORY));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_NAME))
                                        tmpPoi.setName(jObjTmpPoi.getString(MHereConstants.POI_JKEY_NAME));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_DESCRIPTION))
                                        tmpPoi.setDescription(jObjTmpPoi.getString(MHereConstants.POI_JKEY_DESCRIPTION));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_FULLADDRESS))
                                        tmpPoi.setFullAddress(jObjTmpPoi.getString(MHereConstants.POI_JKEY_FULLADDRESS));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_SITENAME))
                                        tmpPoi.setSiteName(jObjTmpPoi.getString(MHereConstants.POI_JKEY_SITENAME));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_STREET))
                                        tmpPoi.setStreet(jObjTmpPoi.getString(MHereConstants.POI_JKEY_STREET));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LOCALITY))
                                        tmpPoi.setLocality(jObjTmpPoi.getString(MHereConstants.POI_JKEY_LOCALITY));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_AREA))
                                        tmpPoi.setArea(jObjTmpPoi.getString(MHereConstants.POI_JKEY_AREA));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CITY))
                                        tmpPoi.setCity(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CITY));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_STATE))
                                        tmpPoi.setState(jObjTmpPoi.getString(MHereConstants.POI_JKEY_STATE));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_COUNTRY))
                                        tmpPoi.setCountry(jObjTmpPoi.getString(MHereConstants.POI_JKEY_COUNTRY));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_PINCODE))
                                        tmpPoi.setPincode(jObjTmpPoi.getString(MHereConstants.POI_JKEY_PINCODE));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CONTACTNUMBER))
                                        tmpPoi.setContactNumber(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CONTACTNUMBER));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_EMAIL))
                                        tmpPoi.setEmail(jObjTmpPoi.getString(MHereConstants.POI_JKEY_EMAIL));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_WEBSITE))
                                        tmpPoi.setWebsite(jObjTmpPoi.getString(MHereConstants.POI_JKEY_WEBSITE));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_RADIUS))
                                        tmpPoi.setRadius(jObjTmpPoi.getString(MHereConstants.POI_JKEY_RADIUS));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_ATTRIBUTE))
                                        tmpPoi.setAttribute(jObjTmpPoi.getString(MHereConstants.POI_JKEY_ATTRIBUTE));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_POIIMAGEREFERENCE))
                                        tmpPoi.setPoiImageReference(jObjTmpPoi.getString(MHereConstants.POI_JKEY_POIIMAGEREFERENCE));
                                    if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE))
                                        tmpPoi.setCategoryImageReference(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE));

                                    // A blank radius, including one sent as spaces, is replaced
                                    // with DEFAULT_CIRCULAR_ZONE_RADIUS.
                                    if (tmpPoi.getRadius().trim().equals(""))
                                        tmpPoi.setRadius(MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS);
                                } else {
                                    // Entries with a zero latitude or a zero longitude are left
                                    // out of the list entirely.
                                    continue;
                                }

                                // For a server entry with the approved POI ID, the stored values
                                // win, provided the stored coordinates are numeric and non-zero.
                                // They replace the server's coordinates, name, address, city,
                                // state, country, category and a non-blank radius.
                                if (tmpPoi.getPoiId().equals(POI_poiid) && AppHelper.isDouble(POI_lat) && AppHelper.isDouble(POI_lon) &&
                                        Double.parseDouble(POI_lat) != 0 && Double.parseDouble(POI_lon) != 0) {
                                    // Marks that the approved POI was found, so it is not appended
                                    // a second time after the loop.
                                    isWIdApproveLocPresent = true;
                                    if (AppHelper.isDouble(POI_lat))
                                        tmpPoi.setLat(Double.parseDouble(POI_lat));
                                    if (AppHelper.isDouble(POI_lon))
                                        tmpPoi.setLon(Double.parseDouble(POI_lon));
                                    tmpPoi.setName(POI_name);
                                    tmpPoi.setFullAddress(POI_address);
                                    tmpPoi.setCity(POI_city);
                                    tmpPoi.setState(POI_state);
                                    tmpPoi.setCountry(POI_country);
                                    tmpPoi.setCategory(POI_category);
                                    // A blank stored radius leaves the server's radius, or the
                                    // default set above, in place.
                                    if (!POI_radius.trim().equals(""))
                                        tmpPoi.setRadius(POI_radius);
                                }

                                // Each entry that passed the coordinate check is added, whether or
                                // not the stored values replaced its fields.
                                Poi.latestPOIs.add(tmpPoi);

                            }
                            // When the server list lacks the approved POI, it is appended from the
                            // stored values if both stored coordinates are numeric and non-zero.
                            // Here the stored radius is used even when blank, because the default
                            // is not applied on this path.
                            if (!isWIdApproveLocPresent && AppHelper.isDouble(POI_lat) && AppHelper.isDouble(POI_lon)) {
                                if (Double.parseDouble(POI_lat) != 0 && Double.parseDouble(POI_lon) != 0) {
                                    Poi tmpPoi = new Poi();

                                    tmpPoi.setPoiId(POI_poiid);
                                    if (AppHelper.isDouble(POI_lat))
                                        tmpPoi.setLat(Double.parseDouble(POI_lat));
                                    if (AppHelper.isDouble(POI_lon))
                                        tmpPoi.setLon(Double.parseDouble(POI_lon));
                                    tmpPoi.setName(POI_name);
                                    tmpPoi.setFullAddress(POI_address);
                                    tmpPoi.setCity(POI_city);
                                    tmpPoi.setState(POI_state);
                                    tmpPoi.setCountry(POI_country);
                                    tmpPoi.setCategory(POI_category);
                                    tmpPoi.setRadius(POI_radius);

                                    Poi.latestPOIs.add(tmpPoi);
                                }
                            }

                            // The merged list is written to the database before any listener runs.
                            DbOperations.savePOIListInDB(Poi.latestPOIs);

                            if (checkLatLng == null) {
                                LatLng lastLatLng = new LatLng(Double.parseDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lat)),
                                        Double.parseDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lat)));
                                latLngListener.onThreadSuccess(lastLatLng);
                                return;
                            }

                            // An exception thrown by the listener's own success handler is turned
                            // into a failure report with the raw reply and logged.
                            try {
                                latLngListener.onThreadSuccess(checkLatLng);
                            } catch (Exception ex) {
                                latLngListener.onThreadFailure(result);
                                String errorLog = "----------Caught Error----------\n" + ex.getMessage();
                                if (mContext != null) {
                                    DebugLog.e(mContext.getClass(), errorLog, true);
                                }
                            }

                        } else
                            latLngListener.onThreadFailure(result);

                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {

                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                latLngListener.onThreadFailure(result);
                                return;
                            }

                            // The AppState keeps the listener, the coordinate and the foreground
                            // flag for the refresh under the EXPIRED_AT_CUSTOMPOI tag.
                            AuthManager myAuthManager = new AuthManager(mContext, getOfficeLocationsRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmLatLngListener(latLngListener);
                            appState.setmCheckLatlng(checkLatLng);
                            appState.setForeground(isOnDemand);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_CUSTOMPOI, appState, isOnDemand);


                        } else
                            latLngListener.onThreadFailure(result);

                    } else
                        latLngListener.onThreadFailure(result);

                } catch (JSONException e) {
                    // Malformed JSON, missing required keys and bad coordinate values all land
                    // here, and the raw reply is reported.
                    latLngListener.onThreadFailure(result);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }

                }
            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                // Transport failures report EMPTY_RESULT, not the task's failure text.
                latLngListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Fetches POIs around a coordinate into Poi.tempPOIs, keeping only entries whose POI ID is not
     * already in Poi.latestPOIs. The list is not saved to the database and has no zero-coordinate
     * filter. Nothing is merged from stored values. latLngListener then receives the coordinate,
     * as in getOfficeLocations.
     */
    public void getOfficeLocationsAroundLocated(final LatLng checkLatLng, final boolean isFromRefresh) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getOfficeLocationsAroundLocated", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        int radius = MHereConstants.OFFICE_LOCATIONS_RADIUS_F;

        // Same URL shape as getOfficeLocations with the same radius, but with the shorter op list.
        String param = MHereConstants.POI_URL_EXTRA_PART1 + checkLatLng.latitude + "," + checkLatLng.longitude + MHereConstants.POI_URL_EXTRA_PART2 + radius + "&op=1,15";

        myJsonRequest.setUrl("https://api.example/getCustomPoi.json" + param);
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        // An old token ends the session; a recent one leads to a retry of this
                        // method.
                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        new LocationApiClient(mContext, latLngListener).getOfficeLocationsAroundLocated(checkLatLng, isFromRefresh);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.POI_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.POI_JKEY_STATUS);

                    if (status.trim().equals(MHereConstants.POI_JKEY_SUCCESS)) {

                        // A success status without a poiList object is reported as a failure with
                        // the raw reply.
                        if (jsonObject.has(MHereConstants.POI_JKEY_POILIST)) {
                            JSONObject jObjPoiList = jsonObject.getJSONObject(MHereConstants.POI_JKEY_POILIST);
                            JSONArray jArrPoi = jObjPoiList.getJSONArray(MHereConstants.POI_JKEY_POI);

                            // Cleared on every successful response, including an empty one.
                            Poi.tempPOIs.clear();

                            // Unlike getOfficeLocations, every entry is parsed, including those
                            // with zero or missing coordinates.
                            for (int i = 0; i < jArrPoi.length(); i++) {
                                Poi tmpPoi = new Poi();
                                JSONObject jObjTmpPoi = jArrPoi.getJSONObject(i);

                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_POIID))
                                    tmpPoi.setPoiId(jObjTmpPoi.getString(MHereConstants.POI_JKEY_POIID));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LAT))
                                    tmpPoi.setLat(jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LAT));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LON))
                                    tmpPoi.setLon(jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LON));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CATEGORY))
                                    tmpPoi.setCategory(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CATEGORY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_SUBCATEGORY))
                                    tmpPoi.setSubCategory(jObjTmpPoi.getString(MHereConstants.POI_JKEY_SUBCATEGORY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_NAME))
                                    tmpPoi.setName(jObjTmpPoi.getString(MHereConstants.POI_JKEY_NAME));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_DESCRIPTION))
                                    tmpPoi.setDescription(jObjTmpPoi.getString(MHereConstants.POI_JKEY_DESCRIPTION));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_FULLADDRESS))
                                    tmpPoi.setFullAddress(jObjTmpPoi.getString(MHereConstants.POI_JKEY_FULLADDRESS));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_SITENAME))
                                    tmpPoi.setSiteName(jObjTmpPoi.getString(MHereConstants.POI_JKEY_SITENAME));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_STREET))
                                    tmpPoi.setStreet(jObjTmpPoi.getString(MHereConstants.POI_JKEY_STREET));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LOCALITY))
                                    tmpPoi.setLocality(jObjTmpPoi.getString(MHereConstants.POI_JKEY_LOCALITY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_AREA))
                                    tmpPoi.setArea(jObjTmpPoi.getString(MHereConstants.POI_JKEY_AREA));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CITY))
                                    tmpPoi.setCity(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CITY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_STATE))
                                    tmpPoi.setState(jObjTmpPoi.getString(MHereConstants.POI_JKEY_STATE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_COUNTRY))
                                    tmpPoi.setCountry(jObjTmpPoi.getString(MHereConstants.POI_JKEY_COUNTRY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_PINCODE))
                                    tmpPoi.setPincode(jObjTmpPoi.getString(MHereConstants.POI_JKEY_PINCODE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CONTACTNUMBER))
                                    tmpPoi.setContactNumber(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CONTACTNUMBER));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_EMAIL))
                                    tmpPoi.setEmail(jObjTmpPoi.getString(MHereConstants.POI_JKEY_EMAIL));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_WEBSITE))
                                    tmpPoi.setWebsite(jObjTmpPoi.getString(MHereConstants.POI_JKEY_WEBSITE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_RADIUS))
                                    tmpPoi.setRadius(jObjTmpPoi.getString(MHereConstants.POI_JKEY_RADIUS));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_ATTRIBUTE))
                                    tmpPoi.setAttribute(jObjTmpPoi.getString(MHereConstants.POI_JKEY_ATTRIBUTE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_POIIMAGEREFERENCE))
                                    tmpPoi.setPoiImageReference(jObjTmpPoi.getString(MHereConstants.POI_JKEY_POIIMAGEREFERENCE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE))
                                    tmpPoi.setCategoryImageReference(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE));

                                // A blank radius gets DEFAULT_CIRCULAR_ZONE_RADIUS, the same rule
                                // as in getOfficeLocations.
                                if (tmpPoi.getRadius().trim().equals(""))
                                    tmpPoi.setRadius(MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS);

                                // A linear scan of Poi.latestPOIs by POI ID. If latestPOIs holds
                                // IDs A and B and the reply has A and C, only C ends up in
                                // tempPOIs. The scan depends on getOfficeLocations having filled
                                // latestPOIs first.
                                boolean isExisting = false;
                                for (int j = 0; j < Poi.latestPOIs.size(); j++) {
                                    if (Poi.latestPOIs.get(j).getPoiId().equals(tmpPoi.getPoiId())) {
                                        isExisting = true;
                                        break;
                                    }
                                }

                                // Duplicates within the reply itself are not checked, so the same
                                // new ID twice is added twice.
                                if (!isExisting)
                                    Poi.tempPOIs.add(tmpPoi);
                            }

                            if (checkLatLng == null) {
                                LatLng lastLatLng = new LatLng(Double.parseDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lat)),
                                        Double.parseDouble(SharedPrefHelper.getString(R.string.sharepref_last_location_lng)));
                                latLngListener.onThreadSuccess(lastLatLng);
                                return;
                            }

                            try {
                                // A throwing listener is turned into a failure report carrying the
                                // raw reply.
                                latLngListener.onThreadSuccess(checkLatLng);
                            } catch (Exception ex) {
                                latLngListener.onThreadFailure(result);
                                String errorLog = "----------Caught Error----------\n" + ex.getMessage();
                                if (mContext != null) {
                                    DebugLog.e(mContext.getClass(), errorLog, true);
                                }
                            }

                        } else
                            latLngListener.onThreadFailure(result);

                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {

                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                latLngListener.onThreadFailure(result);
                                return;
                            }

                            // Shares the refresh listener with getOfficeLocations under its own
                            // tag. No foreground flag is set, and false is passed as the third
                            // argument.
                            AuthManager myAuthManager = new AuthManager(mContext, getOfficeLocationsRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmLatLngListener(latLngListener);
                            appState.setmCheckLatlng(checkLatLng);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_CUSTOMPOI_AROUND_LOCATED, appState, false);


                        } else
                            latLngListener.onThreadFailure(result);

                    } else
                        latLngListener.onThreadFailure(result);

                } catch (JSONException e) {
                    // Parse errors report the raw reply and log the message.
                    latLngListener.onThreadFailure(result);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }

                }
            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                // Transport failures report EMPTY_RESULT.
                latLngListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Fetches the full record for one POI ID and copies its fields into every matching entry of
     * Poi.latestPOIs. Entries not already present are not added. The listener then gets an empty
     * success string. It is one of two methods that set progressMsg and pass true for both
     * NetworkOperationTask flags.
     */
    public void getOfficeDetails(final String poi_id, final boolean isFromRefresh) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getOfficeDetails", true);
        }

        // progressMsg stays set on this instance for any later request it sends.
        progressMsg = "Fetching Office details...";

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        String urlParam = "";
        String empType = SharedPrefHelper.getString(R.string.sharepref_emptype);
        if (empType.equals(MHereConstants.NON_FIELD_EMPLOYEE))
            urlParam = "?field=1&value=" + poi_id + "&op=1,3,8,9,10,15";
        else
            urlParam = "?field=1&value=" + poi_id + "&op=1,3,8,9,10,15";

        // poi_id is concatenated into the query unchanged, after field=1 and before the same op
        // list as getOfficeLocations.
        myJsonRequest.setUrl("https://api.example/getCustomPoi.json" + urlParam);
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        // An old token ends the session; a recent one leads to a retry on a new
                        // TextCallback instance.
                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        new LocationApiClient(mContext, threadStatusListener).getOfficeDetails(poi_id, isFromRefresh);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.POI_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.POI_JKEY_STATUS);

                    if (status.trim().equals(MHereConstants.POI_JKEY_SUCCESS)) {

                        if (jsonObject.has(MHereConstants.POI_JKEY_POILIST)) {
                            JSONObject jObjPoiList = jsonObject.getJSONObject(MHereConstants.POI_JKEY_POILIST);
                            JSONArray jArrPoi = jObjPoiList.getJSONArray(MHereConstants.POI_JKEY_POI);

                            // Each returned POI is parsed completely before it is matched against
                            // the cached list.
                            for (int i = 0; i < jArrPoi.length(); i++) {
                                Poi tmpPoi = new Poi();
                                JSONObject jObjTmpPoi = jArrPoi.getJSONObject(i);

                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_POIID))
                                    tmpPoi.setPoiId(jObjTmpPoi.getString(MHereConstants.POI_JKEY_POIID));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LAT))
                                    tmpPoi.setLat(jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LAT));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LON))
                                    tmpPoi.setLon(jObjTmpPoi.getDouble(MHereConstants.POI_JKEY_LON));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CATEGORY))
                                    tmpPoi.setCategory(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CATEGORY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_SUBCATEGORY))
                                    tmpPoi.setSubCategory(jObjTmpPoi.getString(MHereConstants.POI_JKEY_SUBCATEGORY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_NAME))
                                    tmpPoi.setName(jObjTmpPoi.getString(MHereConstants.POI_JKEY_NAME));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_DESCRIPTION))
                                    tmpPoi.setDescription(jObjTmpPoi.getString(MHereConstants.POI_JKEY_DESCRIPTION));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_FULLADDRESS))
                                    tmpPoi.setFullAddress(jObjTmpPoi.getString(MHereConstants.POI_JKEY_FULLADDRESS));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_SITENAME))
                                    tmpPoi.setSiteName(jObjTmpPoi.getString(MHereConstants.POI_JKEY_SITENAME));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_STREET))
                                    tmpPoi.setStreet(jObjTmpPoi.getString(MHereConstants.POI_JKEY_STREET));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_LOCALITY))
                                    tmpPoi.setLocality(jObjTmpPoi.getString(MHereConstants.POI_JKEY_LOCALITY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_AREA))
                                    tmpPoi.setArea(jObjTmpPoi.getString(MHereConstants.POI_JKEY_AREA));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CITY))
                                    tmpPoi.setCity(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CITY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_STATE))
                                    tmpPoi.setState(jObjTmpPoi.getString(MHereConstants.POI_JKEY_STATE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_COUNTRY))
                                    tmpPoi.setCountry(jObjTmpPoi.getString(MHereConstants.POI_JKEY_COUNTRY));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_PINCODE))
                                    tmpPoi.setPincode(jObjTmpPoi.getString(MHereConstants.POI_JKEY_PINCODE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CONTACTNUMBER))
                                    tmpPoi.setContactNumber(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CONTACTNUMBER));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_EMAIL))
                                    tmpPoi.setEmail(jObjTmpPoi.getString(MHereConstants.POI_JKEY_EMAIL));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_WEBSITE))
                                    tmpPoi.setWebsite(jObjTmpPoi.getString(MHereConstants.POI_JKEY_WEBSITE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_RADIUS))
                                    tmpPoi.setRadius(jObjTmpPoi.getString(MHereConstants.POI_JKEY_RADIUS));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_ATTRIBUTE))
                                    tmpPoi.setAttribute(jObjTmpPoi.getString(MHereConstants.POI_JKEY_ATTRIBUTE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_POIIMAGEREFERENCE))
                                    tmpPoi.setPoiImageReference(jObjTmpPoi.getString(MHereConstants.POI_JKEY_POIIMAGEREFERENCE));
                                if (jObjTmpPoi.has(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE))
                                    tmpPoi.setCategoryImageReference(jObjTmpPoi.getString(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE));

                                // The blank-radius default is applied before copying, so a matched
                                // cache entry never ends up with a blank radius from this reply.
                                if (tmpPoi.getRadius().trim().equals(""))
                                    tmpPoi.setRadius(MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS);

                                int j;
                                // Every cache entry with the same ID is overwritten field by
                                // field, so existing Poi objects held elsewhere see the new
                                // values. If latestPOIs holds X and the reply holds X and Y, X is
                                // updated and Y is dropped.
                                for (j = 0; j < Poi.latestPOIs.size(); j++) {
                                    if (Poi.latestPOIs.get(j).getPoiId().equals(tmpPoi.getPoiId())) {
                                        Poi.latestPOIs.get(j).setPoiId(tmpPoi.getPoiId());
                                        Poi.latestPOIs.get(j).setLat(tmpPoi.getLat());
                                        Poi.latestPOIs.get(j).setLon(tmpPoi.getLon());
                                        Poi.latestPOIs.get(j).setCategory(tmpPoi.getCategory());
                                        Poi.latestPOIs.get(j).setSubCategory(tmpPoi.getSubCategory());
                                        Poi.latestPOIs.get(j).setName(tmpPoi.getName());
                                        Poi.latestPOIs.get(j).setDescription(tmpPoi.getDescription());
                                        Poi.latestPOIs.get(j).setFullAddress(tmpPoi.getFullAddress());
                                        Poi.latestPOIs.get(j).setSiteName(tmpPoi.getSiteName());
                                        Poi.latestPOIs.get(j).setStreet(tmpPoi.getStreet());
                                        Poi.latestPOIs.get(j).setLocality(tmpPoi.getLocality());
                                        Poi.latestPOIs.get(j).setArea(tmpPoi.getArea());
                                        Poi.latestPOIs.get(j).setCity(tmpPoi.getCity());
                                        Poi.latestPOIs.get(j).setState(tmpPoi.getState());
                                        Poi.latestPOIs.get(j).setCountry(tmpPoi.getCountry());
                                        Poi.latestPOIs.get(j).setPincode(tmpPoi.getPincode());
                                        Poi.latestPOIs.get(j).setContactNumber(tmpPoi.getContactNumber());
                                        Poi.latestPOIs.get(j).setEmail(tmpPoi.getEmail());
                                        Poi.latestPOIs.get(j).setWebsite(tmpPoi.getWebsite());
                                        Poi.latestPOIs.get(j).setRadius(tmpPoi.getRadius());
                                        Poi.latestPOIs.get(j).setAttribute(tmpPoi.getAttribute());
                                        Poi.latestPOIs.get(j).setPoiImageReference(tmpPoi.getPoiImageReference());
                                        Poi.latestPOIs.get(j).setCategoryImageReference(tmpPoi.getCategoryImageReference());
                                        Poi.latestPOIs.get(j).setRadius(tmpPoi.getRadius());
                                    }
                                }
                            }
                            // Success is reported with an empty string whether zero or several
                            // entries matched, and nothing is saved to the database.
                            threadStatusListener.onThreadSuccess("");
                        } else
                            threadStatusListener.onThreadFailure(result);
                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                threadStatusListener.onThreadFailure(result);
                                return;
                            }

                            // For the refresh, the POI ID travels as the AppState search data and
                            // the listener is kept alongside it.
                            AuthManager myAuthManager = new AuthManager(mContext, getOfficeDetailsFromPOIIDRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmListener(threadStatusListener);
                            appState.setSearchData(poi_id);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_CUSTOMPOI_ID, appState, true);


                        } else
                            threadStatusListener.onThreadFailure(result);
                    } else
                        threadStatusListener.onThreadFailure(result);
                } catch (JSONException e) {
                    // Malformed replies report the raw text and log the error.
                    threadStatusListener.onThreadFailure(result);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                }
            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                // Transport failures report EMPTY_RESULT.
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, true, true, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Gathers cell-tower data and a WiFi scan, then sends them through callGetUnifiedLocation,
     * with a timeout guarding the whole attempt. The timeout reports a failure to locationListener
     * only if no request was sent before it ran. With WiFi disabled a cell-only body is sent at
     * once, and the scan setup still runs afterwards. With WiFi on, the request goes out from the
     * scan callback.
     */
    public void getUnifiedLocation(final boolean isForeground, final boolean isFromRefresh) {
        // The phone state listener below needs a Looper on the calling thread.
        Looper timerLooper = Looper.myLooper();
        try {
            // Looper.prepare throws a RuntimeException when the thread already has a Looper. The
            // catch below then keeps the caller's own Looper for the timer.
            Looper.prepare();
            // A Looper prepared here is never looped, so the timer runs on the main thread.
            timerLooper = Looper.getMainLooper();
        } catch (Exception e) {
            //Thrown if loop is already prepared for current thread
        }
        // Report a failure if no unified location request was made before the timer runs out
        try {
            // Posted before any permission check. Even when the method returns early, the timer
            // still runs after WIFI_CELLTOWER_TIMER milliseconds and unregisters the signal
            // listener.
            new Handler(timerLooper).postDelayed(new Runnable() {
                public void run() {
                    try {
                        stopSignalListener();
                        // With the permission denied, the method returns before any request,
                        // uniDone stays false, and this reports an empty-string failure. A null
                        // locationListener throws here and the exception is swallowed.
                        if (!uniDone) {
                            locationListener.onThreadFailure("");
                        }
                    } catch (Exception e) {
                        //Do nothing
                    }
                }
            }, MHereConstants.WIFI_CELLTOWER_TIMER);
        } catch (Exception e) {
            //Do nothing
        }

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getUnifiedLocation", true);
        }

        try {
            // The telephony service is needed both for the cell location and for the
            // signal-strength registration below.
            tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            // Without ACCESS_FINE_LOCATION the method stops here, so neither the WiFi-off request
            // nor the scan runs. Only the timer's failure report reaches the caller.
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                return;

            // Casting to GsmCellLocation throws ClassCastException for a non-GSM cell location,
            // and the catch below handles it. A null result skips the ID parsing.
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();

            // simState is read before the cell data is parsed, so it is set even when the location
            // is null.
            simState = tm.getSimState();
            psListener = new SignalStrengthListener();
            // Signal updates arrive asynchronously and write cellTowerSignalStr. The WiFi-off body
            // is built right after this, possibly before any update has come in.
            tm.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            if (location != null) {

                // Both IDs are reduced to 16 bits (modulo 65536), so a cell ID of 70000 is sent as
                // 4464. Java's % keeps the sign, so a value of −1 stays −1.
                cellID = location.getCid() % 65536;
                locationID = location.getLac() % 65536;

                // mcc and mnc are cleared first so an empty operator string leaves zeros rather
                // than values from an earlier call.
                String networkOperator = tm.getNetworkOperator();
                mcc = 0;
                mnc = 0;
                if (networkOperator != null && networkOperator.trim().length() > 0) {
                    // The first three characters are the country code and the rest the network
                    // code, so an operator string of 310260 gives 310 and 260. A string shorter
                    // than three characters or a non-numeric one throws, and the catch below
                    // handles it.
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }

                // Only the readable summary depends on the SIM state here; the request bodies
                // check simState again on their own.
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    telephonyInfo = "Cell Tower Details:\n";
                    telephonyInfo += "\n No Sim Card present.";
                } else {
                    telephonyInfo = "Cell Tower Details:\n";
                    telephonyInfo += "\n Cell ID:" + cellID;
                    telephonyInfo += "\n Location ID:" + locationID;
                    telephonyInfo += "\n Mobile Country Code:" + mcc;
                    telephonyInfo += "\n Mobile Network Code:" + mnc;
                }

                isTelephony = true;
            } else {
                // A null cell location leaves cellID, locationID, mcc and mnc as they were, which
                // is 0 on a new instance.
                telephonyInfo = "Cell Tower Details:\n";
                telephonyInfo += "\n Not Found.";
            }

        } catch (Exception ex) {
            // Reports go to latLngListener or threadStatusListener, never locationListener. On a
            // LocationCallback instance neither is set, so only the timer reports. Execution
            // continues to the WiFi part with whatever cell values were set.
            String errorLog = "----------Caught Error----------\n" + ex.getMessage();
            if (mContext != null) {
                DebugLog.e(mContext.getClass(), errorLog, true);
            }
            if (latLngListener != null)
                latLngListener.onThreadFailure("");
            else if (threadStatusListener != null)
                threadStatusListener.onThreadFailure("");

        }

        // With WiFi off, request the location from the cell tower details alone.
        WifiManager mWifiManager = null;
        // With a null context the WiFi manager stays null, the WiFi-off branch is skipped, and the
        // scan helper is tried anyway.
        if (mContext != null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        // Only a definitely disabled WiFi radio takes this branch. The request is sent from here,
        // and execution then falls through to the scan setup as well.
        if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            try {
                JSONObject json = new JSONObject();

                JSONObject cellTowerJSon = new JSONObject();
                JSONArray jArrCellTower = new JSONArray();

                JSONArray jArrWiFiAccessPoint = new JSONArray();

                // The WiFi access-point array is always present in the body, empty on this path.
                json.put(MHereConstants.GL_JKEY_WIFIACCESSPOINTS, jArrWiFiAccessPoint);

                // An absent SIM leaves the cell-tower array empty. Any other state, including the
                // default 0, adds an entry with the stored IDs.
                if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                    //telephony details are available to add in request body
                    cellTowerJSon.put(MHereConstants.GL_JKEY_CELLID, cellID);
                    cellTowerJSon.put(MHereConstants.GL_JKEY_LAC, locationID);
                    cellTowerJSon.put(MHereConstants.GL_JKEY_MCC, mcc);
                    cellTowerJSon.put(MHereConstants.GL_JKEY_MNC, mnc);

                    // The signal key is added only after a signal callback has changed the value
                    // from the default.
                    if (cellTowerSignalStr != MHereConstants.DEFAULT_SIGNAL_STRENGTH) {
                        cellTowerJSon.put(MHereConstants.GL_JKEY_SIGNAL_STR, cellTowerSignalStr);
                    }

                    jArrCellTower.put(cellTowerJSon);
                }
                json.put(MHereConstants.GL_JKEY_CELLTOWERS, jArrCellTower);
                // Address lookup is switched off, and both subscriber identities are sent as empty
                // strings.
                json.put("isAddressNeeded", "N");

                SharedPrefHelper.getString(R.string.sharepref_lbs_identityid);
                json.put("destSubscriberIdentity", "");
                json.put("srcSubscriberIdentity", "");

                JSONObject jsonParent = new JSONObject();
                // The server expects the request object wrapped under the UnifiedLocationRequest
                // key.
                jsonParent.put("UnifiedLocationRequest", json);

                // Set before sending, so the timer stays silent even if this request later fails.
                // Failures then come only from callGetUnifiedLocation's callbacks, or from nowhere
                // if its guard skips the request.
                uniDone = true;

                callGetUnifiedLocation(jsonParent.toString(), isForeground, isFromRefresh);
            } catch (JSONException ex) {
                // passed on to the caller unchanged
                throw sneakyThrow(ex);
            }
        }

        // Called with the scan results. It rebuilds wifiInfo and sends a body with the access
        // points plus the cell-tower entry built under the same rules as the WiFi-off path.
        mListenerWiFi = new ScanCompleteListener() {

            @Override
            public void onScanComplete(ArrayList<String> ssids, ArrayList<Integer> rssi) {

                try {

                    wifiInfo = "WiFiDetails:";
                    wifiInfo += "\n";

                    for (int i = 0; i < ssids.size(); i++) {
                        if (i <= 4) {
                            wifiInfo += "\n" + "" + (i + 1) + " " + ssids.get(i) + " (" + rssi.get(i) + " dBm)";
                        }
                    }

                    // The scan lists are copied so the request is built from stable copies rather
                    // than the helper's lists.
                    ArrayList<String> mList = new ArrayList<String>(ssids);
                    ArrayList<Integer> mListRssi = new ArrayList<Integer>(rssi);

                    if (mList.size() > 0) {
                        isWiFi = true;
                    }

                    try {
                        JSONObject json = new JSONObject();

                        JSONObject cellTowerJSon = new JSONObject();
                        JSONArray jArrCellTower = new JSONArray();

                        JSONArray jArrWiFiAccessPoint = new JSONArray();
                        int count = 0;
                        // At most BSSID_LIST_CEIL access points are sent, taken from the start of
                        // the list; a shorter list is sent whole.
                        if (mList.size() > MHereConstants.BSSID_LIST_CEIL) {
                            count = MHereConstants.BSSID_LIST_CEIL;
                        } else {
                            count = mList.size();
                        }
                        for (int i = 0; i < count; i++) {
                            JSONObject jWiFiJSon = new JSONObject();
                            // Values from the first list go under the MAC-address key, and the
                            // second list's entry at the same index goes under the signal key. The
                            // two lists must be the same length, since an index past the end of
                            // the second throws.
                            jWiFiJSon.put(MHereConstants.GL_JKEY_MACADDRESS, mList.get(i));
                            jWiFiJSon.put(MHereConstants.GL_JKEY_SIGNAL_STR, mListRssi.get(i));
                            jArrWiFiAccessPoint.put(jWiFiJSon);
                        }

                        json.put(MHereConstants.GL_JKEY_WIFIACCESSPOINTS, jArrWiFiAccessPoint);

                        // The cell-tower entry follows the same rules as in the WiFi-off body,
                        // using whatever cell values are stored when the scan completes.
                        if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                            cellTowerJSon.put(MHereConstants.GL_JKEY_CELLID, cellID);
                            cellTowerJSon.put(MHereConstants.GL_JKEY_LAC, locationID);
                            cellTowerJSon.put(MHereConstants.GL_JKEY_MCC, mcc);
                            cellTowerJSon.put(MHereConstants.GL_JKEY_MNC, mnc);

                            if (cellTowerSignalStr != MHereConstants.DEFAULT_SIGNAL_STRENGTH) {
                                cellTowerJSon.put(MHereConstants.GL_JKEY_SIGNAL_STR, cellTowerSignalStr);
                            }

                            jArrCellTower.put(cellTowerJSon);
                        }
                        json.put(MHereConstants.GL_JKEY_CELLTOWERS, jArrCellTower);

                        json.put("isAddressNeeded", "N");

                        SharedPrefHelper.getString(R.string.sharepref_lbs_identityid);
                        json.put("destSubscriberIdentity", "");
                        json.put("srcSubscriberIdentity", "");

                        JSONObject jsonParent = new JSONObject();
                        jsonParent.put("UnifiedLocationRequest", json);

                        // Marks the request as sent just before the call, so the timer reports
                        // nothing once this point is reached.
                        uniDone = true;

                        callGetUnifiedLocation(jsonParent.toString(), isForeground, isFromRefresh);
                    } catch (JSONException ex) {

                        String errorLog = "----------Caught Error----------\n" + ex.getMessage();
                        if (mContext != null) {
                            DebugLog.e(mContext.getClass(), errorLog, true);
                        }

                        // A JSON failure happens before uniDone is set. It is reported to
                        // latLngListener or threadStatusListener, and on a LocationCallback
                        // instance only the timer's report reaches the caller.
                        if (latLngListener != null)
                            latLngListener.onThreadFailure("");
                        else if (threadStatusListener != null)
                            threadStatusListener.onThreadFailure("");

                    } catch (Exception ex) {
                        // Other failures, such as a short signal list, are only logged. uniDone
                        // stays false, so the timer reports the failure.
                        String errorLog = "----------Caught Error----------\n" + ex.getMessage();
                        if (mContext != null) {
                            DebugLog.e(mContext.getClass(), errorLog, true);
                        }

                    }

                } catch (Exception ex) {

                    String errorLog = "----------Caught Error----------\n" + ex.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }

                }
            }

        };

        try {
            // The helper receives mListenerWiFi. resumeReceive and getWiFiDeviceMAC start the work
            // that ends in onScanComplete.
            wiFiManager = new WifiScanHelper(mContext, mListenerWiFi);
            wiFiManager.resumeReceive();
            wiFiManager.getWiFiDeviceMAC();
        } catch (Exception e) {
            String errorLog = "----------Caught Error----------\n" + e.getMessage();
            if (mContext != null) {
                DebugLog.e(mContext.getClass(), errorLog, true);
            }
            // A failure to start the helper goes to latLngListener or threadStatusListener. The
            // timer then also reports to locationListener if no request was sent.
            if (latLngListener != null)
                latLngListener.onThreadFailure("");
            else if (threadStatusListener != null)
                threadStatusListener.onThreadFailure("");
        }
    }

    /**
     * Posts a prepared request body to the unified-location endpoint. A success reply becomes a
     * Location for locationListener, with the provider set to UNIFIED_LOCATION and the error
     * margin as accuracy. An AT0103 error starts a token refresh unless this call is a replay.
     * Other errors report EMPTY_RESULT or the raw reply.
     */
    public void callGetUnifiedLocation(final String body, final boolean isForeground, final boolean isFromRefresh) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "callGetUnifiedLocation", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        myJsonRequest.setUrl("https://api.example/getUnifiedLocation.json");
        myJsonRequest.setHeaders(AppHeaders);
        // The body is sent exactly as received; this method does not rebuild or check it.
        myJsonRequest.setBody(body);
        myJsonRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                        // An old token ends the session; a recent one leads to a retry with the
                        // same body.
                        if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                            return;
                        }

                        // The retry uses a new instance bound to locationListener. This reply is
                        // discarded.
                        new LocationApiClient(mContext, locationListener).callGetUnifiedLocation(body, isForeground, isFromRefresh);
                        return;
                    } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.UL_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.UL_JKEY_STATUS);

                    // Success needs a location object; without one the raw reply is reported as a
                    // failure.
                    if (status.trim().equals(MHereConstants.UL_JKEY_SUCCESS)) {
                        JSONObject jLocationObj;
                        if (jsonObject.has(MHereConstants.UL_JKEY_LOCATION)) {
                            jLocationObj = jsonObject.getJSONObject(MHereConstants.UL_JKEY_LOCATION);
                        } else {
                            if (locationListener != null)
                                locationListener.onThreadFailure(result);
                            return;
                        }

                        // A key that is absent leaves that Location field at its default, so a
                        // reply without coordinates yields a Location at 0,0.
                        Location location = new Location(MHereConstants.UNIFIED_LOCATION);
                        // Coordinates and error margin arrive as strings and are parsed here. A
                        // non-numeric value throws NumberFormatException, which ends in the last
                        // catch block, is logged and is reported as a failure.
                        if (jLocationObj.has(MHereConstants.UL_JKEY_LAT))
                            location.setLatitude(Double.parseDouble(jLocationObj.getString(MHereConstants.UL_JKEY_LAT)));
                        if (jLocationObj.has(MHereConstants.UL_JKEY_LON))
                            location.setLongitude(Double.parseDouble(jLocationObj.getString(MHereConstants.UL_JKEY_LON)));
                        if (jLocationObj.has(MHereConstants.UL_JKEY_ERROR_MARGIN))
                            location.setAccuracy(Float.parseFloat(jLocationObj.getString(MHereConstants.UL_JKEY_ERROR_MARGIN)));
                        // Without a timestamp key the Location keeps its initial time of 0. The
                        // provider is only set again when a timestamp exists.
                        if (jLocationObj.has(MHereConstants.UL_JKEY_TIMESTAMP)) {
                            String sTimeStamp = jLocationObj.getString(MHereConstants.UL_JKEY_TIMESTAMP);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            // the server time is only validated; the fix is stamped with the current time
                            sdf.parse(sTimeStamp);
                            // A value not matching the pattern throws ParseException before this
                            // line, and the whole reply becomes a failure with the raw text.
                            location.setTime(System.currentTimeMillis());
                            location.setProvider(MHereConstants.UNIFIED_LOCATION);
                        }
                        if (locationListener != null)
                            locationListener.onThreadSuccess(location);

                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {
                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                locationListener.onThreadFailure(result);
                                return;
                            }

                            // The AppState keeps the listener and the foreground flag, and
                            // isForeground is also passed as the third argument under the
                            // EXPIRED_AT_UNIFIEDLOCATION tag.
                            AuthManager myAuthManager = new AuthManager(mContext, unifiedLocationRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmLocationListener(locationListener);
                            appState.setForeground(isForeground);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_UNIFIEDLOCATION, appState, isForeground);


                        } else {
                            try {
                                // The parsed error text is shown as a toast only for foreground
                                // calls; the listener always gets EMPTY_RESULT.
                                if (isForeground)
                                    ToastUtils.showToastError(mContext, ResponseParser.parseError(jsonObject));
                                if (locationListener != null)
                                    locationListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                            } catch (Exception e) {
                                // If the toast or the listener throws, the listener is called once
                                // more with EMPTY_RESULT, and an exception there is only logged.
                                try {
                                    e.printStackTrace();
                                    locationListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                                } catch (Exception e1) {
                                    String errorLog = "----------Caught Error----------\n" + e1.getMessage();
                                    if (mContext != null) {
                                        DebugLog.e(mContext.getClass(), errorLog, true);
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty or unknown status reports EMPTY_RESULT.
                        locationListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing code key reports the raw reply.
                    locationListener.onThreadFailure(result);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                } catch (ParseException e) {
                    // A timestamp that does not parse reports the raw reply after logging.
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                    if (locationListener != null)
                        locationListener.onThreadFailure(result);
                } catch (Exception e) {
                    // Catches NumberFormatException from the coordinate and margin parsing, among
                    // others, and reports the raw reply.
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                    if (locationListener != null)
                        locationListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;

                // Transport failures report EMPTY_RESULT.
                locationListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Posts a Location to the server as encrypted coordinate strings, with the accuracy and a
     * formatted fix time. The raw reply goes to threadStatusListener on success. This reply
     * handler has no AT0102 branch. Its AT0103 refresh uses a listener with empty callbacks.
     */
    public void setLocationOnLBS(final Location location, final boolean isFromRefresh) {


        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "setLocationOnLBS", true);
        }

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        JSONObject jsonObj = new JSONObject();
        try {
            // Coordinates are sent as encrypted strings of their double values; the identity field
            // is sent empty.
            jsonObj.put(MHereConstants.SL_JKEY_LAT, CryptoUtils.crossPlatformEncryption(location.getLatitude() + ""));
            jsonObj.put(MHereConstants.SL_JKEY_LON, CryptoUtils.crossPlatformEncryption(location.getLongitude() + ""));
            SharedPrefHelper.getString(R.string.sharepref_lbs_identityid);
            jsonObj.put(MHereConstants.SL_JKEY_DEST_SUB_ID, "");
        } catch (Exception ex) {
            String errorLog = "----------Caught Error----------\n" + ex.getMessage();
            if (mContext != null) {
                DebugLog.e(mContext.getClass(), errorLog, true);
            }
        }
        // This block runs even if the first one threw. The body can then lack the coordinates and
        // is still sent.
        try {
            jsonObj.put(MHereConstants.SL_JKEY_ERROR_MARGIN, location.getAccuracy());

            // The fix time is formatted in the device's default time zone, with the offset written
            // in RFC 822 form such as +0530 for five and a half hours ahead.
            Date currentTime = new Date(location.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String timestamp = simpleDateFormat.format(currentTime);

            jsonObj.put(MHereConstants.SL_JKEY_LOCATION_TIME, timestamp);
            jsonObj.put(MHereConstants.SL_JKEY_ISADDRESSNEEDED, "N");

            jsonObj.put("additionalParams", "");
            jsonObj.put("radioElement", "");
            // The accuracy is sent twice, under SL_JKEY_ERROR_MARGIN and under the literal
            // accuracy key. additionalParams and radioElement are empty strings.
            jsonObj.put("accuracy", location.getAccuracy());

        } catch (Exception ex) {
            String errorLog = "----------Caught Error----------\n" + ex.getMessage();
            if (mContext != null) {
                DebugLog.e(mContext.getClass(), errorLog, true);
            }
        }

        String body = jsonObj.toString();
        myJsonRequest.setUrl("https://api.example/location/setMyLocation");
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setBody(body);
        myJsonRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(final String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // AT0102 has no branch here and is handled by the status checks below.
                    if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                        if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                            AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                        else
                            AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                        return;
                    } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                            jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                        if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                equalsIgnoreCase(MHereConstants.FALSE))
                            AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                    }

                    String status = "";
                    if (jsonObject.has(MHereConstants.SL_JKEY_STATUS))
                        status = jsonObject.getString(MHereConstants.SL_JKEY_STATUS);

                    // On success the listener receives the whole raw reply.
                    if (status.trim().equals(MHereConstants.SL_JKEY_SUCCESS)) {
                        threadStatusListener.onThreadSuccess(result);
                    } else if (status.trim().equals(MHereConstants.JVAL_ERROR)) {

                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                            if (isFromRefresh) {
                                threadStatusListener.onThreadFailure(result);
                                return;
                            }

                            // The AppState keeps the listener and the Location for the refresh.
                            // The refresh listener's callbacks are empty, so a failed refresh
                            // reaches no listener.
                            AuthManager myAuthManager = new AuthManager(mContext, setLocationRefreshTokenListener);
                            AppState appState = new AppState();
                            appState.setmListener(threadStatusListener);
                            appState.setLocation(location);
                            myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_SETLOCATION, appState, false);
                        } else

                            threadStatusListener.onThreadFailure(result);

                    } else

                        threadStatusListener.onThreadFailure(result);


                } catch (JSONException e) {
                    // Malformed replies report the raw text.
                    threadStatusListener.onThreadFailure(result);
                    String errorLog = "----------Caught Error----------\n" + e.getMessage();
                    if (mContext != null) {
                        DebugLog.e(mContext.getClass(), errorLog, true);
                    }
                }
            }

            @Override
            public void onThreadFailure(String result) {

                // The failure text is logged before the refresh check, so it is recorded even when
                // the failure is then dropped.
                AppUtils.AppLog(result);

                if (AuthManager.isADRefreshInProgress)
                    return;
                // Transport failures report EMPTY_RESULT.
                threadStatusListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Fetches a team member's last known location by employee ID and reports a LocationAddress.
     * The address comes from the reply, and the Location is built from the reply's coordinates,
     * error margin and timestamp. It sets progressMsg and passes true for both
     * NetworkOperationTask flags, like getOfficeDetails.
     */
    public void locateTeamMember(final boolean isFromRefresh, final TeamMember teamMember) {

        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "locateTeamMember", true);
        }

        // The progress text comes from resources, which requires a non-null context.
        progressMsg = mContext.getResources().getString(R.string.fetching_details);

        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        // The employee ID from the TeamMember is appended to the query unchanged.
        String param = "?employeeId=" + teamMember.getPernr();
        myJsonRequest.setUrl("https://api.example/getlastlocation.json" + param);
        myJsonRequest.setHeaders(AppHeaders);
        myJsonRequest.setRequestType(MHereConstants.GET_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;

                // A cheap text check runs before parsing. An empty reply, or one not containing
                // the status key's text anywhere, is reported as a failure with the raw reply.
                if (!result.isEmpty() && result.contains(MHereConstants.JKEY_STATUS)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {

                            // An old token ends the session; a recent one leads to a retry for the
                            // same team member.
                            if ((System.currentTimeMillis() - SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0)) > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                    AppUtils.userSessionExpired(mContext, true, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                                else
                                    AppUtils.userSessionExpired(mContext, true, mContext.getResources().getString(R.string.session_expired_msg));
                                return;
                            }

                            new LocationApiClient(mContext, locationAddressListener).locateTeamMember(isFromRefresh, teamMember);
                            return;
                        } else if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {

                            if (jsonObject.has(MHereConstants.JKEY_ERROR_MSG))
                                AppUtils.userLogoffOnMandateUpdate(mContext, jsonObject.getString(MHereConstants.JKEY_ERROR_MSG));
                            else
                                AppUtils.userLogoffOnMandateUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));
                            return;
                        } else if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0)) &&
                                jsonObject.has(MHereConstants.JKEY_APPVERSION)) {

                            SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, System.currentTimeMillis());
                            if (jsonObject.getJSONObject(MHereConstants.JKEY_APPVERSION).getString(MHereConstants.JKEY_APPVERSION_ISCURRENTVERSION).
                                    equalsIgnoreCase(MHereConstants.FALSE))
                                AppUtils.showNotificationOnNonMandatoryUpdate(mContext, mContext.getResources().getString(R.string.user_old_version_mandate));

                        }

                        // The status is read with getString, so a reply whose status text appeared
                        // only inside some other value throws here and goes to the catch block.
                        if (jsonObject.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {

                            JSONObject jObjLocHistoryResponse = jsonObject.getJSONObject(MHereConstants.LOC_JKEY_LOCHISTORYRESPONSE);
                            LocationAddress locationAddress = new LocationAddress();
                            // A missing or null address becomes an empty string instead of failing
                            // the reply.
                            if (!jObjLocHistoryResponse.isNull(MHereConstants.LOC_JKEY_ADDRESS))
                                locationAddress.setAddress(jObjLocHistoryResponse.getString(MHereConstants.LOC_JKEY_ADDRESS));
                            else
                                locationAddress.setAddress("");
                            Location location = new Location("lastLocation");
                            // Latitude, longitude and error margin are all required. A missing key
                            // throws JSONException and fails the reply.
                            location.setLatitude(Double.parseDouble(jObjLocHistoryResponse.getString(MHereConstants.LOC_JKEY_LAT)));
                            location.setLongitude(Double.parseDouble(jObjLocHistoryResponse.getString(MHereConstants.LOC_JKEY_LON)));
                            location.setAccuracy(Float.parseFloat(jObjLocHistoryResponse.getString(MHereConstants.LOC_JKEY_ERROR_MARGIN)));
                            String sTimeStamp = jObjLocHistoryResponse.getString(MHereConstants.LOC_JKEY_TIMESTAMP);
                            // Every T is replaced, not just the date-time separator, so the
                            // pattern below expects a space between date and time. A value shaped
                            // like yyyy-MM-ddTHH:mm:ss.SSS+0530 becomes yyyy-MM-dd
                            // HH:mm:ss.SSS+0530.
                            sTimeStamp = sTimeStamp.replace("T", " ");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
                            Date mDate = null;
                            // A timestamp that does not parse is printed and skipped. The Location
                            // keeps time 0 and success is still reported.
                            try {
                                mDate = sdf.parse(sTimeStamp);
                                long timeStamp = mDate.getTime();
                                location.setTime(timeStamp);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            locationAddress.setLocation(location);

                            locationAddressListener.onThreadSuccess(locationAddress);

                        } else if (jsonObject.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {

                            if (jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {

                                if (isFromRefresh) {
                                    locationAddressListener.onThreadFailure(result);
                                    return;
                                }

                                // The AppState keeps the listener and the team member for the
                                // refresh.
                                AuthManager myAuthManager = new AuthManager(mContext, locateMemeberRefreshTokenListener);
                                AppState appState = new AppState();
                                appState.setmLocationAddressListener(locationAddressListener);
                                appState.setTeamMember(teamMember);
                                myAuthManager.refreshAccessToken(MHereConstants.EXPIRED_AT_LOCATE_MEMBER, appState, true);


                            } else

                                locationAddressListener.onThreadFailure(result);

                        } else

                            locationAddressListener.onThreadFailure(result);

                    } catch (JSONException e) {
                        // JSON errors report the raw reply.
                        e.printStackTrace();
                        locationAddressListener.onThreadFailure(result);
                    }
                } else {
                    locationAddressListener.onThreadFailure(result);
                }
            }

            @Override
            public void onThreadFailure(String result) {

                if (AuthManager.isADRefreshInProgress)
                    return;
                // Transport failures report EMPTY_RESULT.
                locationAddressListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        };

        // Blocked while a refresh runs or the session is invalid, and the listener is then never
        // called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, true, true, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Posts a caller-supplied address string unchanged as the body and passes the raw reply, or
     * the failure text, to threadStatusListener. No response code is handled.
     */
    public void addAddress(String address) {
        if (mContext != null) {
            DebugLog.v(mContext.getClass(), "getReverseGeoCoding", true);
        }
        ApiRequest myJsonRequest = new ApiRequest();

        ArrayList<RequestHeader> AppHeaders = new ArrayList<RequestHeader>();

        RequestHeader obj1 = new RequestHeader();
        obj1.setKey(MHereConstants.HEADER_CONTENTTYPE);
        obj1.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        AppHeaders.add(obj1);

        RequestHeader obj2 = new RequestHeader();
        obj2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        obj2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        AppHeaders.add(obj2);

        RequestHeader obj3 = new RequestHeader();
        obj3.setKey(MHereConstants.HEADER_APP_ID);
        obj3.setValue(AppHelper.commonAppId(mContext));
        AppHeaders.add(obj3);

        RequestHeader obj4 = new RequestHeader();
        obj4.setKey(MHereConstants.HEADER_DEVICE_OS);
        obj4.setValue(MHereConstants.ANDROID);
        AppHeaders.add(obj4);

        RequestHeader obj5 = new RequestHeader();
        obj5.setKey(MHereConstants.HEADER_APP_VERSION);
        //Dynamic App version fetching
        try {
            obj5.setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppHeaders.add(obj5);

        myJsonRequest.setUrl("https://api.example/wfh/addEmployeeAddress");
        myJsonRequest.setHeaders(AppHeaders);
        // The address string is sent as the body exactly as given; the caller must supply the
        // format the endpoint expects.
        myJsonRequest.setBody(address);
        myJsonRequest.setRequestType(MHereConstants.POST_REQUEST);

        StringCallback myServerCallback = new StringCallback() {
            @Override
            public void onThreadSuccess(String result) {
                // The raw reply is forwarded even while a token refresh is in progress.
                threadStatusListener.onThreadSuccess(result);
            }


            @Override
            public void onThreadFailure(String result) {
                threadStatusListener.onThreadFailure(result);
            }
        };

        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask myJSONRequestTask = new NetworkOperationTask(mContext, myJsonRequest,
                    myServerCallback, false, false, progressMsg);
            myJSONRequestTask.execute();
        }
    }

    /**
     * Run by the getUnifiedLocation timeout. The null checks cover calls that returned before
     * registering, such as a denied permission, where tm is set but psListener is still null.
     */
    private void stopSignalListener() {
        if (tm != null && psListener != null)
            tm.listen(psListener, PhoneStateListener.LISTEN_NONE);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original JSONException is thrown as
        // is. At the call site T is inferred as RuntimeException, so no throws clause is needed.
        // The RuntimeException return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }

    /**
     * An inner class, so each update also writes the enclosing instance's cellTowerSignalStr,
     * which the request bodies read.
     */
    private class SignalStrengthListener extends PhoneStateListener {
        int gsmStrength = 0;

        public int getStrength() {
            return gsmStrength;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Converts the GSM reading to dBm as 2 × value − 113: a reading of 20 gives −73, 0
            // gives −113 and 31 gives −51.
            gsmStrength = (2 * signalStrength.getGsmSignalStrength()) - 113;
            // Updating the shared field changes what the next request body contains. A body built
            // before this runs omits the signal key.
            cellTowerSignalStr = gsmStrength;
        }
    }

}
