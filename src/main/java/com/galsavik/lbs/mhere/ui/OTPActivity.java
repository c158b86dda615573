/*
 * Shows the one-time-code screen that follows login. It reads the header message and the code
 * access token from shared preferences, then hands the typed code to AuthManager. A successful
 * check leads to the face-recognition camera when that feature is enabled, and otherwise to the
 * tour screen. Three server error codes keep the user here with the message in the header. Any
 * other error clears user data and returns to login. Resend uses the same stored token but has its
 * own callback, which writes only to the header text.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AuthManager;
import com.galsavik.lbs.mhere.data.FaceRecognitionApi;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.InputValidator;
import com.galsavik.lbs.mhere.utils.NetworkChecker;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.TextCallback;

public class OTPActivity extends AppCompatActivity {
    public Dialog pDialog;
    ImageView backArrowIcon;
    TextInputEditText OTP;
    TextView otpInitialText;
    Context mContext;
    /**
     * Recomputed in moveToFrActivity from the stored upload flag: true selects the registration
     * camera, false the authentication camera.
     */
    Boolean isRegistration = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logVerbose(OTPActivity.class, "onCreate", true);
        mContext = this;
        setContentView(R.layout.ma_otp);
        initialize();
        getSupportActionBar().hide();
        otpInitialText.setText("Your "+SharedPrefHelper.getString(R.string.sharepref_otp_message));
        // Both click listeners pass this token to AuthManager, so it must be loaded before any
        // button press; a blank stored value is sent as is.
        OTPAccessToken = SharedPrefHelper.getRawString(R.string.sharepref_is_otp_access_token);
    }

    public void initialize() {
        resendOTP = findViewById(R.id.resendotp_button);
        verifyOTP = findViewById(R.id.verifyotp_button);
        OTP = findViewById(R.id.otp);
        OTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // submit automatically once six digits are entered
                if (s.length() == 6) {
                    // callOnClick runs verifyOTPOnClickListener directly, so the blank, length,
                    // numeric and network checks still apply. The watcher only counts characters,
                    // so six non-digits also fire the click but fail the numeric check there.
                    verifyOTP.callOnClick();
                }
            }
        });
        backArrowIcon = findViewById(R.id.left_arrow);
        otpInitialText = findViewById(R.id.otp_header_text);
        // The listener fields are initialised when the activity is constructed, before onCreate
        // runs, so they are non-null here even though they are declared further down.
        verifyOTP.setOnClickListener(verifyOTPOnClickListener);
        resendOTP.setOnClickListener(resendOTPOnClickListener);
        backArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    View.OnClickListener resendOTPOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new AuthManager is built on every click and bound to ResendOTPListener; without a
            // network the click does nothing and shows nothing.
            AuthManager authManager = new AuthManager(mContext, ResendOTPListener);
            if (NetworkChecker.validator.isNetworkAvailable())
                authManager.resendOTP(OTPAccessToken,false);
        }
    };
    String OTPAccessToken;
    Button verifyOTP;
    TextView resendOTP;
    View.OnClickListener verifyOTPOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AuthManager authManager = new AuthManager(mContext, OTPListener);
            // The text is trimmed before each check, so " 123456 " is sent as "123456". Blank,
            // wrong-length or non-numeric input, or no network, makes the click a silent no-op.
            if (InputValidator.instance.isNotBlank(OTP.getText().toString().trim()) &&
                    (OTP.getText().toString().trim().length() == MHereConstants.OTPlength) &&
                    InputValidator.instance.isNumeric(OTP.getText().toString().trim()))
                if (NetworkChecker.validator.isNetworkAvailable())
                    authManager.verifyOTP(OTP.getText().toString().trim(), OTPAccessToken,false);
        }
    };

    /**
     * Handles the outcome of verifyOTP: success routes onward, and failure is sorted by its error
     * code.
     */
    TextCallback OTPListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {
            // The face-recognition flag defaults to false when absent, so such a user goes to the
            // tour screen.
            if (SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled, false)){
                moveToFrActivity();
            }
            else {
                Intent intent = new Intent(mContext, TourActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The tour screen is opened with a cleared task top and isFirstTime set, and this
                // screen finishes so Back cannot return to it.
                intent.putExtra("isFirstTime", true);
                startActivityForResult(intent, 998);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        }

        @Override
        public void onThreadFailure(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                String error_message = jObject.getString(MHereConstants.JKEY_ERROR_MSG);
                // The error message is read before the code, so a body missing the message key
                // falls to the catch even if it has a code. SO0103 must equal the code field,
                // while SO0104 and SO0106 match anywhere in the raw response text.
                if (jObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.SO0103) ||
                        response.contains(MHereConstants.SO0104) ||
                        response.contains(MHereConstants.SO0106)) {
                    otpInitialText.setText(error_message);
                } else {
                    Toast.makeText(OTPActivity.this.mContext, error_message, Toast.LENGTH_LONG).show();
                    // Any other code ends the session: data is cleared and services stopped before
                    // login starts, and this activity finishes unless it is already finishing.
                    AppUtils.clearUserDataAndStopServices();
                    Intent intent = new Intent(OTPActivity.this.mContext, LoginActivity.class);
                    OTPActivity.this.mContext.startActivity(intent);
                    if (!((Activity) OTPActivity.this.mContext).isFinishing()) {
                        ((Activity) OTPActivity.this.mContext).finish();
                    }
                }
            } catch (JSONException jException) {
                // A body that is not JSON, or lacks either key, only shows the generic
                // auth-failure toast and leaves the user on this screen.
                jException.printStackTrace();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
            }
        }
    };

    //-------------------Resend otp callback listener----------------
    TextCallback ResendOTPListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {
            // The raw response body becomes the header text.
            otpInitialText.setText(response);
        }

        @Override
        public void onThreadFailure(String response) {
            // Same classification as the verify failure: three codes stay on screen, and all
            // others log the user out.
            try {
                JSONObject jObject = new JSONObject(response);
                String error_message = jObject.getString(MHereConstants.JKEY_ERROR_MSG);
                if (jObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.SO0103) ||
                        response.contains(MHereConstants.SO0104) ||
                        response.contains(MHereConstants.SO0106)) {
                    otpInitialText.setText(error_message);
                } else {
                    Toast.makeText(OTPActivity.this.mContext, error_message, Toast.LENGTH_LONG).show();
                    AppUtils.clearUserDataAndStopServices();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    OTPActivity.this.mContext.startActivity(intent);
                    if (!((Activity) OTPActivity.this.mContext).isFinishing()) {
                        ((Activity) OTPActivity.this.mContext).finish();
                    }
                }
            } catch (JSONException jException) {
                jException.printStackTrace();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
            }
        }
    };

    void moveToFrActivity() {
        // The upload flag defaults to true, so a missing preference gives isRegistration false and
        // opens the authentication camera. A stored false, as written by
        // setInitialUserReferenceCheckResults, opens registration.
        isRegistration = !SharedPrefHelper.getBoolean(R.string.sharepref_is_reference_image_uploaded, true);
        if (isRegistration) {
            Intent intent = new Intent(this, RegistrationCameraActivity.class);
            intent.putExtra("isLogin", true);
            intent.putExtra("isReRegister", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 998);
            finish();
        } else {
            Intent intent = new Intent(this, AuthenticationCameraActivity.class);
            intent.putExtra("isLogin", true);
            intent.putExtra("isReRegister", false);
            // This path forwards its result through the camera screen, while the registration path
            // starts a new task with a request code.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default handling, Back always opens login with CLEAR_TOP and NEW_TASK instead
        // of the previous screen; the arrow icon takes the same path.
        super.onBackPressed();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 998);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    /**
     * Either outcome first closes the progress dialog. Success then routes through
     * moveToFrActivity, and failure shows the generic auth-failure toast.
     */
    TextCallback saveReferenceApiResponse = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {
            dismissDialogue();
            moveToFrActivity();
        }

        @Override
        public void onThreadFailure(String response) {
            dismissDialogue();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    void saveCheckReferenceData() {
        // Uses the application context; the save result arrives in saveReferenceApiResponse.
        FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(getApplicationContext(), saveReferenceApiResponse);
        faceRecognitionApi.saveUserReference(false);
    }

    void setInitialUserReferenceCheckResults() {
        // Empties every stored reference-check field and marks the reference image as not
        // uploaded, which steers the next moveToFrActivity call to registration.
        SharedPrefHelper.putString(R.string.sharepref_user_reference_latency, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_frp_in_time, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_frp_out_time, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_frp_request_time, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_frp_response_time, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_frp_response_code, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_status, "");
        SharedPrefHelper.putString(R.string.sharepref_user_reference_error, "");
        SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded, false);
        SharedPrefHelper.putString(R.string.sharepref_user_reference_x_call_id, "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showProgressDailogue(String textMessage) {
        if (!isFinishing()) {
            // Any dialog already showing is dismissed and its request timeout cancelled before it
            // is replaced, so only one progress dialog is tracked in pDialog.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(this);
            }
        }

        pDialog = new Dialog(this, R.style.myDialogTheme);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.pdialog_withtext_layout);
        TextView progressTxt_Message = pDialog
                .findViewById(R.id.progressMessageTxt);
        progressTxt_Message.setText(textMessage);

        Animation animRotate = AnimationUtils.loadAnimation(this,
                R.anim.loading_anim);
        animRotate.setInterpolator(this, android.R.anim.linear_interpolator);
        ProgressBar progress_bar = pDialog.findViewById(R.id.progressBar);

        progress_bar.startAnimation(animRotate);
        animRotate.setDuration(2000);
        progress_bar.startAnimation(animRotate);
        // Not cancelable, so it closes only through dismissDialogue or the next
        // showProgressDailogue call.
        pDialog.setCancelable(false);
        pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        if (!isFinishing()) {
            // The dialog is registered with AppUtils and shown only while the activity is not
            // finishing; otherwise it is built but never displayed.
            AppUtils.registerDialog(this, pDialog, MHereConstants.MO_RGC);
            pDialog.show();
        }
    }

    public void dismissDialogue()
    {
        // Does nothing when the activity is finishing or no dialog is showing; otherwise it also
        // cancels the request timeout started with the dialog.
        if(!isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(this);
            }
        }
    }
}
