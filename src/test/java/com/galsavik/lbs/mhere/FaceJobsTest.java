/*
 * Runs face registration and verification end to end through the camera activities. Login returns
 * the registration screen for an employee with no registered face; capture opens whatever screen
 * an intent names, feeds it one JPEG frame through its OnCaptureListener and returns the next
 * intent, which is captured again to verify. The second half reuses MarkInOutJobsTest.home to
 * check that marking in first asks for face verification and then sends feedback. Another test
 * checks that verifying without a registered face fails with a toast and stores no face code.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;

import com.galsavik.lbs.mhere.ui.AuthenticationCameraActivity;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.RegistrationCameraActivity;
import com.galsavik.lbs.mhere.ui.TourActivity2;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * Face registration and verification from the camera screens against the server stand-in.
 * The preview frame is handed to the screens' capture callback (onCapture) as the face SDK stand-in
 * does, as a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceJobsTest {

    /**
     * This class does not extend JobTestSupport, so before each test it starts the backend stub
     * and sets up camera access itself.
     */
    @Before
    public void backend() {
        backend.BackendStub.start();
        camera();
    }

    /** The camera permission, and an ANDROID_ID as a device has (Robolectric's is unset; the uploads send it). */
    static void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
    }

    /** A preview-sized frame as JPEG (Robolectric's YuvImage does not encode, so the frame is drawn as a bitmap). */
    static byte[] previewJpeg() {
        // A flat-coloured 320 by 240 bitmap, compressed as JPEG at quality 95; only the encoded
        // bytes are passed on.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(200, 160, 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Opens the camera screen the intent names and captures one preview frame; returns the intent it starts next. */
    static Intent capture(Intent screen) throws Exception {
        // The class is resolved from the intent's component name, so the same helper drives both
        // the registration and the authentication screen.
        Class<? extends Activity> c = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, screen).setup().get();
        ((com.midebex.vishwamfrlib.FRCaptureView.FaceDect.OnCaptureListener) a).onCapture(previewJpeg(), 0);
        // Either a next started activity or the screen finishing ends the wait;
        // getNextStartedActivity then pops that intent, or gives null if the screen only finished.
        JobTestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null || a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void registersThenVerifiesAtLoginAndBeforeMarkingIn() throws Exception {
        // For this employee, login leads to face registration.
        Intent reg = JobTestSupport.login("meena", "Meena#2024");
        assertEquals(RegistrationCameraActivity.class.getName(), reg.getComponent().getClassName());
        // A frame captured on registration moves on to authentication, and one captured on
        // authentication moves on to the tour.
        Intent auth = capture(reg);
        assertEquals(AuthenticationCameraActivity.class.getName(), auth.getComponent().getClassName());
        Intent tour = capture(auth);
        assertEquals(TourActivity2.class.getName(), tour.getComponent().getClassName());
        // After both steps, the stored call id must begin with the expected prefix and the raw
        // stored status must be "1".
        assertTrue(SharedPrefHelper.getString(R.string.sharepref_FR_xcallid).startsWith("XC-P1003"));
        assertEquals("1", SharedPrefHelper.getRawString(R.string.sharepref_FR_status));

        // The face is verified again before marking in, the feedback is uploaded, then the mark-in is sent.
        DashboardActivity d = MarkInOutJobsTest.home(19.0760, 72.8777, false);
        // The mark-in click first shows a dialog, and its positive button starts verification for
        // a result.
        d.findViewById(R.id.btnMarkIn).performClick();
        JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_button1).performClick();
        JobTestSupport.await(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        // The verification intent comes from the for-result queue; the same start is also recorded
        // as a plain start, so it is popped there as well.
        Intent verify = shadowOf(d).getNextStartedActivityForResult().intent;
        shadowOf(d).getNextStartedActivity();
        // isCheckIn set to true marks this as the verification done before a mark-in.
        assertTrue(verify.getBooleanExtra("isCheckIn", false));
        capture(verify);
        // The verification result is handed to the dashboard by hand, since Robolectric does not
        // route results between activities on its own.
        shadowOf(d).receiveResult(verify, Activity.RESULT_OK, null);
        Dialog feedback = ShadowDialog.getLatestDialog();
        // A thumbs-up and a comment are submitted; the backend's feedback record for the employee
        // must then hold decision yes and that comment.
        feedback.findViewById(R.id.tag_thumbs_up).performClick();
        ((EditText) feedback.findViewById(R.id.quoteTextArea)).setText("quick match");
        feedback.findViewById(R.id.message_dialog_button1).performClick();
        // The marked-in toast shows that the mark-in went out after the feedback step.
        JobTestSupport.await(() -> d.getString(R.string.label_marked_in).equals(ShadowToast.getTextOfLatestToast()));
        String given = JobTestSupport.get("https://server.example/__stub/feedback?empId=P1003");
        assertTrue(given, given.contains("\"decision\":\"yes\",\"comment\":\"quick match\""));
    }

    @Test
    public void verificationWithoutARegisteredFaceFails() throws Exception {
        // This employee has no registered face, so verification is opened directly with isCheckIn
        // set.
        JobTestSupport.login("asha", "Asha#2024");
        // Resetting first keeps any toast raised during login from ending the wait below.
        ShadowToast.reset();
        Intent check = new Intent(RuntimeEnvironment.getApplication(), AuthenticationCameraActivity.class).putExtra("isCheckIn", true);
        capture(check);
        JobTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No face registered for Asha Rao. Please register first.", ShadowToast.getTextOfLatestToast());
        // The failed verification leaves the stored face code empty.
        assertEquals("", SharedPrefHelper.getRawString(R.string.sharepref_fr_code));
    }
}
