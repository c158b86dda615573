/*
 * Shows one work location from the fragment arguments on a map, with its radius circle, marker and
 * a details panel, and lets the user assign it to the employee whose id also arrives in the
 * arguments. onCreateView wires the views, takes the map from the child map fragment, draws the
 * zone in system or manager style, zooms to it and calls setSelectedPanel. That call fills the
 * panel and stores workLocationIdMain and sourceSystem, which the assign button reads when it
 * builds a one-entry request. Closing the panel clears workLocationIdMain so the button does
 * nothing; a successful reply closes the activity.
 */
package com.galsavik.lbs.mhere.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.maps.model.BitmapDescriptorFactory;
import com.google.android.maps.model.CircleOptions;
import com.google.android.maps.model.LatLng;
import com.google.android.maps.model.Marker;
import com.google.android.maps.model.MarkerOptions;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.AssignedWorkLocation;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.AssignWorkLocationActivty;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.util.ArrayList;
import callbacks.TextCallback;

public class WorkLocationDetailFragment extends Fragment {

    WorkLocation managerCreatedWorkLocationModel;
    TextView assignworklocation;
    GoogleMap googleMap;

    LatLng currentLatlng;


    TextView worklocationid;
    TextView worklocationName;
    RelativeLayout searchpanel;
    Button searchBtn;
    TextView systemornangerworklocation;
    TextView worklocationaddress;
    RelativeLayout selectedworkLocationPanel;
    ImageView removelayout;


    /**
     * Draws a circle of the given radius in meters around the point, in system colors, plus a
     * marker showing the location name as title and its id as snippet.
     */
    public void drawCircularZone(Context context, double radius, GoogleMap googleMap, LatLng latLng2,String workLocationName,String workLocationId) {

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng2);
        circleOptions.radius(radius);
        circleOptions.fillColor(context.getResources().getColor(R.color.SYSTEM_LOCATION));
        circleOptions.strokeColor(context.getResources().getColor(R.color.SYSTEM_STROKE_MANAGER_LOCATION));
        circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);
        googleMap.addCircle(circleOptions);


        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng2);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_system_work_location));
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTitle(workLocationName);
        marker.setSnippet(workLocationId);

    }

    /**
     * Same drawing as drawCircularZone, but with the manager fill, stroke and icon.
     */
    public void drawCircularZoneManager(Context context, double radius, GoogleMap googleMap, LatLng latLng2,String workLocationName,String workLocationId) {

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng2);
        circleOptions.radius(radius);
        circleOptions.fillColor(context.getResources().getColor(R.color.MANAGER_LOCATION));
        circleOptions.strokeColor(context.getResources().getColor(R.color.MANAGER_LOCATION_STROKE_MANAGER_LOCATION));
        circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);
        googleMap.addCircle(circleOptions);


        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng2);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_manager_work_location));
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTitle(workLocationName);
        marker.setSnippet(workLocationId);

    }








    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ma_assign_work_location_map, container, false);

        DebugLog.logVerbose(WorkLocationDetailFragment.class, "onCreate", true);

        assignworklocation = v.findViewById(R.id.assignworklocation);

        worklocationid = v.findViewById(R.id.worklocationid);
        worklocationName = v.findViewById(R.id.worklocationName);
        searchpanel = v.findViewById(R.id.searchpanel);
        searchBtn = v.findViewById(R.id.searchBtn);
        systemornangerworklocation = v.findViewById(R.id.systemornangerworklocation);
        worklocationaddress = v.findViewById(R.id.worklocationaddress);


        assignworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty workLocationIdMain means no location is selected, so a click sends
                // nothing.
                if(!workLocationIdMain.equals("")){
                    ArrayList<AssignedWorkLocation> assignedWorkLocations=new ArrayList<>();

                    Log.e( "assigntoWorkLocation",assignedWorkLocations.size()+"" );

                    AssignedWorkLocation assignedWorkLocation=new AssignedWorkLocation();
                    assignedWorkLocation.workLocationId=workLocationIdMain;
                    // Carries the source tag read from the location, so the request tells system
                    // and manager locations apart.
                    assignedWorkLocation.systemOrManager=sourceSystem;
                    assignedWorkLocations.add(assignedWorkLocation);
                    if(assignedWorkLocations.size()!=0){
                        // Sends the one-entry list for the employee id read from the arguments;
                        // the listener handles the reply.
                        new AnnouncementFetcher(getActivity(),assignedWorlocationListener).assignMultipleWorkLocationToSingleEmployee(false,assignedWorkLocations,employeeid);
                    }
                }
            }
        });

        searchpanel.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);
        selectedworkLocationPanel=v.findViewById(R.id.selectedworkLocationPanel);
        removelayout=v.findViewById(R.id.removelayout);

        // Reads the map synchronously from the child map fragment, which the layout must contain
        // under R.id.map, before any drawing below.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

        removelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedworkLocationPanel.setVisibility(View.GONE);
                // Clearing the id turns the assign button into a no-op until setSelectedPanel runs
                // again.
                workLocationIdMain="";

            }
        });




        // Both arguments are required; a missing WorkLocation makes the lines below fail.
        employeeid=getArguments().getString("employeeid");
        managerCreatedWorkLocationModel = ((WorkLocation) getArguments().getParcelable("WorkocationDetails"));


        // Latitude, longitude and radius are stored as strings and parsed here; a non-numeric
        // value throws.
        final LatLng latLng2 = new LatLng(Double.valueOf(managerCreatedWorkLocationModel.latitude), Double.valueOf(managerCreatedWorkLocationModel.longitude));
        currentLatlng = latLng2;

        // Only "system_defined" gets the system style; any other source, manager ones included,
        // gets the manager style.
        if (managerCreatedWorkLocationModel.sourcesystem.equals("system_defined")) {
            drawCircularZone(getActivity(), Double.parseDouble(managerCreatedWorkLocationModel.radius), googleMap, latLng2, managerCreatedWorkLocationModel.locationName,managerCreatedWorkLocationModel.worklocationId);
        } else {
            drawCircularZoneManager(getActivity(), Double.parseDouble(managerCreatedWorkLocationModel.radius), googleMap, latLng2, managerCreatedWorkLocationModel.locationName,managerCreatedWorkLocationModel.worklocationId);
        }

        // Zoom level 15 centers the camera close on the single zone.
        CameraUpdate updatePosition = CameraUpdateFactory.newLatLngZoom(currentLatlng, (float) 15.0f);
        googleMap.animateCamera(updatePosition);


        // Hides the close control, so the panel stays open and the assign button stays active.
        removelayout.setVisibility(View.GONE);
        setSelectedPanel(managerCreatedWorkLocationModel);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((AssignWorkLocationActivty) getActivity()).mapbutton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AssignWorkLocationActivty) getActivity()).mapbutton.setVisibility(View.GONE);
    }

    /**
     * Selection state shared between setSelectedPanel and the two click handlers; an empty id
     * means nothing is selected.
     */
    String workLocationIdMain = "";
    String sourceSystem = "";


    /**
     * Fills the panel and records the selection; the label color matches the stroke color used for
     * the zone on the map.
     */
    void setSelectedPanel(WorkLocation workLocation){
        selectedworkLocationPanel.setVisibility(View.VISIBLE);
        worklocationid.setText("Id : " + workLocation.worklocationId);
        worklocationName.setText("Name : " + workLocation.locationName);


        if (workLocation.sourcesystem.equals("system_defined")) {
            systemornangerworklocation.setText("System Work Location");
            systemornangerworklocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.SYSTEM_STROKE_MANAGER_LOCATION));
        } else {
            systemornangerworklocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.MANAGER_LOCATION_STROKE_MANAGER_LOCATION));
            systemornangerworklocation.setText("Manage Work Location");
        }

        if (workLocation.address.equals("")) {
            // Writes the placeholder into the WorkLocation object itself, so it also shows
            // wherever that object is read later.
            workLocation.address = "Address not found.";
        }

        worklocationaddress.setText("Address : " + workLocation.address);
        workLocationIdMain = workLocation.worklocationId;
        sourceSystem = workLocation.sourcesystem;
    }

    String employeeName;
    String employeeid;
    /**
     * Reports the result of the assignment request; success shows a toast and finishes the whole
     * activity rather than just this fragment.
     */
    TextCallback assignedWorlocationListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
            // The reply may arrive after the fragment has left its activity; then it is ignored.
            if (getActivity() == null) return;

            Toast.makeText(getActivity(),"Assigned Sucessfully",Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }

        @Override
        public void onThreadFailure(String message) {
            if (getActivity() == null) return;
            // Shows the failure message and keeps the screen open so the user can retry.
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
        }
    };

}
