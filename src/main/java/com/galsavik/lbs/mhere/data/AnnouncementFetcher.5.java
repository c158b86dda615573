package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.AppState;
import com.galsavik.lbs.mhere.pojos.BannerDisplayModel;
import com.galsavik.lbs.mhere.pojos.RequestHeader;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkOperationTask;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import java.util.ArrayList;

import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches announcement banners and the symptom checker URL, and reports each outcome to
 * threadStatusListener. Both requests share the same session, forced-update and daily
 * version-check handling.
 */
public class AnnouncementFetcher {


    /**
     * Receives the result of every request, including failures that end in a session-expiry or
     * token-refresh path.
     */
    TextCallback threadStatusListener;
    Context mContext;
    /**
     * Used only when a token refresh fails and when a banner request that came from a refresh gets
     * AT0103 again.
     */
    TimedSuccessCallback checkinCheckoutListener;
    String progressMsg;


    /**
     * Passed to AuthManager when a token has to be refreshed. A successful refresh needs nothing
     * here; a failed one is forwarded to checkinCheckoutListener.
     */
    TextCallback checkOutRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {

        }

        @Override
        public void onThreadFailure(String error) {
            checkinCheckoutListener.onThreadFailure(error);
        }
    };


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
                                        BannerDisplayModel bannerDisplayModel = new BannerDisplayModel();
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
                                        if(isFromRefresh){ checkinCheckoutListener.onThreadFailure(mContext.getResources().getString(R.string.checkin_fail_msg));}
                                        else {AuthManager authManager = new AuthManager(mContext, checkOutRefreshTokenListener);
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
                                            AuthManager authManager = new AuthManager(mContext, checkOutRefreshTokenListener);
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


}
