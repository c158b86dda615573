/*
 * Runs a camera screen that captures one face image and sends it for facial authentication.
 * onCreate builds the layout and analysis objects and calls askPermission; once the camera is
 * granted, createCameraSourceFront and startCameraSource start the preview, which onPause stops
 * and onResume restarts. The face-detection component drives the FaceDect callbacks: each frame
 * goes to paramsView for analysis, and onCapture starts ProcessCaptureTask. That task rotates and
 * crops the image, saves two files and calls verifyFRImageNetworkCall. The answer arrives in
 * VerifyFRThreadListener, which stores it in shared preferences, shows a toast and finishes,
 * reopening this screen when the result is "retry".
 */
package com.galsavik.lbs.mhere.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.face.FaceDetector;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.FaceRecognitionApi;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.NetworkChecker;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.cutomCameraUtils.CamSourcePreview;
import com.galsavik.lbs.mhere.utils.cutomCameraUtils.CameraSource;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.midebex.vishwamfrlib.FRCaptureView.CameraView;
import com.midebex.vishwamfrlib.FRCaptureView.FaceDect;
import com.midebex.vishwamfrlib.FRCaptureView.ParamsView;
import com.midebex.vishwamfrlib.ImageAnalysis;
import com.midebex.vishwamfrlib.Tracker.GraphicOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import frame.FrameData;
import callbacks.TextCallback;

/**
 * Receives three FaceDect callbacks (face count, next frame, final capture) and hands them to
 * paramsView or to a background task; the screen's own state is shared between that task, the
 * network listener and the lifecycle methods.
 */
public class TerminalAuthenticationCameraActivity extends AppCompatActivity implements FaceDect.OnCaptureListener, FaceDect.OnMultipleFacesDetectedListener, FaceDect.OnNextFrameListener {

    LocalBroadcastManager bManager;
    private Context context;
    private CamSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    private CameraSource mCameraSource = null;
    ParamsView paramsView;
    ImageView imageViewPreview;
    FaceDect faceDect;
    /**
     * Filled by ProcessCaptureTask as the detector delay, a comma, then the session index; for
     * example a delay of 350 and index "7" give "350,7", and the index part is empty on API 22 or
     * lower.
     */
    public String delay = "";
    /**
     * Set true in onPause so a later onResume restarts the existing camera source instead of
     * building one.
     */
    private boolean wasActivityResumed = false;
    /**
     * Reset before each capture's saves and set by saveFile when writing or closing throws; while
     * true, ProcessCaptureTask reports an error instead of calling the network.
     */
    private boolean fileSaveFailed = false;
    /**
     * saveFile puts a file's path in pathAuthFull when its name equals the current VerifyImage2,
     * otherwise in pathAuth224.
     */
    public String pathAuthFull, pathAuth224;
    /**
     * Base names that ProcessCaptureTask extends with a timestamp before saving;
     * verifyFRImageNetworkCall reads the current values to rebuild the same file paths, so they
     * must be set before it runs.
     */
    public String VerifyImage1 = "VerifyImage1";
    public String VerifyImage2 = "VerifyImage2";
    private String faceSignature1, lankmark;
    public ArrayList<Point> arrayListLandmarks;
    RelativeLayout relativelayout;
    Bitmap scaledProcessedBitmap;
    /**
     * These three flags are overwritten in onCreate from intent extras, where a missing extra
     * reads as false, and are forwarded unchanged when the screen reopens itself on "retry".
     */
    Boolean isLogin=true;
    Boolean isReRegister=false;
    boolean isCheckin=false;
    public long time;
    public static String authVersion;

    /**
     * Replaced in onCreate by the "empId" extra, which is null when the extra is absent; sent to
     * the server call and to the retry intent.
     */
    String empId = "";
    /**
     * The progress dialog currently shown; showProgressDailogue replaces it and dismissDialogue
     * closes it.
     */
    public Dialog pDialog;


    @Override
    public void onMultipleFacesDetected(int n) {
        // Passes the number of detected faces on to paramsView.
        paramsView.isFrontal(n);
    }

    @Override
    public void onSetNextFrame(byte[] data, Camera.Parameters params, FrameData frdata, int rotation) {
        // Each preview frame, with its camera parameters, frame data and rotation, is passed to
        // paramsView for analysis.
        paramsView.startImageAnalysis(data, params, frdata, rotation);
    }

    @Override
    public void onCapture(byte[] data, int rotation) {
        // Decoding, cropping and saving run off the main thread; each capture starts a fresh task,
        // because an AsyncTask can be executed only once.
        new ProcessCaptureTask(data, rotation).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full Screen Code
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ma_authentication_camera);
        context = TerminalAuthenticationCameraActivity.this;
        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.faceOverlay);
        // Absent extras read as false, replacing the field initializers.
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isReRegister=getIntent().getBooleanExtra("isReRegister",false);
        isCheckin = getIntent().getBooleanExtra("isCheckIn", false);
        imageViewPreview = findViewById(R.id.iv_auth_preview);
        imageViewPreview.setVisibility(View.GONE);
        relativelayout = findViewById(R.id.relativelayoutauthentication);
        // Resets static state shared with the capture components, so that no picture is pending
        // and analysis accepts data again.
        RegistrationCameraActivity.isReg = false;

        ParamsView.takePicture = false;
        ImageAnalysis.canAddData = true;
        // Releases the static detector left by an earlier session; createCameraSourceFront reads
        // FaceDect.authFaceDetector again after it constructs a new FaceDect.
        FaceDetector dect = FaceDect.authFaceDetector;
        if (dect != null) {
            dect.release();
        }
        // On failure the error is logged and bManager stays null.
        try {
            bManager = LocalBroadcastManager.getInstance(MHApplication.getContext());
        } catch (Exception ex) {
            String error = ex.getMessage();
            DebugLog.e(TerminalAuthenticationCameraActivity.class, "----------Caught Error----------\n" + error, true);
        }
        CameraView gSurface1 = new CameraView(this);
        // The camera surface is added first, so views added later, such as paramsView, draw on top
        // of it.
        relativelayout.addView(gSurface1);

        // Above API 22 the analysis engine is created and initialized only if it is not yet ready,
        // then set up; on API 22 or lower no analysis object is set up here.
        if (Build.VERSION.SDK_INT > 22) {
            if(!ImageAnalysis.readyForAnalysis) {
                MHApplication.imageAnalysis = new ImageAnalysis(getAssets(), this);
                MHApplication.imageAnalysis.initImageAnalysis();
            }
            MHApplication.imageAnalysis.setupImageAnalysis();
        }

        paramsView = new ParamsView(TerminalAuthenticationCameraActivity.this, relativelayout, true, "Authenticate", false);

        relativelayout.addView(paramsView);
        arrayListLandmarks = new ArrayList<Point>();
        // Above API 22 MHApplication.imageAnalysis is then replaced by a new instance that is
        // initialized and set up.
        if (Build.VERSION.SDK_INT > 22) {
            MHApplication.imageAnalysis = new ImageAnalysis(getAssets(), this);
            MHApplication.imageAnalysis.initImageAnalysis();
            MHApplication.imageAnalysis.setupImageAnalysis();
        }

        empId = getIntent().getStringExtra("empId");
        // The camera is created only from the permission callback or from onResume, and only when
        // the permission is held.
        askPermission();
    }
    void askPermission()
    {
        // Dexter checks the CAMERA permission. A grant starts the camera, while any denial opens a
        // dialog that leads to the app's settings page.
        Dexter.withActivity(TerminalAuthenticationCameraActivity.this)
                .withPermissions(
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            createCameraSourceFront();
                            startCameraSource();
                            AppHelper.deleteStoredFilesForFr(context);
                        }

                        // check for denial of any permission
                        if (report.getDeniedPermissionResponses().size() != 0) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any rationale to the user.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the permission request from onCreate may still be pending; in that
        // case nothing starts here and the permission callback starts the camera later.
        int res = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (res == PackageManager.PERMISSION_GRANTED) {
            if (wasActivityResumed == false) {
                createCameraSourceFront();
            }
            startCameraSource();
            AppHelper.deleteStoredFilesForFr(context);
        }
    }

    /**
     * Returns early when a source exists, so the permission callback and onResume together build
     * only one FaceDect and one CameraSource.
     */
    private void createCameraSourceFront() {
        Context context = TerminalAuthenticationCameraActivity.this;
        if (mCameraSource != null) {
            return;
        }

        faceDect = new FaceDect(TerminalAuthenticationCameraActivity.this, mGraphicOverlay);
        // The source feeds frames to the detector that FaceDect holds statically, at a requested
        // 30 frames per second.
        mCameraSource = new CameraSource.Builder(context, FaceDect.authFaceDetector)
                .setFacing(0)
                .setRequestedFps(30.0f)
                .build();
        startCameraSource();
    }

            @Override
            protected void onPause() {
                super.onPause();
                android.util.Log.e("onPause", "true");
                wasActivityResumed = true;
                stopCameraSource();
            }

            @Override
            public void onBackPressed() {
                // Finishes at once, with no confirmation.
                finish();
            }

            /**
             * Does nothing while mCameraSource is null. If the preview throws IOException, the
             * source is released and cleared so that the next createCameraSourceFront builds a new
             * one.
             */
            private void startCameraSource() {
                android.util.Log.e("startCameraSource", "true");
                if (mCameraSource != null) {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        mPreview.start(mCameraSource, mGraphicOverlay);
                    } catch (IOException e) {
                        mCameraSource.release();
                        mCameraSource = null;
                    }
                }
            }

            private void stopCameraSource() {
                mPreview.stop();
            }

            /**
             * The name is compared with the current VerifyImage2, so callers must assign
             * VerifyImage2 before saving the full image. A null bitmap only logs a message, and
             * the opened stream leaves an empty file behind.
             */
            public void saveFile(Bitmap bitmap, String VerifyImage) {
                File imageOut = getOutputMediaFile(VerifyImage);
                if (VerifyImage.equals(VerifyImage2)) {
                    pathAuthFull = imageOut.getPath();
                } else {
                    pathAuth224 = imageOut.getPath();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageOut);
                    android.util.Log.e("Verify image : ", VerifyImage);
                    if (bitmap != null && out != null) {
                        android.util.Log.e("Verify image : ", "If condition");
                        android.util.Log.e("Data", String.valueOf(Bitmap.CompressFormat.JPEG));
                        // Writes JPEG data at quality 95 into the file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } else {
                        android.util.Log.e("Bitmap or out null : ", "true");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileSaveFailed = true;
                } finally {
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileSaveFailed = true;
                    }
                }
            }

            /**
             * Paths live in the app-private files directory under "FRPAsset", named "VerifyPhoto"
             * plus the code plus ".png"; for example "VerifyImage1" plus a timestamp T gives
             * "VerifyPhotoVerifyImage1T.png". The same code always yields the same path, and null
             * is returned when the directory cannot be created.
             */
            private static File getOutputMediaFile(String ImgCode) {
                File mediaStorageDir = new File(MHApplication.context.getFilesDir(), "FRPAsset");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("AuthenticationCamera", "failed to create directory");
                        return null;
                    }
                }
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File mediaFile;
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VerifyPhoto" + ImgCode + ".png");
                return mediaFile;
            }

            @Override
            protected void onDestroy() {
                stopCameraSource();

                try {
                    dismissDialogue();
                    if (AppUtils.mDialog != null && AppUtils.mDialog.isShowing()) {
                        AppUtils.mDialog.dismiss();
                        AppUtils.cancelRequestTimeout(context);
                        AppUtils.mDialog = null;
                    }
                    finish();
                } catch (Exception e) {
                }

                super.onDestroy();
            }

    /**
     * Rebuilds the two saved file paths from the current VerifyImage1 and VerifyImage2, so it must
     * follow ProcessCaptureTask's saves.
     */
    private void verifyFRImageNetworkCall() {
        File image1 = getOutputMediaFile(VerifyImage1);
        File image2 = getOutputMediaFile(VerifyImage2);

        // Clears the stored message so that onThreadFailure does not show one left from an earlier
        // attempt.
        SharedPrefHelper.putRawString(R.string.sharepref_fr_message, "");
        MHApplication.authVersion=String.valueOf(faceDect.getVersion());
        // A missing metadata value is sent as an empty string.
        String sid = ImageAnalysis.getMetaData();
        if(sid == null)
        {
            sid = "";
        }
        FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(this, VerifyFRThreadListener);
        faceRecognitionApi.facialAuthentication(image1.getAbsolutePath(), image2.getAbsolutePath(), faceSignature1, lankmark, delay,false,empId,"1",sid);
    }

    public void showProgressDailogue(String message) {
        // When the activity is not finishing, any visible dialog is dismissed and its request
        // timeout cancelled before the new one replaces it.
        if(!isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(TerminalAuthenticationCameraActivity.this);

            }
        }

        pDialog = new Dialog(TerminalAuthenticationCameraActivity.this, R.style.myDialogTheme);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.pdialog_withtext_layout);
        TextView progressMessageTxt = pDialog.findViewById(R.id.progressMessageTxt);
        progressMessageTxt.setText(message);
        Animation rotatedfanimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        rotatedfanimation.setInterpolator(TerminalAuthenticationCameraActivity.this, android.R.anim.linear_interpolator);
        ProgressBar pb = pDialog.findViewById(R.id.progressBar);
        // The animation is started again after its duration is set to 2000 ms, so that the spin
        // uses that length.
        pb.startAnimation(rotatedfanimation);
        rotatedfanimation.setDuration(2000);
        pb.startAnimation(rotatedfanimation);
        pDialog.setCancelable(false);

        pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        // Registering with AppUtils and showing both happen only while the activity is not
        // finishing.
        if(!isFinishing()) {
            AppUtils.registerDialog(this,pDialog, MHereConstants.MO_RGC);
            pDialog.show();
        }
    }

    public void dismissDialogue()
    {
        // Does nothing once the activity is finishing, and leaves pDialog set after dismissing it.
        if(!isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(TerminalAuthenticationCameraActivity.this);

            }
        }
    }

    /**
     * Processes one captured image. onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on a worker thread.
     */
    private class ProcessCaptureTask extends AsyncTask<Void, Void, Void> {
            byte[] data;
            int rotation;
            /**
             * Set when decoding fails or any save fails; onPostExecute shows a toast and clears
             * it.
             */
            boolean isError;

            public ProcessCaptureTask(byte[] data, int rotation) {
                this.data = data;
                this.rotation = rotation;
                isError=false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog stays up after this task ends, until VerifyFRThreadListener dismisses
                // it.
                showProgressDailogue("Authenticating User. Please Wait");
            }

            @Override
            protected Void doInBackground(Void... params) {
                Bitmap loadedImage = null;

                // Stops the preview so that no further frames arrive while this capture is
                // processed.
                stopCameraSource();

                loadedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Undecodable bytes end the task with an error toast, and nothing is saved.
                if (loadedImage == null) {
                    isError = true;
                    return null;
                }
                // Cleared here so that only the three saves below decide whether the network call
                // runs.
                fileSaveFailed = false;

                Matrix rotateMatrix = new Matrix();
                // Rotates by the reported angle; for example 90 turns a 640x480 image into
                // 480x640.
                rotateMatrix.postRotate(this.rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(),
                        loadedImage.getHeight(), rotateMatrix, true);

                // Falls back to a square bitmap of the whole image when no cropped face is
                // returned.
                Bitmap faceCrop = faceDect.getCroppedFace(rotatedBitmap);

                // The timestamp has one-second resolution, so two captures in the same second
                // reuse the same file names.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // Assigned before saving, so saveFile's name check routes this file to
                // pathAuthFull.
                VerifyImage2 = "VerifyImage2" + timeStamp;
                if (faceCrop != null) {
                    saveFile(faceCrop, VerifyImage2);

                } else {
                    faceCrop = faceDect.getSquareBitmap(rotatedBitmap);
                    saveFile(faceCrop, VerifyImage2);

                }

                // Assigned after the full image is saved, so this name differs from VerifyImage2
                // and its path goes to pathAuth224.
                VerifyImage1 = "VerifyImage1" + timeStamp;

                // Scaled to 224x224 without keeping the aspect ratio, so a 480x640 image is
                // squeezed into a square.
                scaledProcessedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 224, 224, false);

                if (scaledProcessedBitmap != null) {
                    saveFile(scaledProcessedBitmap, VerifyImage1);
                }
                // The network call runs only when none of the saves failed.
                if (rotatedBitmap != null && !fileSaveFailed) {
                    try {
                        String sessionID = "";
                        // The session index is used only above API 22, matching the analysis setup
                        // in onCreate.
                        if(Build.VERSION.SDK_INT > 22)
                        {
                            sessionID = ImageAnalysis.getImageIndex();
                        }

                        delay = faceDect.getDelay() + ",";
                        delay += sessionID;


                        // Runs on this worker thread; the outcome arrives through
                        // VerifyFRThreadListener, not through this task.
                        verifyFRImageNetworkCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Save failures show the same toast as a decode failure.
                    isError=true;

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if(isError)
                {
                    isError=false;
                    Toast.makeText(context, "No face detected. Please try again", Toast.LENGTH_LONG).show();

                }
            }
    }

    /**
     * Both branches store the result under sharepref_FR_verification_result and close the progress
     * dialog before finishing the screen.
     */
    TextCallback VerifyFRThreadListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
            dismissDialogue();
            // Marks that a check-in/out verification finished successfully; the flag is kept in
            // shared preferences.
            SharedPrefHelper.putBoolean(R.string.sharepref_checkinout_post_verifyFR, true);
            SharedPrefHelper.putString(R.string.sharepref_FR_verification_result, result);
            Toast.makeText(TerminalAuthenticationCameraActivity.this, result, Toast.LENGTH_LONG).show();

            finish();
        }

        @Override
        public void onThreadFailure(String result) {
            SharedPrefHelper.putString(R.string.sharepref_FR_verification_result, result);
            dismissDialogue();

            // With no network, a fixed message is shown. Otherwise the server's stored message is
            // shown, or the raw result when that message is empty.
            if(!NetworkChecker.validator.isNetworkAvailable()) {
                Toast.makeText(TerminalAuthenticationCameraActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }else {
                String fr_message = SharedPrefHelper.getRawString(R.string.sharepref_fr_message);
                if (!fr_message.equals("")) {
                    Toast.makeText(getApplicationContext(), fr_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
            }

            // Only the exact result "retry" reopens this screen as a new task. It carries isLogin,
            // isReRegister, isCheckIn and empId.
            if (result.equals("retry")) {
                Intent intent = new Intent(getApplicationContext(), TerminalAuthenticationCameraActivity.class);
                intent.putExtra("isLogin",isLogin);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isReRegister", isReRegister);
                intent.putExtra("isCheckIn", isCheckin);
                intent.putExtra("empId", empId);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            } else {
                finish();
            }
        }
    };
    /**
     * Matched in onActivityResult; openSettings passes the same value, 101, as a literal.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    private void openSettings() {
        // Opens this app's details page in system settings, so the user can grant the camera
        // permission there.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQUEST_CODE)
            askPermission();
    }

    /**
     * Both buttons close the dialog. "Cancel" leaves the screen without a camera preview until the
     * permission is granted.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TerminalAuthenticationCameraActivity.this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message_fr));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

}
