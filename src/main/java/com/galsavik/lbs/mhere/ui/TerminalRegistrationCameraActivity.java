/*
 * Runs a face-registration camera screen. Once camera permission is granted it builds a FaceDect
 * detector and camera source, and passes preview frames and face counts to a ParamsView overlay.
 * When the library reports a capture, SaveImageTask decodes and rotates the frame and saves a face
 * crop and a 224x224 copy to app storage. It then uploads both files through FaceRecognitionApi,
 * and the text callback chooses the next screen or a relaunch. Several fields are shared across
 * these steps: the static context, the RegisterImage1/RegisterImage2 names, which each capture
 * rewrites, and the fileSaveFailed flag.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.FaceRecognitionApi;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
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

public class TerminalRegistrationCameraActivity extends AppCompatActivity implements FaceDect.OnCaptureListener, FaceDect.OnMultipleFacesDetectedListener, FaceDect.OnNextFrameListener {

    private static final String TAG = "Custom Camera";
    private CameraSource mCameraSource = null;
    private CamSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    /**
     * Set true in onPause, so later onResume calls restart the existing camera source instead of
     * building a new one.
     */
    private boolean wasActivityResumed = false;
    /**
     * Reset before each pair of saves and set by saveFile on any write or close exception;
     * doInBackground checks it after both saves.
     */
    private boolean fileSaveFailed = false;
    private Bitmap faceCroppedBitmap;
    Boolean isLogin = false, isReRegister = false;
    /**
     * Base names that SaveImageTask rewrites with a yyyyMMdd_HHmmss suffix on every capture. The
     * same current values name the files in saveFile and again in uploadReferenceImageNetworkcall,
     * so both resolve to the same paths.
     */
    public String RegisterImage1 = "RegisterImage1";
    public String RegisterImage2 = "RegisterImage2";
    public Dialog pDialog;
    String empId = "";
    /**
     * Read from the "referenceuploaded" extra. On upload success it selects between opening the
     * authentication screen and returning a result, and it is forwarded when a retry relaunches
     * this screen.
     */
    boolean isReferenceUploaded = false;

    String comingFrom;
    ImageView imageViewPreview;
    RelativeLayout relativelayout;
    private Bitmap processedBitmap;
    private Bitmap scaledProcessedBitmap;
    /**
     * Filled by saveFile: the face-crop path goes here when the name matches RegisterImage2, and
     * the 224x224 path goes to pathReg224.
     */
    String pathRegFull;
    String pathReg224;
    ParamsView paramsView;
    public ArrayList<Point> arrayListLandmarks;
    FaceDect faceDect;

    public static Boolean isReg;
    /**
     * Assigned in onCreate and read by the static getOutputMediaFile and by the toasts, so file
     * paths can only be built after onCreate has run.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ma_registration_camera);
        context = TerminalRegistrationCameraActivity.this;
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isReRegister = getIntent().getBooleanExtra("isReRegister", false);
        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.faceOverlay);
        imageViewPreview = findViewById(R.id.iv_reg_preview);
        relativelayout = findViewById(R.id.relativelayoutregistration);

        imageViewPreview.setVisibility(View.GONE);
        isReg = true;
        // Library flags are static, so they are reset for each new screen: no pending picture, and
        // analysis may accept data again after SaveImageTask turned it off.
        ParamsView.takePicture = false;
        ImageAnalysis.canAddData = true;
        // The static preview detector from an earlier session is released, because
        // createCameraSourceFront builds a new FaceDect.
        if (FaceDect.previewFaceDetector != null)
            FaceDect.previewFaceDetector.release();


        CameraView cameraView = new CameraView(this);
        relativelayout.addView(cameraView);
        // Image analysis is prepared only above API 22. initImageAnalysis runs once, while
        // readyForAnalysis is false, and setupImageAnalysis runs on every create.
        if (Build.VERSION.SDK_INT > 22) {
            if (!ImageAnalysis.readyForAnalysis) {
                MHApplication.imageAnalysis = new ImageAnalysis(this.getAssets(), this);
                MHApplication.imageAnalysis.initImageAnalysis();
            }
            MHApplication.imageAnalysis.setupImageAnalysis();
        }
        // Added after the CameraView, so the overlay is drawn on top of it in the layout.
        paramsView = new ParamsView(this, relativelayout, true, "Register Face", true);
        relativelayout.addView(paramsView);
        empId = getIntent().getStringExtra("empId");
        isReferenceUploaded = getIntent().getBooleanExtra("referenceuploaded", false);
        comingFrom = getIntent().getStringExtra("comingFrom");
        // Called last, after the intent extras are read, because a granted permission immediately
        // starts the camera.
        askPermission();
    }

    private void createCameraSourceFront() {
        // The FaceDect is constructed before the builder reads the static
        // FaceDect.previewFaceDetector, so the camera source is given the detector for this
        // session.
        faceDect = new FaceDect(this, mGraphicOverlay);

        mCameraSource = new CameraSource.Builder(context, FaceDect.previewFaceDetector)
                .setFacing(0)
                .setRequestedFps(30.0f).build();

        startCameraSource();
    }

    /**
     * On an IOException the source is released and set to null. The null lets a later
     * askPermission result rebuild it, since that path only creates a source when none exists.
     */
    private void startCameraSource() {
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Only the preview is stopped; mCameraSource is kept so onResume can start it again.
     */
    private void stopCameraSource() {
        if (mPreview != null)
            mPreview.stop();
    }

    @Override
    public void onCapture(byte[] data, int tvFaceRollStartPos) {
        new SaveImageTask(data, tvFaceRollStartPos).execute();
    }

    /**
     * Builds filesDir/FRPAsset/VerifyPhoto<name>.png. The timestamp is not part of the path, so
     * the same name always yields the same file. Returns null only when the directory is missing
     * and cannot be created.
     */
    public static File getOutputMediaFile(String name) {
        String imageDirName = "FRPAsset";
        File mediaStorageDir = new File(context.getFilesDir(), imageDirName);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("AuthenticationCamera", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "VerifyPhoto" + name + ".png");
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasActivityResumed = true;
        stopCameraSource();
    }

    @Override
    protected void onDestroy() {
        // Both this screen's dialog and the shared AppUtils dialog are dismissed, with their
        // timeouts cancelled. Exceptions are swallowed so that super.onDestroy still runs.
        stopCameraSource();
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(this);
            }
            if (AppUtils.mDialog != null && AppUtils.mDialog.isShowing()) {
                AppUtils.mDialog.dismiss();
                AppUtils.cancelRequestTimeout(context);
                AppUtils.mDialog = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by openSettings, so returning from the app settings page
        // re-checks the permission.
        if (requestCode == 101)
            askPermission();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing starts without camera permission. The first resume builds the source, and every
        // granted resume also clears stored face-recognition files.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            if (!wasActivityResumed) {
                createCameraSourceFront();
            }
            startCameraSource();
            AppHelper.deleteStoredFilesForFr(context);
        }
    }

    /**
     * Which path field is set depends on comparing the name with the current RegisterImage2, so
     * the caller must update that field first. The bitmap is written as JPEG at quality 95.
     * Failures set fileSaveFailed instead of throwing.
     */
    public void saveFile(Bitmap b, String extension) {
        File file = getOutputMediaFile(extension);
        if (extension.equals(RegisterImage2)) {
            pathRegFull = file.getPath();
        } else {
            pathReg224 = file.getPath();
        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
        } catch (Exception e) {
            e.printStackTrace();
            fileSaveFailed = true;
        } finally {
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    fileSaveFailed = true;
                }
            }
        }
    }

    @Override
    public void onSetNextFrame(byte[] data, Camera.Parameters parameters, FrameData frameData, int rotation) {
        // Each preview frame goes straight to the overlay's analysis, together with its camera
        // parameters and rotation.
        paramsView.startImageAnalysis(data, parameters, frameData, rotation);
    }

    @Override
    public void onMultipleFacesDetected(int numFaces) {
        paramsView.isFrontal(numFaces);
    }

    /**
     * Processes one captured frame off the UI thread. isError records a decode or save failure,
     * which onPostExecute reports.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        byte[] data;
        int tvFaceRollStartPos;
        boolean isError;

        public SaveImageTask(byte[] data, int tvFaceRollStartPos) {
            this.data = data;
            this.tvFaceRollStartPos = tvFaceRollStartPos;
            isError = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDailogue("Registering Image. Please wait");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The preview is stopped and analysis input is closed first, so no further frames
            // arrive while this capture is processed.
            stopCameraSource();
            ImageAnalysis.canAddData = false;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that do not decode to a bitmap end the task as an error, shown to the user as
            // "No face detected".
            if (bmp == null) {
                isError = true;
                return null;
            }
            fileSaveFailed = false;

            Matrix matrix = new Matrix();
            matrix.postRotate(tvFaceRollStartPos);
            // The whole frame is rotated by the roll angle, with filtering. For example, 90 turns
            // a 640x480 frame into 480x640.
            Bitmap bmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // Falls back to a square bitmap from FaceDect when no face crop is returned.
            Bitmap faceCrop = faceDect.getCroppedFace(bmap);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            RegisterImage2 = "RegisterImage2" + timeStamp;
            if (faceCrop != null) {
                saveFile(faceCrop, RegisterImage2);
            } else {
                Bitmap squareBitmap = faceDect.getSquareBitmap(bmap);
                saveFile(squareBitmap, RegisterImage2);
            }

            // The 224x224 copy is scaled from the full rotated frame, not the crop, without
            // filtering, so the aspect ratio is not kept.
            scaledProcessedBitmap = Bitmap.createScaledBitmap(bmap, 224, 224, false);

            RegisterImage1 = "RegisterImage1" + timeStamp;
            saveFile(scaledProcessedBitmap, RegisterImage1);

            // The upload is started from this background thread. Success is handled only by
            // UploadReferenceThreadListener, since onPostExecute acts only on isError.
            if (bmap != null && !fileSaveFailed) {
                uploadReferenceImageNetworkcall();
            } else {
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            boolean isFrUploadMandatory = SharedPrefHelper.getBoolean(R.string.sharepref_is_fr_upload_mandatory, false);
            if (isError) {
                Toast.makeText(context, "No face detected. Please try again", Toast.LENGTH_LONG).show();
                if (isLogin) {
                    if (!isFrUploadMandatory) {
                        // The attempt counter defaults to 1 and is incremented before the check.
                        // For example, with the counter at 1 and a limit of 3, it becomes 2 and
                        // the screen relaunches; at the next error it becomes 3, so no relaunch
                        // happens.
                        int attemptTime = SharedPrefHelper.getInt(R.string.sharepref_fr_currentuploadattempts, 1);
                        attemptTime++;
                        SharedPrefHelper.putInt(R.string.sharepref_fr_currentuploadattempts, attemptTime);
                        int numberOfAttempts = SharedPrefHelper.getInt(R.string.sharepref_fr_numberofupload_attempts, 1);
                        if (attemptTime < numberOfAttempts) {
                            Intent intent = new Intent(TerminalRegistrationCameraActivity.this, TerminalRegistrationCameraActivity.class);
                            intent.putExtra("isLogin", true);
                            intent.putExtra("isRepeat", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(TerminalRegistrationCameraActivity.this, TerminalRegistrationCameraActivity.class);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    }

                } else {
                    // Outside login, an error simply closes the screen.
                    finish();
                }
            }
        }
    }

    /***
     * API call for uploading images
     */
    private void uploadReferenceImageNetworkcall() {
        try {
            // The stored server message is cleared first, so the failure handler's non-empty check
            // does not show a message left from an earlier attempt.
            SharedPrefHelper.putRawString(R.string.sharepref_fr_message_register_face, "");
            // These are rebuilt from the current names and resolve to the same files saveFile
            // wrote.
            File file1 = getOutputMediaFile(RegisterImage1);
            File file2 = getOutputMediaFile(RegisterImage2);
            MHApplication.regVersion = String.valueOf(faceDect.getVersion());
            String metadata = ImageAnalysis.getMetaData();
            // Missing metadata is sent as an empty string rather than null.
            if (metadata == null)
                metadata = "";
            //api call
            FaceRecognitionApi api = new FaceRecognitionApi(this, UploadReferenceThreadListener);
            api.uploadReferenceImage(file1.getAbsolutePath(), file2.getAbsolutePath(), "0", false, empId, "1", metadata);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    TextCallback UploadReferenceThreadListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String response) {
            dismissDialogue();
            Toast.makeText(context, "Image Registered Successfully", Toast.LENGTH_SHORT).show();
            // For a first registration the authentication camera opens next. Otherwise the caller
            // receives RESULT_OK with "referenceImageUploaded" set to "true".
            if (!isReferenceUploaded) {
                Intent intent = new Intent(TerminalRegistrationCameraActivity.this, TerminalAuthenticationCameraActivity.class);
                intent.putExtra("empId", empId);
                startActivity(intent);
            } else {
                Intent result = new Intent();
                result.putExtra("referenceImageUploaded", "true");
                setResult(RESULT_OK, result);
            }
            finish();
        }


        @Override
        public void onThreadFailure(String error) {

            dismissDialogue();
            // A "retry" error relaunches this screen with the employee id and the upload flag.
            // FLAG_ACTIVITY_NEW_TASK is set because the start uses the application context.
            if (error.equals("retry")) {
                Intent intent = new Intent(getApplicationContext(), TerminalRegistrationCameraActivity.class);
                intent.putExtra("isLogin", true);
                intent.putExtra("empId", empId);
                intent.putExtra("referenceuploaded", isReferenceUploaded);
                intent.putExtra("isRepeat", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            } else {
                // For other errors, the user sees, in order of precedence, the no-network text,
                // the server message stored during the call, or a generic failure text, and then
                // the screen closes.
                if (!NetworkChecker.validator.isNetworkAvailable()) {
                    Toast.makeText(TerminalRegistrationCameraActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    String message = SharedPrefHelper.getRawString(R.string.sharepref_fr_message_register_face);
                    if (!message.equals("")) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.fr_register_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
            }
        }
    };
    /**
     * Replaces any dialog that is showing with a new non-cancelable one with the given message. It
     * is registered with AppUtils under MO_RGC and shown only while the activity is not finishing.
     */
    public void showProgressDailogue(String message) {
        if (!isFinishing()) {
            if (this.pDialog != null && this.pDialog.isShowing()) {
                this.pDialog.dismiss();
                AppUtils.cancelRequestTimeout(TerminalRegistrationCameraActivity.this);
            }
        }
        this.pDialog = new Dialog(this, R.style.myDialogTheme);
        this.pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.pDialog.setContentView(R.layout.pdialog_withtext_layout);
        TextView textView = this.pDialog.findViewById(R.id.progressMessageTxt);
        textView.setText(message);
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        startAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
        ProgressBar progressBar = this.pDialog.findViewById(R.id.progressBar);
        progressBar.startAnimation(startAnimation);
        startAnimation.setDuration(2000);
        progressBar.startAnimation(startAnimation);
        this.pDialog.setCancelable(false);
        this.pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        if (!isFinishing()) {
            AppUtils.registerDialog(this, pDialog, MHereConstants.MO_RGC);
            this.pDialog.show();
        }
    }
    /**
     * Also cancels the request timeout that AppUtils tied to the dialog, and does nothing once the
     * activity is finishing.
     */
    public void dismissDialogue() {
        if (!isFinishing()) {
            if (this.pDialog != null && this.pDialog.isShowing()) {
                this.pDialog.dismiss();
                AppUtils.cancelRequestTimeout(TerminalRegistrationCameraActivity.this);

            }
        }
    }
    /**
     * Dexter requests the camera permission. On a grant a source is created only if none exists,
     * and stored face-recognition files are cleared. Any denial opens the settings dialog. The
     * rationale callback simply continues the request.
     */
    void askPermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (mCameraSource == null) {
                        createCameraSourceFront();
                        startCameraSource();
                    }
                    AppHelper.deleteStoredFilesForFr(context);
                }
                if (report.getDeniedPermissionResponses().size() != 0)
                    showSettingsDialog();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    public void onBackPressed() {
        // When a "comingFrom" extra was given, back clears the task and opens the dashboard with
        // "isTeamTobeCalled". In every case this screen finishes.
        if (comingFrom != null) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isTeamTobeCalled", true);
            startActivityForResult(intent, 998);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        }
        finish();
    }

}
