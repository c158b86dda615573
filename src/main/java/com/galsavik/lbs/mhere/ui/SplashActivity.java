/*
 * Serves as the launch screen and decides where the app goes next. It resets some session flags in
 * preferences, fixes the orientation, and treats a non-empty stored access token as a signed-in
 * user. Without one, or when an upgrade requires logout, login opens after SPLASH_DELAY. Otherwise
 * it needs a network: the profile is fetched at most once per day, and then the banner check and
 * dashboard routing follow. When launched with a data URI, it reads a record from a content
 * provider and opens the dashboard for result. It then returns that result to its own caller.
 */
package com.galsavik.lbs.mhere.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.fragments.AboutFragment;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils2;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkChecker;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import callbacks.TextCallback;

public class SplashActivity extends Activity {
    Context mContext;
    TextView appVersion;
    /**
     * Set only in onCreate, when the stored access token is non-null and non-empty.
     */
    boolean isValidUserPresent = false;
    String accessToken = "";
    /**
     * Stays empty unless a signed-in user's launch intent carries an openReminder extra; empty
     * means the dashboard gets no such extra.
     */
    String openReminder = "";
    float distance;
    private final Handler handler = new Handler();

    /**
     * Success and failure take the same path, so a failed profile fetch still runs the banner
     * check and opens the dashboard.
     */
    final TextCallback getMyProfileListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {
            callBannerAPI();
            try {
                callActivityOnAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onThreadFailure(String response) {
            callBannerAPI();
            try {
                callActivityOnAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("Range")
    void callActivityOnAction() {
        // The record lookup is tried only when the launch intent has a data URI; otherwise the
        // dashboard opens directly.
        if (getIntent().getData() != null) {
            ContentResolver cr = getContentResolver();
            Uri uri = Uri.parse("content://com.ril.b2bfnl.user.provider/users");
            Cursor cur = null;
            String txtID = null;
            String action = null;
            String empID = null;
            boolean isRecordFound = false;
            try {
                // A null cursor from an unavailable provider makes moveToFirst throw; the catch
                // then clears isRecordFound and the plain dashboard opens.
                cur = cr.query(uri, null, null, null, null);
                if (cur.moveToFirst()) {
                    // Each row overwrites the three values, so with several rows the last row's
                    // values are the ones passed on. Transaction and employee IDs are decrypted,
                    // while the action is read as stored.
                    while (!cur.isAfterLast()) {
                        isRecordFound = true;
                        txtID = CryptoUtils2.decrypt(cur.getString(cur.getColumnIndex(getString(R.string.transactionIDBiz))));
                        action = cur.getString(cur.getColumnIndex(getString(R.string.actionBiz)));
                        empID = CryptoUtils2.decrypt(cur.getString(cur.getColumnIndex(getString(R.string.employeeIDBiz))));
                        cur.moveToNext();
                    }
                    AppUtils.AppLog("txtID: " + txtID + " action: " + action + " empID: " + empID);
                } else {
                    AppUtils.AppLog(getString(R.string.no_record));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure part-way, for example in decryption after a row was seen, still resets
                // the flag, so no partially read record is forwarded.
                isRecordFound = false;
            } finally {
                if (cur != null)
                    cur.close();
            }
            if (isRecordFound) {
                Intent intent = new Intent(mContext, DashboardActivity.class);
                intent.putExtra("ComingFrom", "BizBuddy");
                intent.putExtra("EmpId", empID);
                intent.putExtra("txnId", txtID);
                intent.putExtra("action", action);
                // This branch does not finish; the splash waits for request 2051 in
                // onActivityResult to relay the outcome.
                startActivityForResult(intent, 2051);
            } else {
                Intent intent = new Intent(mContext, DashboardActivity.class);
                if (!openReminder.equals(""))
                    intent.putExtra("openReminder", openReminder);
                mContext.startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(mContext, DashboardActivity.class);
            if (!openReminder.equals(""))
                intent.putExtra("openReminder", openReminder);
            mContext.startActivity(intent);
            finish();
        }
    }

    void callBannerAPI() {
        // The stored call time defaults to 0, which is not today, so a first launch always
        // fetches. The time is saved only on success, so a failed fetch is retried on the next
        // launch.
        if (!AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_bannerapi_call_time, 0l))) {
            // The cached banner image is cleared before the fetch, so a failed fetch leaves no
            // banner rather than an older one.
            SharedPrefHelper.putRawString(R.string.sharepref_banner_image, "");
            new AnnouncementFetcher(this, new TextCallback() {
                @Override
                public void onThreadSuccess(String response) {
                    SharedPrefHelper.putLong(R.string.sharepref_bannerapi_call_time, System.currentTimeMillis());
                }

                @Override
                public void onThreadFailure(String response) {
                }
            }).getBannersForTheDay(false);
        }
    }

    public void callGetMyProfile() {
        new AnnouncementFetcher(this, getMyProfileListener).getMyProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2051 with returned data is relayed; every other case simply finishes.
        if (requestCode == 2051) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Log.e("onActivityResult", "BizBuddy");
                    Intent i = new Intent();
                    i.putExtra("status", data.getStringExtra("status"));
                    try {
                        // The transaction ID is re-encrypted before it goes back. If encryption
                        // throws, the extra is left out, but the status and result code are still
                        // set.
                        i.putExtra("txnId", CryptoUtils2.encrypt(data.getStringExtra("txnId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Log.e("onActivityResult", "BizBuddy");
                    Intent i = new Intent();
                    i.putExtra("status", data.getStringExtra("status"));
                    try {
                        i.putExtra("txnId", CryptoUtils2.encrypt(data.getStringExtra("txnId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any result code other than RESULT_OK is reported as RESULT_CANCELED, with
                    // the same extras.
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logVerbose(SplashActivity.class, "onCreate", true);
        mContext = this;
        // These flags are reset on every launch, before any routing decision.
        SharedPrefHelper.putBoolean(R.string.sharepref_is_from_bizbuddy, false);
        SharedPrefHelper.putBoolean(R.string.dialogue_shown, false);
        SharedPrefHelper.putBoolean(R.string.sharepref_banner_shown, false);
        // A stored flag of 1 is reset to 0; any other value is left unchanged.
        if (MhereSettings.INSTANCE.getGetSunsetFlag() == 1) {
            MhereSettings.INSTANCE.setGetSunsetFlag(0);
        }
        // Orientation is left unspecified only on SDK 26 and locked to portrait everywhere else.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getIntent() != null) {
            // The three known actions are only logged here and do not change routing.
            if (getIntent().getAction() != null && getIntent().getAction().equals("com.galsavik.lbs.mhere.INTENT_RECEIVER_DIRECT_APP_OPEN"))
                DebugLog.logVerbose(SplashActivity.class, "INTENT_RECEIVER_DIRECT_APP_OPEN intent is received", true);
            else if (getIntent().getAction() != null && getIntent().getAction().equals("com.galsavik.lbs.mhere.INTENT_RECEIVER_USER_CREDENTIALS"))
                DebugLog.logVerbose(SplashActivity.class, "INTENT_RECEIVER_USER_CREDENTIALS intent is received", true);
            else if (getIntent().getAction() != null && getIntent().getAction().equals("com.galsavik.lbs.mhere.INTENT_RECEIVER_SSO"))
                DebugLog.logVerbose(SplashActivity.class, "INTENT_RECEIVER_SSO intent is received", true);

        }
        accessToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken);

        if (accessToken != null && !accessToken.equals("")) {
            isValidUserPresent = true;
            if (getIntent().getStringExtra("openReminder") != null)
                openReminder = getIntent().getStringExtra("openReminder");
        }
        setContentView(R.layout.ma_splash);
        appVersion = findViewById(R.id.appversion);
        //set app version
        PackageInfo pInfo;
        String version;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            appVersion.setText(MHereConstants.VERSION_PRE + " " + version + "release");
            appVersion.setVisibility(View.VISIBLE);
            appVersion.setVisibility(View.GONE);
        } catch (PackageManager.NameNotFoundException e) {
            String message = e.getMessage();
            DebugLog.logError(AboutFragment.class, "----------Caught Error----------\n" + message, true);
        }

        // Mandatory logout on upgrade takes priority over a stored token, and both cases go to
        // login after the delay posted on handler.
        if (AppUtils.isMandatoryLogoutOnUpgrade() || !isValidUserPresent) {
            handler.postDelayed(() -> {
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }, MHereConstants.SPLASH_DELAY);
        } else {
            if (NetworkChecker.validator.isNetworkAvailable()) {
                // The profile is fetched only when the stored profile time is not today. Otherwise
                // routing runs at once, and the banner check is skipped on that path.
                if (!AppHelper.isDateToday(MhereSettings.INSTANCE.getGetProfileTime())) {
                    callGetMyProfile();
                } else {
                    try {
                        callActivityOnAction();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no network a signed-in user sees a toast, and the app closes without
                // opening any other screen.
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the delayed login launch if the splash is destroyed before SPLASH_DELAY elapses.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
