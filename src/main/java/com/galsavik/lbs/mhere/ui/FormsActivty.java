/*
 * Shows web forms from a fixed host in a WebView and connects them to the app. onCreate reads the
 * action extra and loads the mark-in/out form for actions "1" and "2" or the list of forms
 * otherwise, finishing at once when there is no network. init then sets up the WebView, its
 * clients and the JsBridge exposed as "Android". The page drives the rest: it asks for its data,
 * which getData builds from shared preferences and pushes back through the page's properties
 * function. It can also report a submission, ask for a token refresh or log the user out, and all
 * of these share the action field.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.TextCallback;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AuthManager;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DeviceUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FormsActivty extends AppCompatActivity {

    public ImageView backbutton;
    TextView navigationheader;
    WebView mWebview;
    Context context;

    /**
     * Default until onCreate overwrites it with the intent extra; it chooses the page to load and
     * is echoed in the data sent to the page and in the result intent.
     */
    String action = "1";

    /**
     * Grants geolocation only to origins that pass isAppPage; the final false means the answer is
     * not retained, so the prompt comes again next time.
     */
    public class GeolocationChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, isAppPage(origin), false);
        }
    }

    // Exposed to the web page as "Android"
    public class JsBridge {
        Context mContext;

        JsBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void initializeDataForManager() {
            // Bridge methods are called on a WebView background thread, while the WebView must be
            // used from the UI thread, so each one posts its work there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is checked when the work runs, so data that includes the access
                    // token is only handed to a page on the app's host.
                    if (!isAppPage(mWebview.getUrl())) {
                        return;
                    }
                    String data = getData(action);
                    Log.e("data", data);
                    // JSONObject.quote turns the JSON text into a quoted, escaped JavaScript
                    // string literal, so the page gets it as a single string argument.
                    mWebview.loadUrl("javascript:properties(" + JSONObject.quote(data) + ")");
                }
            });
        }

        @JavascriptInterface
        public void submitCompleted(final boolean isSubmitted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("status", String.valueOf(isSubmitted));
                    intent.putExtra("action", action);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void logoutFromApp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("logoutFromAppMain", "true");
                    logoutFromAppMain();
                }
            });
        }

        @JavascriptInterface
        public void refreshTokenForWeb() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getNewAccessToken();
                }
            });
        }

    }

    private static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri appUri = Uri.parse("https://app.example/");
        return "https".equalsIgnoreCase(uri.getScheme())
                && appUri.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Keeps letters, digits, hyphen, dot, space and slash and drops every other character; for
     * example, "12, Main St. #4" becomes "12 Main St. 4". A null value throws.
     */
    public static String removeSpecialCharacters(String value) {
        String STRING_PATTERN = "[^a-zA-Z0-9\\-\\. /]";
        Pattern pattern = Pattern.compile(STRING_PATTERN);
        Matcher matcher = pattern.matcher(value);
        return matcher.replaceAll("");
    }

    /**
     * Builds an outer object with the access token, app id, version name, OS and domain. It nests
     * the action and the last stored location fields under "data".
     */
    String getData(String action) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", SharedPrefHelper.getString(R.string.sharepref_accesstoken));
            jsonObject.put("app_id", AppHelper.commonAppId(FormsActivty.this));
            jsonObject.put("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            jsonObject.put("device_os", MHereConstants.ANDROID);
            jsonObject.put("domain", "https://app.example/");

            JSONObject obj = new JSONObject();
            obj.put("action", action);
            obj.put("latitude", SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc));
            obj.put("longitude", SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc));
            obj.put("workLocationId", SharedPrefHelper.getString(R.string.sharepref_last_location_locationid_uc));
            obj.put("city", SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc));
            obj.put("state", SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc));
            obj.put("country", SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc));
            obj.put("address", removeSpecialCharacters(SharedPrefHelper.getString(R.string.sharepref_last_location_address_uc)));
            obj.put("xcallid", SharedPrefHelper.getString(R.string.sharepref_FR_xcallid));

            jsonObject.put("data", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Runs a token refresh through AuthManager. On success, getData rebuilds the page data,
     * re-reading the token from shared preferences, and it is pushed again only if the page is
     * still on the app host.
     */
    public void getNewAccessToken() {
        AuthManager authManager = new AuthManager(FormsActivty.this, new TextCallback() {
            @Override
            public void onThreadSuccess(String response) {
                if (!isAppPage(mWebview.getUrl())) {
                    return;
                }
                mWebview.loadUrl("javascript:properties(" + JSONObject.quote(getData(action)) + ")");
            }

            @Override
            public void onThreadFailure(String error) {

            }
        });
        try {
            authManager.refreshAccessToken(0, null, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init() {
        mWebview = findViewById(R.id.webV);
        mWebview.setWebChromeClient(new GeolocationChromeClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setGeolocationEnabled(true);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebview.getSettings().setAllowContentAccess(false);
        // The bridge is exposed to whatever page is loaded as the global Android object. The two
        // paths that send data into the page, initializeDataForManager and the token refresh,
        // check isAppPage before sending.
        mWebview.addJavascriptInterface(new JsBridge(getApplicationContext()), "Android");
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setBlockNetworkLoads(false);
        mWebview.getSettings().setDefaultFontSize(12);
        WebView.setWebContentsDebuggingEnabled(true);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setMediaPlaybackRequiresUserGesture(true);
        // Never-allow makes an https page unable to load http resources.
        mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // As this call comes after the unconditional enable above, the application's debugging
        // flag decides the final setting.
        WebView.setWebContentsDebuggingEnabled(MHApplication.isDeBuggingEnabled);
        mWebview.setWebViewClient(mWebViewClient);
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // App-host pages stay in this WebView, and any other URL goes to the system as a view
            // intent. True is returned in both cases, so the WebView never loads a foreign URL
            // itself; a missing handler just prints the exception.
            if (isAppPage(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // Stops loading on a certificate error and tells the user why
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling first stops the load whatever happens to the message below. The switch
            // picks text by primary error and keeps the generic text for any other code.
            handler.cancel();
            try {
                String errorMsg = "SSL Certificate error.";

                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        errorMsg = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        errorMsg = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        errorMsg = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        errorMsg = "The certificate authority is not trusted.";
                        break;
                }
                if (view.getContext() != null)
                    Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                if (view.getContext() != null)
                    Toast.makeText(view.getContext(), "The certificate is not valid.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    void logoutFromAppMain() {
        AppUtils.clearUserDataAndStopServices();

        Intent intent = new Intent(FormsActivty.this, LoginActivity.class);
        // New task plus clear task removes every activity in the task, so back from the login
        // screen cannot reach signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Web history is walked back first; only when the page cannot go back does the dashboard
        // replace the task.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {

            Intent i = new Intent(FormsActivty.this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(i, 998);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_approval_activty);

        backbutton = findViewById(R.id.backbutton);
        mWebview = findViewById(R.id.webV);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        action = getIntent().getStringExtra("action");

        if (DeviceUtils.isNetworkConnected(getApplicationContext())) {
            if (action.equals("1") || action.equals("2"))
                mWebview.loadUrl("https://app.example/hybrid/mark-in-out-form/");
            else
                mWebview.loadUrl("https://app.example/hybrid/list-of-form");
        } else {
            Toast.makeText(FormsActivty.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            finish();
        }

        context = this;
        navigationheader = findViewById(R.id.navigationheader);
        navigationheader.setText("Forms");
        init();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check runs on every resume, so turning on mock locations while away logs the user
        // off on return.
        if (AppHelper.isMockSettingsON(this)) {
            AppUtils.userLogoffOnMockLocations(this,true);
        }
    }

    public void relaodWebview() {
        // mWebview is null until onCreate runs, hence the guard.
        if (mWebview != null) {
            mWebview.reload();
        }
    }
}
