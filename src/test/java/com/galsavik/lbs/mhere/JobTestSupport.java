package com.galsavik.lbs.mhere;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared job-test setup: the backend stand-in, waiting on the main looper, typing and clicking. */
public abstract class JobTestSupport {
    /**
     * Starts the backend stand-in. Each test is a fresh app start: no local-broadcast receivers of earlier tests'
     * activities, and the login screen's location disclosure counts as seen (SessionJobsTest shows it).
     */
    @Before
    public void startBackend() throws Exception {
        backend.BackendStub.start();
        java.lang.reflect.Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        com.galsavik.lbs.mhere.utils.SharedPrefHelper.putBoolean(R.string.prominent_in_app_loaded, true);
    }

    /** Runs the main looper until cond holds (at most 10 s); returns the final value. */
    public static boolean waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** Runs the main looper until cond holds; fails the test (naming the latest toast) when it doesn't within 10 s. */
    public static void await(BooleanSupplier cond) {
        assertTrue("timed out, toast " + ShadowToast.getTextOfLatestToast(), waitFor(cond));
    }

    /** The next activity a started (waits for it); null if none. */
    public static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    public static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    public static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /** GET on the backend stand-in (its __stub helpers, or a path with an access token); the body, also for errors. */
    public static String get(String url, String... accessToken) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
            if (accessToken.length > 0) c.setRequestProperty("access_token", accessToken[0]);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The OTP the stand-in sent last to empId ("" for any employee), as the SMS would show it. */
    public static String sentOtp(String empId) {
        return get("https://server.example/__stub/otp?empId=" + empId).replaceAll(".*\"response\":\"(\\d+)\".*", "$1");
    }

    /** Logs in through the real login screen and returns the intent it starts next. */
    public static Intent login(String user, String pass) {
        Activity a = Robolectric.buildActivity(com.galsavik.lbs.mhere.ui.LoginActivity.class).setup().get();
        type(a, R.id.username, user);
        type(a, R.id.password, pass);
        click(a, R.id.login_button);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    public static android.app.Application app() { return RuntimeEnvironment.getApplication(); }
}
