/*
 * Exercises the manager's team screens and the terminal attendance flow for another employee under
 * Robolectric. Each test starts from the manager login done in loginAsKiran, builds the dashboard
 * in team mode through openTeam, and then acts on rows, menu items or the terminal search screen.
 * It checks the started intents, toasts, dialogs and shared preferences that result. row marks a
 * member as the selected position before binding, and markInOnMap sends a fused location before
 * pressing mark-in. Tests run in name order, and later ones tolerate state left by earlier ones,
 * such as a member already marked in today.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DatabaseController;
import com.galsavik.lbs.mhere.fragments.TeamManagerFragment;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.TerminalAttendanceMapActivity;
import com.galsavik.lbs.mhere.ui.TerminalEmployeeSearchActivty;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** My team (list, filters, search, row actions, locate) and terminal attendance for another employee. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamJobsTest extends JobTestSupport {

    /**
     * Compares only the latest toast; because the literal is the receiver, this is simply false
     * before any toast has appeared.
     */
    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs before every test, so a test that logs in as someone else must log the manager back in
     * before opening the team screen.
     */
    @Before
    public void loginAsKiran() throws Exception {
        login("kiran", "Kiran#2024");
        // The permission is granted on the application shadow, so code that checks fine location
        // sees it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The boolean extra makes the dashboard open on the team list; setup() drives the activity
     * through resume.
     */
    static DashboardActivity openTeam() throws Exception {
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("isTeamTobeCalled", true)).setup().get();
        ListView list = d.findViewById(R.id.manager_listview);
        // The team loads asynchronously, so this polls until the adapter exists and holds the four
        // seeded members; asserting earlier would race the load.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return d;
    }

    /** Selects the member's row and returns its freshly bound (expanded) view. */
    static View row(DashboardActivity d, String name) {
        ListView list = d.findViewById(R.id.manager_listview);
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            if (name.equals(c.getString(c.getColumnIndex(MHereConstants.TM_EName)))) {
                // Setting the selected position before getView makes the adapter bind row i as the
                // selected, expanded row, and a null convertView forces a freshly inflated view.
                MHApplication.selectedItemPosition = i;
                return adapter.getView(i, null, list);
            }
        }
        // An unknown name fails the test here instead of returning null to the caller.
        throw new AssertionError(name + " not listed");
    }

    /** Opens the terminal map screen the intent names at the office, marks in and confirms; returns the confirm dialog. */
    static Dialog markInOnMap(Intent next) {
        Activity map = Robolectric.buildActivity(TerminalAttendanceMapActivity.class, next).setup().get();
        Location here = new Location("fused");
        here.setLatitude(19.076);
        here.setLongitude(72.8777);
        // The location reaches the screen as a local broadcast on the fused-update action, the
        // same channel the screens listen on.
        LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent(map.getString(R.string.action_fused_api_location_update))
                .putExtra(MHereConstants.E_UPDATED_LOCATION, here));
        // Idling the main looper delivers the broadcast before mark-in is pressed, so the click is
        // handled with a location already known.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.btnMarkIn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 confirms the mark-in; the dialog is returned so a caller can tell later dialogs
        // apart from it, as test c does when waiting for the locate dialog.
        confirm.findViewById(R.id.message_dialog_button1).performClick();
        return confirm;
    }

    @Test
    public void a_myTeamListsMembersFiltersAndRowIntents() throws Exception {
        DashboardActivity d = openTeam();
        // Reads the on-leave list straight from the database; its first row must be the seeded
        // member on leave.
        Cursor leave = DatabaseController.controller.getOnLeaveTeamMemberListFromDb();
        assertTrue(leave.moveToFirst());
        assertEquals("Dev Patel", leave.getString(leave.getColumnIndex(MHereConstants.TM_EName)));
        assertEquals("P1005", leave.getString(leave.getColumnIndex(MHereConstants.TM_Pernr)));

        TeamManagerFragment f = (TeamManagerFragment) d.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        TextView msg = f.getView().findViewById(R.id.messageTxt);
        // setNoSubordinate switches the empty-list message by filter, so each filter constant is
        // checked against its own string.
        f.setNoSubordinate(MHereConstants.PENDING);
        assertEquals(d.getString(R.string.no_pending), msg.getText().toString());
        f.setNoSubordinate(MHereConstants.ONLEAVE);
        assertEquals(d.getString(R.string.no_onleave), msg.getText().toString());

        View r = row(d, "Asha Rao");
        // getNextStartedActivity consumes the intent, so each assertion sees only the activity
        // started by the click just before it.
        r.findViewById(R.id.call_image).performClick();
        assertEquals("tel:9000000001", shadowOf(d).getNextStartedActivity().getDataString());
        r.findViewById(R.id.message_image).performClick();
        assertEquals("sms:9000000001", shadowOf(d).getNextStartedActivity().getDataString());
        r.findViewById(R.id.email_image).performClick();
        // The scheme-specific part is the address without its mailto prefix.
        assertEquals("asha@company.example", shadowOf(d).getNextStartedActivity().getData().getSchemeSpecificPart());
        r.findViewById(R.id.register_face).performClick();
        Intent reg = shadowOf(d).getNextStartedActivity();
        assertEquals("P1001", reg.getStringExtra("empId"));
        r.findViewById(R.id.img_assign_work_location).performClick();
        assertEquals("P1001", shadowOf(d).getNextStartedActivity().getStringExtra("employeeid"));
        r.findViewById(R.id.mark_attendance).performClick();
        // Mark-attendance starts its activity asynchronously, so the intent is peeked until
        // present and only then consumed.
        await(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals("MyTeams", shadowOf(d).getNextStartedActivity().getStringExtra("comingFrom"));
        // The subordinate's id is kept in shared preferences for the screens that mark attendance
        // on that member's behalf.
        assertEquals("P1001", SharedPrefHelper.getString(R.string.sharepref_employeeid_subordinate));
    }

    @Test
    public void aa_rowReusedForAMemberWithoutPunchesShowsHisStatus() throws Exception {
        // The member logs in and marks in at home through the MarkInOutJobsTest helpers, so she
        // has a punch for today before the manager looks at the list.
        login("asha", "Asha#2024");
        assertEquals(app().getString(R.string.label_marked_in), MarkInOutJobsTest.mark(MarkInOutJobsTest.home(19.0760, 72.8777, false), true));
        login("kiran", "Kiran#2024");
        DashboardActivity d = openTeam();
        ListView list = d.findViewById(R.id.manager_listview);
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        int asha = -1, ravi = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            String name = c.getString(c.getColumnIndex(MHereConstants.TM_EName));
            if (name.equals("Asha Rao")) asha = i;
            if (name.equals("Ravi Kumar")) ravi = i;
        }
        // -1 keeps both bindings below in the non-selected layout.
        MHApplication.selectedItemPosition = -1;
        View r = adapter.getView(asha, null, list);
        assertEquals(View.VISIBLE, r.findViewById(R.id.status_image_checkin).getVisibility());
        // the list hands Asha's row view to Ravi, who has not marked in today
        r = adapter.getView(ravi, r, list);
        // Rebinding must show the plain status icon and reset the check-in icon to INVISIBLE;
        // otherwise the reused view would keep the previous member's check-in mark.
        assertEquals(View.VISIBLE, r.findViewById(R.id.status_image).getVisibility());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.status_image_checkin).getVisibility());
    }

    @Test
    public void b_teamSearchFindsMemberReportsEmptyResultAndClears() throws Exception {
        DashboardActivity d = openTeam();
        // The first click on the search menu item opens the search view; idling lets it be laid
        // out before its views are looked up.
        shadowOf(d).clickMenuItem(R.id.search_btn);
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = d.findViewById(R.id.search_textview);
        ListView list = d.findViewById(R.id.search_list_view);
        box.setText("ravi");
        d.findViewById(R.id.search_btn).performClick();
        // A query that names one member leaves exactly one row in the search results.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        box.setText("zzzz");
        d.findViewById(R.id.search_btn).performClick();
        // An empty result is reported only by a toast that echoes the query.
        await(() -> toasted("No team member matches 'zzzz'"));
        // Clicking the menu item again closes the search, which must also empty the box.
        shadowOf(d).clickMenuItem(R.id.search_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void c_terminalSearchMarksAttendanceForEmployeeThenManagerLocatesHim() throws Exception {
        TerminalEmployeeSearchActivty t = Robolectric.buildActivity(TerminalEmployeeSearchActivty.class).setup().get();
        EditText box = t.findViewById(R.id.searchtext);
        box.setText("P9999");
        // IME_ACTION_SEARCH triggers the lookup the same way the keyboard's search key would; an
        // unknown id ends in a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> toasted("No employee found for P9999"));
        box.setText("P1005");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View member = t.findViewById(R.id.team_member_rellay);
        // The member panel becomes visible only once a lookup succeeds.
        await(() -> member.getVisibility() == View.VISIBLE);
        assertEquals("Dev Patel", ((TextView) t.findViewById(R.id.name_textview)).getText().toString());

        // Mark-attendance must start the terminal map screen and store the found employee's id as
        // the subordinate.
        t.findViewById(R.id.mark_attendance).performClick();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(TerminalAttendanceMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1005", SharedPrefHelper.getString(R.string.sharepref_employeeid_subordinate));

        Dialog confirm = markInOnMap(next);
        await(() -> toasted(app().getString(R.string.label_marked_in)));

        DashboardActivity d = openTeam();
        // Cleared so the await below sees only the member set by this locate click.
        MHApplication.selectedMember = null;
        row(d, "Dev Patel").findViewById(R.id.locate_image).performClick();
        await(() -> MHApplication.selectedMember != null);
        // The located position matches the fix markInOnMap sent, within 0.001 degrees.
        assertEquals(19.076, MHApplication.selectedMember.getLocationAddress().getLocation().getLatitude(), 0.001);
        // Waits for a dialog other than the mark-in confirmation; it shows the located member's
        // address.
        await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message);
        assertEquals(MHApplication.selectedMember.getLocationAddress().getAddress(), shown.getText().toString());
    }

    @Test
    public void c_terminalSearchShowsNoTimesForAnEmployeeWithoutMarksAfterOneWithMarks() throws Exception {
        TerminalEmployeeSearchActivty t = Robolectric.buildActivity(TerminalEmployeeSearchActivty.class).setup().get();
        EditText box = t.findViewById(R.id.searchtext);
        box.setText("P1005");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View member = t.findViewById(R.id.team_member_rellay);
        await(() -> member.getVisibility() == View.VISIBLE);
        t.findViewById(R.id.mark_attendance).performClick();
        markInOnMap(shadowOf(t).getNextStartedActivity());
        await(() -> ShadowToast.getTextOfLatestToast() != null && (toasted(app().getString(R.string.label_marked_in))
                || ShadowToast.getTextOfLatestToast().contains("already marked in"))); // test c may have marked him in

        TextView in = t.findViewById(R.id.time_textview_checkin);
        // Searching the same employee again must now show a filled check-in time.
        box.setText("P1005");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> in.getVisibility() == View.VISIBLE && in.getText().length() > 0);
        // The next employee has no marks, so the check-in time left from the previous search must
        // be hidden and the plain status icon shown.
        box.setText("P1002");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "Ravi Kumar".equals(((TextView) t.findViewById(R.id.name_textview)).getText().toString()));
        assertEquals(View.INVISIBLE, in.getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.status_image).getVisibility());
    }

    @Test
    public void d_registersAndVerifiesAMembersFaceOnTheTerminalScreens() throws Exception {
        // The camera is prepared through FaceJobsTest before any capture.
        FaceJobsTest.camera();
        DashboardActivity d = openTeam();
        row(d, "Dev Patel").findViewById(R.id.register_face).performClick();
        // Capturing on the registration screen returns the intent for the verification screen,
        // which must carry the member's id.
        Intent verify = FaceJobsTest.capture(shadowOf(d).getNextStartedActivity());
        assertEquals("P1005", verify.getStringExtra("empId"));
        FaceJobsTest.capture(verify);
        // The flow is complete once the post-verification flag in shared preferences turns true.
        await(() -> SharedPrefHelper.getBoolean(R.string.sharepref_checkinout_post_verifyFR, false));
    }
}
