package com.galsavik.lbs.mhere.data;

import android.content.Context;
import android.content.Intent;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.CheckinCheckoutListener;
import callbacks.StringCallback;
import callbacks.TextCallback;

/**
 * Fetches the day's banners, merges them into the locally cached list and stores the result.
 * Outcomes go to threadStatusListener, and token-refresh failures go to checkinCheckoutListener.
 */
public class AnnouncementFetcher {
    Context mContext;
    String progressMsg;
    TextCallback threadStatusListener;
    CheckinCheckoutListener checkinCheckoutListener;
    /**
     * Only refresh failures are acted on here. A successful refresh is not handled in this
     * listener.
     */
    TextCallback checkOutRefreshTokenListener = new TextCallback() {
        @Override
        public void onThreadFailure(String failureMessage) {
            AnnouncementFetcher.this.checkinCheckoutListener.onThreadFailure(failureMessage);
        }

        @Override
        public void onThreadSuccess(String successMessage) {}
    };

    /**
     * Builds a GET with content type, access token, app id, OS and app version headers. It runs on
     * NetworkOperationTask with progressMsg. isFromRefresh is passed to any retry so that a second
     * AT0103 does not start another refresh.
     */
    public void getBannersForTheDay(final boolean isFromRefresh) {
        if (this.mContext != null) {
            DebugLog.v(this.mContext.getClass(), "my log", true);
        }
        Context context = this.mContext;
        this.progressMsg = context.getResources().getString(R.string.fetching_details);
        ApiRequest apiRequest = new ApiRequest();
        ArrayList<RequestHeader> headers = new ArrayList<>();
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setKey(MHereConstants.HEADER_CONTENTTYPE);
        requestHeader.setValue(MHereConstants.HEADER_VAL_JSON_TYPE);
        headers.add(requestHeader);
        RequestHeader requestHeader2 = new RequestHeader();
        requestHeader2.setKey(MHereConstants.HEADER_ACCESS_TOKEN);
        requestHeader2.setValue(SharedPrefHelper.getString(R.string.sharepref_accesstoken));
        headers.add(requestHeader2);
        RequestHeader requestHeader3 = new RequestHeader();
        requestHeader3.setKey(MHereConstants.HEADER_APP_ID);
        requestHeader3.setValue(AppHelper.commonAppId(this.mContext));
        headers.add(requestHeader3);
        RequestHeader requestHeader4 = new RequestHeader();
        requestHeader4.setKey(MHereConstants.HEADER_DEVICE_OS);
        requestHeader4.setValue(MHereConstants.ANDROID);
        headers.add(requestHeader4);
        RequestHeader requestHeader5 = new RequestHeader();
        requestHeader5.setKey(MHereConstants.HEADER_APP_VERSION);
        // If the package lookup fails, the version header is still added, with no value set.
        try {
            requestHeader5.setValue(this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.add(requestHeader5);
        apiRequest.setUrl("https://api.example/announcements/getOfferDetails");
        apiRequest.setBody("");
        apiRequest.setHeaders(headers);
        apiRequest.setRequestType(MHereConstants.GET_REQUEST);
        StringCallback stringListener = new StringCallback() {
            @Override
            public void onThreadFailure(String failureMessage) {
                // Timeouts, no network, the generic exception and all other messages are passed on
                // the same way, unchanged.
                if (!failureMessage.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) && !failureMessage.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                    if (!failureMessage.equals(AnnouncementFetcher.this.mContext.getResources().getString(R.string.no_network))) {
                        if (!failureMessage.equals(MHereConstants.EXCEPTION)) {
                            AnnouncementFetcher.this.threadStatusListener.onThreadFailure(failureMessage);
                            return;
                        }
                        AnnouncementFetcher.this.threadStatusListener.onThreadFailure(failureMessage);
                        return;
                    }
                }
                AnnouncementFetcher.this.threadStatusListener.onThreadFailure(failureMessage);
            }

            @Override
            public void onThreadSuccess(String successMessage) {
                if (successMessage == "") {
                    AnnouncementFetcher.this.threadStatusListener.onThreadFailure(successMessage);
                    return;
                }
                // A body without the status key is passed on unchanged as a failure.
                if (successMessage.contains(MHereConstants.JKEY_STATUS)) {
                    try {
                        JSONObject jsonValues = new JSONObject(successMessage);
                        // The code checks run before the status checks, so AT0115, AT0102 and
                        // AT0104 win whatever the status says.
                        if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0115)) {
                            if (jsonValues.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userLogoffOnUnauthorized(AnnouncementFetcher.this.mContext, jsonValues.getString(MHereConstants.JKEY_ERROR_MSG));
                                return;
                            } else {
                                AppUtils.userLogoffOnUnauthorized(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.mContext.getResources().getString(R.string.user_unauth));
                                return;
                            }
                        } else if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0102)) {
                            long lastAuthTime = SharedPrefHelper.getLong(R.string.sharepref_accesstoken_fetchtime, 0L);
                            // A token fetched longer ago than SESSION_EXPIRY_BUFFER_TIME ends the
                            // session. A more recent token gets the request retried on a new
                            // fetcher with the same listener and flag.
                            if (System.currentTimeMillis() - lastAuthTime > MHereConstants.SESSION_EXPIRY_BUFFER_TIME) {
                                if (jsonValues.has(MHereConstants.JKEY_ERROR_MSG)) {
                                    AppUtils.userSessionExpired(AnnouncementFetcher.this.mContext, true, jsonValues.getString(MHereConstants.JKEY_ERROR_MSG));
                                    return;
                                } else {
                                    AppUtils.userSessionExpired(AnnouncementFetcher.this.mContext, true, AnnouncementFetcher.this.mContext.getResources().getString(R.string.session_expired_msg));
                                    return;
                                }
                            }
                            AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.threadStatusListener);
                            announcementFetcher.getBannersForTheDay(isFromRefresh);
                        } else if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0104)) {
                            if (jsonValues.has(MHereConstants.JKEY_ERROR_MSG)) {
                                AppUtils.userLogoffOnMandateUpdate(AnnouncementFetcher.this.mContext, jsonValues.getString(MHereConstants.JKEY_ERROR_MSG));
                            } else {
                                AppUtils.userLogoffOnMandateUpdate(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.mContext.getResources().getString(R.string.user_old_version_mandate));
                            }
                        } else if (jsonValues.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_SUCCESS)) {
                            if (jsonValues.has(MHereConstants.JKEY_RESPONSE)) {
                                ArrayList<BannerDisplayModel> dataToBeLoaded = new ArrayList<>();
                                // Merging starts from the cached banners, so banners missing from
                                // this response stay in the cache.
                                dataToBeLoaded.addAll(AppHelper.loadBannerDataFromLocal());
                                AppUtils.AppLog(AppHelper.loadBannerDataFromLocal().toString());
                                JSONArray jsonArrayFinalData = jsonValues.getJSONArray("response");
                                for (int i = 0; i < jsonArrayFinalData.length(); i++) {
                                    JSONObject jsonObject = jsonArrayFinalData.getJSONObject(i);
                                    BannerDisplayModel bannerDisplayModel = new BannerDisplayModel();
                                    bannerDisplayModel.bannerId = jsonObject.getInt("bannerId");
                                    bannerDisplayModel.bannerTitle = jsonObject.getString("bannerTitle");
                                    bannerDisplayModel.bannerDescription = jsonObject.getString("bannerDescription");
                                    bannerDisplayModel.redirectionUrl = jsonObject.getString("redirectionUrl");
                                    bannerDisplayModel.repeeatCriteria = jsonObject.getString("repeatCriteria");
                                    bannerDisplayModel.validTimeFrom = jsonObject.getString("validityFrom");
                                    bannerDisplayModel.validTimeTo = jsonObject.getString("validityTo");
                                    bannerDisplayModel.offerImage = jsonObject.getString("offerImage");
                                    // A banner with an empty offerImage is neither added nor used
                                    // to update a cached entry.
                                    if (!jsonObject.getString("offerImage").isEmpty() && jsonObject.getString("offerImage") != null) {
                                        int position = 0;
                                        boolean isBannerAlreadyAvail = false;
                                        Iterator it = dataToBeLoaded.iterator();
                                        while (true) {
                                            if (!it.hasNext()) {
                                                break;
                                            }
                                            BannerDisplayModel temp = (BannerDisplayModel) it.next();
                                            position++;
                                            if (temp.bannerId == bannerDisplayModel.bannerId) {
                                                isBannerAlreadyAvail = true;
                                                break;
                                            }
                                        }
                                        if (!isBannerAlreadyAvail) {
                                            dataToBeLoaded.add(bannerDisplayModel);
                                        } else {
                                            // position counts the elements visited up to and
                                            // including the match, so position - 1 is the match's
                                            // index. A match on the third cached banner gives
                                            // position 3 and index 2.
                                            int position2 = position - 1;
                                            // The cached entry is replaced only if at least one
                                            // trimmed field differs. The replacement is appended,
                                            // so a changed banner moves to the end of the list. An
                                            // unchanged banner keeps its cached entry and
                                            // position.
                                            if (dataToBeLoaded.get(position2).bannerId == bannerDisplayModel.bannerId && (!dataToBeLoaded.get(position2).bannerTitle.trim().equals(bannerDisplayModel.bannerTitle.trim()) || !dataToBeLoaded.get(position2).bannerDescription.trim().equals(bannerDisplayModel.bannerDescription.trim()) || !dataToBeLoaded.get(position2).redirectionUrl.trim().equals(bannerDisplayModel.redirectionUrl.trim()) || !dataToBeLoaded.get(position2).repeeatCriteria.trim().equals(bannerDisplayModel.repeeatCriteria.trim()) || !dataToBeLoaded.get(position2).validTimeFrom.trim().equals(bannerDisplayModel.validTimeFrom.trim()) || !dataToBeLoaded.get(position2).validTimeTo.trim().equals(bannerDisplayModel.validTimeTo.trim()) || !dataToBeLoaded.get(position2).offerImage.trim().equals(bannerDisplayModel.offerImage.trim()))) {
                                                dataToBeLoaded.remove(position2);
                                                dataToBeLoaded.add(bannerDisplayModel);
                                                AppUtils.AppLog("Yes there is changes :" + dataToBeLoaded.get(position2).bannerTitle);
                                            }
                                        }
                                    }
                                }
                                String dataToBeloadedInJson = new Gson().toJson(dataToBeLoaded);
                                AppUtils.AppLog("To Cache" + dataToBeLoaded.toString());
                                AppUtils.AppLog(dataToBeLoaded.toArray().toString());
                                // The merged list is stored before any listener is told, including
                                // when it is empty.
                                SharedPrefHelper.putRawString(R.string.sharepref_banner_image, dataToBeloadedInJson);
                                // An empty merged list is reported as success with "No Records
                                // Found", and no broadcast is sent. Receivers of
                                // action_banner_update only hear about non-empty caches.
                                if (dataToBeLoaded.size() == 0) {
                                    AnnouncementFetcher.this.threadStatusListener.onThreadSuccess("No Records Found");
                                } else {
                                    AnnouncementFetcher.this.threadStatusListener.onThreadSuccess(successMessage);
                                    LocalBroadcastManager.getInstance(AnnouncementFetcher.this.mContext).sendBroadcast(new Intent(AnnouncementFetcher.this.mContext.getResources().getString(R.string.action_banner_update)));
                                }
                            } else {
                                AnnouncementFetcher.this.threadStatusListener.onThreadFailure(AnnouncementFetcher.this.mContext.getResources().getString(R.string.checkout_fail_msg));
                            }
                        } else if (jsonValues.getString(MHereConstants.JKEY_STATUS).equals(MHereConstants.JVAL_ERROR)) {
                            if (jsonValues.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.AT0103)) {
                                // isFromRefresh marks a request already retried after a token
                                // refresh. A second AT0103 then fails instead of refreshing again.
                                if (isFromRefresh) {
                                    AnnouncementFetcher.this.checkinCheckoutListener.onThreadFailure(AnnouncementFetcher.this.mContext.getResources().getString(R.string.checkin_fail_msg));
                                } else {
                                    // Refresh failures reach checkOutRefreshTokenListener, which
                                    // forwards them to checkinCheckoutListener. The AppState
                                    // carries threadStatusListener for the refresh flow.
                                    AuthManager authManager = new AuthManager(AnnouncementFetcher.this.mContext, AnnouncementFetcher.this.checkOutRefreshTokenListener);
                                    AppState appState = new AppState();
                                    appState.setmListener(AnnouncementFetcher.this.threadStatusListener);
                                    authManager.refreshAccessToken(MHereConstants.EXPIRED_AT_GET_BANNERS, appState, true);
                                }
                            } else {
                                AnnouncementFetcher.this.threadStatusListener.onThreadFailure(ResponseParser.parseError(jsonValues).getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body, or a banner missing any of the fields read above,
                        // aborts the whole merge before the cache is written. The raw body is then
                        // passed on as the failure.
                        e.printStackTrace();
                        AnnouncementFetcher.this.threadStatusListener.onThreadFailure(successMessage);
                    }
                } else {
                    AnnouncementFetcher.this.threadStatusListener.onThreadFailure(successMessage);
                }
            }
        };
        // When a refresh is in progress or the session is invalid, no request is sent and no
        // listener is called.
        if (!AuthManager.isADRefreshInProgress && AppUtils.isSessionValid()) {
            NetworkOperationTask networkOperationTask = new NetworkOperationTask(this.mContext, apiRequest, stringListener, false, false, this.progressMsg, MHereConstants.MARKIN);
            networkOperationTask.execute(new String[0]);
        }
    }
}
