/*
 * Walks the app screen by screen in Robolectric. It starts backend.BackendStub, takes the
 * package's launcher intent, builds each target activity, lets it run, prints its texts,
 * fragments, toasts and dialogs, and saves a PNG. When a screen does not start the next one by
 * itself, act types the -D inputs and taps a button, and the next started intent is followed. The
 * walk ends at DashboardActivity, at an intent with no component, when nothing new starts, or
 * after -Dmax screens.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.ui.OTPActivity;
import com.galsavik.lbs.mhere.ui.TourActivity2;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches the app as Android would (the manifest's launcher activity under the application
 * class), follows every activity it starts, prints each screen and writes it as a PNG.
 * Run: mvn -q test -Dtest=Launch [-Duser=.. -Dpassword=.. -Dotp=.. -Dwait=5 -Dmax=8 -Dout=target/screens]
 * Without -Dotp, the OTP screen gets the OTP the stand-in sent (the SMS).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * The last toast text and dialog already printed, kept across settle calls so each one is
     * printed only once.
     */
    String toast;
    Dialog dialog;

    @Test
    public void launch() throws Exception {
        backend.BackendStub.start();
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the package has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File out = new File(System.getProperty("out", "target/screens"));
        out.mkdirs();
        int max = Integer.getInteger("max", 8);
        for (int n = 1; n <= max && intent != null; n++) {
            // An intent with no component resolves outside the app, so the walk stops there.
            if (intent.getComponent() == null) {
                System.out.println("== leaves the app: " + intent);
                return;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible before any
            // looper time passes.
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            // Settling first lets screens that move on by themselves, for example through a
            // delayed post, start their successor without any input.
            boolean started = settle(a);
            show(n, a, out);
            if (a instanceof DashboardActivity) return;
            // The result of the second settle is ignored; the next intent is read either way.
            if (!started && act(a)) settle(a);
            // getNextStartedActivity consumes the intent, and null ends the loop.
            intent = shadowOf(a).getNextStartedActivity();
        }
        System.out.println("== no new activity started");
    }

    /** What a user does on the first screens: type the -D inputs and press the button. */
    boolean act(Activity a) {
        // Without -Duser, act does nothing on the login and OTP screens, so the walk stops there.
        String user = System.getProperty("user"), password = System.getProperty("password"), otp = System.getProperty("otp");
        if (a instanceof LoginActivity && user != null) {
            ((TextView) a.findViewById(R.id.username)).setText(user);
            ((TextView) a.findViewById(R.id.password)).setText(password == null ? "" : password);
            return click(a, R.id.login_button);
        }
        if (a instanceof OTPActivity && user != null) {
            if (otp == null) { // the SMS: the OTP the stand-in sent last
                otp = com.galsavik.lbs.mhere.JobTestSupport.sentOtp("");
                System.out.println("   SMS: OTP " + otp);
            }
            ((TextView) a.findViewById(R.id.otp)).setText(otp); // six digits submit by themselves
            System.out.println("   typed otp");
            // A six-digit OTP returns true without a tap. Any other length taps the verify button.
            return otp.length() == 6 || click(a, R.id.verifyotp_button);
        }
        // The tour is skipped whether or not -Duser is given.
        if (a instanceof TourActivity2) return click(a, R.id.skip_text);
        return false;
    }

    boolean click(Activity a, int id) {
        View v = a.findViewById(id);
        System.out.println("   tap " + a.getResources().getResourceEntryName(id));
        // performClick returns true only when the view has a click listener, and that decides
        // whether launch settles again.
        return v.performClick();
    }

    /** Runs the main looper (and its delayed posts) until an activity is started or -Dwait seconds pass. */
    boolean settle(Activity a) throws InterruptedException {
        // With the default wait of 5, the loop runs for 5000 ms of wall time. Each round advances
        // the looper by 100 ms and then sleeps 50 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 5);
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock forward, so posts delayed by up to 100 ms also run
            // in this round.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // String.valueOf turns a missing toast into "null", which the getLatestToast check
            // stops from being printed.
            String t = String.valueOf(ShadowToast.getTextOfLatestToast());
            if (ShadowToast.getLatestToast() != null && !t.equals(toast)) System.out.println("   toast: " + (toast = t));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != dialog && d.isShowing()) {
                dialog = d;
                StringBuilder sb = new StringBuilder();
                texts(d.getWindow().getDecorView(), sb);
                System.out.println("   dialog " + d.getClass().getSimpleName() + ":" + sb);
            }
            // peek leaves the intent in place so that launch can take it afterwards.
            if (shadowOf(a).peekNextStartedActivity() != null) return true;
            Thread.sleep(50);
        }
        return false;
    }

    void show(int n, Activity a, File out) throws Exception {
        View decor = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        texts(decor, sb);
        System.out.println("== screen " + n + ": " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        System.out.println("   shows:" + sb);
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                System.out.println("   fragment: " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
        }
        // Creating a bitmap with a zero width or height throws, so screens without a layout size
        // get no PNG.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            // For example, screen 3 showing LoginActivity is saved as 03-LoginActivity.png.
            File png = new File(out, String.format("%02d-%s.png", n, a.getClass().getSimpleName()));
            try (FileOutputStream os = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("   png: " + png);
        }
    }

    /** The texts of the visible TextViews (Buttons, EditTexts) under v, in layout order. */
    static void texts(View v, StringBuilder sb) {
        // Hidden and gone views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String s = tv.getText().toString();
            // Masked fields print one star per character, so "abc" prints as "***".
            if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) s = s.replaceAll(".", "*");
            if (s.isEmpty() && v instanceof EditText && tv.getHint() != null) s = "(" + tv.getHint() + ")";
            if (!s.trim().isEmpty())
                sb.append(" [").append(v.getClass().getSimpleName()).append(": ").append(s.trim().replace('\n', ' ')).append("]");
        }
        // Depth-first, children in index order, so the texts follow the layout order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
