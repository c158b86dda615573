package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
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
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.fragments.UpdateWorkLocationFragment;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.google.android.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs J14 (manage work locations), J15 (a member's work locations), J16 (home address). */
@RunWith(RobolectricTestRunner.class)
public class WorkLocationJobsTest extends JobTestSupport {

    @Before
    public void loginAsKiran() {
        login("kiran", "Kiran#2024");
    }

    static void awaitToast(String text) {
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static RecyclerView list(Activity a, int id) {
        return laidOut(a.findViewById(id));
    }

    static RecyclerView laidOut(RecyclerView r) {
        r.measure(0, 0); r.layout(0, 0, 1080, 1920);
        return r;
    }

    @Test
    public void managerCreatesListsAndDeletesWorkLocation() {
        CreateWorkLocationActivty a = Robolectric.buildActivity(CreateWorkLocationActivty.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.listofworklocation);
        await(() -> rows.getAdapter() != null);
        a.findViewById(R.id.addworklocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment create = shown(a);
        Location here = new Location("fused"); here.setLatitude(19.0760); here.setLongitude(72.8777);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(a.getString(R.string.action_fused_api_location_update))
                .putExtra(MHereConstants.E_UPDATED_LOCATION, here));
        TextView address = create.getView().findViewById(R.id.searchtext);
        await(() -> address.getText().length() > 0);
        ((TextView) a.findViewById(R.id.worklocationid)).setText("D1");
        a.findViewById(R.id.createworklocation).performClick();
        awaitToast("Work location name required");
        com.google.android.m4b.maps.SupportMapFragment map = (com.google.android.m4b.maps.SupportMapFragment)
                create.getChildFragmentManager().findFragmentById(R.id.map);
        map.getMap().performClick(new LatLng(19.08, 72.88));
        ((TextView) a.findViewById(R.id.worklocationName)).setText("Depot");
        ((TextView) a.findViewById(R.id.validdatemain)).setText("2030-01-01");
        ((TextView) a.findViewById(R.id.todatemain)).setText("2030-01-10");
        a.findViewById(R.id.createworklocation).performClick();
        awaitToast("Work location created Successfully");
        await(() -> shown(a) != create && list(a, R.id.listofworklocation).getChildCount() == 1);

        RecyclerView rows2 = list(a, R.id.listofworklocation);
        rows2.getChildAt(0).findViewById(R.id.editbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WorkLocation sent = shown(a).getArguments().getParcelable("WorkocationDetails");
        assertEquals(19.08, Double.parseDouble(sent.latitude), 1e-6);
        assertEquals(72.88, Double.parseDouble(sent.longitude), 1e-6);
        a.onBackPressed();
        await(() -> shown(a) instanceof ManageWorkLocationFragment && list(a, R.id.listofworklocation).getChildCount() == 1);

        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.assignlocation).performClick();
        await(() -> shown(a) instanceof AssignEmployeeListFragment && list(a, R.id.listofemployees).getChildCount() == 4);
        RecyclerView team = list(a, R.id.listofemployees);
        team.getChildAt(0).findViewById(R.id.assignto).performClick();
        team.getChildAt(1).findViewById(R.id.assignto).performClick();
        a.findViewById(R.id.savebutton).performClick();
        awaitToast("Work location assigned successfully.");
        await(() -> shown(a) instanceof ManageWorkLocationFragment && list(a, R.id.listofworklocation).getChildCount() == 1);

        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.deletebutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        awaitToast("Work Location Deleted Successfully");
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 0);
    }

    @Test
    public void managerRemovesAndAssignsWorkLocationsOfMember() {
        Intent open = new Intent().putExtra("employeeid", "P1001").putExtra("employeeName", "Asha Rao");
        AssignWorkLocationActivty a = Robolectric.buildActivity(AssignWorkLocationActivty.class, open).setup().get();
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 1);
        list(a, R.id.listofworklocation).getChildAt(0).findViewById(R.id.removebutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        await(() -> list(a, R.id.listofworklocation).getChildCount() == 0);

        a.findViewById(R.id.assignworklocation).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        AssignWorkLocationActivty b = Robolectric.buildActivity(AssignWorkLocationActivty.class, next).setup().get();
        Location here = new Location("fused"); here.setLatitude(19.0760); here.setLongitude(72.8777);
        LocalBroadcastManager.getInstance(b).sendBroadcast(new Intent(b.getString(R.string.action_fused_api_location_update))
                .putExtra(MHereConstants.E_UPDATED_LOCATION, here));
        await(() -> list(b, R.id.workLocation).getChildCount() == 2);
        RecyclerView offices = list(b, R.id.workLocation);
        offices.getChildAt(0).findViewById(R.id.selectbutton).performClick();
        offices.getChildAt(1).findViewById(R.id.selectbutton).performClick();
        b.findViewById(R.id.assignbutton).performClick();
        awaitToast("Assigned sucessfully");
        AssignWorkLocationActivty c = Robolectric.buildActivity(AssignWorkLocationActivty.class, open).setup().get();
        await(() -> list(c, R.id.listofworklocation).getChildCount() == 2);
    }

    @Test
    public void employeeSavesHomeAddressInsideRegionOnly() {
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        UpdateWorkLocationFragment home = new UpdateWorkLocationFragment();
        d.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, home).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        TextView address = home.getView().findViewById(R.id.edtAddress);
        Location here = new Location("fused"); here.setLatitude(19.0760); here.setLongitude(72.8777);
        LocalBroadcastManager.getInstance(d).sendBroadcast(new Intent(d.getString(R.string.action_fused_api_location_update))
                .putExtra(MHereConstants.E_UPDATED_LOCATION, here));
        await(() -> address.getText().length() > 0);
        home.getView().findViewById(R.id.btnSave).performClick();
        awaitToast("Home address of Kiran Shah updated");
        assertEquals("19.076", MhereSettings.INSTANCE.getHomeAddLat());
    }
}
