/*
 * Tests marking in and out from the home fragment of DashboardActivity. home grants location
 * permissions, starts the dashboard and delivers one location fix through the local broadcast the
 * location service uses, with a flag for mock fixes. mark clicks the in or out button, checks the
 * confirmation wording, confirms it and returns the resulting toast. dialogAfterClick and
 * toastAfter clear Robolectric's dialog and toast records first, so an earlier one cannot end a
 * wait. Other test classes call home, mark and toastAfter too. The tests check the checked-in
 * flag, the chosen work location, the location-sync alarm, stored offices, refusals outside the
 * region or on mock fixes, the follow-up form and the day's log list.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.receivers.AlarmManagerBroadcastReceiver;
import com.galsavik.lbs.mhere.services.CheckInCheckoutReminderServices;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.FormsActivty;
import com.galsavik.lbs.mhere.ui.LoginActivity;
import com.galsavik.lbs.mhere.ui.OTPActivity;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Mark in / mark out from the home screen (CheckInOutFragment in DashboardActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarkInOutJobsTest extends JobTestSupport {

    /** The home screen with a fix sent the way FusedLocationClientService sends it. */
    static DashboardActivity home(double lat, double lon, boolean fake) throws Exception {
        // Location permissions are granted before the dashboard is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The action is read from the same string resource the app uses, and the fix and the mock
        // flag travel as extras.
        Intent i = new Intent(d.getString(R.string.action_fused_api_location_update))
                .putExtra(MHereConstants.E_UPDATED_LOCATION, l).putExtra(MHereConstants.FAKE_LOCATION, fake);
        LocalBroadcastManager.getInstance(d).sendBroadcast(i);
        // Idling delivers the broadcast and runs the UI work it posts before the caller clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    static String toastAfter(Runnable r) throws Exception {
        // Resetting first means the wait can end only on a toast raised while r runs.
        ShadowToast.reset();
        r.run();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialogAfterClick(DashboardActivity d, int button) {
        // Same reset-then-wait pattern as toastAfter; the wait also requires the latest dialog to
        // be showing, not just created.
        ShadowDialog.reset();
        d.findViewById(button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks mark-in or mark-out, confirms the dialog that asks first and returns the toast that ends it. */
    static String mark(DashboardActivity d, boolean in) throws Exception {
        // The confirmation text must begin with the phrase for the chosen direction; its positive
        // button then sends the request.
        Dialog confirm = dialogAfterClick(d, in ? R.id.btnMarkIn : R.id.btnMarkOut);
        String asked = ((TextView) confirm.findViewById(R.id.message_dialog_message)).getText().toString();
        assertTrue(asked, asked.startsWith(in ? "You are marking in from" : "You are marking out from"));
        return toastAfter(() -> confirm.findViewById(R.id.message_dialog_button1).performClick());
    }

    @Test
    public void marksInAtTheOfficeThenOutWhichStopsLocationSync() throws Exception {
        login("asha", "Asha#2024");
        SharedPrefHelper.putBoolean(R.string.sharepref_location_sync_flag, true); // as login stores it for a syncing employee
        DashboardActivity d = home(19.0760, 72.8777, false);
        // After a successful mark-in, the checked-in flag is set and the stored work location is
        // the office that contains the fix.
        assertEquals(d.getString(R.string.label_marked_in), mark(d, true));
        assertTrue(SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false));
        assertEquals("OF100", SharedPrefHelper.getString(R.string.sharepref_worklocation_markin));
        // The LOCATION_SYNC service start made by the mark-in is picked from all recorded starts
        // and run by hand, which must schedule the reminder receiver's alarm; get() fails the test
        // if no such start was recorded.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> "LOCATION_SYNC".equals(i.getAction())).findFirst().get();
        Robolectric.buildService(CheckInCheckoutReminderServices.class, sync).create().startCommand(0, 1);
        assertNotNull(ReminderJobsTest.alarmFor(AlarmManagerBroadcastReceiver.class));
        // Marking out clears the checked-in flag and must cancel that alarm.
        assertEquals(d.getString(R.string.label_marked_out), mark(d, false));
        assertFalse(SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, true));
        assertNull(ReminderJobsTest.alarmFor(AlarmManagerBroadcastReceiver.class));
        List<Poi> stored = new ArrayList<>();
        // The database read hands its list to the callback, which copies it into stored.
        DbOperations.getPOIListFromDB(d, stored::addAll);
        assertEquals(2, stored.size()); // the offices around reached poi_table
    }

    @Test
    public void picksAChildOfficeWhereTwoZonesMeet() throws Exception {
        // This login goes through OTP: the code last sent to the employee is typed in and the
        // screen it starts is consumed.
        Activity otp = Robolectric.buildActivity(OTPActivity.class, login("ravi", "Ravi#2024")).setup().get();
        type(otp, R.id.otp, sentOtp("P1002"));
        nextStarted(otp);
        DashboardActivity d = home(19.0769, 72.8787, false); // inside OF100 and OF101
        Dialog pick = dialogAfterClick(d, R.id.btnMarkIn);
        // Where two zones overlap, the dialog asks the user to choose among offices instead of
        // naming one.
        assertEquals(MHereConstants.CHECKIN_DIALOG1_PRE_NONAME_PART1_MULTIPOIS,
                ((TextView) pick.findViewById(R.id.message_dialog_message)).getText().toString());
        // laidOut forces a layout pass, so the list has child views to inspect.
        RecyclerView offices = WorkLocationJobsTest.laidOut(pick.findViewById(R.id.message_dialog_list));
        assertEquals(2, offices.getChildCount());
        View head = offices.getChildAt(0);
        // The head office row is found by its name rather than by its position; the first row is
        // only the fallback.
        for (int i = 0; i < 2; i++)
            if (((TextView) offices.getChildAt(i).findViewById(R.id.tvOfficeName)).getText().toString().equals("West Head Office")) head = offices.getChildAt(i);
        // Expanding the row fills its child list, which must hold one office; clicking that child
        // selects it for the mark-in.
        head.findViewById(R.id.ivArrow).performClick();
        RecyclerView children = head.findViewById(R.id.rcSecond);
        await(() -> children.getAdapter() != null && WorkLocationJobsTest.laidOut(children).getChildCount() == 1);
        children.getChildAt(0).findViewById(R.id.poi_list_item).performClick();
        assertEquals(d.getString(R.string.label_marked_in), toastAfter(() -> pick.findViewById(R.id.message_dialog_button1).performClick()));
        // The stored mark-in data must name the child office, not its parent.
        await(() -> SharedPrefHelper.getRawString(R.string.sharepref_my_status_mark_in_out_data).contains("\"workLocationId\":\"OF101\""));
    }

    @Test
    public void refusesOutsideTheRegionAndOnMockLocations() throws Exception {
        login("asha", "Asha#2024");
        // This fix is expected to fall outside the permitted country; the alert says so and the
        // employee stays marked out.
        DashboardActivity d = home(51.5072, -0.1276, false);
        d.findViewById(R.id.btnMarkIn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView msg = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage);
        assertTrue(msg.getText().toString().contains("not authorized to Mark attendance outside India"));
        assertFalse(SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false));

        // A broadcast carrying only the mock flag and no location sends the user to login,
        // finishes the dashboard and clears the access token.
        Intent fake = new Intent(d.getString(R.string.action_fused_api_location_update)).putExtra(MHereConstants.FAKE_LOCATION, true);
        LocalBroadcastManager.getInstance(d).sendBroadcast(fake);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());
        assertEquals("", SharedPrefHelper.getString(R.string.sharepref_accesstoken));
    }

    @Test
    public void opensTheMarkInFormThenRefusesASecondMarkIn() throws Exception {
        login("kiran", "Kiran#2024");
        DashboardActivity d = home(19.0760, 72.8777, false);
        // For this login, a successful mark-in also starts the forms screen with action "1".
        assertEquals(d.getString(R.string.label_marked_in), mark(d, true));
        Intent form = shadowOf(d).getNextStartedActivity();
        assertEquals(FormsActivty.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("action"));
        // A second mark-in on the same day is answered with an already-marked-in toast.
        assertTrue(mark(d, true).contains("already marked in"));
    }

    @Test
    public void myLogsScreenReportsADayWithoutMarks() throws Exception {
        login("asha", "Asha#2024");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // displayView is called directly; with no marks for today, the logs screen ends in the
        // no-records toast.
        d.displayView(MHereConstants.NAV_ID_MY_LOGS);
        await(() -> "No Records Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myLogsListTheDaysMarksNewestFirst() throws Exception {
        login("dev", "Dev#2024");
        DashboardActivity d = home(19.0760, 72.8777, false);
        mark(d, true);
        // The pause puts more than a second between the two marks before their order is checked.
        Thread.sleep(1100);
        mark(d, false);
        // Action "2" in the stored status data shows that the mark-out was saved.
        await(() -> SharedPrefHelper.getRawString(R.string.sharepref_my_status_mark_in_out_data).contains("\"action\":\"2\""));
        d.findViewById(R.id.tvTodayLogs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The log sheet is a child fragment of the fragment in the content frame, so it is looked
        // up through that fragment's child manager.
        Fragment sheet = d.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().findFragmentByTag("TodayLogsBottomSheet");
        RecyclerView list = sheet.getView().findViewById(R.id.listtodayslogs);
        assertEquals(2, list.getAdapter().getItemCount());
        // A holder is created and bound to position 0 by hand; its icon being the mark-out
        // drawable shows that the newest mark comes first.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, 0);
        ImageView icon = h.itemView.findViewById(R.id.icon_markinout);
        assertEquals(R.drawable.markoutlogs, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
