package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galsavik.lbs.mhere.ui.AuthenticationCameraActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * J4/J5 face registration and verification from the camera screens against the server stand-in.
 * The preview frame is handed to the screens' capture callback (onCapture) as the face SDK stand-in
 * does, as a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceJobsTest {

    @Before
    public void backend() {
        backend.BackendStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a device has an ANDROID_ID; Robolectric's is unset
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        // the manifest carries no versionName (the app sends it as a header)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "4.4.4";
    }

    /** A preview-sized frame as JPEG (Robolectric's YuvImage does not encode, so the frame is drawn as a bitmap). */
    static byte[] previewJpeg() {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(200, 160, 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Opens the camera screen the intent names and captures one preview frame; returns the intent it starts next. */
    static Intent capture(Intent screen) throws Exception {
        Class<? extends Activity> c = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, screen).setup().get();
        ((com.midebex.vishwamfrlib.FRCaptureView.FaceDect.OnCaptureListener) a).onCapture(previewJpeg(), 0);
        JobTestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null || a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void registersThenVerifiesAtLogin() throws Exception {
        Intent reg = JobTestSupport.login("meena", "Meena#2024");
        assertEquals(RegistrationCameraActivity.class.getName(), reg.getComponent().getClassName());
        Intent auth = capture(reg);
        assertEquals(AuthenticationCameraActivity.class.getName(), auth.getComponent().getClassName());
        Intent tour = capture(auth);
        assertEquals(TourActivity2.class.getName(), tour.getComponent().getClassName());
        assertTrue(SharedPrefHelper.getString(R.string.sharepref_FR_xcallid).startsWith("XC-P1003"));
        assertEquals("1", SharedPrefHelper.getRawString(R.string.sharepref_FR_status));
    }

    @Test
    public void verificationWithoutARegisteredFaceFails() throws Exception {
        JobTestSupport.login("asha", "Asha#2024");
        ShadowToast.reset();
        Intent check = new Intent(RuntimeEnvironment.getApplication(), AuthenticationCameraActivity.class).putExtra("isCheckIn", true);
        capture(check);
        JobTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No face registered for Asha Rao. Please register first.", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefHelper.getRawString(R.string.sharepref_fr_code));
    }
}
