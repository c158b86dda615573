/*
 * Runs the face-registration capture screen. It asks for camera permission, starts a
 * face-detecting camera preview with an analysis overlay, and waits for the detector to report a
 * capture. A background task then rotates the frame, saves a face image and a 224x224 scaled image
 * into the app's FRPAsset folder, and uploads both as reference images. registrationListener
 * handles the upload result: it either opens AuthenticationCameraActivity or counts attempts in
 * shared preferences and restarts this screen or returns to login. The static activityContext set
 * in onCreate is used by createPhotoFile and the camera builder, so onCreate must run before
 * either.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AuthManager;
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

import callbacks.TextCallback;
import frame.FrameData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The three detector callbacks are the entry points for capture: onCapture starts the
 * save-and-upload task, while onMultipleFacesDetected and onSetNextFrame pass data on to
 * paramsView.
 */
public class RegistrationCameraActivity extends AppCompatActivity implements FaceDect.OnCaptureListener, FaceDect.OnMultipleFacesDetectedListener, FaceDect.OnNextFrameListener {
    public Dialog progressDialog;
    ImageView previewImage;
    FaceDect faceDetector;
    RelativeLayout registrationLayout;
    ParamsView paramsView;
    /**
     * Static so that the static createPhotoFile can reach the files directory; it holds the most
     * recently created instance of this screen.
     */
    public static Context activityContext;
    public static Boolean isReg;
    private CamSourcePreview cameraPreview;
    private GraphicOverlay faceOverlay;
    /**
     * Null means there is no camera source yet. initCameraSource builds one only while this is
     * null, and startCameraPreview sets it back to null when starting fails, so a later
     * initCameraSource call rebuilds it.
     */
    private CameraSource cameraSource = null;
    /**
     * Set by onPause so that onResume restarts the existing source instead of going through
     * initCameraSource again.
     */
    private boolean paused = false;
    /**
     * The capture task resets this to false before saving, and saveBitmap sets it on any write or
     * close error. The task uploads only while it stays false.
     */
    private boolean fileSaveFailed = false;
    private Bitmap scaledBitmap;
    /**
     * Both are read from intent extras in onCreate and forwarded to AuthenticationCameraActivity
     * on success. isLogin chooses between the login-flow handling (clearing user data, restarting
     * capture, counting attempts) and simply finishing.
     */
    Boolean isReRegister = false, isLogin = false;
    /**
     * Base names used until a capture happens. The capture task replaces both with the base name
     * plus one shared yyyyMMdd_HHmmss timestamp. uploadImages reads the replaced values, so both
     * uploaded paths belong to the same capture.
     */
    public String image1Name = "RegisterImage1";
    public String image2Name = "RegisterImage2";
    /**
     * Receives the profile request started by continueToLogin. Failure shows a toast and opens
     * LoginActivity; success opens TourActivity2. Both paths finish this screen.
     */
    TextCallback uploadListener = new TextCallback() {

        @Override
        public void onThreadFailure(String msg) {
            MHApplication.showToast(getString(R.string.unable_to_process), false);
            Intent intent = new Intent(RegistrationCameraActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();

        }

        @Override
        public void onThreadSuccess(String status) {
            Intent intent = new Intent(RegistrationCameraActivity.this, TourActivity2.class);
            startActivity(intent);
            finish();

        }
    };
    /**
     * Receives the reference-image upload result from the FaceRecognitionApi created in
     * uploadImages. Both branches hide the progress dialog first.
     */
    TextCallback registrationListener = new TextCallback() {
        @Override
        public void onThreadFailure(String message) {

            hideProgress();
            // On a "retry" failure with optional upload, the stored attempt counter (default 1) is
            // incremented and compared with the allowed count (default 1). For example, counter 1
            // with 3 allowed becomes 2; since 2 < 3, this screen is relaunched with isLogin and
            // isRepeat. The next retry makes it 3, and 3 >= 3 sends the user to login. With
            // neither value stored, the first retry gives 2 >= 1 and goes straight to login.
            if (message.equals("retry")) {
                boolean isFRMandatory = SharedPrefHelper.getBoolean(R.string.sharepref_is_fr_upload_mandatory, false);
                if (!isFRMandatory) {
                    int attemtpsVal = SharedPrefHelper.getInt(R.string.sharepref_fr_currentuploadattempts, 1);
                    attemtpsVal++;
                    SharedPrefHelper.putInt(R.string.sharepref_fr_currentuploadattempts, attemtpsVal);
                    if (attemtpsVal >= SharedPrefHelper.getInt(R.string.sharepref_fr_numberofupload_attempts, 1)) {

                        MHApplication.showToast("You have crossed the number of attempts to upload image!!!", false);
                        Intent intent = new Intent(RegistrationCameraActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), RegistrationCameraActivity.class);
                        intent.putExtra("isLogin", true);
                        intent.putExtra("isRepeat", true);
                        // The intent is started from the application context rather than an
                        // activity, and the platform requires FLAG_ACTIVITY_NEW_TASK for that.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    }

                } else {
                    // When upload is mandatory, no attempts are counted and the user goes straight
                    // to login.
                    Intent intent = new Intent(RegistrationCameraActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();

                }

            } else {

                // For a non-retry failure, the no-network toast takes priority. Otherwise the
                // message stored under sharepref_fr_message_register_face is shown, and an empty
                // stored message falls back to the fr_register_fail string.
                if (!NetworkChecker.validator.isNetworkAvailable())
                    MHApplication.showToast(getResources().getString(R.string.no_network), false);
                else {

                    String errorMessage = SharedPrefHelper.getRawString(R.string.sharepref_fr_message_register_face);
                    if (!errorMessage.equals("")) {
                        MHApplication.showToast(errorMessage, false);
                    } else {
                        MHApplication.showToast(getResources().getString(R.string.fr_register_fail), false);
                    }
                }

                // In the login flow, the partial session is cleared and the task stack is reset to
                // LoginActivity. Outside it, the screen just finishes and returns to whatever
                // started it.
                if (isLogin) {
                    AppUtils.clearUserDataAndStopServices();

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                }
                finish();


            }
        }

        @Override
        public void onThreadSuccess(String msg) {

            hideProgress();

            MHApplication.showToast("Image Registered Successfully", false);
            // The reference-image flag is stored before the authentication camera opens. That
            // camera receives the same isReRegister and isLogin flags.
            SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded, true);

            Intent intent = new Intent(RegistrationCameraActivity.this, AuthenticationCameraActivity.class);
            intent.putExtra("isReRegister", isReRegister);
            intent.putExtra("isLogin", isLogin);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Builds the detector and the camera source once; later calls return early while a source
     * exists. faceDetector is constructed before the builder reads the static
     * FaceDect.previewFaceDetector, and onCreate releases any earlier static detector before this
     * runs.
     */
    private void initCameraSource() {

        if (cameraSource != null) {
            return;
        }

        faceDetector = new FaceDect(this, faceOverlay);

        CameraSource.Builder builder = new CameraSource.Builder(activityContext, FaceDect.previewFaceDetector);
        builder.setFacing(1);
        cameraSource = builder.build();

        startCameraPreview();
    }

    /**
     * Maps a name to FRPAsset/VerifyPhoto<imageName>.png under the app files directory, creating
     * the folder when needed. It returns null when the folder cannot be made. The file itself is
     * not created here; saveBitmap's FileOutputStream creates it. The same name always yields the
     * same path, which is how uploadImages finds what saveBitmap wrote.
     */
    public static File createPhotoFile(String imageName) {
        String photoFileName = "VerifyPhoto" + imageName;
        File dirFRPAsset = new File(activityContext.getFilesDir(), "FRPAsset");
        if (!dirFRPAsset.exists()) {
            if (!dirFRPAsset.mkdirs()) {

                Log.d("AuthenticationCamera", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File photoFile = new File(dirFRPAsset.getPath() + File.separator
                + photoFileName + ".png");
        return photoFile;
    }

    /**
     * Opens this app's system details page with request code 101. When the user returns,
     * onActivityResult runs the permission request again.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Shown whenever the camera permission is denied. The positive button opens settings; the
     * negative button only dismisses, leaving the preview off.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationCameraActivity.this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message_fr));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Does nothing when there is no source. If starting throws IOException, the source is released
     * and dropped so that initCameraSource can build a new one.
     */
    private void startCameraPreview() {
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, faceOverlay);
            } catch (IOException e) {

                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private void stopCameraPreview() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Runs on the capture task's background thread. It resolves both paths from the current image
     * names, records the detector version in MHApplication.frVersion, and sends analysis metadata
     * (empty when null) with registration type "0". The result arrives in registrationListener.
     * Any exception finishes the screen, for example a null File from createPhotoFile failing at
     * getAbsolutePath.
     */
    private void uploadImages() {

        try {
            File imageFile1, imageFile2;

            imageFile1 = RegistrationCameraActivity.createPhotoFile(this.image1Name);
            imageFile2 = RegistrationCameraActivity.createPhotoFile(this.image2Name);
            MHApplication.frVersion = String.valueOf(faceDetector.getVersion());
            String metaData = ImageAnalysis.getMetaData();
            if (metaData == null)
                metaData = "";
            String regType = "0";
            FaceRecognitionApi faceAuthService = new FaceRecognitionApi(RegistrationCameraActivity.this, registrationListener);
            faceAuthService.uploadReferenceImage(imageFile1.getAbsolutePath(), imageFile2.getAbsolutePath(),regType ,false,"" ,"0" ,metaData);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }

    }

    /**
     * Uses Dexter to request only the camera permission. A rationale request is always continued
     * without showing an explanation. A grant starts the camera; any denial shows the settings
     * dialog.
     */
    void requestCameraPermission() {

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                if (report.areAllPermissionsGranted()) {
                    initCameraSource();
                    startCameraPreview();
                    AppHelper.deleteStoredFilesForFr(activityContext);
                }


                if (report.getDeniedPermissionResponses().size() != 0) {
                    showPermissionDialog();
                }

            }
        }).check();
    }

    /**
     * Called by the capture task once the optional-upload attempts are used up. It requests the
     * profile with the stored FR access token, and the result goes to uploadListener.
     */
    public void continueToLogin() {

        MHApplication.showToast("Continue to Login", false);
        String accessToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR);
        AuthManager authSession = new AuthManager(RegistrationCameraActivity.this, uploadListener);
        authSession.getProfile(accessToken);
    }

    /**
     * Dismisses the progress dialog and cancels the request timeout tied to it. It does nothing
     * while the activity is finishing.
     */
    public void hideProgress() {

        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                AppUtils.cancelRequestTimeout(this);
            }
        }
    }

    /**
     * Write errors are logged and set fileSaveFailed, so no upload follows a failed save.
     */
    public void saveBitmap(Bitmap bitmap, String ImageName) {
        // If createPhotoFile returns null, new FileOutputStream(null) throws NullPointerException.
        // That is caught below and sets fileSaveFailed, so no upload follows.
        File imagePicture = RegistrationCameraActivity.createPhotoFile(ImageName);
        FileOutputStream outputStream = null;
        if (ImageName.equals(this.image2Name))
            imagePicture.getPath();
        else imagePicture.getPath();
        try {
            outputStream = new FileOutputStream(imagePicture);
            // Writes JPEG at quality 95.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
        } catch (Exception e) {

            e.printStackTrace();
            fileSaveFailed = true;
        } finally {
            // The finally block flushes and closes even after a compress error. A close error also
            // marks the save as failed.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    fileSaveFailed = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 matches openAppSettings. The permission is checked again whatever resultCode
        // the settings page returns.
        if (requestCode == 101) {
            requestCameraPermission();
        }

    }

    @Override
    public void onBackPressed() {
        // In the login flow, Back clears user data and resets the stack to LoginActivity.
        // Otherwise it opens DashboardActivity and finishes.
        if (isLogin) {

            AppUtils.clearUserDataAndStopServices();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        } else {
            startActivity(new Intent(RegistrationCameraActivity.this, DashboardActivity.class));
            finish();
        }
    }

    @Override
    public void onCapture(byte[] imageData, int rotation) {
        // Each capture starts a new task, which shows the progress dialog on the UI thread in
        // onPreExecute.
        new CaptureImageTask(imageData, rotation).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ma_registration_camera);
        // Must be set before requestCameraPermission, because the permission callback and
        // createPhotoFile read it.
        activityContext = this;
        isReg = true;

        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isReRegister = getIntent().getBooleanExtra("isReRegister", false);

        registrationLayout = findViewById(R.id.relativelayoutregistration);
        cameraPreview = findViewById(R.id.preview);
        faceOverlay = findViewById(R.id.faceOverlay);
        previewImage = findViewById(R.id.iv_reg_preview);

        previewImage.setVisibility(View.GONE);

        // Resets the library's static capture flags for this new session. The capture task later
        // sets canAddData to false.
        ParamsView.takePicture = false;
        ImageAnalysis.canAddData = true;

        // Releases a detector left over from an earlier screen before initCameraSource builds a
        // new FaceDect.
        if (FaceDect.previewFaceDetector != null) {
            FaceDect.previewFaceDetector.release();
        }


        CameraView mCameraView = new CameraView(this);
        registrationLayout.addView(mCameraView);

        // Image analysis is set up only on API 23 and above. The shared
        // MHApplication.imageAnalysis is created and initialised only when ImageAnalysis is not
        // yet ready, then set up on every create.
        if (Build.VERSION.SDK_INT > 22) {
            if (!ImageAnalysis.readyForAnalysis) {

                MHApplication.imageAnalysis = new ImageAnalysis(getAssets(), RegistrationCameraActivity.this);
                MHApplication.imageAnalysis.initImageAnalysis();

            }

            MHApplication.imageAnalysis.setupImageAnalysis();
        }
        // Added after the camera view, so it draws above it in the RelativeLayout.
        paramsView = new ParamsView(this, registrationLayout, true, "Register Face", true);
        registrationLayout.addView(paramsView);


        // In the login flow, FR login authentication is marked incomplete until the later
        // authentication step.
        if (isLogin) {
            SharedPrefHelper.putBoolean(R.string.sharepref_FR_login_authentication_complete, false);
        }

        SharedPrefHelper.getBoolean(R.string.sharepref_first_time_installation_complete, false);

        // The camera starts only from this permission callback or from onResume.
        requestCameraPermission();

    }

    @Override
    protected void onDestroy() {
        // Stops the preview and dismisses both this screen's dialog and the shared
        // AppUtils.mDialog, clearing that static reference. Exceptions are swallowed so that
        // super.onDestroy always runs.
        stopCameraPreview();

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                AppUtils.cancelRequestTimeout(this);
            }

            if (AppUtils.mDialog != null && AppUtils.mDialog.isShowing()) {
                AppUtils.mDialog.dismiss();
                AppUtils.cancelRequestTimeout(activityContext);
                AppUtils.mDialog = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onMultipleFacesDetected(int count) {
        paramsView.isFrontal(count);
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        stopCameraPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restart the camera only if the camera permission is already granted
        if (ContextCompat.checkSelfPermission(RegistrationCameraActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // On the first resume, paused is still false and initCameraSource runs; it is a no-op
            // if the permission callback already built the source. After a pause, the existing
            // source is simply restarted.
            if (!paused) {
                initCameraSource();
            }
            startCameraPreview();
            AppHelper.deleteStoredFilesForFr(activityContext);
        }
    }

    @Override
    public void onSetNextFrame(byte[] data, Camera.Parameters parameters, FrameData frame, int rotation) {
        // Every preview frame is forwarded to paramsView for analysis.
        paramsView.startImageAnalysis(data, parameters, frame, rotation);
    }

    /**
     * Dismisses any dialog already showing, then builds a new non-cancelable dialog with the
     * message and a spinning progress bar. It is registered with AppUtils under MO_RGC and shown
     * only while the activity is not finishing.
     */
    public void showProgress(String message) {

        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                AppUtils.cancelRequestTimeout(this);
            }
        }

        progressDialog = new Dialog(this, R.style.myDialogTheme);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.pdialog_withtext_layout);

        TextView progressMessageTxt = progressDialog
                .findViewById(R.id.progressMessageTxt);

        progressMessageTxt.setText(message);
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.loading_anim);
        anim.setInterpolator(
                this,
                android.R.anim.linear_interpolator);
        ProgressBar progressBar = progressDialog
                .findViewById(R.id.progressBar);
        progressBar.startAnimation(anim);
        anim.setDuration(2000);
        progressBar.startAnimation(anim);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setWindowAnimations(
                R.style.dialog_animation_fade);

        if (!isFinishing()) {

            AppUtils.registerDialog(this, progressDialog, MHereConstants.MO_RGC);
            progressDialog.show();
        }
    }


    /**
     * onPreExecute shows progress, and doInBackground decodes, saves and uploads. onPostExecute
     * acts only when noFaceDetected is set; the outcome of an actual upload is handled by
     * registrationListener.
     */
    private class CaptureImageTask extends AsyncTask<Void, Void, Void> {

        byte[] imageData;
        int rotation;
        boolean noFaceDetected;

        public CaptureImageTask(byte[] imageData, int rotation) {
            this.imageData = imageData;
            this.rotation = rotation;
            noFaceDetected = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Stops the preview and clears ImageAnalysis.canAddData before decoding; onCreate sets
            // the flag back to true for the next screen.
            stopCameraPreview();
            ImageAnalysis.canAddData = false;


            // If the bytes cannot be decoded, no files are written and onPostExecute takes the
            // no-face path.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap == null) {
                noFaceDetected = true;
                return null;
            }
            // Reset before all saves, so a failure in any one of them blocks the upload.
            fileSaveFailed = false;
            Bitmap preview = bitmap;

            Matrix matrix = new Matrix();

            // Rotates by the reported degrees. For example, 270 turns a 640x480 frame into
            // 480x640.
            matrix.postRotate(rotation);

            // Rotate the captured bitmap to the preview orientation
            preview = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(),
                    preview.getHeight(), matrix, true);


            // Image 2 is the cropped face when the detector finds one; otherwise it is the square
            // bitmap of the whole rotated frame.
            Bitmap faceBitmap = faceDetector.getCroppedFace(preview);


            // One timestamp is used for both names, and uploadImages reads these fields.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            image2Name = "RegisterImage2" + time;
            if (faceBitmap != null) {

                saveBitmap(faceBitmap, image2Name);
            } else {
                Bitmap finalPreview = faceDetector.getSquareBitmap(preview);
                saveBitmap(finalPreview, image2Name);
            }


            // Image 1 is the whole rotated frame squeezed to 224x224 without filtering, so the
            // aspect ratio is not kept. A 480x640 frame is scaled by 224/480 across and 224/640
            // down.
            scaledBitmap = Bitmap.createScaledBitmap(preview, 224, 224, false);
            image1Name = "RegisterImage1" + time;
            saveBitmap(scaledBitmap, image1Name);
            // noFaceDetected is set only when preview is null or a save failed. A missing face crop
            // alone still leads to an upload.
            if (preview != null && !fileSaveFailed) {

                uploadImages();

            } else {
                noFaceDetected = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            boolean isFRMandatory = SharedPrefHelper.getBoolean(R.string.sharepref_is_fr_upload_mandatory, false);
            // Only decode or save failures reach this branch; a successful upload attempt leaves
            // the result to registrationListener.
            if (noFaceDetected) {
                MHApplication.showToast("No face detected. Please try again", false);

                // In the login flow with optional upload, the attempts are counted as in
                // registrationListener, but using them up calls continueToLogin instead of opening
                // LoginActivity. With mandatory upload, the screen restarts without isRepeat and
                // without counting. Outside the login flow, the screen just finishes.
                if (isLogin) {

                    if (!isFRMandatory) {
                        int attemtpsVal = SharedPrefHelper.getInt(R.string.sharepref_fr_currentuploadattempts, 1);
                        attemtpsVal++;
                        SharedPrefHelper.putInt(R.string.sharepref_fr_currentuploadattempts, attemtpsVal);
                        if (attemtpsVal >= SharedPrefHelper.getInt(R.string.sharepref_fr_numberofupload_attempts, 1)) {

                            continueToLogin();

                        } else {
                            Intent intent = new Intent(RegistrationCameraActivity.this, RegistrationCameraActivity.class);
                            intent.putExtra("isLogin", true);
                            intent.putExtra("isRepeat", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(RegistrationCameraActivity.this, RegistrationCameraActivity.class);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    }
                } else
                    finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts. registrationListener
            // dismisses it through hideProgress.
            showProgress("Registering Image. Please wait");
        }
    }
}
