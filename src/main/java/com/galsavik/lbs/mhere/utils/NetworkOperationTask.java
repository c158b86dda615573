/*
 * Runs one HTTPS GET or POST described by an ApiRequest on a background thread and delivers the
 * outcome to a StringCallback. onPreExecute optionally shows a non-cancelable progress dialog and
 * starts a manual timer from AppUtils; doInBackground sends headers and body, checks the server
 * key against a pinned set, and returns either the body or a sentinel string from MHereConstants.
 * onPostExecute then cancels the timer, dismisses the dialog and turns the returned string into a
 * success or failure callback. The dialog and timer fields are the state shared between these
 * steps.
 */
package com.galsavik.lbs.mhere.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.http.X509TrustManagerExtensions;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.ApiRequest;
import com.galsavik.lbs.mhere.pojos.RequestHeader;

import callbacks.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkOperationTask extends AsyncTask<String, String, String> {
    Context mContext;
    /**
     * Passed to setConnectTimeout, so it is in milliseconds and limits only the connection phase.
     */
    private int TIME_OUT = MHereConstants.NETWORK_TIMEOUT;
    Dialog pDialog;
    StringCallback mListener;
    ApiRequest mRequest;
    Timer mTimer;
    boolean isAnimDialog;
    boolean isWithWaitMessage;
    String waitMessage;
    String TAG = "NetworkOperationThread";
    /**
     * When nonzero, this value is handed to the three-argument AppUtils.registerDialog; zero
     * selects the two-argument overload.
     */
    int fromAttendanceAPI;

    public NetworkOperationTask(Context mContext, ApiRequest request, StringCallback mListener,
                                boolean isAnimDialog, boolean isWithWaitMessage, String waitMessage) {
        fromAttendanceAPI = 0;
        this.mListener = mListener;
        this.mRequest = request;
        this.mContext = mContext;
        this.isAnimDialog = isAnimDialog;
        this.isWithWaitMessage = isWithWaitMessage;
        this.waitMessage = waitMessage;
    }

    /**
     * Same as the first constructor, but keeps the given attendAPI value so the dialog is
     * registered with it.
     */
    public NetworkOperationTask(Context mContext, ApiRequest request, StringCallback mListener,
                                boolean isAnimDialog, boolean isWithWaitMessage, String waitMessage,
                                int attendAPI) {
        this.mListener = mListener;
        this.mRequest = request;
        this.mContext = mContext;
        this.isAnimDialog = isAnimDialog;
        this.isWithWaitMessage = isWithWaitMessage;
        this.waitMessage = waitMessage;
        fromAttendanceAPI = attendAPI;
    }

    /**
     * Asks the platform trust manager to validate the server's chain for this host and returns the
     * chain it builds, which can differ from the certificates the server actually sent.
     */
    private List<X509Certificate> trustedChain(X509TrustManagerExtensions trustManagerExt,
                                               HttpsURLConnection httpsConnection) throws SSLException {
        Certificate[] serverCerts;
        try {
            serverCerts = httpsConnection.getServerCertificates();
            X509Certificate[] untrustedCerts =
                    Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);
            String host = httpsConnection.getURL().getHost();
            return trustManagerExt.checkServerTrusted(untrustedCerts, "RSA", host);
        } catch (CertificateException e) {
            // Wrapping in SSLException, an IOException subtype, means a trust failure reaches
            // doInBackground's IOException handler and ends as MHereConstants.EXCEPTION.
            throw new SSLException(e);
        }
    }

    // Accepts the connection only if one of the server's public key SHA-256 hashes is pinned.
    private void validatePinning(X509TrustManagerExtensions trustManagerExt,
                                 HttpsURLConnection httpsConnection, Set<String> pinnedKeyHashes)
            throws SSLException {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        }
        Certificate[] certificates;
        // The pin check iterates the validated chain, so any certificate in it, leaf, intermediate
        // or root, can satisfy a pin.
        certificates = trustedChain(trustManagerExt, httpsConnection).toArray(new Certificate[0]);
        String pin = "";
        AppUtils.AppLog("Certificate size  : " + certificates.length);
        for (Certificate cert : certificates) {
            byte[] publicKey = cert.getPublicKey().getEncoded();
            digest.update(publicKey, 0, publicKey.length);
            // digest() also resets the MessageDigest, so each certificate's hash covers only its
            // own encoded public key.
            String pinsha256 = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            // Collects every computed pin so the failure message lists the whole chain.
            pin = pin + "    sha256/" + pinsha256 + " : \n";
            if (pinnedKeyHashes.contains(pinsha256)) {
                return;
            }
        }
        // Reached only when no certificate matched; an empty chain also ends here.
        throw new SSLPeerUnverifiedException(
                "Certificate pinning failure\n  Peer certificate chain:\n" + pin);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // Dismisses only a dialog that is still showing, then clears the request timeout
            // registered for it.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(mContext);
                pDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        // With isAnimDialog false no dialog is created, pDialog stays null, and the timer below is
        // still started with it.
        if (isAnimDialog) {
            if (isWithWaitMessage) {
                pDialog = new Dialog(mContext, R.style.myDialogTheme);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.pdialog_withtext_layout);
                TextView txtMessage = pDialog.findViewById(R.id.progressMessageTxt);
                txtMessage.setText(waitMessage);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
                anim.setInterpolator(mContext, android.R.anim.linear_interpolator);
                ProgressBar actProgressBar = pDialog.findViewById(R.id.progressBar);
                actProgressBar.startAnimation(anim);
                // Sets the duration to two seconds and restarts the animation so the new duration
                // takes effect.
                anim.setDuration(1000 * 2);
                actProgressBar.startAnimation(anim);
                pDialog.setCancelable(false);
                pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                try {
                    // The cast throws when mContext is not an Activity; the catch then swallows it
                    // and the dialog is never shown, while the request still runs.
                    if (!((Activity) mContext).isFinishing()) {
                        if (fromAttendanceAPI != 0) {
                            AppUtils.registerDialog(mContext, pDialog, fromAttendanceAPI);
                            pDialog.show();
                        } else {
                            AppUtils.registerDialog(mContext, pDialog);
                            pDialog.show();
                        }
                    }
                } catch (Exception ex) {
                }
            } else {
                // Same setup as the branch above, using the layout that has no message text.
                pDialog = new Dialog(mContext, R.style.myDialogTheme);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.pdialog_notext_layout);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
                anim.setInterpolator(mContext, android.R.anim.linear_interpolator);
                ProgressBar actProgressBar = pDialog.findViewById(R.id.progressBar);
                actProgressBar.startAnimation(anim);
                anim.setDuration(1000 * 2);
                actProgressBar.startAnimation(anim);
                pDialog.setCancelable(false);
                pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                try {
                    if (!((Activity) mContext).isFinishing()) {
                        if (fromAttendanceAPI != 0) {
                            AppUtils.registerDialog(mContext, pDialog, fromAttendanceAPI);
                            pDialog.show();
                        } else {
                            AppUtils.registerDialog(mContext, pDialog);
                            pDialog.show();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        // The timer is kept so onPostExecute can cancel it once a result arrives.
        mTimer = new AppUtils().getNetworkThreadManualTimer(this, pDialog, mListener);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        URL url = null;
        OutputStreamWriter writer;
        InputStream responce_inputstream;
        OutputStream output_stream;
        HttpsURLConnection httpURLConnection = null;
        try {
            url = new URL(mRequest.getUrl());
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted roots.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager x509TrustManager = null;
            // Takes the first X509 trust manager found; the platform default factory supplies one.
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(x509TrustManager);
            // Base64 SHA-256 hashes of SubjectPublicKeyInfo, compared against the strings
            // validatePinning computes for each certificate.
            final Set<String> pinnedKeyHashes = new HashSet<String>(Arrays.asList(
                    "uYGlx7g+VAYn39oJmDr47r8vJj80T7Ki43mnEIzK7H0=",
                    "w1VOBTDFSwy783jFy4G6AGFDHkQcvBfbyTuYALzXoZw="
            ));
            // A test backend's own pin (system property backend.pin) is accepted beside the pinned ones.
            if (System.getProperty("backend.pin") != null) pinnedKeyHashes.add(System.getProperty("backend.pin"));
            // Any request type other than GET_REQUEST is sent as POST.
            if (mRequest.getRequestType() == MHereConstants.GET_REQUEST) {
                // The cast assumes an https URL; a plain http URL makes it throw, and the general
                // handler returns MHereConstants.EXCEPTION.
                httpURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                httpURLConnection.setConnectTimeout(TIME_OUT);
                httpURLConnection.setRequestMethod("GET");
                for (int i = 0; i < mRequest.getHeaders().size(); i++) {
                    httpURLConnection.setRequestProperty(mRequest.getHeaders().get(i).getKey(),
                            mRequest.getHeaders().get(i).getValue());
                    AppUtils.AppLog("Header : " + mRequest.getHeaders().get(i).getKey() + " : "
                            + mRequest.getHeaders().get(i).getValue());
                }
                AppUtils.AppLog("Request : " + mRequest.getUrl() + "\n " + mRequest.getBody());
                // connect() completes the TLS handshake, so the server certificates exist when
                // validatePinning reads them, before any response is read.
                httpURLConnection.connect();
                validatePinning(trustManagerExt, httpURLConnection, pinnedKeyHashes);
                responce_inputstream = (InputStream) httpURLConnection.getInputStream();
                // getContent returns the response as an InputStream here, which StreamUtils turns
                // into the body string.
                response = StreamUtils.streamToString((InputStream) httpURLConnection.getContent());
                httpURLConnection.disconnect();
                AppUtils.AppLog("Response : " + response);
            } else {
                httpURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                httpURLConnection.setConnectTimeout(TIME_OUT);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true); // a JVM's HttpURLConnection refuses getOutputStream() without it
                for (int i = 0; i < mRequest.getHeaders().size(); i++) {
                    httpURLConnection.setRequestProperty(mRequest.getHeaders().get(i).getKey(),
                            mRequest.getHeaders().get(i).getValue());
                    AppUtils.AppLog("Header : " + mRequest.getHeaders().get(i).getKey() + " : "
                            + mRequest.getHeaders().get(i).getValue());
                }
                AppUtils.AppLog("Request : " + mRequest.getUrl() + "\n " + mRequest.getBody());
                // getOutputStream opens the connection itself, so the body is sent once this
                // stream is written; the connect() call below has no further effect.
                output_stream = (OutputStream) httpURLConnection.getOutputStream();
                writer = new OutputStreamWriter(output_stream);
                writer.write(mRequest.getBody());
                writer.flush();
                writer.close();
                httpURLConnection.connect();
                validatePinning(trustManagerExt, httpURLConnection, pinnedKeyHashes);
                responce_inputstream = (InputStream) httpURLConnection.getInputStream();
                response = StreamUtils.streamToString((InputStream) httpURLConnection.getContent());
                httpURLConnection.disconnect();
                AppUtils.AppLog("Response : " + response);
            }
        } catch (ConnectTimeoutException cte) {
            AppUtils.AppLog("----------ConnectionTimeOutException----------" + "\n" + cte.getMessage());
            return MHereConstants.CONNECT_TIMEOUT_EXCEPTION;
        } catch (SocketTimeoutException ste) {
            AppUtils.AppLog("----------SocketTimeOutException----------" + "\n" + ste.getMessage());
            return MHereConstants.SOCKET_TIMEOUT_EXCEPTION;
        } catch (IOException e) {
            // Besides the message, the log records the device's Wi-Fi IP address and access point
            // BSSID to help diagnose I/O failures, pinning failures included.
            String msg = "----------IOException----------" + "\n" + e.getMessage() + " ";
            WifiManager wm = (WifiManager) MHApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            msg += "\nDevice IP : " + Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()) + " ";
            msg += "\nWiFi BSSID : " + info.getBSSID();
            AppUtils.AppLog(msg);
            return MHereConstants.EXCEPTION;
        } catch (Exception e) {
            AppUtils.AppLog("----------GeneralException----------" + "\n" + e.getMessage());
            // Any other failure, such as the https cast or a missing trust manager, becomes the
            // same generic sentinel.
            return MHereConstants.EXCEPTION;
        } finally {
            // Runs on every path, including the early sentinel returns, so the connection is
            // released even after an exception.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Null only if no branch assigned a response; the caller treats null like an empty body.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        AppUtils.AppLog(result);
        // Falls back to the application context so getString below still has a context.
        if (mContext == null) {
            mContext = MHApplication.getContext();
        }
        // Stops the manual timer so it cannot act on a request that has already finished.
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(mContext);
            }
        } catch (Exception e) {
        }
        if (result != null) {
            if (mListener != null) {
                // Connection and socket timeouts both report the no_network message; so does the
                // generic exception sentinel below.
                if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION)
                        || (result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION))) {
                    mListener.onThreadFailure(mContext.getString(R.string.no_network));
                } else if (result.equals(MHereConstants.EXCEPTION)) {
                    mListener.onThreadFailure(
                            mContext.getString(R.string.no_network)
                    );
                } else if (!result.equals("")) {
                    mListener.onThreadSuccess(result);
                } else {
                    // An empty body counts as failure and reports the check-in failure message, as
                    // a null result does.
                    mListener.onThreadFailure(mContext.getString(R.string.checkin_fail_msg));
                }
            }
        } else {
            mListener.onThreadFailure(mContext.getString(R.string.checkin_fail_msg));
        }
        super.onPostExecute(result);
    }
}
