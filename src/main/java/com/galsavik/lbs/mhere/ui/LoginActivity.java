/*
 * Login screen: it reads a user name and password, blocks login on devices flagged for mock
 * locations or root, then hands the credentials to AuthManager with loginListener as the callback.
 * On success the listener saves the user name and picks the next screen from stored flags: OTP
 * entry, the face camera flow through moveToFrActivity, or the tour. onCreate runs initialize to
 * wire the views and then resets the reminder preferences. onResume shows a one-time disclosure
 * dialog that leads into the permission request, whose result comes back through
 * onRequestPermissionsResult.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.customViews.DialogHelper;
import com.galsavik.lbs.mhere.data.AuthManager;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.fragments.AboutFragment;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.InputValidator;
import com.galsavik.lbs.mhere.utils.NetworkChecker;
import com.galsavik.lbs.mhere.utils.PermissionManager;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.midebex.vishwamfrlib.ImageAnalysis;

import callbacks.TextCallback;

public class LoginActivity extends Activity {

    Button loginBtn;
    TextInputEditText uName;
    TextInputEditText pwd;
    /**
     * Holds the user name as sent to login, minus any company domain; loginListener saves it on
     * success, so it must be set before authManager.login runs.
     */
    String logicalUserName = "";
    String domainName = "";
    TextView appVersion;
    /**
     * Set true in initialize when a domain name is already stored, which loginListener writes
     * after a successful login.
     */
    boolean isValidUserPresent = false;
    Toast mToast;
    Context mContext;
    LinearLayout mainlogincontainer, container1, container2;
    ImageView mherelogo, jiologo;
    ScrollView mScrollView;
    public Dialog pDialog;
    TextView reset_password;

    /**
     * Recomputed in moveToFrActivity from the stored reference-image flag before it is read.
     */
    boolean isRegistration = true;

    /**
     * Binds views and listeners, so it must run after setContentView, because every findViewById
     * here looks up the login layout.
     */
    private void initialize() {
        DialogHelper.INSTANCE.showSunsetPopUp(this, getString(R.string.meher_discontinued), getString(R.string.please_install), MhereSettings.INSTANCE.getGetSunsetFlag());

        mContext = this;
        loginBtn = findViewById(R.id.login_button);
        uName = findViewById(R.id.username);
        pwd = findViewById(R.id.password);
        mScrollView = findViewById(R.id.scrollview);
        reset_password = findViewById(R.id.reset_password);
        // OR-ing in the underline flag keeps the existing paint flags while drawing the link text
        // underlined.
        reset_password.setPaintFlags(reset_password.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mainlogincontainer = findViewById(R.id.mainlogincontainer);
        container1 = findViewById(R.id.container1);
        container2 = findViewById(R.id.container2);
        mherelogo = findViewById(R.id.mherelogo);
        jiologo = findViewById(R.id.jiologo);
        appVersion = findViewById(R.id.appversion);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            // The label is filled and then hidden, so it takes no layout space; showing it only
            // needs the visibility changed.
            appVersion.setText(MHereConstants.VERSION_PRE + " " + versionName + "release");
            appVersion.setVisibility(View.GONE);

        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for the app's own package is only logged, and the label keeps its
            // layout text.
            String exception_str = e.getMessage();
            DebugLog.e(AboutFragment.class, "----------Caught Error----------" + "\n" + exception_str, true);
        }
        // mToast holds the last message shown; each path cancels it before showing a new one, so
        // messages replace each other instead of queuing.
        mToast = new Toast(this);

        loginBtn.setOnClickListener(loginBtnClickListener);

        // Runs whether focus is gained or lost, scrolling the form by 100 px right and down each
        // time.
        uName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mScrollView.scrollBy(100, 100);
            }
        });

        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mScrollView.scrollBy(100, 100);
            }
        });
        // loginListener writes this key on success, so a non-empty value here marks an existing
        // user in isValidUserPresent.
        domainName = SharedPrefHelper.getRawString(R.string.sharepref_domainname);
        if (domainName != null && !domainName.isEmpty())
            isValidUserPresent = true;

        // Built only above API 22, that is Android 6.0 and later; the analyser lives in a static
        // MHApplication field shared across the app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            MHApplication.imageAnalysis = new ImageAnalysis(getAssets(), this);
            MHApplication.imageAnalysis.initImageAnalysis();
        }
        reset_password.setVisibility(View.VISIBLE);
        reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the address from the string resource in whatever app handles it; a
                    // failure such as no handler is only printed, so the tap does nothing.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_forget_password)));
                    startActivity(browserIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Default reminders: mark-in 10:00, mark-out 19:00, weekdays 0, weekend 2
    private void setDefaultCheckinCheckOutTimes() {
        // Called from every onCreate, so opening the login screen overwrites any reminder times or
        // day settings stored earlier.
        SharedPrefHelper.putInt(R.string.sharepref_reminderstatus, 1);
        SharedPrefHelper.putInt(R.string.sharepref_hour_mark_in, 10);
        SharedPrefHelper.putInt(R.string.sharepref_minute_mark_in, 0);
        SharedPrefHelper.putInt(R.string.sharepref_hour_mark_out, 19);
        SharedPrefHelper.putInt(R.string.sharepref_minute_mark_out, 0);
        SharedPrefHelper.putInt(R.string.sharepref_monday, 0);
        SharedPrefHelper.putInt(R.string.sharepref_tuesday, 0);
        SharedPrefHelper.putInt(R.string.sharepref_wednesday, 0);
        SharedPrefHelper.putInt(R.string.sharepref_thursday, 0);
        SharedPrefHelper.putInt(R.string.sharepref_friday, 0);
        SharedPrefHelper.putInt(R.string.sharepref_saturday, 2);
        SharedPrefHelper.putInt(R.string.sharepref_sunday, 2);
    }

    /**
     * Does the real login after loginBtnClickListener has checked both fields; it repeats that
     * check, so it stays correct if called from elsewhere.
     */
    void logInButtonPressed() {
        // Mock-location and root checks come first and return early, so neither key generation nor
        // a network request happens on such devices.
        if (AppHelper.isMockSettingsON(LoginActivity.this)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = AppUtils.showCustomMockLogoffToast();
            return;
        } else if (AppHelper.isDeviceRooted(LoginActivity.this)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = AppUtils.showCustomRootedLogoffToast();
            return;
        }
        // Resets the stored version-check time to 0 before each login attempt.
        SharedPrefHelper.putLong(R.string.sharepref_time_versionchk, 0);
        // A fresh random value shifted by MHereConstants.SHIFT is saved as the key in the private
        // user-data preferences; commit writes synchronously, so the key is stored before
        // AuthManager is created.
        String asciiKeyInCaesar = CryptoUtils.encryptCaesar(AppUtils.randomGen(), MHereConstants.SHIFT);
        SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.sharepref_userdata), MODE_PRIVATE).edit();
        editor.putString(getResources().getString(R.string.sharepref_KEY), asciiKeyInCaesar);
        editor.commit();

        if (InputValidator.instance.isNotBlank(uName.getText().toString())
                && InputValidator.instance.isNotBlank(pwd.getText().toString())) {
            if (NetworkChecker.validator.isNetworkAvailable()) {
                AuthManager authManager = new AuthManager(mContext, loginListener);
                if (uName.getText().toString().contains("@company.example")) {
                    logicalUserName = uName.getText().toString().split("@")[0];
                } else
                    logicalUserName = uName.getText().toString().trim();
                // The server gets the name lower-cased, while logicalUserName itself keeps its
                // case, and that form is what loginListener stores.
                authManager.login(logicalUserName.toLowerCase().trim(), pwd.getText().toString());
            } else {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                mToast.show();
            }
        } else {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(mContext, getResources().getString(R.string.credentials_not_filled), Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * The blank check here only decides between calling logInButtonPressed and showing the
     * empty-fields message.
     */
    View.OnClickListener loginBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (InputValidator.instance.isNotBlank(uName.getText().toString())
                    && InputValidator.instance.isNotBlank(pwd.getText().toString())) {
                logInButtonPressed();
            } else {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContext, getResources().getString(R.string.credentials_not_filled), Toast.LENGTH_SHORT);
                mToast.show();
            }
        }
    };

    View.OnClickListener guestBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(LoginActivity.this, MHereConstants.COMING_SOON_MESSAGE, Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Chooses the face step after login from the stored reference-image flag: a stored false sends
     * the user to registration, while true or a missing value goes to authentication.
     */
    void moveToFrActivity() {

        isRegistration = !SharedPrefHelper.getBoolean(R.string.sharepref_is_reference_image_uploaded, true);
        if (isRegistration) {

            Intent intent = new Intent(LoginActivity.this, RegistrationCameraActivity.class);
            intent.putExtra("isLogin", true);
            intent.putExtra("isReRegister",false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 998);
            // Finishing right after starting the next screen keeps login off the back stack.
            finish();
        } else {

            Intent intent = new Intent(LoginActivity.this, AuthenticationCameraActivity.class);
            intent.putExtra("isLogin", true);
            intent.putExtra("isReRegister",false);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Receives AuthManager's outcome for the request made in logInButtonPressed; the token from a
     * success is passed on only in the OTP branch.
     */
    TextCallback loginListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String AccessToken) {

            MhereSettings.INSTANCE.setFirstCheckIn(false);

            // Storing the name under the domain-name key is what initialize later reads as an
            // existing user.
            SharedPrefHelper.putRawString(R.string.sharepref_domainname, logicalUserName);
            SharedPrefHelper.putInt(R.string.sharepref_maptype, MHereConstants.DEFAULT_MAP_TYPE);

            // If the OTP flag is true, the token goes both into the intent and into preferences,
            // and the cleared task leaves OTP entry as the only screen.
            if (SharedPrefHelper.getBoolean(R.string.sharepref_is_otp_login, false)) {
                final Intent newIntent = new Intent(mContext, OTPActivity.class);
                newIntent.putExtra("OTPAccessToken", AccessToken);
                SharedPrefHelper.putRawString(R.string.sharepref_is_otp_access_token, AccessToken);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(newIntent, 998);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            } else if(!SharedPrefHelper.getBoolean(R.string.sharepref_is_otp_login,true) && SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled, true))
            {
                // Reached only when the OTP flag is stored as false and the FR flag is true or
                // missing.
                moveToFrActivity();
            }
            else {
                //first time login and otp not required
                Intent intent = new Intent(mContext, TourActivity2.class);
                // Also reached when the OTP flag is missing: the first check reads it as false and
                // the second as true, so neither branch above runs; the same holds when FR is
                // stored as false.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isFirstTime", true);
                startActivityForResult(intent, 998);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        }

        @Override
        public void onThreadFailure(String response) {
            // Every failure, whatever the response text, shows the same message and leaves the
            // user on this screen to try again.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.user_auth_fail), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma_login);
        DebugLog.v(LoginActivity.class, "onCreate", true);

        initialize();

        setDefaultCheckinCheckOutTimes();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is forwarded to PermissionManager; other codes are ignored.
        switch (requestCode) {
            case 0:
                PermissionManager.getInstance().onPermissionResult(this, grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // showInAppDisclosureDialogue sets this flag, so once it has run the dialog does not
        // return on later resumes.
        if (!SharedPrefHelper.getBoolean(R.string.prominent_in_app_loaded, false))
            showInAppDisclosureDialogue();
    }

    /**
     * Prominent in App disclosure Dialogue
     */
    void showInAppDisclosureDialogue() {

        // The flag is saved before the dialog shows, so it counts as seen even if the activity is
        // finishing and the dialog is skipped.
        SharedPrefHelper.putBoolean(R.string.prominent_in_app_loaded, true);
        final Dialog customConfirmDialog = new Dialog(LoginActivity.this);
        customConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customConfirmDialog.setContentView(R.layout.custom_in_app_disclosure_dialogue);

        TextView okBtn = customConfirmDialog.findViewById(R.id.okButton);
        TextView cancelBtn = customConfirmDialog.findViewById(R.id.button2);
        okBtn.setVisibility(View.VISIBLE);
        // Both buttons do the same thing: close the dialog and start the permission request, so
        // dismissing it does not skip the permissions.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customConfirmDialog.dismiss();
                PermissionManager.getInstance().requestPermissions(LoginActivity.this, true);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customConfirmDialog.dismiss();
                PermissionManager.getInstance().requestPermissions(LoginActivity.this, true);
            }
        });

        // Not cancelable, so back or an outside tap cannot close it; it ends only through one of
        // its two buttons.
        customConfirmDialog.setCancelable(false);
        if (!isFinishing() && !customConfirmDialog.isShowing()) {
            customConfirmDialog.show();
        }
    }

}
