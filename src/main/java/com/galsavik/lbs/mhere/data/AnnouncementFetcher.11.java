package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.google.android.maps.model.LatLng;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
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
import com.galsavik.lbs.mhere.utils.ToastUtils;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.CursorCallback;
import callbacks.ListResultCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Runs two server lookups, team search and nearby system work locations, and reports each result
 * through its own listener: cursorListener for search, workLocationListener for locations. Some
 * paths end without calling either listener, so callers must not wait for exactly one callback.
 */
public class AnnouncementFetcher {
    Context mContext;
    CursorCallback cursorListener;
    ListResultCallback workLocationListener;
    String progressMsg;

    /**
     * Used only as the callback for a token refresh started by a team search. Success is ignored
     * here; a failed refresh is passed on to the search listener.
     */
    TextCallback tmDataSearchTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String results) {
        }

        @Override
        public void onThreadFailure(String errMsg) {
            cursorListener.onThreadFailure(errMsg);
        }
    };
    /**
     * Same role as above for the work location lookup. A failed refresh goes to
     * workLocationListener.
     */
    TextCallback getManagerWorkLocationfreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String results) {
        }

        @Override
        public void onThreadFailure(String errMsg) {
            workLocationListener.onThreadFailure(errMsg);
        }
    };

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
            NetworkOperationTask task2 = new NetworkOperationTask(mContext, request, listener, false, false, progressMsg);
            task2.execute();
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
                                            // with a coordinate of exactly 0.0 is still added,
                                            // with every field left unset.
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
                                            }
                                            // The list matches poiArray one to one in size and
                                            // order.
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
            NetworkOperationTask task2 = new NetworkOperationTask(mContext, request, listener, false, false, progressMsg);
            task2.execute();
        }

    }



}
