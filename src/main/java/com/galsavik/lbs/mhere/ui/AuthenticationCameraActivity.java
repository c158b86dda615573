/*
 * Runs a camera screen that captures the user's face and sends it to FaceRecognitionApi for
 * authentication. On creation it resets shared state of the face library, adds a camera view and a
 * ParamsView over the layout, and asks for camera permission through Dexter. Once permission is
 * granted, a FaceDect detector drives a CameraSource shown in the preview. When the library
 * reports a capture through onCapture, a FaceCaptureTask rotates the frame, saves a face crop and
 * a 224x224 copy as files, and passes both paths with delay and metadata to the API.
 * VerifyFRThreadListener then routes on the isLogin and isReRegister extras: login goes to the
 * tour screen, re-registration to the dashboard, and other callers get RESULT_OK back.
 */
package com.galsavik.lbs.mhere.ui;

import android.Manifest;
import android.app.Activity;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.FaceRecognitionApi;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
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

import callbacks.TextCallback;
import frame.FrameData;

/**
 * Covers the deprecated android.hardware.Camera and AsyncTask classes used below.
 */
@SuppressWarnings("deprecation")
public class AuthenticationCameraActivity extends AppCompatActivity
		implements FaceDect.OnNextFrameListener,	FaceDect.OnMultipleFacesDetectedListener, FaceDect.OnCaptureListener {

	/**
	 * Built by createCameraSourceFront and set to null after a failed start, so startCameraSource
	 * does nothing until it is rebuilt.
	 */
	private CameraSource mCameraSource = null;
	private CamSourcePreview mPreview;
	private GraphicOverlay mGraphicOverlay;
	/**
	 * Filled in by FaceCaptureTask as the detector delay, a comma, then the image index from
	 * ImageAnalysis; with a delay of 1200 and an index of "3" it reads "1200,3", and below API 23
	 * it ends after the comma.
	 */
	public String delay = "";
	private Context context;
	/**
	 * Set on the first onPause, so later onResume calls restart the existing camera source instead
	 * of building a new detector.
	 */
	private boolean wasActivityResumed = false;
	/**
	 * Reset before each capture's saves and set by saveFile on any write or close error; while
	 * true, the network call is skipped and the task reports an error.
	 */
	private boolean fileSaveFailed = false;
	String pathAuth224;
	String pathAuthFull;
	RelativeLayout relativelayout;
	LocalBroadcastManager bManager;
	private String faceSignature1;
	Bitmap scaledProcessedBitmap;
	ImageView imageViewPreview;
	FaceDect faceDect;
	public Dialog pDialog;
	/**
	 * FaceCaptureTask replaces these with timestamped names, and saveFile compares against
	 * VerifyImage2 to choose which path field to fill, so they must be assigned before saveFile
	 * runs.
	 */
	public String VerifyImage1 = "VerifyImage1", VerifyImage2 = "VerifyImage2";
	public long time;
	ParamsView paramsView;
	public ArrayList<Point> arrayListLandmarks;
	Boolean isLogin=false, isReRegister=false;
	boolean isCheckin=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the camera layout is laid out without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ma_authentication_camera);
		context = this;
		mPreview = findViewById(R.id.preview);
		mGraphicOverlay = findViewById(R.id.faceOverlay);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		isReRegister = getIntent().getBooleanExtra("isReRegister", false);
		isCheckin = getIntent().getBooleanExtra("isCheckIn", false);
		imageViewPreview = findViewById(R.id.iv_auth_preview);
		imageViewPreview.setVisibility(View.GONE);
		relativelayout = findViewById(R.id.relativelayoutauthentication);
		// Resets static flags shared with RegistrationCameraActivity and the face library, so
		// state from an earlier capture session does not carry over into this one.
		RegistrationCameraActivity.isReg = false;
		ParamsView.takePicture = false;
		ImageAnalysis.canAddData = true;
		// Releases any detector left from an earlier session before createCameraSourceFront builds
		// a new FaceDect.
		if(FaceDect.authFaceDetector != null)
			FaceDect.authFaceDetector.release();

		// A failure here is only logged, and bManager stays null.
		try {
			bManager = LocalBroadcastManager.getInstance(MHApplication.getContext());
		} catch (Exception e) {
			String errorDescription = e.getMessage();
			DebugLog.e(AuthenticationCameraActivity.class, "----------Caught Error----------\n" + errorDescription, true);
		}

		CameraView cameraView = new CameraView(this);
		relativelayout.addView(cameraView);
		// Image analysis is set up only on API 23 and above; lower versions skip it, and the
		// landmarks part of delay stays empty.
		if (Build.VERSION.SDK_INT > 22) {
			if (!ImageAnalysis.readyForAnalysis) {
				MHApplication.imageAnalysis = new ImageAnalysis(getAssets(), this);
				MHApplication.imageAnalysis.initImageAnalysis();
			}
			MHApplication.imageAnalysis.setupImageAnalysis();
		}
		// ParamsView receives every frame from onSetNextFrame and the face counts from
		// onMultipleFacesDetected.
		paramsView = new ParamsView(this, relativelayout, true, "Authenticate", false);
		relativelayout.addView(paramsView);
		arrayListLandmarks = new ArrayList<>();
		// Clears the login completion flag; only a successful verification in
		// VerifyFRThreadListener sets it back to true.
		if (isLogin) {
			SharedPrefHelper.putBoolean(R.string.sharepref_FR_login_authentication_complete, false);
		}
		SharedPrefHelper.getBoolean(R.string.sharepref_first_time_installation_complete, false);
		if (Build.VERSION.SDK_INT > 22) {

			MHApplication.imageAnalysis = new ImageAnalysis(getAssets(), this);
			MHApplication.imageAnalysis.initImageAnalysis();
			MHApplication.imageAnalysis.setupImageAnalysis();
		}

		// The camera is not started here; askPermission starts it once the permission is granted.
		askPermission();

	}
	/**
	 * Requests CAMERA through Dexter. When it is granted, builds and starts the front camera and
	 * deletes stored face files; when it is denied, offers the settings dialog. It runs again from
	 * onActivityResult after the user returns from settings.
	 */
	void askPermission() {
		Dexter.withActivity(this)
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
						// a permission was denied, offer to open the app settings
						if (report.getDeniedPermissionResponses().size() != 0) {
							showSettingsDialog();
						}
					}

					@Override
					public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
						// Continuing lets the system permission prompt appear without a custom
						// rationale.
						token.continuePermissionRequest();
					}
				}).check();
	}
	/**
	 * Receives the FaceRecognitionApi result; both branches dismiss the progress dialog shown by
	 * FaceCaptureTask before leaving the screen.
	 */
	TextCallback VerifyFRThreadListener = new TextCallback() {
		@Override
		public void onThreadSuccess(String response) {
			Log.e("Successfull Message : ", response);
			dismissDialogue();
			// Stored before routing, so every route can read the verification result from
			// preferences.
			SharedPrefHelper.putString(R.string.sharepref_FR_verification_result, response);

			/* Login goes on to the tour screen, re-registration to the dashboard,
			 * any other caller gets the result back.
			 */
			if (isLogin) {
				SharedPrefHelper.putBoolean(R.string.sharepref_FR_login_authentication_complete, true);
				MHApplication.showToast(response,true);
				Intent intent = new Intent(AuthenticationCameraActivity.this, TourActivity2.class);
				// CLEAR_TOP with NEW_TASK and the following finish() keep this screen from being
				// reachable with back after login.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isFirstTime", true);
				startActivityForResult(intent, 998);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			} else if (isReRegister) {
				Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
				startActivity(intent);
				SharedPrefHelper.putBoolean(R.string.sharepref_checkinout_post_verifyFR,false);
				// A null or empty response shows a fixed message instead of the server text; both
				// paths finish the screen.
				if(response==null || response.isEmpty()){
					MHApplication.showToast("Facial Verification Response Not received",false);
					finish();
				}else {
					if (!isLogin) {
						MHApplication.showToast(response, true);
					} else
						MHApplication.showToast(response, true);
					finish();
				}
			}else {
				// For any other caller the result is left in preferences and an empty RESULT_OK
				// intent is returned, so the caller reads the outcome from preferences rather than
				// from the intent.
				MHApplication.showToast(response,false);
				SharedPrefHelper.putString(R.string.sharepref_FR_verification_result,response);
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public void onThreadFailure(String response) {
			dismissDialogue();
			Toast.makeText(context,response, Toast.LENGTH_SHORT).show();
			SharedPrefHelper.putRawString(R.string.sharepref_fr_code,"");
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();

		}
	};
	/**
	 * Handles one captured frame: data holds the encoded image bytes from the library, and angle
	 * is the rotation applied before cropping.
	 */
	private class FaceCaptureTask extends AsyncTask<Void, Void, Void> {

		byte[] data;
		int angle;
		boolean isError;

		public FaceCaptureTask(byte[] data, int angle) {
			this.data = data;
			this.angle = angle;
			isError=false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread, so the non-cancelable progress dialog is showing before the
			// background work begins.
			showProgressDailogue("Authenticating User. Please Wait");
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// to stop cam - thread and clear cam
			stopCameraSource();
			// decodeByteArray returns null for bytes it cannot decode, which ends the task with
			// the "No face detected" toast.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				isError = true;
				return null;
			}
			fileSaveFailed = false;
			Matrix matrix = new Matrix();
			matrix.postRotate(this.angle);
			// A rotation of 90 or 270 swaps the dimensions, so a 640x480 frame becomes 480x640.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// When the detector finds no face to crop, the square crop of the whole frame is saved
			// under the same name instead.
			Bitmap faceCrop = faceDect.getCroppedFace(bitmap);
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			/*save the cropped face, or a square crop of the frame when no face was cropped*/
			VerifyImage2 = "VerifyImage2" + timeStamp;
			if (faceCrop != null) {
				saveFile(faceCrop, VerifyImage2);
			} else {
				faceCrop = faceDect.getSquareBitmap(bitmap);
				saveFile(faceCrop, VerifyImage2);
			}
			VerifyImage1 = "VerifyImage1" + timeStamp;
			// Scales to 224x224 without keeping the aspect ratio and without filtering, so a
			// 480x640 frame is squeezed horizontally.
			scaledProcessedBitmap = Bitmap.createScaledBitmap(bitmap, 224, 224, false);
			if (scaledProcessedBitmap != null) {
				saveFile(scaledProcessedBitmap, VerifyImage1);
			}

			// The network call runs only if every saveFile call for this capture succeeded.
			if (bitmap != null && !fileSaveFailed) {
				try {
					String landmarksCondition = "";
					if (Build.VERSION.SDK_INT > 22) {
						landmarksCondition = ImageAnalysis.getImageIndex();
					}
					delay = String.valueOf(faceDect.getDelay()) + ",";
					delay = delay + landmarksCondition;

					// Runs on this background thread; the outcome arrives later through
					// VerifyFRThreadListener.
					verifyFRImageNetworkCall();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isError=true;
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// isError covers only a failed decode or a failed save; an exception from the network
			// call is printed and shows no toast.
			if(isError){
				isError=false;
				MHApplication.showToast("No face detected. Please try again",false);
			}
		}
	}


	/**
	 * Maps a base name to FRPAsset/VerifyPhoto<name>.png in the app's internal files directory.
	 * The same name always yields the same path, which lets verifyFRImageNetworkCall find the
	 * files that saveFile wrote. Returns null if the directory cannot be created.
	 */
	private static File getOutputMediaFile(String fileNameDate) {
		File mediaStorageDir = new File(MHApplication.context.getFilesDir(), "FRPAsset");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("AuthenticationCamera", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator +
				"VerifyPhoto" + fileNameDate + ".png");

		return mediaFile;
	}


	private void openSettings() {
		// Request code 101 makes onActivityResult ask for the permission again when the user comes
		// back.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 101);
	}


	/**
	 * Maps EXIF orientation values 2 to 8 to mirror and rotate steps; for example, 6 rotates by 90
	 * degrees and 5 rotates by 90 and then mirrors. Any other value returns the same bitmap
	 * untouched. On success the input is recycled, so callers must use only the returned bitmap.
	 * On OutOfMemoryError it returns null and leaves the input intact.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case 2:
				matrix.setScale(-1, 1);
				break;
			case 3:
				matrix.setRotate(180);
				break;
			case 4:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case 5:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case 6:
				matrix.setRotate(90);
				break;
			case 7:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case 8:
				matrix.setRotate(-90);
				break;
			default:
				return bitmap;
		}
		try {
			Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			return bmRotated;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Showing Alert Dialog with Settings option
	 * Navigates user to app settings
	 */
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
		// Cancel only closes the dialog, so the camera stays unstarted until the permission is
		// granted.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code of openSettings, so the permission is checked again after the
		// settings screen closes.
		if (requestCode == 101) {
		askPermission();
		}
	}
	@Override
	public void onBackPressed() {
		if (isLogin) {
			AppUtils.clearUserDataAndStopServices();
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		} else {
			SharedPrefHelper.putRawString(R.string.sharepref_fr_code,"");
			Intent intent = new Intent(this,DashboardActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// The preview is stopped before dialogs are dismissed. The shared AppUtils.mDialog is also
		// dismissed and nulled here, and its request timeout is cancelled.
		stopCameraSource();
		try{
			dismissDialogue();
			if (AppUtils.mDialog!=null&&AppUtils.mDialog.isShowing()) {
				AppUtils.mDialog.dismiss();
				AppUtils.cancelRequestTimeout(context);
				AppUtils.mDialog=null;
			}
			finish();
		}catch (Exception e){
		}

		super.onDestroy();
	}

	/**
	 * Rebuilds both file paths from the current VerifyImage1 and VerifyImage2 names, so it must
	 * run after FaceCaptureTask has set and saved them. It clears the stored message, turns null
	 * metadata into an empty string, and records the detector version in MHApplication.authVersion
	 * before sending.
	 */
	private void verifyFRImageNetworkCall() {
		File VerifyPhoto1 = getOutputMediaFile(VerifyImage1);
		File VerifyPhoto2 = getOutputMediaFile(VerifyImage2);
		SharedPrefHelper.putRawString(R.string.sharepref_fr_message,"");

		String metaDataforFD = "";
		metaDataforFD = ImageAnalysis.getMetaData();
		if (metaDataforFD == null) metaDataforFD = "";
		String faceSignature = "";
		MHApplication.authVersion = String.valueOf(faceDect.getVersion());
		FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(this, VerifyFRThreadListener);
		faceRecognitionApi.facialAuthentication(VerifyPhoto1.getAbsolutePath(),
				VerifyPhoto2.getAbsolutePath(),
				faceSignature1,
				lankmark,
				delay,
				false,
				faceSignature,
				"0",
				metaDataforFD);
	}
	private String lankmark;
	/**
	 * Writes the bitmap as JPEG at quality 95 and records its path in pathAuthFull when the name
	 * equals VerifyImage2, otherwise in pathAuth224. A null bitmap is only logged: the empty file
	 * stays and fileSaveFailed is not set.
	 */
	public void saveFile(Bitmap bitmap, String verifyImage2) {
		final File fileURI = getOutputMediaFile(verifyImage2);
		if (verifyImage2.equals(VerifyImage2)) {
			pathAuthFull = fileURI.getPath();
		} else {
			pathAuth224 = fileURI.getPath();
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileURI);
			Log.e("Verify image : ", verifyImage2);
			if (bitmap != null && out != null) {
				Log.e("Verify image : ", "If condition");

				Log.e("Data", String.valueOf(Bitmap.CompressFormat.JPEG));

				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} else {
				Log.e("Bitmap or out null : ", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileSaveFailed = true;
		} finally {
			// Flush or close errors also mark the save as failed, because the file may be
			// incomplete.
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

	@Override
	public void onCapture(byte[] data, int angle) {
		Log.e("FR Triiger", "true");
		new FaceCaptureTask(data, angle).execute();
	}
	/**
	 * Skipped while the activity is finishing; it otherwise also cancels the request timeout
	 * registered with the dialog.
	 */
	public void dismissDialogue() {
		if (!isFinishing()) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				AppUtils.cancelRequestTimeout(AuthenticationCameraActivity.this);
			}
		}
	}
	/**
	 * Replaces any dialog already showing, then builds a non-cancelable loading dialog and
	 * registers it with AppUtils under MO_RGC, which is the timeout that dismissDialogue cancels.
	 */
	public void showProgressDailogue(String msg) {
		if (!isFinishing()) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				AppUtils.cancelRequestTimeout(AuthenticationCameraActivity.this);
			}
		}
		pDialog = new Dialog(AuthenticationCameraActivity.this,
				R.style.myDialogTheme);
		pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pDialog.setContentView(R.layout.pdialog_withtext_layout);
		TextView textView = pDialog.findViewById(R.id.progressMessageTxt);
		textView.setText(msg);
		Animation loadingAnim = AnimationUtils.loadAnimation(AuthenticationCameraActivity.this,
				R.anim.loading_anim);
		loadingAnim.setInterpolator(AuthenticationCameraActivity.this, android.R.anim.linear_interpolator);
		ProgressBar mProgress = pDialog.findViewById(R.id.progressBar);
		mProgress.startAnimation(loadingAnim);
		// The animation is started again after its duration is set to 2000 ms, so the new duration
		// takes effect.
		loadingAnim.setDuration(2000);
		mProgress.startAnimation(loadingAnim);
		pDialog.setCancelable(false);
		pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		if (!isFinishing()) {
			AppUtils.registerDialog(AuthenticationCameraActivity.this, pDialog, MHereConstants.MO_RGC);
			pDialog.show();
		}

	}

	@Override
	public void onMultipleFacesDetected(int faces) {
		// Passes the number of detected faces to ParamsView.isFrontal.
		paramsView.isFrontal(faces);
	}



	private void stopCameraSource() {
		mPreview.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "true");

		// Marks that the screen has paused once, so later resumes reuse the existing camera
		// source.
		wasActivityResumed = true;
		stopCameraSource();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "true");
		RegistrationCameraActivity.isReg = false;

		// Only resumes the camera when the permission is already held; the first grant is handled
		// by askPermission.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			if (!wasActivityResumed) {
					createCameraSourceFront();
			}
			startCameraSource();
			AppHelper.deleteStoredFilesForFr(context);
		}
	}


	@Override
	public void onSetNextFrame(byte[] data, Camera.Parameters parameters, FrameData frameData, int angle) {
		// Passes each camera frame, its parameters and its rotation to ParamsView for image
		// analysis.
		paramsView.startImageAnalysis(data, parameters,frameData,angle);
	}

	/**
	 * Stops and releases any previous source before creating a new FaceDect and a new source
	 * around FaceDect.authFaceDetector, and then starts it.
	 */
	private void createCameraSourceFront(){
		if (mCameraSource != null) {
			mPreview.stop();
			mCameraSource.release();
			mCameraSource = null;
		}
		faceDect = new FaceDect(AuthenticationCameraActivity.this, mGraphicOverlay);
		mCameraSource = new CameraSource.Builder(context, FaceDect.authFaceDetector)
				.setFacing(1)
				.build();
		startCameraSource();
	}

	/**
	 * Starts or restarts the camera source, if it exists. If the camera source doesn't exist yet
	 * (e.g., because onResume was called before the camera source was created), this will be called
	 * again when the camera source is created.
	 */
	private void startCameraSource() {
		Log.e("startCameraSource", "true");
		if (mCameraSource != null) {
			try {
				mPreview.start(mCameraSource, mGraphicOverlay);
			
			} catch (IOException ioe) {
				// A failed start releases the source and nulls it, so later calls do nothing until
				// createCameraSourceFront runs again.
				mCameraSource.release();
				mCameraSource = null;
			}
		}
	}

}
