/*
 * Manager approval screen: a WebView loads the portal page and exposes a JsBridge to its script
 * under the name Android. The page calls the bridge for session data, a token refresh or a logout;
 * each call moves to the UI thread and acts only while the WebView shows an https page on the
 * portal host. Session data goes back as a JSON string passed to the page's properties function,
 * built by getData from stored preferences. Geolocation is granted to that host alone, and a
 * logout clears user data and restarts at LoginActivity in a new task.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AuthManager;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DeviceUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import callbacks.TextCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerApprovalActivty extends AppCompatActivity {

    public ImageView backbutton;
    WebView mWebview;
    /**
     * Set in onCreate before the first load, so the SSL error dialog builder has a context.
     */
    Context context;

    /**
     * Builds the JSON for the page from the stored access token, app id, version, OS and portal
     * domain; an exception part way is only printed, and the keys put before it are still
     * returned.
     */
    String getData() {
        JSONObject jscommonjsbj = new JSONObject();
        try {
            jscommonjsbj.put("access_token", SharedPrefHelper.getString(R.string.sharepref_accesstoken));
            jscommonjsbj.put("app_id", AppHelper.commonAppId(this));
            jscommonjsbj.put("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            jscommonjsbj.put("device_os", MHereConstants.ANDROID);
            jscommonjsbj.put("domain", "https://portal.example/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jscommonjsbj.toString();
    }

    private boolean isPortalPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "portal.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Asks AuthManager for a refreshed token and on success pushes fresh session data to the page;
     * a failure is ignored, leaving the page with its old data.
     */
    public void getNewAccessToken() {
        AuthManager mAuthManager = new AuthManager(this, new TextCallback() {
            @Override
            public void onThreadSuccess(String AccessToken) {
                // The page is checked again when the refresh returns, since the WebView may have
                // left the portal in the meantime.
                if (!isPortalPage(mWebview.getUrl())) {
                    return;
                }
                String data = getData();
                mWebview.loadUrl("javascript:properties('" + data + "')");
            }

            @Override
            public void onThreadFailure(String response) {
            }
        });
        try {
            mAuthManager.refreshAccessToken(0, null, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants geolocation to portal origins and refuses all others; the false last argument keeps
     * the answer from being remembered, so each request is decided again.
     */
    public class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, isPortalPage(origin), false);
        }
    }

    /**
     * Exposed to page script as Android. Its methods are called on a WebView background thread, so
     * each posts its work to the UI thread, where WebView methods must run, and checks the URL
     * there.
     */
    public class JsBridge {
        Context mContext;

        JsBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void initializeDataForManager() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isPortalPage(mWebview.getUrl())) {
                        return;
                    }
                    String data = getData();
                    mWebview.loadUrl("javascript:properties('" + data + "')");
                }
            });
        }

        @JavascriptInterface
        public void refreshTokenForWeb() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isPortalPage(mWebview.getUrl())) {
                        return;
                    }
                    getNewAccessToken();
                }
            });
        }
        @JavascriptInterface
        public void logoutFromApp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isPortalPage(mWebview.getUrl())) {
                        return;
                    }
                    logoutFromAppMain();
                }
            });
        }
    }

    public void init() {
        mWebview = findViewById(R.id.webV);
        mWebview.setWebChromeClient(new WebChromeClientImpl());
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setGeolocationEnabled(true);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebview.getSettings().setAllowContentAccess(false);
        // Registered before the first load, so the bridge already exists when the page script
        // starts.
        mWebview.addJavascriptInterface(new JsBridge(getApplicationContext()), "Android");
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setBlockNetworkLoads(false);
        mWebview.getSettings().setDefaultFontSize(12);
        // The later call in this method decides the setting, taking it from the application flag.
        WebView.setWebContentsDebuggingEnabled(true);
        mWebview.getSettings().setCacheMode(2);
        mWebview.getSettings().setMediaPlaybackRequiresUserGesture(true);
        mWebview.getSettings().setMixedContentMode(0);
        WebView.setWebContentsDebuggingEnabled(MHApplication.isDeBuggingEnabled);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebview.setWebViewClient(mWebViewClient);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = "SSL Certificate error.";
                // The message starts generic and is replaced for the four primary errors listed;
                // any other error keeps the generic text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();

                    }
                });
                final android.app.AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                // If the dialog cannot be built or shown, the load is cancelled and a short
                // message is shown instead.
                e.printStackTrace();
                handler.cancel();
                if (view.getContext() != null) {
                    Toast.makeText(view.getContext(), "The certificate is not valid.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_approval_activty);

        backbutton = findViewById(R.id.backbutton);
        mWebview = findViewById(R.id.webV);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Must be assigned before loadUrl, because an SSL error on the first load builds its
        // dialog from this context.
        context = this;
        init();
        // Without a network the screen closes at once with a message instead of loading the
        // portal.
        if (DeviceUtils.isNetworkConnected(getApplicationContext())) {

            mWebview.loadUrl("https://portal.example/static/");
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With mock locations on, every resume logs the user off through AppUtils.
        if (AppHelper.isMockSettingsON(this)) {
            AppUtils.userLogoffOnMockLocations(this, true);

        }
    }

    public void relaodWebview() {
        if (mWebview != null) {
            mWebview.reload();
        }
    }

    /**
     * Clears stored user data and stops services first, then starts LoginActivity in a cleared
     * task, so no screen of the old session stays reachable.
     */
    void logoutFromAppMain()
    {
        AppUtils.clearUserDataAndStopServices();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

}
