/*
 * Sends a multipart form POST on a background thread through an OkHttp client with certificate
 * pinning, optionally behind a modal progress dialog, and passes the response body or a failure
 * message to a StringCallback. The constructor stores the request, callback and dialog flags.
 * onPreExecute builds and shows the dialog and starts a manual timer through AppUtils.
 * doInBackground builds the parts and headers, runs the call, and returns the body or a sentinel
 * constant. onPostExecute stops the timer, dismisses the dialog and maps the result to success or
 * failure, while onCancelled only dismisses the dialog.
 */
package com.galsavik.lbs.mhere.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import callbacks.StringCallback;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.MultiPartRequest;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultiPartUploadTask extends AsyncTask<Object, Object, String> {
    /**
     * Static, so it holds the Response of whichever instance executed last, and each upload
     * overwrites it.
     */
    public static Response response = null;
    boolean isAnimDialog;
    boolean isWithWaitMessage;
    private OkHttpClient mClient;
    Context mContext;
    MultiPartRequest mRequest;
    StringCallback mListener = null;
    Timer mTimer = null;
    private int TIME_OUT = MHereConstants.NETWORK_TIMEOUT;
    String networkResult = "";
    String TAG = "MultiPartOkHttpThread";
    Dialog pDialog = null;
    /**
     * The only constructor shown sets this to zero, so onPreExecute takes the two-argument
     * registerDialog branch.
     */
    int fromAttendanceAPI = 0;
    String waitMessage;

    /**
     * When isAnimDialog is true the context must be an Activity, because onPreExecute casts it. A
     * failed cast is swallowed there, so the upload still runs but no dialog is shown.
     */
    public MultiPartUploadTask(Context context, MultiPartRequest request, StringCallback callBack, boolean isAnimDialog, boolean isWithWaitMessage, String waitMessage) {
        this.mContext = context;
        this.mRequest = request;
        this.mListener = callBack;
        this.isAnimDialog = isAnimDialog;
        this.isWithWaitMessage = isWithWaitMessage;
        this.waitMessage = waitMessage;
        this.fromAttendanceAPI = 0;
    }

    private static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set, in milliseconds; read and write timeouts keep OkHttp's
        // defaults.
        builder.connectTimeout(MHereConstants.NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // The dialog is dismissed and the request timeout cancelled only if it is still
            // showing; exceptions from dismissing are ignored.
            if (this.pDialog != null && this.pDialog.isShowing()) {
                this.pDialog.dismiss();
                AppUtils.cancelRequestTimeout(this.mContext);
                this.pDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        // The two branches below differ only in layout and in whether waitMessage is shown.
        if (this.isAnimDialog) {
            if (this.isWithWaitMessage) {
                // An existing dialog is reused rather than rebuilt.
                if (this.pDialog == null) {
                    this.pDialog = new Dialog(this.mContext, R.style.myDialogTheme);
                    this.pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.pDialog.setContentView(R.layout.pdialog_withtext_layout);
                    TextView tv = this.pDialog.findViewById(R.id.progressMessageTxt);
                    tv.setText(this.waitMessage);
                    Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.loading_anim);
                    animation.setInterpolator(this.mContext, android.R.anim.linear_interpolator);
                    ProgressBar img = this.pDialog.findViewById(R.id.progressBar);
                    img.startAnimation(animation);
                    // The duration is set to 2000 ms after loading, and the animation is started
                    // again so the bar runs with that duration.
                    animation.setDuration(2000L);
                    img.startAnimation(animation);
                    // Not cancelable, so the back key cannot close it; it closes through
                    // onPostExecute or onCancelled.
                    this.pDialog.setCancelable(false);
                    this.pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                }
                try {
                    // The dialog is not shown while the Activity is finishing, which avoids
                    // showing a window on a closing screen.
                    if (!((Activity) this.mContext).isFinishing()) {
                        if (this.fromAttendanceAPI != 0) {
                            AppUtils.registerDialog(this.mContext, this.pDialog, this.fromAttendanceAPI);
                            this.pDialog.show();
                        } else {
                            AppUtils.registerDialog(this.mContext, this.pDialog);
                            this.pDialog.show();
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                if (this.pDialog == null) {
                    this.pDialog = new Dialog(this.mContext, R.style.myDialogTheme);
                    this.pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.pDialog.setContentView(R.layout.pdialog_notext_layout);
                    Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.loading_anim);
                    animation.setInterpolator(this.mContext, android.R.anim.linear_interpolator);
                    ProgressBar img = this.pDialog.findViewById(R.id.progressBar);
                    img.startAnimation(animation);
                    animation.setDuration(2000L);
                    img.startAnimation(animation);
                    this.pDialog.setCancelable(false);
                    this.pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                }
                try {
                    if (!((Activity) this.mContext).isFinishing()) {
                        if (this.fromAttendanceAPI != 0) {
                            AppUtils.registerDialog(this.mContext, this.pDialog, this.fromAttendanceAPI);
                            this.pDialog.show();
                        } else {
                            AppUtils.registerDialog(this.mContext, this.pDialog);
                            this.pDialog.show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // The timer is created even when no dialog exists, so pDialog may be passed as null.
        this.mTimer = new AppUtils().getNetworkThreadManualTimer(this, this.pDialog, this.mListener);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... args) {
        try {
            // The pinner is built and attached to the client
            CertificatePinner.Builder pins = new CertificatePinner.Builder().add("upload-server.example", "sha256/uYGlx7g+VAYn39oJmDr47r8vJj80T7Ki43mnEIzK7H0=").add("upload-server.example", "sha256/w1VOBTDFSwy783jFy4G6AGFDHkQcvBfbyTuYALzXoZw=");
            // A base64 hash in the system property backend.pin adds a further accepted pin for the
            // same host.
            if (System.getProperty("backend.pin") != null) pins.add("upload-server.example", "sha256/" + System.getProperty("backend.pin")); // test backend's pin
            CertificatePinner certificatePinner = pins.build();
            // newBuilder keeps the connect timeout from getOkHttpClient and adds the pinner.
            this.mClient = getOkHttpClient().newBuilder().certificatePinner(certificatePinner).build();
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            // Image parts read the file at the path held in getValue and send it as image/png
            // under the part's file name; every other part becomes a plain text field.
            for (int j = 0; j < this.mRequest.getMultiPartBody().size(); j++) {
                if (this.mRequest.getMultiPartBody().get(j).isImage()) {
                    File image = new File(this.mRequest.getMultiPartBody().get(j).getValue());
                    multipartBuilder.addFormDataPart(this.mRequest.getMultiPartBody().get(j).getName(), this.mRequest.getMultiPartBody().get(j).getFileName(), RequestBody.create(MediaType.parse("image/png"), image));
                    String mpkeyImage = this.mRequest.getMultiPartBody().get(j).getFileName();
                    // String.valueOf on a RequestBody logs the object's toString, not the file
                    // contents.
                    String mpValueImage = String.valueOf(RequestBody.create(MediaType.parse("image/png"), image));
                    DebugLog.logVerbose(MultiPartUploadTask.class, "MultiPartBody_Image : " + mpkeyImage + " : " + mpValueImage, false);
                } else {
                    multipartBuilder.addFormDataPart(this.mRequest.getMultiPartBody().get(j).getName(), this.mRequest.getMultiPartBody().get(j).getValue());
                    String mpKey = this.mRequest.getMultiPartBody().get(j).getName();
                    String mpValue = this.mRequest.getMultiPartBody().get(j).getValue();
                    DebugLog.logVerbose(MultiPartUploadTask.class, "MultiPartBody : " + mpKey + " : " + mpValue, false);
                }
            }
            Headers.Builder headerBuilder = new Headers.Builder();
            for (int i = 0; i < this.mRequest.getHeaders().size(); i++) {
                // Headers are appended with add, so repeated keys are all sent, in list order.
                headerBuilder.add(this.mRequest.getHeaders().get(i).getKey(), this.mRequest.getHeaders().get(i).getValue());
                String headerKey = this.mRequest.getHeaders().get(i).getKey();
                // Header values may carry credentials, so only the key is logged
                DebugLog.logVerbose(MultiPartUploadTask.class, "Header : " + headerKey, false);
            }
            Headers headers = headerBuilder.build();
            // An unparsable URL throws here and ends in the generic catch, which returns
            // EXCEPTION.
            Request request = new Request.Builder().headers(headers).url(this.mRequest.getUrl()).post(multipartBuilder.build()).build();
            String apiRequest = this.mRequest.getUrl();
            String requestMP = String.valueOf(this.mRequest.getMultiPartBody());
            DebugLog.logVerbose(MultiPartUploadTask.class, "Request : " + apiRequest + " : " + requestMP, false);
            // The call is synchronous on this worker thread, and the Firebase wrapper records it
            // for performance monitoring. Any HTTP status returns its body, so error bodies reach
            // onThreadSuccess too.
            response = FirebasePerfOkHttpClient.execute(this.mClient.newCall(request));
            // string() reads the whole body into memory and consumes the response body.
            String apiResponse = response.body().string();
            DebugLog.logVerbose(MultiPartUploadTask.class, "Response : " + apiResponse, false);
            return apiResponse;
        } catch (SocketTimeoutException e) {
            DebugLog.logError(MultiPartUploadTask.class, "----------SocketTimeoutException----------\n" + e.getMessage(), true);
            // For example, a read that outlasts the client's timeout lands here and later becomes
            // the no_network message.
            return MHereConstants.SOCKET_TIMEOUT_EXCEPTION;
        } catch (Exception e) {
            // Pin mismatches, missing image files and other failures all return EXCEPTION, which
            // onPostExecute shows as the user_auth_fail text.
            DebugLog.logError(MultiPartUploadTask.class, "----------GeneralException----------\n" + e.getMessage(), true);
            Log.e("Exception ", "----------GeneralException----------\n" + e.getMessage());
            return MHereConstants.EXCEPTION;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Falls back to the application context so that cancelRequestTimeout and getResources
        // below have a context.
        if (this.mContext == null) {
            this.mContext = MHApplication.getContext();
        }
        // The timer is stopped before the listener is called.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        try {
            if (this.pDialog != null && this.pDialog.isShowing()) {
                this.pDialog.dismiss();
                AppUtils.cancelRequestTimeout(this.mContext);
            }
        } catch (Exception e) {
        }
        if (result != null) {
            // Both timeout sentinels map to the same no_network message.
            if (result.equals(MHereConstants.CONNECT_TIMEOUT_EXCEPTION) || result.equals(MHereConstants.SOCKET_TIMEOUT_EXCEPTION)) {
                this.mListener.onThreadFailure(this.mContext.getResources().getString(R.string.no_network));
            } else if (result.equals(MHereConstants.EXCEPTION)) {
                this.mListener.onThreadFailure(this.mContext.getResources().getString(R.string.user_auth_fail));
            } else if (!result.equals("")) {
                this.mListener.onThreadSuccess(result);
            } else {
                this.mListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
            }
        } else {
            // A null result is reported the same way as an empty body.
            this.mListener.onThreadFailure(MHereConstants.EMPTY_RESULT);
        }
        super.onPostExecute(result);
    }
}
