/*
 * Exercises the session lifecycle end to end under Robolectric: splash routing, login and its
 * refusals, the location disclosure and permission recovery, OTP, the first-run tour, drawer
 * logout, access-token refresh and the encryption of stored values. Each test walks from screen to
 * screen by reading the intent an activity started from its shadow and building the activity it
 * names. The tests check stored preferences, toasts, dialogs and the test server's replies.
 * Network work finishes off the main thread, so results that depend on it are polled with waitFor
 * rather than read at once.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.ErrorPermissionActivity;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.ui.OTPActivity;
import com.galsavik.lbs.mhere.ui.RegistrationCameraActivity;
import com.galsavik.lbs.mhere.ui.SplashActivity;
import com.galsavik.lbs.mhere.ui.TourActivity2;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import callbacks.TextCallback;

/** Launch, login, OTP, first-run tour, logout, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends JobTestSupport {

    /**
     * Reads the stored access token through SharedPrefHelper.getString; an empty string means
     * there is no session.
     */
    static String token() { return SharedPrefHelper.getString(R.string.sharepref_accesstoken); }

    /**
     * Advancing the main looper's clock by two seconds lets the splash's delayed work run, and the
     * intent it started shows where the launch routed.
     */
    static Intent launch() {
        Activity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted(s);
    }

    /**
     * Polls until any toast has been shown and returns the latest one, so if a toast already
     * exists it returns at once, without waiting for a newer one.
     */
    static String toast() { waitFor(() -> ShadowToast.getTextOfLatestToast() != null); return ShadowToast.getTextOfLatestToast(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    // First launch goes to login; a plain login stores the session and opens the tour; the next launch
    // refreshes the profile and banners once and opens one dashboard.
    @Test
    public void launchLoginAndRelaunch() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // login returns the intent of the screen that the login opened.
        Intent next = login("Asha@company.example", "Asha#2024");
        assertEquals(TourActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFirstTime", false));
        assertFalse(token().isEmpty());
        assertEquals("P1001", SharedPrefHelper.getString(R.string.sharepref_employeeid));
        // A second splash with the session stored must start exactly one activity, the dashboard.
        Activity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        assertNull("one dashboard", shadowOf(s).getNextStartedActivity());
        assertTrue(AppHelper.isDateToday(MhereSettings.INSTANCE.getGetProfileTime()));
        // The banner call time is polled, since the banner request finishes asynchronously.
        assertTrue(waitFor(() -> AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_bannerapi_call_time, 0))));
    }

    // A stored session from before an upgrade that forces logout is wiped and the user goes to login.
    @Test
    public void launchAfterForcedLogoutUpgradeGoesToLogin() {
        launch();
        login("asha", "Asha#2024");
        SharedPrefHelper.putInt(R.string.sharepref_mandatorylogout, 25);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // The empty token shows that the stored session was cleared, not only that login was
        // shown.
        assertEquals("", token());
    }

    // A first start shows the location disclosure on login; its permission request (asked twice) denied, the
    // recovery screen opens: settings granting every permission lead back to login, exit closes it.
    @Test
    public void disclosureDenialOpensPermissionRecovery() {
        // Clearing this flag makes the login screen show the location disclosure, as on a first
        // start.
        SharedPrefHelper.putBoolean(R.string.prominent_in_app_loaded, false);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, launch()).setup().get();
        Dialog disclosure = ShadowDialog.getLatestDialog();
        assertTrue(disclosure.isShowing());
        // Accepting the disclosure triggers a permission request, which Robolectric records as a
        // started activity whose intent lists the requested names.
        disclosure.findViewById(R.id.okButton).performClick();
        for (int i = 0; i < 2; i++) {
            Intent ask = shadowOf(l).getNextStartedActivity();
            String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // The activity reads one denied code per requested name, returned along with the
            // names, as the user refusing each permission.
            int[] denied = new int[asked.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            shadowOf(l).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        }
        Intent err = shadowOf(l).getNextStartedActivity();
        assertEquals(ErrorPermissionActivity.class.getName(), err.getComponent().getClassName());
        // The login screen finishes itself once the recovery screen is opened.
        assertTrue(l.isFinishing());

        ErrorPermissionActivity e = Robolectric.buildActivity(ErrorPermissionActivity.class, err).setup().get();
        click(e, R.id.mobilesettings);
        Intent settings = shadowOf(e).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The result code is the same on both returns from settings; only the permissions granted
        // by the time of return decide whether login is started.
        shadowOf(e).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull("still denied: stays", shadowOf(e).getNextStartedActivity());
        // Granting these five permissions on the application shadow is what makes the next return
        // from settings route to login.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(e).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        click(e, R.id.exitBtn);
        assertTrue(e.isFinishing());
    }

    // On Android 11 and later the disclosure's first request asks foreground location without background
    // location (a request mixing them is ignored by the system); granting it stays on login.
    @Test
    public void disclosureAsksForegroundLocationAlone() {
        SharedPrefHelper.putBoolean(R.string.prominent_in_app_loaded, false);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, launch()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        Intent ask = shadowOf(l).getNextStartedActivity();
        // The first request must include fine location and leave background location out.
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The grant is applied on the shadow as well, because the result intent alone does not
        // change what later permission checks report.
        shadowOf(app()).grantPermissions(asked);
        shadowOf(l).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        // Once granted, login opens no recovery screen and stays open.
        assertNull("no error screen", shadowOf(l).getNextStartedActivity());
        assertFalse(l.isFinishing());
    }

    // Login flags route to OTP or face registration.
    @Test
    public void loginRoutesByFlags() {
        launch();
        // This account's login flags send it to OTP, which stores the OTP-login flag and the
        // server message that screen shows.
        Intent otp = login("ravi", "Ravi#2024");
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(SharedPrefHelper.getBoolean(R.string.sharepref_is_otp_login, false));
        assertTrue(SharedPrefHelper.getString(R.string.sharepref_otp_message).contains("OTP sent"));
        // This account's flags route it to face registration, and a separate access token for that
        // flow is stored.
        Intent fr = login("meena", "Meena#2024");
        assertEquals(RegistrationCameraActivity.class.getName(), fr.getComponent().getClassName());
        assertFalse(SharedPrefHelper.getString(R.string.sharepref_accesstoken_for_FR).isEmpty());
    }

    // The checks before the call, and the server's refusal, answer with their messages and stay on login.
    @Test
    public void loginChecksAndRefusals() {
        // The login screen is built directly, without the splash, since only the login form is
        // exercised.
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are caught before any request is made.
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.credentials_not_filled), toast());
        type(a, R.id.username, "asha");
        type(a, R.id.password, "wrong");
        click(a, R.id.login_button);
        // The server's refusal arrives asynchronously, so the toast text is polled.
        assertTrue(waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login stops before calling the server, with the credentials
        // from above still filled in.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.no_network), toast());

        // The network is still unavailable, yet the mock-location message is shown, so the
        // mock-location check runs ahead of the network check.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        click(a, R.id.login_button);
        // This message comes in a toast with a custom view, so its text is read from the view's
        // R.id.text.
        TextView msg = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(a.getString(R.string.mock_location_logoff_msg), msg.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // An app below the server's minimum version gets the server's message and an update notification.
    @Test
    public void loginOnOutdatedAppIsRefused() {
        // Setting the installed version name to 0.9 on the package shadow makes the login run as a
        // version below the server's minimum.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username, "asha");
        type(a, R.id.password, "Asha#2024");
        click(a, R.id.login_button);
        // The server's wording arrives in a toast that is polled, and the dialog then holds the
        // app's own message.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no longer supported")));
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message);
        assertEquals(a.getString(R.string.user_old_version_mandate), msg.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // A wrong OTP keeps the screen with the message, resend shows the new message, the right OTP opens the tour.
    @Test
    public void otpVerifyAndResend() {
        launch();
        login("ravi", "Ravi#2024");
        // An OTPActivity built after login reads the stored OTP message into its header.
        Activity o = Robolectric.buildActivity(OTPActivity.class).setup().get();
        assertTrue(text(o, R.id.otp_header_text).contains("OTP sent"));
        // sentOtp reads the code the test server issued for this employee id; the wrong code is
        // whichever of the two fixed values differs from it, so it can never match by chance.
        String code = sentOtp("P1002");
        // Typing the code is enough to submit it; no button is clicked before the result is
        // checked.
        type(o, R.id.otp, code.equals("111111") ? "222222" : "111111");
        assertTrue(waitFor(() -> text(o, R.id.otp_header_text).startsWith("Invalid OTP")));
        click(o, R.id.resendotp_button);
        assertTrue(waitFor(() -> text(o, R.id.otp_header_text).startsWith("OTP resent")));
        // Resend issues a new code, so it is read again before the right one is typed.
        code = sentOtp("P1002");
        type(o, R.id.otp, code);
        Intent next = nextStarted(o);
        assertEquals(TourActivity2.class.getName(), next.getComponent().getClassName());
        assertFalse(token().isEmpty());
    }

    // The first-run tour syncs today's log, FCM token, banners and profile; it pages and skips to the dashboard.
    @Test
    public void tourSyncsAndSkipsToDashboard() {
        launch();
        login("asha", "Asha#2024");
        // Built with isFirstTime set to true, the extra that login puts on the tour intent, so the
        // tour runs its first-run syncs.
        Activity t = Robolectric.buildActivity(TourActivity2.class, new Intent(app(), TourActivity2.class).putExtra("isFirstTime", true)).setup().get();
        assertTrue(waitFor(() -> AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_bannerapi_call_time, 0))));
        assertTrue(AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_my_status_call_time, 0)));
        assertTrue(AppHelper.isDateToday(MhereSettings.INSTANCE.getGetProfileTime()));
        ViewPager pager = t.findViewById(R.id.viewPager);
        assertEquals(8, pager.getAdapter().getCount());
        // Moving to the eighth and last page, index 7, turns the skip label into Finish, and the
        // same button then opens the dashboard.
        pager.setCurrentItem(7);
        assertEquals("Finish", text(t, R.id.skip_text));
        click(t, R.id.skip_text);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The string extra "true" marks the dashboard as opened from the startup path.
        assertEquals("true", next.getStringExtra("isFromSplash"));
    }

    // Logout from the drawer ends the server session, clears preferences and returns to login.
    @Test
    public void drawerLogout() {
        launch();
        login("asha", "Asha#2024");
        String old = token();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Opening the logout item directly does what choosing it in the drawer does.
        d.displayView(com.galsavik.lbs.mhere.data.MHereConstants.NAV_ID_LOGOUT);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", token());
        // The domain name survives the logout, and here it is read in its stored form.
        assertEquals("asha", SharedPrefHelper.getRawString(R.string.sharepref_domainname));
        // The old token is sent to the profile service after logout, and its AT0102 answer shows
        // the server ended that session; it is polled because the logout call is asynchronous.
        assertTrue(waitFor(() -> get("https://api.example/profileservice/getMyProfile", old).contains("AT0102")));
    }

    // An expired token is refreshed and the failed call replayed; an ended session (AT0102) logs out.
    @Test
    public void tokenRefreshAndSessionEnd() {
        launch();
        login("asha", "Asha#2024");
        String old = token();
        get("https://server.example/__stub/expire?empId=P1001");
        // After the stub call above, the server treats this employee's current token as expired.
        AtomicReference<String> got = new AtomicReference<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextCallback outcome = new TextCallback() {
            public void onThreadSuccess(String r) { got.set("ok"); }
            public void onThreadFailure(String r) { got.set("fail"); }
        };
        // The profile call meets the expired token, refreshes it and replays; success together
        // with a new token shows that both happened.
        new AnnouncementFetcher(host, outcome).getMyProfile();
        assertTrue(waitFor(() -> got.get() != null));
        assertEquals("ok", got.get());
        assertNotEquals(old, token());

        // A replayed call (isFromRefresh) that meets an expired token again tells its own caller of the failure.
        for (int call = 0; call < 3; call++) {
            get("https://server.example/__stub/expire?empId=P1001");
            got.set(null);
            // Each pass expires the token again and calls a different fetcher with its first
            // argument true, so the failure must reach the callback instead of starting another
            // refresh.
            AnnouncementFetcher f = new AnnouncementFetcher(host, outcome);
            if (call == 0) f.getBannersForTheDay(true);
            else if (call == 1) f.getEmployeeBySearch(true, "", "P1001");
            else f.getMyAttendanceForDay(true, "", "", "mystatus");
            assertTrue(waitFor(() -> got.get() != null));
            assertEquals("fail", got.get());
        }

        // The token from before the refresh is put back, and the server has already ended it, so
        // the profile call below is answered with AT0102.
        SharedPrefHelper.putString(R.string.sharepref_accesstoken, old);
        SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime, 0);
        new AnnouncementFetcher(host, new TextCallback() {
            public void onThreadSuccess(String r) { }
            public void onThreadFailure(String r) { }
        }).getMyProfile();
        // The end of the session clears the token and shows a dialog.
        assertTrue(waitFor(() -> token().isEmpty()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // An approval-status call answered AT0102 within the session buffer is sent again, and its caller gets the status.
    @Test
    public void approvalStatusRetriedWithinTheSessionBuffer() throws Exception {
        login("asha", "Asha#2024");
        String live = token();
        // "ended" is not a live token, so the first approval-status call is answered with AT0102.
        SharedPrefHelper.putString(R.string.sharepref_accesstoken, "ended");
        AtomicReference<String> got = new AtomicReference<>();
        new AnnouncementFetcher(Robolectric.buildActivity(Activity.class).setup().get(), new TextCallback() {
            public void onThreadSuccess(String r) { got.set(r); }
            public void onThreadFailure(String r) { got.set(r); }
        }).getManagerApprovalStatus(false);
        Thread.sleep(2000); // the AT0102 reply waits on the main looper; the retry reads the token again
        // The live token is put back after the first call went out but before the retry reads it,
        // so only the retry succeeds.
        SharedPrefHelper.putString(R.string.sharepref_accesstoken, live);
        assertTrue(waitFor(() -> got.get() != null));
        // The reply text is also the assert message, so a failure shows what came back.
        assertTrue(got.get(), got.get().contains("managerApprovalStatus"));
    }

    // Each stored value is encrypted with its own nonce: one text stored twice reads back from two different cipher texts.
    @Test
    public void storedValuesDoNotShareANonce() {
        login("asha", "Asha#2024");
        // The same plain text is stored under two keys, then compared in stored form and after
        // decoding.
        SharedPrefHelper.putString(R.string.sharepref_name, "Asha Rao");
        SharedPrefHelper.putString(R.string.sharepref_emailid, "Asha Rao");
        assertNotEquals(SharedPrefHelper.getRawString(R.string.sharepref_name), SharedPrefHelper.getRawString(R.string.sharepref_emailid));
        assertEquals("Asha Rao", SharedPrefHelper.getString(R.string.sharepref_name));
        assertEquals("Asha Rao", SharedPrefHelper.getString(R.string.sharepref_emailid));
    }
}
