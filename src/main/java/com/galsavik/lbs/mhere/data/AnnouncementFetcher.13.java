package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;
import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementFetcher {

    Context mContext;

    ListResultCallback workLocationListener;


    TextCallback threadStatusListener;
    String progressMsg;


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
                                    // This failure goes to threadStatusListener, not
                                    // workLocationListener.
                                    threadStatusListener.onThreadFailure(response);
                                    AppUtils.AppLog(response);
                                }
                            }

                        } else {
                            // Error codes other than AT0103 also report to threadStatusListener.
                            threadStatusListener.onThreadFailure(response);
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
                                    threadStatusListener.onThreadFailure(response);
                                    AppUtils.AppLog(response);
                                }
                            }

                        } else {
                            threadStatusListener.onThreadFailure(response);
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
      * This field is initialised when the fetcher is constructed, but workLocationListener is read
      * only when a failure arrives. A successful refresh does nothing here.
      */
     TextCallback getManagerWorkLocationfreshTokenListener = new TextCallback() {
         @Override
         public void onThreadSuccess(String response) {

         }

         @Override
         public void onThreadFailure(String response) {
             workLocationListener.onThreadFailure(response);
         }
     };
}
