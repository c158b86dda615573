/*
 * Covers push handling, banner caching, the hybrid web pages, the profile and about screens, and a
 * hand-off from a partner app, each after a real login. dashboard grants location permissions and
 * starts DashboardActivity with a given intent. drawer taps the row whose title matches a string
 * resource and returns the next started intent. push turns key/value pairs into a RemoteMessage,
 * and call invokes a no-argument JavaScript bridge method by reflection and then drains the
 * looper. Partner is a ContentProvider returning one encrypted row, which SplashActivity reads
 * when it is opened by a deep link.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.navigationdrawersupport.NavDrawerItem;
import com.galsavik.lbs.mhere.services.MyFirebaseMessagingService;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.FormsActivty;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.ui.ManagerApprovalActivty;
import com.galsavik.lbs.mhere.ui.SplashActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.CryptoUtils2;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import callbacks.TextCallback;

/** Push messages, banners, forms / manager approval, my info / about, partner hand-off. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest extends JobTestSupport {

    static DashboardActivity dashboard(Intent i) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(DashboardActivity.class, i).setup().get();
    }

    /** Taps the drawer row with the given title and returns what it started (null for a fragment). */
    static Intent drawer(DashboardActivity d, int title) {
        // Every row with a matching title is clicked; the result is null when the click swapped a
        // fragment instead of starting an activity.
        ListView list = d.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((NavDrawerItem) list.getAdapter().getItem(i)).getTitle().equals(d.getString(title)))
                list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(d).getNextStartedActivity();
    }

    static RemoteMessage push(String... kv) {
        Bundle b = new Bundle();
        // Keys and values alternate, so push("A", "1", "B", "2") gives two string entries in the
        // message's data bundle.
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return new RemoteMessage(b);
    }

    @Test
    public void pushDeletesBannerShowsNotificationAndSavesNewToken() throws Exception {
        login("asha", "Asha#2024");
        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // ADD with a banner id caches that banner locally; the wait covers the fetch that runs off
        // the main thread.
        s.onMessageReceived(push("TARGET_ID", "ADD", "BANNER_ID", "11"));
        await(() -> !AppHelper.loadBannerDataFromLocal().isEmpty());
        // DELETE removes the banner even though its id arrives padded with spaces; the gcm.n keys
        // make this a notification message, whose title is posted as notification 1.
        s.onMessageReceived(push("TARGET_ID", "DELETE", "BANNER_ID", " 11 ", "gcm.n.e", "1", "gcm.n.title", "Banner", "gcm.n.body", "Gone"));
        assertTrue(AppHelper.loadBannerDataFromLocal().isEmpty());
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Banner", shadowOf(nm).getNotification(1).extras.getString("android.title"));

        // The token is new on every run; after the pause, a later saveFCMToken(false) must report
        // it unchanged, which shows onNewToken already saved it.
        s.onNewToken("tok-" + System.nanoTime());
        Thread.sleep(1500);
        String[] saved = new String[1];
        // Success and failure both fill saved, so the wait ends either way and the message text
        // decides the outcome.
        new AnnouncementFetcher(s, new TextCallback() {
            public void onThreadSuccess(String r) { saved[0] = r; }
            public void onThreadFailure(String r) { saved[0] = r; }
        }).saveFCMToken(false);
        await(() -> saved[0] != null);
        assertTrue(saved[0], saved[0].contains("FCM token unchanged"));
    }

    @Test
    public void fetchedBannerIsShownOnceByTheDashboard() throws Exception {
        login("asha", "Asha#2024");
        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(push("TARGET_ID", "UPDATE", "BANNER_ID", "99")); // not among the offers: nothing is cached
        // The banner call time is written even when nothing is cached, so it marks the fetch as
        // finished.
        await(() -> SharedPrefHelper.getLong(R.string.sharepref_bannerapi_call_time, 0) != 0);
        assertTrue(AppHelper.loadBannerDataFromLocal().isEmpty());
        s.onMessageReceived(push("TARGET_ID", "UPDATE", "BANNER_ID", "11"));
        await(() -> !AppHelper.loadBannerDataFromLocal().isEmpty());
        assertEquals("Welcome", AppHelper.loadBannerDataFromLocal().get(0).bannerTitle);
        // The first dashboard shows the cached banner and marks it seen, so a second dashboard
        // shows no banner dialog.
        DashboardActivity d = dashboard(new Intent());
        assertNotNull(d.getFragmentManager().findFragmentByTag("BannerDialog"));
        assertTrue(AppHelper.loadBannerDataFromLocal().get(0).isBannerseen);
        assertNull(dashboard(new Intent()).getFragmentManager().findFragmentByTag("BannerDialog"));
    }

    @Test
    public void formsAndManagerApprovalPagesGetTheSessionThroughTheBridge() throws Exception {
        login("kiran", "Kiran#2024");
        DashboardActivity d = dashboard(new Intent());
        Intent fi = drawer(d, R.string.nav_forms);
        // The forms page loads in a WebView, and the test drives the bridge object registered
        // under the name Android.
        FormsActivty f = Robolectric.buildActivity(FormsActivty.class, fi).setup().get();
        WebView fw = f.findViewById(R.id.webV);
        assertEquals("https://app.example/hybrid/list-of-form", shadowOf(fw).getLastLoadedUrl());
        Object bridge = shadowOf(fw).getJavascriptInterface("Android");
        // initializeDataForManager pushes the session into the page by loading a
        // javascript:properties(...) URL that includes the access token.
        call(bridge, "initializeDataForManager");
        String token = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
        assertTrue(shadowOf(fw).getLastLoadedUrl().startsWith("javascript:properties("));
        assertTrue(shadowOf(fw).getLastLoadedUrl().contains(token));
        // submitCompleted(true) finishes the screen with RESULT_OK and the extras status "true"
        // and action "0".
        bridge.getClass().getMethod("submitCompleted", boolean.class).invoke(bridge, true);
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("true", shadowOf(f).getResultIntent().getStringExtra("status"));
        assertEquals("0", shadowOf(f).getResultIntent().getStringExtra("action"));

        ManagerApprovalActivty m = Robolectric.buildActivity(ManagerApprovalActivty.class,
                drawer(d, R.string.nav_manager_approval)).setup().get();
        WebView mw = m.findViewById(R.id.webV);
        assertEquals("https://portal.example/static/", shadowOf(mw).getLastLoadedUrl());
        Object mb = shadowOf(mw).getJavascriptInterface("Android");
        // refreshTokenForWeb gets a new access token in the background and then pushes it into the
        // page the same way.
        call(mb, "refreshTokenForWeb");
        await(() -> shadowOf(mw).getLastLoadedUrl().startsWith("javascript:properties("));
        String fresh = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
        assertNotEquals(token, fresh);
        assertTrue(shadowOf(mw).getLastLoadedUrl().contains(fresh));
        mw.loadUrl("https://portal.example/static/"); // Robolectric's getUrl() follows javascript: loads
        // logoutFromApp opens the login screen and clears the stored access token.
        call(mb, "logoutFromApp");
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefHelper.getString(R.string.sharepref_accesstoken));
    }

    static void call(Object bridge, String name) throws Exception {
        // getMethod finds only public methods, so each bridge method called here has to be public
        // and take no parameters.
        Method me = bridge.getClass().getMethod(name);
        me.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myInfoAndAboutOpenFromTheDrawer() throws Exception {
        login("asha", "Asha#2024");
        DashboardActivity d = dashboard(new Intent());
        // My Info is a fragment, so nothing is started; its name and base-location text come from
        // the logged-in profile.
        assertNull(drawer(d, R.string.nav_my_info));
        assertEquals("Asha Rao", ((TextView) d.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.baselocationdetails)).getText().toString().contains("(OF100)"));
        drawer(d, R.string.nav_about);
        // The About screen uses the app's name as its title.
        assertEquals(d.getString(R.string.app_name), ((TextView) d.findViewById(R.id.title)).getText().toString());
    }

    /** Stands in for the partner app's provider. */
    public static class Partner extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row: the transaction and employee ids are encrypted
         * with CryptoUtils2, the action is plain, and the column names come from string resources.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            Context c = getContext();
            MatrixCursor m = new MatrixCursor(new String[]{c.getString(R.string.transactionIDBiz),
                    c.getString(R.string.actionBiz), c.getString(R.string.employeeIDBiz)});
            m.addRow(new Object[]{CryptoUtils2.encrypt("TX-77"), "1", CryptoUtils2.encrypt("P1001")});
            return m;
        }
        /**
         * The hand-off only queries, so the other operations return null or 0.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void partnerHandOffReturnsStatusAndTxnId() throws Exception {
        // The provider is registered under the authority that the splash screen queries.
        Robolectric.setupContentProvider(Partner.class, "com.ril.b2bfnl.user.provider");
        Robolectric.buildActivity(SplashActivity.class).setup(); // first launch: the upgrade check before login
        login("asha", "Asha#2024");
        // A view intent on the app's deep link makes the splash screen read the provider and open
        // the dashboard for a result.
        SplashActivity sp = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mhere://attendance"))).setup().get();
        Intent[] hit = new Intent[1];
        await(() -> {
            // Starts for result are drained until the one with request code 2051 appears, and any
            // others are skipped.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(sp).getNextStartedActivityForResult()) != null; )
                if (r.requestCode == 2051) hit[0] = r.intent;
            return hit[0] != null;
        });
        Intent di = hit[0];
        // The dashboard intent carries the caller tag, the decrypted employee id and the action.
        assertEquals("BizBuddy", di.getStringExtra("ComingFrom"));
        assertEquals("P1001", di.getStringExtra("EmpId"));
        assertEquals("1", di.getStringExtra("action"));
        DashboardActivity d = dashboard(di);
        // Backing out finishes the dashboard with RESULT_CANCELED, and that result is handed back
        // to the splash screen by hand.
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
        shadowOf(sp).receiveResult(di, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertTrue(sp.isFinishing());
        Intent r = shadowOf(sp).getResultIntent();
        // The splash screen then finishes with an error status and a transaction id that decrypts
        // to the provider's value.
        assertEquals(MHereConstants.JVAL_ERROR, r.getStringExtra("status"));
        assertEquals("TX-77", CryptoUtils2.decrypt(r.getStringExtra("txnId")));
    }
}
