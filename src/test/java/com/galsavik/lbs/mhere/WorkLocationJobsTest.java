/*
 * Tests managing work locations, a member's assigned work locations and an employee's first home
 * address under Robolectric. The helpers return the fragment shown in frame_container, lay out
 * RecyclerViews so their children can be read, send fused location fixes as local broadcasts and
 * reach the GoogleMap inside a screen's map fragment. afterTour logs in, waits for the tour's
 * requests and skips to the dashboard. Each test then clicks through a flow and waits on toasts,
 * the shown fragment or list child counts, because the screens load and save asynchronously.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.fragments.AssignEmployeeListFragment;
import com.galsavik.lbs.mhere.fragments.ManageWorkLocationFragment;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.AssignWorkLocationActivty;
import com.galsavik.lbs.mhere.ui.CreateWorkLocationActivty;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.TourActivity2;
import com.galsavik.lbs.mhere.fragments.CheckInOutFragment;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.fragments.UpdateWorkLocationFragment;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Manage work locations, a member's work locations, home address. */
@RunWith(RobolectricTestRunner.class)
public class WorkLocationJobsTest extends JobTestSupport {

    static void awaitToast(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison simply stays false
        // until a toast is shown.
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static RecyclerView list(Activity a, int id) {
        return laidOut(a.findViewById(id));
    }

    /**
     * RecyclerView has no child views until it is measured and laid out; forcing a 1080 by 1920
     * layout on each call lets getChildCount and getChildAt reflect the adapter's current rows.
     */
    static RecyclerView laidOut(RecyclerView r) {
        r.measure(0, 0); r.layout(0, 0, 1080, 1920);
        return r;
    }

    /** A fix from the fused location service, as its broadcast reaches the screens. */
    static void fix(Activity a, double lat, double lon) {
        Location here = new Location("fused"); here.setLatitude(lat); here.setLongitude(lon);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(a.getString(R.string.action_fused_api_location_update))
                .putExtra(MHereConstants.E_UPDATED_LOCATION, here));
    }

    static GoogleMap map(Fragment f) {
        // The map lives in a child fragment under R.id.map, so it is reached through the child
        // fragment manager of the given fragment.
        return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Logs in, lets the tour's requests answer (the home address among them), skips it: the dashboard it starts. */
    static DashboardActivity afterTour(String user, String pass) {
        // login returns the intent the tour is started with.
        Activity tour = Robolectric.buildActivity(TourActivity2.class, login(user, pass)).setup().get();
        // The tour's requests have answered once the home address is flagged as updated or a home
        // latitude has been stored.
        await(() -> MhereSettings.INSTANCE.isHomeAddressUpdate() || !MhereSettings.INSTANCE.getHomeAddLat().isEmpty());
        click(tour, R.id.skip_text);
        // The dashboard is built from the intent the skip click started.
        return Robolectric.buildActivity(DashboardActivity.class, nextStarted(tour)).setup().get();
    }

    @Test
    public void managerCreatesEditsAssignsAndDeletesWorkLocation() {
        DashboardActivity d = afterTour("kiran", "Kiran#2024");
        // The dashboard must first settle on the check-in fragment before the navigation item is
        // opened.
        await(() -> shown(d) instanceof CheckInOutFragment);
        DashboardJobsTest.open(d, MHereConstants.NAV_ID_WORK_LOCATION);
        CreateWorkLocationActivty a = Robolectric.buildActivity(CreateWorkLocationActivty.class, nextStarted(d)).setup().get();
        RecyclerView rows = a.findViewById(R.id.listofworklocation);
        await(() -> rows.getAdapter() != null);
        a.findViewById(R.id.addworklocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment create = shown(a);
        // A fix lets the create form fill its address field, which the await below waits for.
        fix(a, 19.0760, 72.8777);
        TextView address = create.getView().findViewById(R.id.searchtext);
        await(() -> address.getText().length() > 0);
        ((TextView) a.findViewById(R.id.worklocationid)).setText("D1");
        a.findViewById(R.id.createworklocation).performClick();
        awaitToast("Work location name required");
        // This tapped point becomes the saved latitude and longitude checked later in the edit
        // arguments.
        map(create).performClick(new LatLng(19.08, 72.88));
        ((TextView) a.findViewById(R.id.worklocationName)).setText("Depot");
        a.findViewById(R.id.createworklocation).performClick();
        awaitToast("From date is required");
        assertSame(create, shown(a));
        ((TextView) a.findViewById(R.id.validdatemain)).setText("2030-01-01");
        ((TextView) a.findViewById(R.id.todatemain)).setText("2030-01-10");
        a.findViewById(R.id.createworklocation).performClick();
        awaitToast("Work location created Successfully");
        // A successful create replaces the form and leaves exactly one row in the list.
        await(() -> shown(a) != create && list(a, R.id.listofworklocation).getChildCount() == 1);

        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.editbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = shown(a).getView();
        fix(a, 19.0760, 72.8777);
        await(() -> "2030-01-10".equals(((TextView) edit.findViewById(R.id.todatemain)).getText().toString()));
        ((TextView) edit.findViewById(R.id.worklocationName)).setText("Depot East");
        // The radius is raised once before saving; reopening the edit below shows it arriving as
        // "100".
        edit.findViewById(R.id.addradius).performClick();
        edit.findViewById(R.id.createworklocation).performClick();
        awaitToast("Work location edited Successfully");
        await(() -> shown(a) instanceof ManageWorkLocationFragment && list(a, R.id.listofworklocation).getChildCount() == 1);
        View row = list(a, R.id.listofworklocation).getChildAt(0);
        assertEquals("Name : Depot East", ((TextView) row.findViewById(R.id.worklocationName)).getText().toString());
        row.findViewById(R.id.editbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit form gets the selected location as a parcelable argument under this key,
        // spelled as the code uses it.
        WorkLocation sent = shown(a).getArguments().getParcelable("WorkocationDetails");
        assertEquals("100", sent.radius);
        assertEquals(19.08, Double.parseDouble(sent.latitude), 1e-6);
        assertEquals(72.88, Double.parseDouble(sent.longitude), 1e-6);
        // Back returns to the manage list with the row still present.
        a.onBackPressed();
        await(() -> shown(a) instanceof ManageWorkLocationFragment && list(a, R.id.listofworklocation).getChildCount() == 1);

        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.assignlocation).performClick();
        // Assigning lists the manager's four team members; the first two are selected before
        // saving.
        await(() -> shown(a) instanceof AssignEmployeeListFragment && list(a, R.id.listofemployees).getChildCount() == 4);
        RecyclerView team = list(a, R.id.listofemployees);
        team.getChildAt(0).findViewById(R.id.assignto).performClick();
        team.getChildAt(1).findViewById(R.id.assignto).performClick();
        a.findViewById(R.id.savebutton).performClick();
        awaitToast("Work location assigned successfully.");
        await(() -> shown(a) instanceof ManageWorkLocationFragment && list(a, R.id.listofworklocation).getChildCount() == 1);

        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.deletebutton).performClick();
        // button1 confirms the delete in the dialog the delete button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        awaitToast("Work Location Deleted Successfully");
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 0);
    }

    @Test
    public void managerRemovesAndAssignsWorkLocationsOfMember() {
        login("kiran", "Kiran#2024");
        // The member screen is opened with the employee's id and name extras, as the team row's
        // work-location button supplies them.
        Intent open = new Intent().putExtra("employeeid", "P1001").putExtra("employeeName", "Asha Rao");
        AssignWorkLocationActivty a = Robolectric.buildActivity(AssignWorkLocationActivty.class, open).setup().get();
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 1);
        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.removebutton).performClick();
        // Removing takes a confirmation; the list is empty once the removal completes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 0);

        a.findViewById(R.id.assignworklocation).performClick();
        // The assign button starts another instance of the same activity, now in selection mode.
        Intent next = shadowOf(a).getNextStartedActivity();
        AssignWorkLocationActivty b = Robolectric.buildActivity(AssignWorkLocationActivty.class, next).setup().get();
        // The selectable work locations appear only after a location fix.
        fix(b, 19.0760, 72.8777);
        await(() -> list(b, R.id.workLocation).getChildCount() == 2);
        RecyclerView offices = list(b, R.id.workLocation);
        offices.getChildAt(0).findViewById(R.id.selectbutton).performClick();
        offices.getChildAt(1).findViewById(R.id.selectbutton).performClick();
        b.findViewById(R.id.assignbutton).performClick();
        awaitToast("Assigned sucessfully");
        // Reopening with the original intent shows both newly assigned locations.
        AssignWorkLocationActivty c = Robolectric.buildActivity(AssignWorkLocationActivty.class, open).setup().get();
        await(() -> list(c, R.id.listofworklocation).getChildCount() == 2);
    }

    @Test
    public void managerSearchStaysAppliedAfterRemovingWorkLocationOfMember() {
        login("kiran", "Kiran#2024");
        Intent open = new Intent().putExtra("employeeid", "P1002").putExtra("employeeName", "Ravi Kumar");
        AssignWorkLocationActivty a = Robolectric.buildActivity(AssignWorkLocationActivty.class, open).setup().get();
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 1);
        a.findViewById(R.id.assignworklocation).performClick();
        AssignWorkLocationActivty b = Robolectric.buildActivity(AssignWorkLocationActivty.class, shadowOf(a).getNextStartedActivity()).setup().get();
        fix(b, 19.0760, 72.8777);
        await(() -> list(b, R.id.workLocation).getChildCount() == 1);
        list(b, R.id.workLocation).getChildAt(0).findViewById(R.id.selectbutton).performClick();
        b.findViewById(R.id.assignbutton).performClick();
        awaitToast("Assigned sucessfully");

        AssignWorkLocationActivty c = Robolectric.buildActivity(AssignWorkLocationActivty.class, open).setup().get();
        await(() -> list(c, R.id.listofworklocation).getChildCount() == 2);
        ((TextView) c.findViewById(R.id.searchtext)).setText("OF101");
        await(() -> list(c, R.id.listofworklocation).getChildCount() == 1);
        // The adapter is captured so the refetch after removal can be detected by identity.
        RecyclerView.Adapter<?> before = list(c, R.id.listofworklocation).getAdapter();
        list(c, R.id.listofworklocation).getChildAt(0).findViewById(R.id.removebutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The list is fetched again; the search text still shown keeps filtering it.
        await(() -> list(c, R.id.listofworklocation).getAdapter() != before);
        // The filter is still applied to the refetched list, so the removed location leaves no
        // rows.
        assertEquals(0, list(c, R.id.listofworklocation).getAdapter().getItemCount());
    }

    @Test
    public void employeeWithoutHomeAddressSavesOneInsideRegionOnly() {
        DashboardActivity d = afterTour("dev", "Dev#2024");
        // An employee without a home address lands on the update fragment instead of check-in.
        await(() -> shown(d) instanceof UpdateWorkLocationFragment);
        Fragment home = shown(d);
        TextView address = home.getView().findViewById(R.id.edtAddress);
        // The fix falls inside the region, so the address field is filled from it.
        fix(d, 19.1, 72.85);
        await(() -> address.getText().length() > 0);
        String inside = address.getText().toString();
        // Moved outside the region: answered before the save (requests run in order), it takes no address.
        map(home).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.12), 15));
        home.getView().findViewById(R.id.btnSave).performClick();
        awaitToast("Home address of Dev Patel updated");
        // The address shown and the stored latitude both come from the fix inside the region.
        assertEquals(inside, address.getText().toString());
        assertEquals("19.1", MhereSettings.INSTANCE.getHomeAddLat());
        // After saving, the dashboard moves to the check-in fragment with the drawer indicator
        // enabled and the home title.
        await(() -> shown(d) instanceof CheckInOutFragment);
        assertTrue(d.mDrawerToggle.isDrawerIndicatorEnabled());
        assertEquals(d.getString(R.string.nav_home), d.getSupportActionBar().getTitle());
    }
}
