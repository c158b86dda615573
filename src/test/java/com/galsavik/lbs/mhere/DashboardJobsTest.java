/*
 * Drives DashboardActivity under Robolectric after a login through JobTestSupport.login, and
 * checks which drawer rows a manager and a plain employee get, which fragment or activity each row
 * opens, and what the dashboard shows on start. dashboard builds the activity with optional extras
 * and drains the main looper. rows reads the drawer adapter's ids, open clicks one of them by its
 * position in that list, and shown reads the fragment in the content frame. Several tests reuse
 * MarkInOutJobsTest.home and mark and SessionJobsTest.launch, so values that earlier steps write
 * to shared preferences are what later steps read.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.fragments.*;
import com.galsavik.lbs.mhere.navigationdrawersupport.NavDrawerItem;
import com.galsavik.lbs.mhere.ui.*;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Dashboard: drawer rows by login flags, each row's screen, the day's banners, pending approvals, start extras, logout,
 * a mark-in saved offline sent when shown again. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest extends JobTestSupport {

    /**
     * Creates, starts and resumes the dashboard with the given extras merged into its launch
     * intent; null launches it with no extras. Idling the main looper afterwards runs posted work,
     * so the drawer contents and the first fragment are in place before callers inspect them.
     */
    static DashboardActivity dashboard(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        if (extras != null) i.putExtras(extras);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Ids come straight from the adapter in display order, so an id's index here is the list
     * position that open clicks; an empty adapter gives an empty list.
     */
    static List<String> rows(DashboardActivity d) {
        ListView list = d.findViewById(R.id.list_slidermenu);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((NavDrawerItem) list.getAdapter().getItem(i)).getId());
        return ids;
    }

    /** Clicks the drawer row with this id. */
    static void open(DashboardActivity d, String id) {
        ListView list = d.findViewById(R.id.list_slidermenu);
        // indexOf gives -1 for an absent id; the assertion then fails with that id as its message
        // instead of clicking position -1.
        int pos = rows(d).indexOf(id);
        assertTrue(id, pos >= 0);
        // With a null view, performItemClick still calls the list's item-click listener, with both
        // position and id set to the row index.
        list.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment the support fragment manager holds in the content frame, or null when none was
     * added.
     */
    static Object shown(DashboardActivity d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void managerDrawerOpensEachScreenAndLogsOut() throws Exception {
        // This login carries the flags that add the gated rows, and the first screen after start
        // is the check-in/out fragment.
        login("kiran", "Kiran#2024");
        DashboardActivity d = dashboard(null);
        assertTrue(shown(d) instanceof CheckInOutFragment);
        // Each pair is a drawer id and the fragment class expected in the content frame after its
        // click; the home row comes last, so the loop ends back on the starting fragment.
        Object[][] fragments = {{MHereConstants.NAV_ID_MY_TEAM, TeamManagerFragment.class},
                {MHereConstants.NAV_ID_MY_LOGS, TodayLogsFragment.class}, {MHereConstants.NAV_ID_MY_INFO, MyInfoFragment.class},
                {MHereConstants.NAV_ID_SETTINGS, ReminderSettingsFragment.class}, {MHereConstants.NAV_ID_ABOUT_US, AboutFragment.class},
                {MHereConstants.NAV_ID_HOME, CheckInOutFragment.class}};
        for (Object[] f : fragments) {
            open(d, (String) f[0]);
            assertEquals((String) f[0], f[1], shown(d).getClass());
        }
        // These rows start activities instead of swapping fragments, so the check reads the
        // component class name of the next started intent.
        Object[][] activities = {{MHereConstants.NAV_ID_WORK_LOCATION, CreateWorkLocationActivty.class},
                {MHereConstants.NAV_ID_ATTENDANCE_TERMINAL, TerminalEmployeeSearchActivty.class},
                {MHereConstants.NAV_ID_FORMS, FormsActivty.class}, {MHereConstants.NAV_ID_MANAGER_APPROVAL, ManagerApprovalActivty.class},
                {MHereConstants.NAV_ID_TOUR, TourActivity2.class}};
        for (Object[] a : activities) {
            open(d, (String) a[0]);
            // getNextStartedActivity also removes the intent from Robolectric's queue, so each
            // pass sees only the start caused by its own click.
            Intent next = shadowOf(d).getNextStartedActivity();
            assertEquals((String) a[0], ((Class<?>) a[1]).getName(), next.getComponent().getClassName());
        }
        // The face-registration row stays hidden even with the manager flags.
        assertFalse(rows(d).contains(MHereConstants.NAV_ID_REGISTER_FACE));
        // Logout both starts the login screen and finishes the dashboard.
        open(d, MHereConstants.NAV_ID_LOGOUT);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void plainEmployeeSeesNoFlaggedRows() throws Exception {
        // A login without the flags: none of the five gated rows may appear, while the logout row
        // must still be there.
        login("asha", "Asha#2024");
        List<String> ids = rows(dashboard(null));
        for (String gated : new String[]{MHereConstants.NAV_ID_WORK_LOCATION, MHereConstants.NAV_ID_ATTENDANCE_TERMINAL,
                MHereConstants.NAV_ID_FORMS, MHereConstants.NAV_ID_MANAGER_APPROVAL, MHereConstants.NAV_ID_REGISTER_FACE})
            assertFalse(gated, ids.contains(gated));
        assertTrue(ids.contains(MHereConstants.NAV_ID_LOGOUT));
    }

    // A plain login: the tour fetches the day's banners and the dashboard it opens shows them, with their images.
    @Test
    public void plainLoginShowsTheSeededBanners() throws Exception {
        // The launch runs first, so the app-start path has happened before the login, whose
        // returned intent then starts the tour screen.
        SessionJobsTest.launch();
        TourActivity2 t = Robolectric.buildActivity(TourActivity2.class, login("asha", "Asha#2024")).setup().get();
        // The fetch counts as done once the stored banner-call time falls on today's date; the
        // default 0 keeps the wait going until it is written.
        await(() -> AppHelper.isDateToday(SharedPrefHelper.getLong(R.string.sharepref_bannerapi_call_time, 0)));
        t.findViewById(R.id.skip_text).performClick();
        // The intent started by skipping the tour supplies the dashboard's extras.
        DashboardActivity d = dashboard(shadowOf(t).getNextStartedActivity());
        // The banner dialog is a platform DialogFragment, so it is looked up in the platform
        // fragment manager, not the support one that shown uses.
        DialogFragment banners = (DialogFragment) d.getFragmentManager().findFragmentByTag("BannerDialog");
        ViewPager pager = banners.getDialog().findViewById(R.id.viewpager);
        // Exactly one banner is expected for the day, titled Welcome, with its image loaded into
        // the page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Welcome", ((TextView) pager.findViewById(R.id.header)).getText().toString());
        assertNotNull(((ImageView) pager.findViewById(R.id.bannerimage)).getDrawable());
    }

    // A team member's mark-in outside the work zones awaits approval: the manager's next start shows the dialog.
    @Test
    public void pendingApprovalDialogShowsItsTexts() throws Exception {
        SessionJobsTest.launch();
        login("asha", "Asha#2024");
        // The team member confirms a mark-in from a fix that is not flagged as mock (third
        // argument false).
        MarkInOutJobsTest.mark(MarkInOutJobsTest.home(12.9716, 77.5946, false), true);
        // The manager then logs in, and the intent from a fresh launch supplies the dashboard's
        // extras.
        login("kiran", "Kiran#2024");
        DashboardActivity d = dashboard(SessionJobsTest.launch());
        // The dialogue_shown flag is written once the approval prompt appears; waiting on it keeps
        // the test from reading the dialog before it exists.
        await(() -> SharedPrefHelper.getBoolean(R.string.dialogue_shown, false));
        // The approval prompt is held in the same static field of AppUtils that is named for the
        // session-expired dialog.
        Dialog approval = AppUtils.sessionExpiredDialog;
        assertTrue(approval.isShowing());
        assertEquals(d.getString(R.string.manager_approval_dialog_title), ((TextView) approval.findViewById(R.id.message_dialog_alertTitle)).getText().toString());
        assertEquals(d.getString(R.string.manager_approval_dialog_message), ((TextView) approval.findViewById(R.id.message_dialog_message)).getText().toString());
        // The prompt's positive button leads to the manager approval screen.
        approval.findViewById(R.id.message_dialog_button1).performClick();
        assertEquals(ManagerApprovalActivty.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startExtrasPickTheScreen() throws Exception {
        login("kiran", "Kiran#2024");
        // openReminder is passed as the string "true", while isTeamTobeCalled is a boolean extra;
        // each call builds its own dashboard.
        Intent reminder = new Intent().putExtra("openReminder", "true");
        assertTrue(shown(dashboard(reminder)) instanceof ReminderSettingsFragment);
        Intent team = new Intent().putExtra("isTeamTobeCalled", true);
        assertTrue(shown(dashboard(team)) instanceof TeamManagerFragment);
    }

    @Test
    public void marksInWithoutNetworkAndSendsItWhenTheNetworkIsBack() throws Exception {
        login("kiran", "Kiran#2024"); // asha marks in for the approval test: one stand-in per class
        DashboardActivity d = MarkInOutJobsTest.home(19.0760, 72.8777, false);
        TextView address = d.findViewById(R.id.tvAddress);
        // The mark-in needs a resolved address, and waiting for the address text shows that the
        // location update was handled.
        await(() -> address.getText().length() > 0);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline click.
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the mark-in click ends in the no-network toast instead of
        // reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(d.getString(R.string.no_network), MarkInOutJobsTest.toastAfter(() -> d.findViewById(R.id.btnMarkIn).performClick()));
        shadowOf(cm).setActiveNetworkInfo(net);
        // A fresh dashboard start with the network restored is what sends the mark-in saved
        // earlier.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Success shows as the NOTIFY_UPDATE notification, whose text contains the address read
        // before the network was cut.
        await(() -> shadowOf(nm).getNotification(MHereConstants.NOTIFY_UPDATE) != null);
        Notification n = shadowOf(nm).getNotification(MHereConstants.NOTIFY_UPDATE);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(address.getText()));
        assertTrue(SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false));
    }
}
