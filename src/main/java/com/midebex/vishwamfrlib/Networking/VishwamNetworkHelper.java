package com.midebex.vishwamfrlib.Networking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.midebex.vishwamfrlib.APICompletionCallback;
import com.midebex.vishwamfrlib.Constants;
import com.midebex.vishwamfrlib.CrashProof;
import com.midebex.vishwamfrlib.FRCaptureView.FaceDect;
import com.midebex.vishwamfrlib.ImageAnalysis;
import com.midebex.vishwamfrlib.R;
import com.midebex.vishwamfrlib.SDKinitializationCallback;
import com.midebex.vishwamfrlib.VishwamError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import lombok.Lombok;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public entry point writes its inputs into these instance fields and then starts an inner
 * AsyncTask that reads them later on a background thread. Two overlapping calls on one instance
 * therefore share, and may overwrite, the same app_id, user_id, secureKey, timeouts and callback.
 * Use one call at a time per instance, or give each flow its own instance.
 */
public class VishwamNetworkHelper {
    public Context context;
    ProgressDialog progressDialog;
    /**
     * Assigned by every initialiseModel call, so the most recent initialisation across all
     * instances wins; readers get null until the first initialisation finishes.
     */
    public static ImageAnalysis imageAnalysis;


    /**
     * The four image paths come in pairs per flow: the "224" path is sent as the "image" part and
     * the "Full" path as the "image2" part.
     */
    private String regPathFull = "";
    private String regPath224 = "";
    private String authPath224 = "";
    private String authPathFull = "";
    private String app_id = "";
    private String sdkDomainUrl = "";
    private String authTok = "";
    private String skip_auth = "";
    private String type = "";
    private String version = "";
    private String user_id = "";
    private String delay = "";
    private String phonemodel = "";
    private String regDomainUrl = "";
    private String authDomainUrl = "";
    private String secureKey = "";
    private String camera_type = "";
    private String sdk_version = "";
    /**
     * Timeouts are in seconds and apply to connect, write and read alike; each flow defaults to 30
     * when timeout_secs is absent from clientData.
     */
    private int auth_timeout;
    private int reg_timeout;
    private int user_ref_timeout;
    private int initSdktimeOut;
    /**
     * Only one callback slot exists: each make*Call replaces it, and a task's onPostExecute uses
     * whatever value it holds when the task finishes.
     */
    private APICompletionCallback onResponseReceived;
    private int env;
    private CountDownTimer mCountDownTimer;
    /**
     * Set by the countdown's onFinish and checked before every read in the download loop, so
     * expiry of the countdown ends the download early.
     */
    boolean isTimeOver = false;
    /**
     * A 90,000 ms countdown, that is 90 seconds; the download client also uses 90-second timeouts.
     */
    private static final long START_TIME_IN_MILLIS = 90000;
    private long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    TextView timerTv;
    String sdkModelUrl = "";
    String sdkModelPath = "";
    String sdkModelKey = "";
    String sdkModelName = "";
    /**
     * Appended after a comma to the deviceModel form field in the reg, auth and user-check
     * requests: phonemodel "M1" with an empty loadedModelName sends "M1,". The metadata request
     * sends phonemodel alone.
     */
    public static String loadedModelName = "";
    /**
     * Compared with the ModelFileName the server reports; when they are equal, no download is
     * considered.
     */
    String assetModelName = "08012021_A.tflite";
    /**
     * Holds the sdk_config object from the most recent metadata response whose checksum matched;
     * it is shared by all instances.
     */
    public static JSONObject paramBE;

    Activity activity;

    /**
     * Comes from the IsAndroid flag in the metadata details; a model download is only considered
     * when it is true.
     */
    boolean isAndroid = false;

    /**
     * The HMAC key used to verify the metadata checksum; initSDK takes it from clientData or falls
     * back to the checksum_data string resource.
     */
    String checkSumKey = "";
    String meta_data = "";

    /**
     * Mirrors the "useSSL" preference. Every task re-reads it before building its client, so a
     * value saved from a verified metadata response takes effect from the next request onward.
     */
    private boolean useSSL = false;
    private String ssl_Key = "";
    public static String TAG1 = "stepCheck";
    /**
     * The shared preferences hold the model bookkeeping keys newFaceModelDownloaded,
     * newFaceModelName, isDefaultFaceModelExist, defaultFaceModelName and useModelforFace, plus
     * useSSL and useAssetModel_Face.
     */
    SharedPreferences prefs;
    /**
     * These flags are recomputed in the metadata task's onPostExecute; isFaceModelTobeDownload
     * alone decides whether the download task runs.
     */
    public boolean useAssetModel = false;
    public boolean isNewFaceModelFileExist = false;
    public boolean isFaceModelTobeDownload = false;
    public boolean isDefaultFaceModelFileExist = false;
    /**
     * The download target. It is deleted in onPostExecute when the download does not complete, so
     * a partial file is not left behind under the model name.
     */
    File modelfile;
    SharedPreferences.Editor editor;
    /**
     * Decoded from the metadata details, with defaults 0, 0, 15 and 1 when the keys are absent;
     * they are written to preferences only after a successful download.
     */
    int frameThreshold, imageWidth, imageHeight, outputSize;
    SDKinitializationCallback sdKinitializationCallback;


    /**
     * The editor is taken once here and each later put is followed by apply(), which the lint
     * suppression reflects. The ProgressDialog is built from the given context and reused by the
     * metadata and download tasks, so the context must be able to show a dialog.
     */
    @SuppressLint("CommitPrefEdits")
    public VishwamNetworkHelper(int env, Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        this.env = env;

        sdk_version = context.getString(R.string.sdk_version);

        progressDialog = new ProgressDialog(this.context);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        useSSL = prefs.getBoolean("useSSL", false);
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. Masking with 0xFF treats
     * negative bytes as unsigned: byte -1 gives v = 255 and "ff", and byte 10 gives "0a". An empty
     * array returns an empty string, and a 32-byte HMAC gives 64 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] HEX_ARR = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARR[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARR[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns true only when an active network exists and reports both available and connected; a
     * null active network gives false. It is checked before each user-facing request but not
     * before initSDK.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Computes HMAC-SHA256 of the message using the key, with both strings turned into bytes in
     * the platform default charset, and hex-encodes the result. Any exception, including the one
     * rethrown by hmac, is caught here, and an empty digest is returned in its place.
     */
    private String generateHashWithHmac256(String message, String key) {
        String digest = "";
        try {
            String algo = "HmacSHA256";

            byte[] bytes = hmac(algo, key.getBytes(), message.getBytes());

            digest = bytesToHex(bytes);
            Log.i("KeyGeneration", "message digest: " + digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Free space on the data partition, found as available blocks times block size: 1,000 blocks
     * of 4,096 bytes give 4,096,000 bytes. The download compares this with the response's declared
     * length before it writes.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks * blockSize;
    }

    /**
     * Formats the current date as day, short month name and four-digit year, using the default
     * locale, so the month text follows the device language.
     */
    private String getDateString() {
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        return df.format(today);
    }

    /**
     * Lombok.sneakyThrow rethrows checked failures, such as an unknown algorithm or an invalid
     * key, without declaring them, so callers receive the original exception type unchecked.
     */
    public static byte[] hmac(String algorithm, byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(message);
        } catch (Throwable e) {

            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * Resets isTimeOver and the remaining time, then starts a 90-second CountDownTimer that ticks
     * each second. Its callbacks run on the thread that created it, which is the main thread here
     * because it is called from onPreExecute. onFinish flags the download loop to stop and closes
     * the dialog.
     */
    private void startTimer() {
        isTimeOver = false;
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                isTimeOver = true;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mCountDownTimer.cancel();
            }
        }.start();
    }

    /**
     * Truncates to whole seconds and zero-pads to two digits: 45,600 ms shows "45" and 5,000 ms
     * shows "05". timerTv must already be found in the dialog layout before the first tick.
     */
    private void updateCountDownText() {
        int seconds = (int) (mTimeLeftInMillis / 1000);

        String timeLeftFormatted;
        timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d", seconds);
        timerTv.setText(timeLeftFormatted);
    }

    /**
     * Returns early while the activity is finishing, so it does not touch a dialog whose window is
     * being torn down; otherwise it dismisses the dialog only if it is showing.
     */
    public void dismissDailog() {
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads app_id, device_model, checksumKey and timeout_secs, falling back to empty strings, the
     * checksum_data resource and 30 seconds. A JSON error part way through is only printed: fields
     * already read keep their new values and the rest keep old ones. The metadata task starts in
     * every case, with no field validation or connectivity check.
     */
    public void initSDK(int env, String sdkBEUrl, JSONObject clientData, SDKinitializationCallback sdKinitializationCallback) {
        this.sdkDomainUrl = sdkBEUrl;
        this.env = env;
        this.sdKinitializationCallback = sdKinitializationCallback;
        try {
            if (clientData.has("app_id")) {
                app_id = clientData.getString("app_id");
            } else {
                app_id = "";
            }
            if (clientData.has("device_model")) {
                phonemodel = clientData.getString("device_model");
            } else {
                phonemodel = "";
            }
            if (clientData.has("checksumKey")) {
                checkSumKey = clientData.getString("checksumKey");
            } else {
                checkSumKey = context.getResources().getString(R.string.checksum_data);
            }
            if (clientData.has("timeout_secs")) {
                initSdktimeOut = clientData.getInt("timeout_secs");
            } else {
                initSdktimeOut = 30;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only index 1 is read by the task; "YES" lets certificate pinning apply when the useSSL
        // preference is also true.
        new ApiCallForCheckModelUpdate().execute("", "YES", null);

    }


    /**
     * Every initialisation path ends here on the main thread, coming from the metadata or download
     * task, with one of the messages "initialization completed", "Model updated" or "Model update
     * failed". initImageAnalysis runs before setupImageAnalysis, the static instance is replaced,
     * and the dialog is closed before the callback fires.
     */
    public void initialiseModel(String msg) {
        imageAnalysis = new ImageAnalysis(context.getAssets(), context);
        imageAnalysis.initImageAnalysis();
        imageAnalysis.setupImageAnalysis();
        dismissDailog();
        sdKinitializationCallback.OnInitialized(msg, imageAnalysis);
    }


    /**
     * Copies the auth inputs into fields, then checks the required values in order: app_id,
     * user_id and secure_key, each answering "100" with its own error, and then connectivity with
     * "102". Only then does it start the request. For example, clientData with app_id and user_id
     * but no secure_key gives "100" and error 38. Validation failures call the callback at once on
     * the caller's thread; request results arrive later through onPostExecute.
     */
    public void makeAuthCall(int env, String sdkBEUrl, String authImagePath, String authImagePath2, JSONObject clientData, APICompletionCallback completionCallback) {
        onResponseReceived = completionCallback;
        try {
            this.env = env;
            authPath224 = authImagePath;
            authPathFull = authImagePath2;
            authDomainUrl = sdkBEUrl;
            if (clientData.has("version")) {
                version = clientData.getString("version");
            } else {
                version = "";
            }
            if (clientData.has("device_model")) {
                phonemodel = clientData.getString("device_model");
            } else {
                phonemodel = "";
            }
            if (clientData.has("delay")) {
                delay = clientData.getString("delay");
            } else {
                delay = "";
            }
            if (clientData.has("app_id")) {
                app_id = clientData.getString("app_id");
            } else {
                app_id = "";
            }
            if (clientData.has("timeout_secs")) {
                auth_timeout = clientData.getInt("timeout_secs");
            } else {
                auth_timeout = 30;
            }
            // The secure key is combined with app_id and user_id by JwtGenerator.getToken in the
            // background task to build the bearer token.
            if (clientData.has("secure_key")) {
                secureKey = clientData.getString("secure_key");
            } else {
                secureKey = "";
            }

            if (clientData.has("user_id")) {
                user_id = clientData.getString("user_id");
            } else {
                user_id = "";
            }

            if (clientData.has("meta_data")) {
                meta_data = clientData.getString("meta_data");
            } else {
                meta_data = "";
            }
            if (clientData.has("camera_type")) {
                camera_type = clientData.getString("camera_type");
            } else {
                camera_type = "";
            }
            // An empty string counts as missing, the same as an absent key, because absent keys
            // were defaulted to "" above.
            if (!(app_id.equals(""))) {
                if (!(user_id.equals(""))) {
                    if (!(secureKey.equals(""))) {
                        if (checkInternetConnection()) {
                            new ApiCallForAuthentication().execute("", "YES", null);
                        } else {
                            onResponseReceived.onResponse("102", new VishwamError(17, "No Active Internet Connection found"), null, null);
                        }
                    } else {
                        onResponseReceived.onResponse("100", new VishwamError(38, "securekey not found"), null, null);
                    }
                } else {
                    onResponseReceived.onResponse("100", new VishwamError(30, "user_id not found"), null, null);
                }
            } else {
                onResponseReceived.onResponse("100", new VishwamError(27, "app_id not found"), null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onResponseReceived.onResponse("101", new VishwamError(15, "Json Exception"), null, null);
        }
    }

    /**
     * Same validation chain and error codes as makeAuthCall but with no images. The timeout goes
     * to user_ref_timeout, and the request goes to the domain in regDomainUrl, which makeRegCall
     * also writes.
     */
    public void makeCheckUserRegCall(int env, String sdkBEUrl, JSONObject clientData, APICompletionCallback completionCallback) {
        onResponseReceived = completionCallback;
        try {
            this.env = env;
            regDomainUrl = sdkBEUrl;

            if (clientData.has("device_model")) {
                phonemodel = clientData.getString("device_model");
            } else {
                phonemodel = "";
            }

            if (clientData.has("app_id")) {
                app_id = clientData.getString("app_id");
            } else {
                app_id = "";
            }


            if (clientData.has("secure_key")) {
                secureKey = clientData.getString("secure_key");
            } else {
                secureKey = "";
            }

            if (clientData.has("user_id")) {
                user_id = clientData.getString("user_id");
            } else {
                user_id = "";
            }
            if (clientData.has("timeout_secs")) {
                user_ref_timeout = clientData.getInt("timeout_secs");
            } else {
                user_ref_timeout = 30;
            }

            if (!(app_id.equals(""))) {
                if (!(user_id.equals(""))) {
                    if (!(secureKey.equals(""))) {
                        if (checkInternetConnection()) {
                            new ApiCallForCheckUserReg().execute("", "YES", null);
                        } else {
                            onResponseReceived.onResponse("102", new VishwamError(17, "No Active Internet Connection found"), null, null);
                        }
                    } else {
                        onResponseReceived.onResponse("100", new VishwamError(38, "securekey not found"), null, null);
                    }
                } else {
                    onResponseReceived.onResponse("100", new VishwamError(30, "user_id not found"), null, null);
                }
            } else {
                onResponseReceived.onResponse("100", new VishwamError(27, "app_id not found"), null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onResponseReceived.onResponse("101", new VishwamError(15, "Json Exception"), null, null);
        }
    }


    /**
     * Stores both reference image paths and the form values. skip_auth defaults to "1" and type to
     * "0" when absent; these defaults go to the server as is. Validation and error codes follow
     * the same order as the other entry points.
     */
    public void makeRegCall(int env, String sdkBEUrl, String imagePath224, String imagePathFull, JSONObject clientData, APICompletionCallback completionCallback) {
        onResponseReceived = completionCallback;
        try {
            this.env = env;
            regPath224 = imagePath224;
            regPathFull = imagePathFull;
            regDomainUrl = sdkBEUrl;

            if (clientData.has("version")) {
                version = clientData.getString("version");
            } else {
                version = "";
            }
            if (clientData.has("skip_auth")) {
                skip_auth = clientData.getString("skip_auth");
            } else {
                skip_auth = "1";
            }
            if (clientData.has("type")) {
                type = clientData.getString("type");
            } else {
                type = "0";
            }

            if (clientData.has("device_model")) {
                phonemodel = clientData.getString("device_model");
            } else {
                phonemodel = "";
            }
            if (clientData.has("app_id")) {
                app_id = clientData.getString("app_id");
            } else {
                app_id = "";
            }
            if (clientData.has("timeout_secs")) {
                reg_timeout = clientData.getInt("timeout_secs");
            } else {
                reg_timeout = 30;
            }
            if (clientData.has("secure_key")) {
                secureKey = clientData.getString("secure_key");
            } else {
                secureKey = "";
            }

            if (clientData.has("user_id")) {
                user_id = clientData.getString("user_id");
            } else {
                user_id = "";
            }
            if (clientData.has("camera_type")) {
                camera_type = clientData.getString("camera_type");
            } else {
                camera_type = "";
            }
            if (!(app_id.equals(""))) {
                if (!(user_id.equals(""))) {
                    if (!(secureKey.equals(""))) {
                        if (checkInternetConnection()) {
                            new ApiCallForReg().execute("", "YES", null);
                        } else {
                            onResponseReceived.onResponse("102", new VishwamError(17, "No Active Internet Connection found"), null, null);
                        }
                    } else {
                        onResponseReceived.onResponse("100", new VishwamError(38, "securekey not found"), null, null);
                    }
                } else {
                    onResponseReceived.onResponse("100", new VishwamError(30, "user_id not found"), null, null);
                }
            } else {
                onResponseReceived.onResponse("100", new VishwamError(27, "app_id not found"), null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onResponseReceived.onResponse("101", new VishwamError(15, "Json Exception"), null, null);
        }
    }

    /**
     * An inner, non-static task that reads the outer instance's fields while it runs, which is why
     * the lint warning about holding the context is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApiCallForReg extends AsyncTask<String, String, CrashProof> {

        @Override
        protected CrashProof doInBackground(String... strings) {
            String domainUrl = regDomainUrl;
            String regApiurl = "https://" + domainUrl + "/v1/me/reference";
            String isSSLAllowed = "NO";
            // With fewer than two arguments the index error is swallowed and the value stays "NO",
            // which turns pinning off for this request.
            try {
                isSSLAllowed = strings[1];
            } catch (Exception e) {
            }
            // A fresh token is built for each request from the current app_id, user_id and
            // secureKey fields and sent as a Bearer Authorization header.
            authTok = JwtGenerator.getToken(app_id, user_id, secureKey);

            useSSL = prefs.getBoolean("useSSL", false);
            OkHttpClient okClient;
            // Pinning needs both the preference and the caller's "YES". The pin is "sha256/"
            // followed by the cert_data resource. If building the pinner throws, the catch below
            // builds the same client without a pinner.
            if (useSSL && isSSLAllowed.equalsIgnoreCase("YES")) {
                ssl_Key = context.getResources().getString(R.string.cert_data);
                try {
                    CertificatePinner certificatePinner = new CertificatePinner.Builder()
                            .add(domainUrl, "sha256/" + ssl_Key)
                            .build();
                    // One timeout value covers connect, write and read. HTTP/1.1 is forced, and a
                    // pool with zero idle connections keeps no connection for reuse, so every
                    // request opens its own connection.
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(reg_timeout, TimeUnit.SECONDS)
                            .writeTimeout(reg_timeout, TimeUnit.SECONDS)
                            .readTimeout(reg_timeout, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .certificatePinner(certificatePinner)
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                } catch (Exception e) {
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(reg_timeout, TimeUnit.SECONDS)
                            .writeTimeout(reg_timeout, TimeUnit.SECONDS)
                            .readTimeout(reg_timeout, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                }
            } else {
                okClient = new OkHttpClient.Builder()
                        .connectTimeout(reg_timeout, TimeUnit.SECONDS)
                        .writeTimeout(reg_timeout, TimeUnit.SECONDS)
                        .readTimeout(reg_timeout, TimeUnit.SECONDS)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                        .build();
            }
            // Each file part is streamed from disk when the request body is written, so a missing
            // or unreadable image shows up as an IOException during execute, with exception code
            // 1.
            File fileMedium = new File(regPath224);
            File fileLarge = new File(regPathFull);

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            // deviceOs is always "A"; the part names and order are what the server receives.
            multipartBuilder.addFormDataPart("image", fileMedium.getName(), RequestBody.create(MediaType.parse("image/jpg"), fileMedium))
                    .addFormDataPart("image2", fileLarge.getName(), RequestBody.create(MediaType.parse("image/jpg"), fileLarge))
                    .addFormDataPart("type", type)
                    .addFormDataPart("app_id", app_id)
                    .addFormDataPart("deviceModel", phonemodel + "," + loadedModelName)
                    .addFormDataPart("deviceOs", "A")
                    .addFormDataPart("version", version)
                    .addFormDataPart("skip_auth", skip_auth)
                    .addFormDataPart("camera_type", camera_type)
                    .addFormDataPart("sdk_version", sdk_version);


            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + authTok)
                    .url(regApiurl)
                    .post(multipartBuilder.build())
                    .build();

            try {

                // Runs synchronously on the background thread; the Firebase Performance wrapper
                // records the call before returning the response.
                Response okhttpResponse = FirebasePerfOkHttpClient.execute(okClient.newCall(request));
                Log.e("vishwamRegResp", String.valueOf(okhttpResponse));

                // A 502 response closes the body and becomes an error with exception code 0. In
                // onPostExecute it falls to the last branch, so the callback gets "502" with the
                // text "Bad Gateway".
                if (okhttpResponse.code() == 502) {
                    okhttpResponse.close();
                    CrashProof crashProof = new CrashProof("Bad Gateway", null, 0);
                    crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));

                    return crashProof;
                }
                ResponseBody responseBody = okhttpResponse.body();


                // Reading the body as a string consumes and closes it. A body that is not a JSON
                // object throws JSONException and becomes exception code 2. Any other status with
                // a JSON body, including 4xx and 5xx other than 502, is passed on as a normal
                // result with that code.
                JSONObject responseBodyJson = new JSONObject(responseBody.string());

                Headers headers = okhttpResponse.headers();
                Map<String, String> map = new HashMap<>();
                // Headers are copied into a map; when a name appears more than once, only the last
                // value is kept.
                for (int i = 0, size = headers.size(); i < size; i++) {
                    map.put(headers.name(i), headers.value(i));
                }
                JSONObject responseHeadJson = new JSONObject(map);


                // A null error type marks success, and onPostExecute tests the error type before
                // it looks at the response.
                CrashProof crashProof = new CrashProof(null, okhttpResponse, 0);
                crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));
                crashProof.setResponseHeadJson(responseHeadJson);
                crashProof.setResponseBodyJson(responseBodyJson);

                return crashProof;
            } catch (SSLException e) {
                e.printStackTrace();
                return new CrashProof("SSL Error:" + e.getMessage(), null, 3);
            } catch (IOException e) {
                return new CrashProof(e.getMessage(), null, 1);
            } catch (JSONException e) {
                return new CrashProof("JsonException:" + e.getMessage(), null, 2);
            }

        }

        /**
         * Runs on the main thread. A non-null error type is routed by exception code: 1 is matched
         * on message text, 2 becomes "101", 3 becomes "100" with the SSL text, and anything else
         * passes the stored response code. Success passes the status code with the body and header
         * JSON. An IOException with a null message leaves both the error type and the response
         * null, which gives "AT217".
         */
        @Override
        protected void onPostExecute(CrashProof crashProof) {
            super.onPostExecute(crashProof);
            if (crashProof.getErrorType() != null) {
                if (crashProof.getExceptionCode() == 1) {
                    // Message tests run in order: OkHttp's "timeout" message maps to "AT408", a
                    // message containing "failed to connect to" maps to "AT218", and any other I/O
                    // message maps to "100" as "Request timed out".
                    if (crashProof.getErrorType().equals("timeout") || crashProof.getErrorType().equals("SSL handshake timed out") || crashProof.getErrorType().contains("I/O error during system call, Software caused connection abort")) {
                        onResponseReceived.onResponse("AT408", new VishwamError(14, "Socket timed out"), null, null);
                    } else if (crashProof.getErrorType().contains("failed to connect to")) {
                        onResponseReceived.onResponse("AT218", new VishwamError(14, "Connection timed out"), null, null);
                    } else {
                        onResponseReceived.onResponse("100", new VishwamError(14, "Request timed out"), null, null);

                    }
                } else if (crashProof.getExceptionCode() == 2) {
                    onResponseReceived.onResponse("101", new VishwamError(15, "Json Exception"), null, null);
                } else if (crashProof.getExceptionCode() == 3) {
                    onResponseReceived.onResponse("100", new VishwamError(14, crashProof.getErrorType()), null, null);
                } else {

                    onResponseReceived.onResponse(crashProof.getResponseCode(), new VishwamError(14, crashProof.getErrorType()), null, null);

                }
            } else if (crashProof.getResponse() != null) {
                crashProof.getResponse().body();
                JSONObject responseBodyJson = crashProof.getResponseBodyJson();
                JSONObject responseHeadJson = crashProof.getResponseHeadJson();

                onResponseReceived.onResponse(crashProof.getResponseCode(), null, responseBodyJson, responseHeadJson);

            } else {
                onResponseReceived.onResponse("AT217", new VishwamError(14, "No HttpResponse"), null, null);

            }

        }
    }

    /**
     * Same structure as the reference task but posts to /v1/single_gesture with the auth fields
     * and auth_timeout; it also turns an empty domain into an error result.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApiCallForAuthentication extends AsyncTask<String, String, CrashProof> {

        @SuppressLint("LongLogTag")
        @Override
        protected CrashProof doInBackground(String... strings) {
            String domainUrl = authDomainUrl;
            String regApiurl = "https://" + domainUrl + "/v1/single_gesture";
            String isSSLAllowed = "NO";
            try {
                isSSLAllowed = strings[1];
            } catch (Exception e) {
            }
            Log.e("PassedURL", regApiurl + " ......");
            authTok = JwtGenerator.getToken(app_id, user_id, secureKey);

            // An empty authDomainUrl skips the network entirely and returns "Bad Request params"
            // with response code "100", which onPostExecute sends through its final error branch.
            if (!domainUrl.equals("")) {
                useSSL = prefs.getBoolean("useSSL", false);
                OkHttpClient okClient;
                if (useSSL && isSSLAllowed.equalsIgnoreCase("YES")) {
                    ssl_Key = context.getResources().getString(R.string.cert_data);
                    try {
                        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                                .add(domainUrl, "sha256/" + ssl_Key)
                                .build();
                        okClient = new OkHttpClient.Builder()
                                .connectTimeout(auth_timeout, TimeUnit.SECONDS)
                                .writeTimeout(auth_timeout, TimeUnit.SECONDS)
                                .readTimeout(auth_timeout, TimeUnit.SECONDS)
                                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                                .certificatePinner(certificatePinner)
                                .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                                .build();
                    } catch (Exception e) {
                        okClient = new OkHttpClient.Builder()
                                .connectTimeout(auth_timeout, TimeUnit.SECONDS)
                                .writeTimeout(auth_timeout, TimeUnit.SECONDS)
                                .readTimeout(auth_timeout, TimeUnit.SECONDS)
                                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                                .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                                .build();
                    }
                } else {
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(auth_timeout, TimeUnit.SECONDS)
                            .writeTimeout(auth_timeout, TimeUnit.SECONDS)
                            .readTimeout(auth_timeout, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                }

                File fileMedium = new File(authPath224);
                File fileLarge = new File(authPathFull);

                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                // Beyond the reference form, the auth request adds the fixed "n" part, the delay
                // value and a meta_data part. The meta_data part is filled from
                // ImageAnalysis.getMetaData() and has no type or skip_auth fields.
                multipartBuilder.addFormDataPart("image", fileMedium.getName(), RequestBody.create(MediaType.parse("image/jpg"), fileMedium))
                        .addFormDataPart("image2", fileLarge.getName(), RequestBody.create(MediaType.parse("image/jpg"), fileLarge))
                        .addFormDataPart("app_id", app_id)
                        .addFormDataPart("deviceModel", phonemodel + "," + loadedModelName)
                        .addFormDataPart("n", "8")
                        .addFormDataPart("deviceOs", "A")
                        .addFormDataPart("version", version)
                        .addFormDataPart("delay", delay)
                        .addFormDataPart("camera_type", camera_type)
                        .addFormDataPart("meta_data", ImageAnalysis.getMetaData())
                        .addFormDataPart("sdk_version", sdk_version);

                if (!regApiurl.equals("")) {
                    Request request = new Request.Builder()
                            .header("Authorization", "Bearer " + authTok)
                            .url(regApiurl)
                            .post(multipartBuilder.build())
                            .build();
                    try {
                        Response okhttpResponse = FirebasePerfOkHttpClient.execute(okClient.newCall(request));
                        Log.e("vishwamAuthResp", String.valueOf(okhttpResponse));

                        if (okhttpResponse.code() == 502) {
                            okhttpResponse.close();
                            CrashProof crashProof = new CrashProof("Bad Gateway", null, 0);
                            crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));

                            return crashProof;
                        }
                        ResponseBody responseBody = okhttpResponse.body();


                        JSONObject responseBodyJson = new JSONObject(responseBody.string());

                        Headers headers = okhttpResponse.headers();
                        Map<String, String> map = new HashMap<>();
                        for (int i = 0, size = headers.size(); i < size; i++) {
                            map.put(headers.name(i), headers.value(i));
                        }
                        JSONObject responseHeadJson = new JSONObject(map);

                        CrashProof crashProof = new CrashProof(null, okhttpResponse, 0);
                        crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));
                        crashProof.setResponseBodyJson(responseBodyJson);
                        crashProof.setResponseHeadJson(responseHeadJson);

                        return crashProof;
                    } catch (SSLException e) {
                        e.printStackTrace();
                        return new CrashProof("SSL Error:" + e.getMessage(), null, 3);
                    } catch (IOException e) {
                        return new CrashProof(e.getMessage(), null, 1);
                    } catch (JSONException e) {
                        // The message of a JSON failure never reaches the callback, because code 2
                        // is always reported as the fixed "Json Exception".
                        return new CrashProof("JsonException" + e.getMessage(), null, 2);
                    }
                } else {
                    CrashProof crashProof = new CrashProof("URL not found", null, 0);
                    crashProof.setResponseCode("100");
                    return crashProof;
                }
            } else {
                CrashProof crashProof = new CrashProof("Bad Request params", null, 0);
                crashProof.setResponseCode("100");
                return crashProof;
            }

        }

        /**
         * Uses the same routing as the reference task. The texts differ slightly, including the
         * spaces in "Socket Time out  ", so callers that compare error text must match these exact
         * strings.
         */
        @Override
        protected void onPostExecute(CrashProof crashProof) {
            super.onPostExecute(crashProof);
            if (crashProof.getErrorType() != null) {
                if (crashProof.getExceptionCode() == 1) {
                    if (crashProof.getErrorType().equals("timeout") || crashProof.getErrorType().equals("SSL handshake timed out") || crashProof.getErrorType().contains("I/O error during system call, Software caused connection abort")) {
                        onResponseReceived.onResponse("AT408", new VishwamError(14, "Socket Time out  "), null, null);
                    } else if (crashProof.getErrorType().contains("failed to connect to")) {
                        onResponseReceived.onResponse("AT218", new VishwamError(14, "Connection Time out "), null, null);
                    } else {
                        onResponseReceived.onResponse("100", new VishwamError(14, "Request timed out"), null, null);
                    }
                } else if (crashProof.getExceptionCode() == 2) {
                    onResponseReceived.onResponse("101", new VishwamError(15, "Json Exception"), null, null);
                } else if (crashProof.getExceptionCode() == 3) {
                    onResponseReceived.onResponse("100", new VishwamError(14, crashProof.getErrorType()), null, null);
                } else {
                    onResponseReceived.onResponse(crashProof.getResponseCode(), new VishwamError(14, crashProof.getErrorType()), null, null);
                }
            } else if (crashProof.getResponse() != null) {
                crashProof.getResponse().body();
                JSONObject responseBodyJson = crashProof.getResponseBodyJson();
                JSONObject responseHeadJson = crashProof.getResponseHeadJson();
                onResponseReceived.onResponse(crashProof.getResponseCode(), null, responseBodyJson, responseHeadJson);

            } else {
                onResponseReceived.onResponse("AT217", new VishwamError(14, "No HTTPResponse"), null, null);

            }
        }
    }

    /**
     * Posts only app_id, deviceModel, deviceOs and sdk_version to /v1/check_user_reg on
     * regDomainUrl, with the bearer token and user_ref_timeout. Results are mapped the same way as
     * in the other user-facing tasks.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApiCallForCheckUserReg extends AsyncTask<String, String, CrashProof> {

        @Override
        protected CrashProof doInBackground(String... strings) {
            String domainUrl = regDomainUrl;
            String regApiurl = "https://" + domainUrl + "/v1/check_user_reg";
            String isSSLAllowed = "NO";
            try {
                isSSLAllowed = strings[1];
            } catch (Exception e) {
            }
            authTok = JwtGenerator.getToken(app_id, user_id, secureKey);

            // Pinning decisions match the reference task: the preference is re-read here and
            // combined with the caller's "YES".
            useSSL = prefs.getBoolean("useSSL", false);
            OkHttpClient okClient;
            if (useSSL && isSSLAllowed.equalsIgnoreCase("YES")) {
                ssl_Key = context.getResources().getString(R.string.cert_data);
                try {
                    CertificatePinner certificatePinner = new CertificatePinner.Builder()
                            .add(domainUrl, "sha256/" + ssl_Key)
                            .build();
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(user_ref_timeout, TimeUnit.SECONDS)
                            .writeTimeout(user_ref_timeout, TimeUnit.SECONDS)
                            .readTimeout(user_ref_timeout, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .certificatePinner(certificatePinner)
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                } catch (Exception e) {
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(user_ref_timeout, TimeUnit.SECONDS)
                            .writeTimeout(user_ref_timeout, TimeUnit.SECONDS)
                            .readTimeout(user_ref_timeout, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                }
            } else {
                okClient = new OkHttpClient.Builder()
                        .connectTimeout(user_ref_timeout, TimeUnit.SECONDS)
                        .writeTimeout(user_ref_timeout, TimeUnit.SECONDS)
                        .readTimeout(user_ref_timeout, TimeUnit.SECONDS)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                        .build();
            }

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            multipartBuilder
                    .addFormDataPart("app_id", app_id)
                    .addFormDataPart("deviceModel", phonemodel + "," + loadedModelName)
                    .addFormDataPart("deviceOs", "A")
                    .addFormDataPart("sdk_version", sdk_version);


            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + authTok)
                    .url(regApiurl)
                    .post(multipartBuilder.build())
                    .build();

            try {
                Response okhttpResponse = FirebasePerfOkHttpClient.execute(okClient.newCall(request));
                if (okhttpResponse.code() == 502) {
                    okhttpResponse.close();
                    CrashProof crashProof = new CrashProof("Bad Gateway", null, 0);
                    crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));

                    return crashProof;
                }
                ResponseBody responseBody = okhttpResponse.body();


                JSONObject responseBodyJson = new JSONObject(responseBody.string());

                Headers headers = okhttpResponse.headers();
                Map<String, String> map = new HashMap<>();
                for (int i = 0, size = headers.size(); i < size; i++) {
                    map.put(headers.name(i), headers.value(i));
                }
                JSONObject responseHeadJson = new JSONObject(map);


                CrashProof crashProof = new CrashProof(null, okhttpResponse, 0);
                crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));
                crashProof.setResponseHeadJson(responseHeadJson);
                crashProof.setResponseBodyJson(responseBodyJson);

                return crashProof;
            } catch (SSLException e) {
                e.printStackTrace();
                return new CrashProof("SSL Error:" + e.getMessage(), null, 3);
            } catch (IOException e) {
                return new CrashProof(e.getMessage(), null, 1);
            } catch (JSONException e) {
                return new CrashProof("JsonException:" + e.getMessage(), null, 2);
            }

        }

        @Override
        protected void onPostExecute(CrashProof crashProof) {
            super.onPostExecute(crashProof);
            if (crashProof.getErrorType() != null) {
                if (crashProof.getExceptionCode() == 1) {
                    if (crashProof.getErrorType().equals("timeout") || crashProof.getErrorType().equals("SSL handshake timed out") || crashProof.getErrorType().contains("I/O error during system call, Software caused connection abort")) {
                        onResponseReceived.onResponse("AT408", new VishwamError(14, "Socket Time out"), null, null);
                    } else if (crashProof.getErrorType().contains("failed to connect to")) {
                        onResponseReceived.onResponse("AT218", new VishwamError(14, "Connection Time out"), null, null);
                    } else {
                        onResponseReceived.onResponse("100", new VishwamError(14, "Request timed out"), null, null);
                    }
                } else if (crashProof.getExceptionCode() == 2) {
                    onResponseReceived.onResponse("101", new VishwamError(15, "Json Exception"), null, null);
                } else if (crashProof.getExceptionCode() == 3) {
                    onResponseReceived.onResponse("100", new VishwamError(14, crashProof.getErrorType()), null, null);
                } else {

                    onResponseReceived.onResponse(crashProof.getResponseCode(), new VishwamError(14, crashProof.getErrorType()), null, null);

                }
            } else if (crashProof.getResponse() != null) {
                crashProof.getResponse().body();
                JSONObject responseBodyJson = crashProof.getResponseBodyJson();
                JSONObject responseHeadJson = crashProof.getResponseHeadJson();

                onResponseReceived.onResponse(crashProof.getResponseCode(), null, responseBodyJson, responseHeadJson);

            } else {
                onResponseReceived.onResponse("AT217", new VishwamError(14, "No HTTPResponse"), null, null);

            }

        }
    }


    /**
     * The first step of initSDK. It shows a blocking dialog, fetches the model metadata, and in
     * onPostExecute decides whether a new model must be downloaded before initialiseModel runs.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApiCallForCheckModelUpdate extends AsyncTask<String, String, CrashProof> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Setting up things...");
            progressDialog.show();
            // The custom layout is set after show(), because ProgressDialog installs its own
            // content when first shown and would replace a layout set earlier.
            progressDialog.setContentView(R.layout.settingup_things_dailog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            // The layout must contain timerTv; the countdown is hidden here and shown only by the
            // download task.
            timerTv = (TextView) progressDialog.findViewById(R.id.timerTv);
            timerTv.setVisibility(View.GONE);
        }

        @Override
        protected CrashProof doInBackground(String... strings) {
            String domainUrl = sdkDomainUrl;
            // Unlike the other three requests, this one has no Authorization header, and
            // deviceModel carries phonemodel without the loaded model name.
            String regApiurl = "https://" + domainUrl + "/v1/sdk_models_metadata";
            String isSSLAllowed = "NO";
            try {
                isSSLAllowed = strings[1];
            } catch (Exception e) {
            }

            useSSL = prefs.getBoolean("useSSL", false);
            OkHttpClient okClient;
            if (useSSL && isSSLAllowed.equalsIgnoreCase("YES")) {
                ssl_Key = context.getResources().getString(R.string.cert_data);
                try {
                    CertificatePinner certificatePinner = new CertificatePinner.Builder()
                            .add(domainUrl, "sha256/" + ssl_Key)
                            .build();
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(initSdktimeOut, TimeUnit.SECONDS)
                            .writeTimeout(initSdktimeOut, TimeUnit.SECONDS)
                            .readTimeout(initSdktimeOut, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .certificatePinner(certificatePinner)
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                } catch (Exception e) {
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(initSdktimeOut, TimeUnit.SECONDS)
                            .writeTimeout(initSdktimeOut, TimeUnit.SECONDS)
                            .readTimeout(initSdktimeOut, TimeUnit.SECONDS)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                            .build();
                }
            } else {
                okClient = new OkHttpClient.Builder()
                        .connectTimeout(initSdktimeOut, TimeUnit.SECONDS)
                        .writeTimeout(initSdktimeOut, TimeUnit.SECONDS)
                        .readTimeout(initSdktimeOut, TimeUnit.SECONDS)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                        .build();
            }

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            multipartBuilder
                    .addFormDataPart("app_id", app_id)
                    .addFormDataPart("deviceModel", phonemodel)
                    .addFormDataPart("deviceOs", "A")
                    .addFormDataPart("sdk_version", sdk_version);


            Request request = new Request.Builder()
                    .url(regApiurl)
                    .post(multipartBuilder.build())
                    .build();

            try {
                Response okhttpResponse = FirebasePerfOkHttpClient.execute(okClient.newCall(request));
                // Same 502 and body handling as the other tasks; here any error simply leads to
                // initialisation without a download.
                if (okhttpResponse.code() == 502) {
                    okhttpResponse.close();
                    CrashProof crashProof = new CrashProof("Bad Gateway", null, 0);
                    crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));

                    return crashProof;
                }
                ResponseBody responseBody = okhttpResponse.body();


                JSONObject responseBodyJson = new JSONObject(responseBody.string());

                Headers headers = okhttpResponse.headers();
                Map<String, String> map = new HashMap<>();
                for (int i = 0, size = headers.size(); i < size; i++) {
                    map.put(headers.name(i), headers.value(i));
                }
                JSONObject responseHeadJson = new JSONObject(map);


                CrashProof crashProof = new CrashProof(null, okhttpResponse, 0);
                crashProof.setResponseCode(String.valueOf(okhttpResponse.code()));
                crashProof.setResponseHeadJson(responseHeadJson);
                crashProof.setResponseBodyJson(responseBodyJson);

                return crashProof;
            } catch (SSLException e) {
                e.printStackTrace();
                return new CrashProof("SSL Error:" + e.getMessage(), null, 3);
            } catch (IOException e) {
                return new CrashProof(e.getMessage(), null, 1);
            } catch (JSONException e) {
                return new CrashProof("JsonException:" + e.getMessage(), null, 2);
            }
        }

        @Override
        protected void onPostExecute(CrashProof crashProof) {
            super.onPostExecute(crashProof);

            // Rebuilds the preferences and editor when the field is null, so the writes below have
            // an editor.
            if(prefs == null){
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            }

            // Any response whose body parsed as JSON arrives here, whatever its status code. The
            // checksum is HMAC-SHA256 with checkSumKey over the compact serialisation that
            // details.toString() produces. The server must therefore sign the same text, with the
            // same key order, for the values to match.
            if (crashProof.getErrorType() == null) {
                JSONObject responseBodyJson;
                String receivedChecksum = "";
                try {
                    responseBodyJson = crashProof.getResponseBodyJson();
                    if (responseBodyJson.has("checksum")) {
                        receivedChecksum = responseBodyJson.getString("checksum");
                    } else receivedChecksum = "";
                    if (responseBodyJson.has("sdk_model_details")) {
                        JSONObject details = responseBodyJson.getJSONObject("sdk_model_details");
                        String newChecksum = generateHashWithHmac256(details.toString(), checkSumKey);
                        // sdk_config is applied only when the checksum matches. A threshold key
                        // that is present but not numeric falls back to the fixed value in its
                        // catch; an absent key leaves the current FaceDect value unchanged. For
                        // example, "Rx_L":"x" sets 0.70.
                        if (details.has("sdk_config") && newChecksum.equals(receivedChecksum)) {
                            paramBE = details.getJSONObject("sdk_config");
                            if (paramBE != null) {

                                if (paramBE.has("Rx_L")) {
                                    try {
                                        FaceDect.Rx_L = paramBE.getDouble("Rx_L");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FaceDect.Rx_L = 0.70;
                                    }
                                }
                                if (paramBE.has("Rx_U")) {
                                    try {
                                        FaceDect.Rx_U = paramBE.getDouble("Rx_U");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FaceDect.Rx_U = 1.40;
                                    }
                                }
                                if (paramBE.has("Ry_L")) {
                                    try {
                                        FaceDect.Ry_L = paramBE.getDouble("Ry_L");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FaceDect.Ry_L = 0.80;
                                    }
                                }
                                if (paramBE.has("Ry_U")) {
                                    try {
                                        FaceDect.Ry_U = paramBE.getDouble("Ry_U");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FaceDect.Ry_U = 1.70;
                                    }
                                }
                                if (paramBE.has("slope")) {
                                    try {
                                        FaceDect.slope_T = paramBE.getDouble("slope");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FaceDect.slope_T = 18.00;
                                    }
                                }


                                // When a verified config has no useSSL key, false is saved, so
                                // pinning turns off for later requests. useAssetModel is saved as
                                // "useAssetModel_Face" and read again below.
                                boolean usessll = false;
                                if (paramBE.has("useSSL")) {
                                    usessll = paramBE.getBoolean("useSSL");
                                }
                                if (paramBE.has("useAssetModel")) {
                                    useAssetModel = paramBE.getBoolean("useAssetModel");
                                } else {
                                    useAssetModel = false;
                                }
                                editor.putBoolean("useSSL", usessll).apply();
                                editor.putBoolean("useAssetModel_Face", useAssetModel).apply();

                            }
                        }

                        // Path, token, file name and the numeric settings are Base64-encoded text.
                        // They are decoded whenever details is present, but the download decision
                        // below still requires the checksum match.
                        if (details.has("SdkModelPath")) {
                            byte[] decodedNameBytes = Base64.decode(details.getString("SdkModelPath"), Base64.DEFAULT);
                            sdkModelPath = new String(decodedNameBytes, "UTF-8");
                        }
                        if (details.has("SdkModelToken")) {
                            byte[] decodedKeyBytes = Base64.decode(details.getString("SdkModelToken"), Base64.DEFAULT);
                            sdkModelKey = new String(decodedKeyBytes, "UTF-8");
                        }
                        if (details.has("ModelFileName")) {
                            byte[] decodedModelBytes = Base64.decode(details.getString("ModelFileName"), Base64.DEFAULT);
                            sdkModelName = new String(decodedModelBytes, "UTF-8");
                        }
                        // Each number is Base64 of decimal text; the text "224" decodes and parses
                        // to 224. Invalid Base64 or non-numeric text throws to the outer catch,
                        // which cancels the download, and initialisation still runs.
                        if (details.has("imageWidth")) {
                            byte[] decodedModelBytes = Base64.decode(details.getString("imageWidth"), Base64.DEFAULT);
                            String width = new String(decodedModelBytes, "UTF-8");
                            imageWidth = Integer.parseInt(width);
                        } else imageWidth = 0;
                        if (details.has("imageHeight")) {
                            byte[] decodedModelBytes = Base64.decode(details.getString("imageHeight"), Base64.DEFAULT);
                            String height = new String(decodedModelBytes, "UTF-8");
                            imageHeight = Integer.parseInt(height);
                        } else imageHeight = 0;
                        if (details.has("frameThreshold")) {
                            byte[] decodedModelBytes = Base64.decode(details.getString("frameThreshold"), Base64.DEFAULT);
                            String threshold = new String(decodedModelBytes, "UTF-8");
                            frameThreshold = Integer.parseInt(threshold);
                        } else frameThreshold = 15;

                        if (details.has("outputSize")) {
                            byte[] decodedModelBytes = Base64.decode(details.getString("outputSize"), Base64.DEFAULT);
                            String output = new String(decodedModelBytes, "UTF-8");
                            outputSize = Integer.parseInt(output);
                        } else outputSize = 1;

                        // The download URL is the path, a "?" and the token, so path P and token T
                        // give "P?T".
                        sdkModelUrl = sdkModelPath + "?" + sdkModelKey;

                        if (details.has("IsAndroid")) {
                            isAndroid = details.getBoolean("IsAndroid");
                        } else {
                            isAndroid = false;
                        }

                        // A download is considered only when the checksum matched, IsAndroid is
                        // true, and the server's model name differs from the bundled asset name.
                        // Within that case, the record of a downloaded model is checked before the
                        // default record.
                        boolean isValid = newChecksum.equals(receivedChecksum);
                        if (isValid) {
                            if (isAndroid) {

                                if (!assetModelName.equals(sdkModelName)) {

                                    boolean isNewModelDownloaded = prefs.getBoolean("newFaceModelDownloaded", false);
                                    boolean isDefaultModelExist = prefs.getBoolean("isDefaultFaceModelExist", false);

                                    // If a model was downloaded before, its file must still exist
                                    // and its stored name must equal the server name, in which
                                    // case "new" is selected. Otherwise a download is needed. For
                                    // example, server M2, stored M1 with the file present, means a
                                    // download.
                                    if (isNewModelDownloaded) {
                                        String newModelName = prefs.getString("newFaceModelName", "");
                                        if (newModelName != null && !newModelName.isEmpty()) {
                                            File modelfile = Constants.getModelFile(context, newModelName);
                                            isNewFaceModelFileExist = modelfile.exists();
                                        } else {
                                            isNewFaceModelFileExist = false;
                                        }

                                        if (isNewFaceModelFileExist) {
                                            if (newModelName != null && !newModelName.isEmpty()) {
                                                if (!newModelName.equals(sdkModelName)) {
                                                    isFaceModelTobeDownload = true;
                                                } else {
                                                    isFaceModelTobeDownload = false;
                                                    editor.putString("useModelforFace", "new").apply();
                                                }

                                            } else {
                                                isFaceModelTobeDownload = true;
                                            }
                                        } else {
                                            isFaceModelTobeDownload = true;
                                        }

                                    } else if (isDefaultModelExist) {
                                        String defaultModelName = prefs.getString("defaultFaceModelName", "");
                                        if (defaultModelName != null && !defaultModelName.isEmpty()) {
                                            File modelfile = Constants.getModelFile(context, defaultModelName);
                                            isDefaultFaceModelFileExist = modelfile.exists();
                                        } else {
                                            isDefaultFaceModelFileExist = false;
                                        }
                                        if (isDefaultFaceModelFileExist) {
                                            if (defaultModelName != null && !defaultModelName.isEmpty()) {
                                                if (!defaultModelName.equals(sdkModelName)) {
                                                    isFaceModelTobeDownload = true;
                                                } else {
                                                    isFaceModelTobeDownload = false;
                                                    editor.putString("useModelforFace", "default").apply();
                                                }

                                            } else {
                                                isFaceModelTobeDownload = true;
                                            }
                                        } else {
                                            isFaceModelTobeDownload = true;
                                        }

                                    } else {
                                        isFaceModelTobeDownload = true;
                                    }

                                } else {
                                    isFaceModelTobeDownload = false;
                                }
                            } else {
                                isFaceModelTobeDownload = false;
                            }
                        } else {
                            isFaceModelTobeDownload = false;
                        }
                    } else {
                        isFaceModelTobeDownload = false;
                    }

                } catch (Exception e) {
                    isFaceModelTobeDownload = false;
                    e.printStackTrace();
                }
            } else if (crashProof.getErrorType() != null) {
                if (crashProof.getExceptionCode() == 2) {
                    isFaceModelTobeDownload = false;
                } else if (crashProof.getExceptionCode() == 3) { // SSL error
                    isFaceModelTobeDownload = false;
                } else {
                    isFaceModelTobeDownload = false;
                }

            }

            // A true "useAssetModel_Face" preference suppresses the download even when one is
            // needed; in every branch except the download, initialisation happens at once.
            boolean useAssetModel_face = prefs.getBoolean("useAssetModel_Face", false);
            if (isFaceModelTobeDownload) {
                if (!useAssetModel_face) {
                    new ApiCallFordownloadModelUpdate().execute();
                } else {
                    initialiseModel("initialization completed");
                }
            } else {
                initialiseModel("initialization completed");
            }
        }

    }


    /**
     * Downloads the model file from sdkModelUrl while a countdown shows in the dialog, then
     * records the result in preferences and initialises the model.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApiCallFordownloadModelUpdate extends AsyncTask<Void, Long, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each branch ends with the dialog showing the custom layout, a visible timer and a
            // freshly started 90-second countdown; a null dialog is recreated from the context.
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.settingup_things_dailog);
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.setCancelable(false);
                    timerTv = (TextView) progressDialog.findViewById(R.id.timerTv);
                    timerTv.setVisibility(View.VISIBLE);
                    startTimer();
                } else {
                    timerTv = (TextView) progressDialog.findViewById(R.id.timerTv);
                    timerTv.setVisibility(View.VISIBLE);
                    startTimer();
                }
            } else {
                progressDialog = new ProgressDialog(context);

                progressDialog.show();
                progressDialog.setContentView(R.layout.settingup_things_dailog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);
                timerTv = (TextView) progressDialog.findViewById(R.id.timerTv);
                timerTv.setVisibility(View.VISIBLE);
                startTimer();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A plain GET with no pinning and no token header. The 90-second timeouts match the
            // countdown length, and the download is ended by whichever of the two limits is
            // reached first.
            String url = sdkModelUrl;
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                Response okhttpResponse = FirebasePerfOkHttpClient.execute(okClient.newCall(request));

                // Only 200 or 201 lead to a download; any other status closes the response and
                // reports failure.
                if (okhttpResponse.code() == 200 || okhttpResponse.code() == 201) {

                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    try {
                        inputStream = okhttpResponse.body().byteStream();

                        byte[] data = new byte[4096];
                        long total = 0;
                        // contentLength is -1 when the server sends no length, and the free-space
                        // check then passes whatever space is left.
                        long fileSize = okhttpResponse.body().contentLength();

                        int count;
                        modelfile = Constants.getModelFile(context, sdkModelName);
                        if (VishwamNetworkHelper.getAvailableInternalMemorySize() > fileSize) {
                            outputStream = new FileOutputStream(modelfile);
                            publishProgress(0L, fileSize);
                            // isTimeOver is checked before each read, so no read happens after the
                            // countdown ends. The loop also stops at end of stream or on
                            // cancellation.
                            while ((!isTimeOver) && (count = inputStream.read(data)) != -1) {
                                outputStream.write(data, 0, count);
                                total += count;

                                if (isCancelled()) {
                                    return false;
                                }
                            }
                            outputStream.flush();
                            outputStream.close();

                            // Success needs the byte count to equal the declared length, or an
                            // unknown length and a countdown that has not expired. For example,
                            // with a length of 5,000,000, expiry after 3,200,000 bytes gives false
                            // and the file is deleted.
                            if (total == fileSize || (fileSize < 0 && !isTimeOver)) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } catch (IOException e) {
                        return false;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }

                } else {
                    okhttpResponse.close();
                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        }

        /**
         * Values sent by publishProgress arrive here, but only the superclass method runs, so no
         * progress is shown.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

        }

        /**
         * On success, the preferences record the model name, select "new" and store its sizes, so
         * the next initSDK finds a matching model and skips the download. On failure, the partial
         * file is deleted. Both paths end in initialiseModel, which closes the dialog.
         */
        @Override
        protected void onPostExecute(Boolean isDownloded) {
            super.onPostExecute(isDownloded);

            boolean downloadResult = isDownloded;
            if (downloadResult) {
                editor.putBoolean("newFaceModelDownloaded", true).apply();
                editor.putString("newFaceModelName", sdkModelName).apply();
                editor.putString("useModelforFace", "new").apply();
                editor.putInt("newFaceImageWidth", imageWidth).apply();
                editor.putInt("newFaceImageHeight", imageHeight).apply();
                editor.putInt("newFaceFrameThreshold", frameThreshold).apply();
                editor.putInt("newFaceOutputSize", outputSize).apply();
                initialiseModel("Model updated");

            } else {
                if (modelfile != null && modelfile.exists()) {
                    modelfile.delete();
                }
                initialiseModel("Model update failed");
            }


        }
    }

}
