/*
 * Lets a user pick an existing work zone on a map and assign it to one employee named in the
 * fragment arguments. After a location-settings check restarts a fused location service, the first
 * location broadcast (mock locations aside) centres the map and starts a fetch of manager-created
 * zones, whose callback always chains into a fetch of system zones around that point. Both lists,
 * minus already-assigned ids, are drawn as circles with markers whose snippet holds the zone id.
 * Tapping a marker records the selection the assign button sends; map taps and Places search
 * results move the search point.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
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
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.AssignedWorkLocation;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.services.FusedLocationClientService;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import callbacks.TextCallback;
import callbacks.ListResultCallback;

/**
 * Implements the Google API client callbacks so the client can be built with this fragment as
 * listener; the three callback methods at the end are empty, so no step here waits on connection
 * events.
 */
public class AssignWorkLocationFragment2 extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Target employee id from the "employeeid" argument; it is sent with the assign request.
     */
    String employeeid;
    GoogleApiClient googleApiClient;
    TextView assignworklocation, searchtext;
    public Dialog pDialog;
    /**
     * Point that system zones are fetched around and the camera is centred on after a load. It is
     * set by the first location broadcast, a map tap or a Places search result, and is null until
     * one of those happens.
     */
    LatLng currentLatlng;
    GoogleMap googleMap;
    BroadcastReceiver bReceiver;
    String employeeName;
    /**
     * Marker for the user-chosen point; placeMarker removes the previous one before adding a new
     * one, so this field tracks at most one such marker.
     */
    Marker myMarker;
    /**
     * Zones fetched for this screen, held as WorkLocation objects; onMarkerClick looks tapped ids
     * up here, system list first.
     */
    ArrayList<Object> allManagerWorkLocation, allSystemWorkLocation;
    TextView worklocationid, systemornangerworklocation, worklocationName, worklocationaddress;
    /**
     * Id of the zone chosen by a marker tap; the empty string means no selection and makes the
     * assign button do nothing.
     */
    String workLocationIdMain = "";
    /**
     * Source tag of that selection, "system_defined" or "manager_defined", sent with the id in the
     * assign request.
     */
    String sourceSystem = "";
    RelativeLayout selectedworkLocationPanel;
    ImageView removelayout;
    PlacesClient placesClient;
    Button searchBtn;
    /**
     * Set just before launching Places autocomplete so the following onResume skips the settings
     * check and receiver registration; onResume resets it to false every time.
     */
    boolean isPlacesCalled = false;
    /**
     * Ids already assigned to the employee, taken from the "assignedIds" argument; zones with
     * these ids are left out of both lists.
     */
    ArrayList<String> allAssignerdIds;
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Disconnects the client built in onCreateView; a new client is built and connected
        // whenever the view is created again.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location broadcasts reaching the receiver while paused; onResume registers it
        // again unless returning from the Places screen.
        if (bReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);
        }
    }

    /**
     * Loading overlay shown while system zones are fetched; onCreateView hides it before returning
     * the view.
     */
    ViewGroup poiLoadingMessage;

    @Override
    public void onResume() {
        super.onResume();
        // Relies on googleMap obtained in onCreateView, which runs before onResume. A map tap
        // drops any zone selection and moves the search point, but nearby zones are only reloaded
        // when the search button is pressed, which the dialog tells the user.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                selectedworkLocationPanel.setVisibility(View.GONE);
                workLocationIdMain = "";
                currentLatlng = latLng;
                placeMarker(currentLatlng);
                showConfirmationDaiogueDailogue();
            }
        });
        // Returning from the Places screen leaves isPlacesCalled true, so the settings check and
        // receiver registration are skipped; on any other resume the settings are rechecked,
        // restarting the location service, and the receiver listens for the next update.
        if (!isPlacesCalled) {
            locationChecker(googleApiClient, getActivity());
            if (bReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(getResources().getString(R.string.action_fused_api_location_update));
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bReceiver, filter);
            }
        }
        isPlacesCalled = false;
    }

    /**
     * Centres the camera on the point at the default zoom, then swaps the chosen-point marker for
     * one at the new position; any exception is logged rather than thrown.
     */
    public void placeMarker(LatLng p) {
        try {
            CameraUpdate cm = CameraUpdateFactory.newLatLngZoom(p, MHereConstants.DEFAULT_MY_LOCATION_ZOOM);
            googleMap.animateCamera(cm);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(p.latitude, p.longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.myworklocation));
            if (myMarker != null) {
                myMarker.remove();
            }
            myMarker = googleMap.addMarker(markerOptions);
            myMarker.showInfoWindow();
        } catch (Exception exception) {
            String errorMsg = exception.getMessage();
            DebugLog.e(CheckInOutFragment.class, "----------Caught Error----------" + "\n" + errorMsg,
                    true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 matches the request code used when launching Places autocomplete; a cancelled
        // search matches neither branch and leaves the map unchanged.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // Places returns its own LatLng type, so the coordinates are copied into the map
                // library's LatLng used everywhere else in this class.
                com.google.android.gms.maps.model.LatLng latLng = place.getLatLng();
                currentLatlng = new LatLng(latLng.latitude, latLng.longitude);
                placeMarker(currentLatlng);
                showConfirmationDaiogueDailogue();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Toast.makeText(getActivity(), "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
                Log.i("", status.getStatusMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ma_assign_work_location_map, container, false);
        DebugLog.v(AssignWorkLocationFragment2.class, "onCreate", true);
        allSystemWorkLocation = new ArrayList<>();
        allManagerWorkLocation = new ArrayList<>();
        // getArguments() must be non-null here; the employee id, name and assigned ids all come
        // from it.
        employeeid = getArguments().getString("employeeid");
        employeeName = getArguments().getString("employeeName");
        assignworklocation = view.findViewById(R.id.assignworklocation);
        worklocationid = view.findViewById(R.id.worklocationid);
        worklocationName = view.findViewById(R.id.worklocationName);
        systemornangerworklocation = view.findViewById(R.id.systemornangerworklocation);
        worklocationaddress = view.findViewById(R.id.worklocationaddress);
        searchtext = view.findViewById(R.id.searchtext);
        searchBtn = view.findViewById(R.id.searchBtn);
        poiLoadingMessage = view.findViewById(R.id.user_poi_loading_animation);
        assignworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only once a zone marker has been tapped. The request always carries exactly
                // one zone, with the id and source tag recorded by setSelectedPanel, and its
                // outcome goes to assignedWorlocationListener.
                if (!workLocationIdMain.equals("")) {
                    ArrayList<AssignedWorkLocation> assignedWorkLocations = new ArrayList<>();
                    Log.e("assigntoWorkLocation", "" + assignedWorkLocations.size());
                    AssignedWorkLocation assignedWorkLocation = new AssignedWorkLocation();
                    assignedWorkLocation.workLocationId = workLocationIdMain;
                    assignedWorkLocation.systemOrManager = sourceSystem;
                    assignedWorkLocations.add(assignedWorkLocation);
                    if (assignedWorkLocations.size() != 0)
                        new AnnouncementFetcher(getActivity(), assignedWorlocationListener).assignMultipleWorkLocationToSingleEmployee(false, assignedWorkLocations, employeeid);
                }
            }
        });
        allAssignerdIds = new ArrayList<>();
        allAssignerdIds = getArguments().getStringArrayList("assignedIds");
        searchtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPlacesCalled = true;
                // Asks only for id, name, address and coordinates; onActivityResult uses just the
                // coordinates. Suggestions are limited to country code IN.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields)
                        .setCountry("IN")
                        .build(getActivity());
                startActivityForResult(intent, 1234);
            }
        });
        Places.initialize(getActivity(), "YOUR_PLACES_API_KEY");
        placesClient = Places.createClient(getActivity());
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads system zones around currentLatlng; manager zones already held are
                // redrawn as well, because the success callback clears the map first.
                callSystemWorkLocation();
            }
        });
        selectedworkLocationPanel = view.findViewById(R.id.selectedworkLocationPanel);
        removelayout = view.findViewById(R.id.removelayout);
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        googleMap = supportMapFragment.getMap();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Zone markers carry the zone id as snippet; the chosen-point marker has no
                // snippet, so tapping it selects no zone.
                String snippet = marker.getSnippet();
                WorkLocation workLocation = new WorkLocation();
                boolean isSystem = false;
                // System zones are searched first; the match is tagged with its source before
                // display so setSelectedPanel can choose label and colour, and the second loop
                // runs only when no system zone matched.
                for (int i = 0; i < allSystemWorkLocation.size(); i++) {
                    workLocation = (WorkLocation) allSystemWorkLocation.get(i);
                    if (workLocation.worklocationId.equals(snippet)) {
                        workLocation.sourcesystem = "system_defined";
                        isSystem = true;
                        setSelectedPanel(workLocation);
                        break;
                    }
                }
                if (!isSystem) {
                    for (int i = 0; i < allManagerWorkLocation.size(); i++) {
                        workLocation = (WorkLocation) allManagerWorkLocation.get(i);
                        if (workLocation.worklocationId.equals(snippet)) {
                            workLocation.sourcesystem = "manager_defined";
                            setSelectedPanel(workLocation);
                            break;
                        }
                    }
                }
                // Returning false leaves the map's default marker handling in place.
                return false;
            }
        });
        // Close button hides the panel and clears the selection, which disables the assign button
        // again.
        removelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedworkLocationPanel.setVisibility(View.GONE);
                workLocationIdMain = "";
            }
        });
        // This dialog stays up until the first usable location broadcast dismisses it.
        showProgressDailogue(getActivity().getResources().getString(R.string.fetching_details));
        googleApiClient = new GoogleApiClient.Builder(getActivity(), this, this).addApi(LocationServices.API).build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        // Receiver registered in onResume; it acts only on the fused location update action.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(getResources().getString(R.string.action_fused_api_location_update))) {
                    Bundle bundle = intent.getExtras();
                    // The broadcast must carry a Location under MHereConstants.E_UPDATED_LOCATION;
                    // its coordinates become the search point.
                    Location reachedLoc = bundle.getParcelable(MHereConstants.E_UPDATED_LOCATION);
                    Log.e("Updated Location", "Location : " + reachedLoc.getLatitude() + "," + reachedLoc.getLongitude());
                    // With mock location settings on, the user is logged off and the receiver
                    // stays registered, so no zones are loaded.
                    if (AppHelper.isMockSettingsON(getActivity())) {
                        AppUtils.userLogoffOnMockLocations(getActivity(), false);
                        return;
                    } else {
                        // Otherwise only this first fix is used: the receiver unregisters itself,
                        // the service is stopped, the progress dialog closes and the manager zone
                        // fetch begins.
                        if (bReceiver != null) {
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);
                        }
                        LatLng latLng = new LatLng(reachedLoc.getLatitude(), reachedLoc.getLongitude());
                        currentLatlng = latLng;
                        stopLocationService();
                        dismissDialogue();
                        callManagerLocationApi();
                    }
                }

            }
        };
        poiLoadingMessage.setVisibility(View.GONE);
        return view;
    }

    /**
     * First step of the zone load; both outcomes of its callback proceed to
     * callSystemWorkLocation.
     */
    void callManagerLocationApi() {
        new AnnouncementFetcher(getActivity(), threadStatusListener).getManagerCreatedWorkLocation(false);
    }

    void callSystemWorkLocation() {
        if (poiLoadingMessage != null) {
            poiLoadingMessage.setVisibility(View.VISIBLE);
        }
        // currentLatlng must already be set, by a broadcast, a map tap or a search result, since
        // the fetch is made around it.
        new AnnouncementFetcher(getActivity(), sysTeamWorkLocation).getSystemLocation(currentLatlng, false);
    }

    /**
     * Result of the manager zone fetch. Success appends the unassigned zones to
     * allManagerWorkLocation without clearing it; failure keeps what the list held. Either way the
     * system fetch follows, and that callback draws both lists.
     */
    ListResultCallback threadStatusListener = new ListResultCallback() {
        @Override
        public void onThreadSuccess(String message, ArrayList<Object> datalist) {
            for (int i = 0; i < datalist.size(); i++) {
                WorkLocation workLocation = (WorkLocation) datalist.get(i);
                // Zones already assigned to the employee are skipped. A null id list skips none.
                if (allAssignerdIds != null && allAssignerdIds.contains(workLocation.worklocationId)) {
                } else {
                    allManagerWorkLocation.add(workLocation);
                }
            }
            callSystemWorkLocation();
        }

        @Override
        public void onThreadFailure(String message) {
            callSystemWorkLocation();
        }
    };
    ListResultCallback sysTeamWorkLocation = new ListResultCallback() {
        @Override
        public void onThreadSuccess(String message, ArrayList<Object> datalist) {
            // Clearing the map removes every circle and marker, so both lists are redrawn below;
            // the system list is rebuilt from this result alone.
            googleMap.clear();
            allSystemWorkLocation = new ArrayList<>();
            for (int i = 0; i < datalist.size(); i++) {
                WorkLocation workLocation = (WorkLocation) datalist.get(i);
                if (allAssignerdIds != null && allAssignerdIds.contains(workLocation.worklocationId)) {
                } else {
                    allSystemWorkLocation.add(workLocation);
                }
            }
            if (poiLoadingMessage != null) {
                poiLoadingMessage.setVisibility(View.GONE);
            }
            for (int i = 0; i < allSystemWorkLocation.size(); i++) {
                WorkLocation workLocation = (WorkLocation) allSystemWorkLocation.get(i);
                // Coordinates and radius arrive as strings; a non-numeric value throws
                // NumberFormatException out of this callback.
                double latitude = Double.parseDouble(workLocation.latitude);
                double longitude = Double.parseDouble(workLocation.longitude);
                LatLng latLng = new LatLng(latitude, longitude);
                drawCircularZone(getActivity(), Double.parseDouble(workLocation.radius), googleMap, latLng, workLocation.locationName, workLocation.worklocationId);
            }
            for (int i = 0; i < allManagerWorkLocation.size(); i++) {
                WorkLocation workLocation = (WorkLocation) allManagerWorkLocation.get(i);
                double latitude = Double.parseDouble(workLocation.latitude);
                double longitude = Double.parseDouble(workLocation.longitude);
                LatLng latLng = new LatLng(latitude, longitude);
                drawCircularZoneManager(getActivity(), Double.parseDouble(workLocation.radius), googleMap, latLng, workLocation.locationName, workLocation.worklocationId);
            }
            // Removes the chosen-point marker so only zone markers remain after a reload.
            if (myMarker != null) {
                myMarker.remove();
            }
            // Recentres on the search point at zoom 15 so the loaded zones around it are in view.
            CameraUpdate cm = CameraUpdateFactory.newLatLngZoom(currentLatlng, 15);
            googleMap.animateCamera(cm);
        }

        @Override
        public void onThreadFailure(String message) {
            // On failure the map is not cleared. With no manager zones held, the failure message
            // is shown as a toast; otherwise the manager zones are drawn over what is already on
            // the map.
            View view = poiLoadingMessage;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (allManagerWorkLocation.size() == 0) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < allManagerWorkLocation.size(); i++) {
                    WorkLocation workLocation = (WorkLocation) allManagerWorkLocation.get(i);
                    LatLng latLng = new LatLng(Double.valueOf(workLocation.latitude), Double.valueOf(workLocation.longitude));
                    drawCircularZoneManager(getActivity(), Double.parseDouble(workLocation.radius), googleMap, latLng, workLocation.locationName, workLocation.worklocationId);
                }
                if (myMarker != null) {
                    myMarker.remove();
                }
                CameraUpdate cm = CameraUpdateFactory.newLatLngZoom(currentLatlng, 15);
                googleMap.animateCamera(cm);
            }
        }
    };

    /**
     * Draws one system zone: a filled circle with the given radius in metres around the point,
     * plus a marker titled with the zone name and carrying the zone id as snippet, which
     * onMarkerClick uses to find the zone.
     */
    public void drawCircularZone(Context context, double radius, GoogleMap mMap, LatLng myPoint, String address, String id) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(myPoint);
        circleOptions.radius(radius);
        circleOptions.fillColor(context.getResources().getColor(R.color.SYSTEM_LOCATION));
        circleOptions.strokeColor(context.getResources().getColor(R.color.SYSTEM_STROKE_MANAGER_LOCATION));
        circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);
        mMap.addCircle(circleOptions);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(myPoint);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_manager_work_location));
        Marker mCurrentLocationMarker = mMap.addMarker(markerOptions);
        mCurrentLocationMarker.setTitle(address);
        mCurrentLocationMarker.setSnippet(id);
    }

    /**
     * Draws one manager zone the same way as drawCircularZone; the two differ only in fill colour,
     * stroke colour and icon.
     */
    public void drawCircularZoneManager(Context context, double radius, GoogleMap mMap, LatLng myPoint, String title, String id) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(myPoint);
        circleOptions.radius(radius);
        circleOptions.fillColor(context.getResources().getColor(R.color.MANAGER_LOCATION));
        circleOptions.strokeColor(context.getResources().getColor(R.color.MANAGER_LOCATION_STROKE_MANAGER_LOCATION));
        circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);
        mMap.addCircle(circleOptions);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(myPoint);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_system_work_location));
        Marker mCurrentLocationMarker = mMap.addMarker(markerOptions);
        mCurrentLocationMarker.setTitle(title);
        mCurrentLocationMarker.setSnippet(id);
    }

    /**
     * Asks the settings API whether high-accuracy updates every 30 s, 5 s at fastest, can run. The
     * outcome arrives later through the callback, which restarts the location service, asks the
     * user to change settings, or hands off to AppHelper.
     */
    public void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {
        final ResultCallback<LocationSettingsResult> mResultCallbackFromSettings;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);// set the interval here
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        //get result from location request settings i,e on/off location of the device
        builder.setAlwaysShow(true);
        mResultCallbackFromSettings = new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult
                                         locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        try {
                            // Stopping first, then starting again 500 ms later through a Handler,
                            // restarts the service; the application context keeps both calls
                            // independent of this fragment's activity.
                            MHApplication.getContext().stopService(new Intent(MHApplication.getContext(), FusedLocationClientService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(FusedLocationClientService.class.getName(), "Restarting Location Fetching Service");
                                    Intent locationService = new Intent(MHApplication.getContext(),
                                            FusedLocationClientService.class);
                                    MHApplication.getContext().startService(locationService);
                                }
                            }, 500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /*
                         * All location settings are satisfied; the location
                         * service is restarted.
                         */
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        /*
                         * Location settings are not satisfied. But could be
                         * fixed by showing the user a dialog.
                         */
                        try {
                            /*
                             * Calling startResolutionForResult(), will start a
                             * new activity which asks the user to turn on
                             * location, similar to the standard android dialog.
                             */
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        /*
                         * Location settings are inadequate, and cannot be
                         * fixed here.
                         */
                        AppHelper.isHighLocationAccuracy(getActivity());
                        break;
                }
            }
        };
        // Requires the client built in onCreateView; the result is handled asynchronously by the
        // callback above.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(mResultCallbackFromSettings);
    }

    /**
     * Stops the same service that locationChecker restarts; called once the first fix has been
     * taken.
     */
    public void stopLocationService() {
        Log.e("Home Location Update", "Stop");
        Intent locationService = new Intent(getActivity(),
                FusedLocationClientService.class);
        getActivity().stopService(locationService);
    }

    // Shows the progress dialog with the given message
    public void showProgressDailogue(String message) {
        // Any dialog already showing is dismissed and its request timeout cancelled before a new
        // dialog replaces pDialog.
        if (!getActivity().isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(getActivity());
            }
        }
        pDialog = new Dialog(getActivity(), R.style.myDialogTheme);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.pdialog_withtext_layout);
        TextView messageText = pDialog
                .findViewById(R.id.progressMessageTxt);


        messageText.setText(message);
        Animation a = AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_anim);
        a.setInterpolator(getActivity(), android.R.anim.linear_interpolator);
        ProgressBar progressView = pDialog
                .findViewById(R.id.progressBar);


        progressView.startAnimation(a);
        a.setDuration(2000);
        progressView.startAnimation(a);
        // Not cancelable, so only dismissDialogue or a later showProgressDailogue call closes it.
        pDialog.setCancelable(false);
        pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        if (!getActivity().isFinishing()) {
            // Registered with AppUtils under the MO_RGC key before showing; both steps are skipped
            // while the activity is finishing.
            AppUtils.registerDialog(getActivity(), pDialog, MHereConstants.MO_RGC);
            pDialog.show();
        }
    }

    // Dismiss dailogue
    public void dismissDialogue() {
        // Dismisses only a showing dialog and cancels the matching request timeout; does nothing
        // while the activity is finishing.
        if (!getActivity().isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(getActivity());
            }
        }
    }

    /**
     * Result of the assign request: success shows a toast and finishes the host activity, failure
     * shows the returned message. Both return early when the fragment is no longer attached.
     */
    TextCallback assignedWorlocationListener = new TextCallback() {


        @Override
        public void onThreadSuccess(String message) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), "Assigned Sucessfully", Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }


        @Override
        public void onThreadFailure(String message) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Fills the details panel from a tapped zone and records its id and source tag for the assign
     * button. Any tag other than "system_defined" gets the manager label and colour.
     */
    void setSelectedPanel(WorkLocation workLocation) {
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
        // An empty address is replaced on the WorkLocation itself, so the list entry keeps the
        // replacement text for later taps.
        if (workLocation.address.equals("")) {
            workLocation.address = "Address not found.";
        }
        worklocationaddress.setText("Address : " + workLocation.address);
        workLocationIdMain = workLocation.worklocationId;
        sourceSystem = workLocation.sourcesystem;
    }

    /**
     * Empty; the settings check in onResume does not wait for this callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Shows a one-button notice after a point is chosen, telling the user to press the search
     * button to load nearby zones. The cancel button is hidden and the dialog is not cancelable,
     * so OK is the only way to close it.
     */
    void showConfirmationDaiogueDailogue() {
        final Dialog commondailogue = new Dialog(getActivity());
        commondailogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commondailogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        commondailogue.setContentView(R.layout.custom_new_ui_dialog);
        TextView headMessage = commondailogue.findViewById(R.id.headermessage);
        TextView messageOk = commondailogue.findViewById(R.id.button1);
        TextView messageCancel = commondailogue.findViewById(R.id.button2);
        headMessage.setText("Please press Jio button to load neary by office location after selecting location.");
        messageOk.setVisibility(View.VISIBLE);
        messageCancel.setVisibility(View.GONE);
        messageOk.setText(getResources().getString(R.string.ok));
        messageCancel.setText(getResources().getString(R.string.cancel));
        messageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commondailogue.dismiss();
            }
        });
        messageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commondailogue.dismiss();
            }
        });
        commondailogue.setCancelable(false);
        // Shown only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            if (!commondailogue.isShowing()) {
                commondailogue.show();
            }
        }
    }
}
