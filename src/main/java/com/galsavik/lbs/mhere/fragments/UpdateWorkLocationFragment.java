/*
 * Lets the user pick a remote work address on a map and save it. Device location (ivMe), a
 * one-shot fused-location broadcast, a Places autocomplete pick and camera moves each set
 * mainlatLng and call callReverseGeocoding. Its reply arrives in addressFetchListener, which
 * writes the address into searchtext, edtAddress and shared preferences and redraws the radius
 * circle. btnSave posts that address with the last-location preference values; on a 200 code the
 * fragment stores the home coordinates and pops itself. onResume checks location settings and
 * registers the broadcast receiver unless it is returning from autocomplete, and onPause
 * unregisters the receiver.
 */
package com.galsavik.lbs.mhere.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.maps.model.BitmapDescriptorFactory;
import com.google.android.maps.model.Circle;
import com.google.android.maps.model.CircleOptions;
import com.google.android.maps.model.LatLng;
import com.google.android.maps.model.Marker;
import com.google.android.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.LocationApiClient;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.MapOverlay;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.services.FusedLocationClientService;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import callbacks.TextCallback;

/**
 * The GoogleApiClient callbacks are empty; the client exists so that locationChecker can run the
 * SettingsApi check.
 */
public class UpdateWorkLocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, View.OnClickListener {


    Button btnSave;
    BroadcastReceiver bReceiver;
    /**
     * Created by showProgressDailogue and closed by dismissDialogue, which the location broadcast
     * also calls.
     */
    public Dialog pDialog;
    GoogleApiClient googleApiClient;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    /**
     * The point currently being geocoded or drawn. Every reverse-geocoding request reads it, and
     * both drawCircularZone overloads overwrite it with the center they drew.
     */
    LatLng mainlatLng;
    TextView addradius, subractradius, displayradius, searchtext;
    /**
     * Both bounds are loaded from the same WFH radius setting in onCreateView, so they start out
     * equal.
     */
    double maximumradius, minimumradius;
    /**
     * Circle radius in metres passed to drawCircularZone. The 100 is replaced by minimumradius in
     * onCreateView before any drawing.
     */
    double fenceRadius = 100;
    PlacesClient placesClient;
    /**
     * Set when the autocomplete screen is launched, so the next onResume skips the settings check
     * and receiver registration. onResume then clears it.
     */
    boolean isPlacesCalled = false;
    WorkLocation managerCreatedWorkLocationModel;
    boolean isFromDate = false;
    RelativeLayout fromlayout, tolayoutmain;
    TextView validdatemain, todatemain, header2;
    /**
     * Written only by compareDates and read by the span check. It keeps its previous value if date
     * parsing fails.
     */
    long differenceDaysCalculated = 0;
    /**
     * Maximum allowed day span between the two dates, read from preferences with a default of 0.
     */
    int validWorkLocationDays;
    EditText edtAddress;
    ImageView ivClose, ivMe, ivSettelight;
    /**
     * Captured in onResume. The failure callbacks check it for null before showing a toast.
     */
    Context mcontext;
    boolean isStartRgcCall = true;
    /**
     * True while a reverse-geocoding request started from the device fix is outstanding.
     * addressFetchListener reads it to decide whether to refetch the device position.
     */
    boolean isDeviceRgc = false;
    TextInputEditText worklocationid,worklocationName;

    /**
     * Ignores success and only toasts the failure text.
     */
    TextCallback threadStatusListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {

        }

        @Override
        public void onThreadFailure(String error) {

            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Receives the reply of every callReverseGeocoding call made in this fragment.
     */
    TextCallback addressFetchListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {

            // When the lookup returns the DT0001 constant, the address is discarded and, unless the
            // lookup was already for the device position, the device position is fetched again
            // through the ivMe click path. That path ends in another reverse-geocoding call.
            boolean wasDeviceRgc = isDeviceRgc;
            // Cleared before branching so the flag only ever applies to the single lookup it was
            // set for; the snapshot above keeps the decision.
            isDeviceRgc = false;
            if (response.equalsIgnoreCase(MHereConstants.DT0001)) {

                if (!wasDeviceRgc) ivMe.callOnClick();

            } else {
                // The address is stored and put into searchtext before drawing. The LatLng
                // overload of drawCircularZone draws nothing while searchtext is empty, so this
                // order is what lets the circle appear.
                SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, response);
                searchtext.setText(response);
                edtAddress.setText(response);
                drawCircularZone(getContext(),fenceRadius,googleMap,mainlatLng);

            }


        }

        @Override
        public void onThreadFailure(String error) {
            if (mcontext != null) {
                Toast.makeText(mcontext, error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shared by both date rows. isFromDate, set just before the picker opens, chooses which
     * TextView receives the formatted date.
     */
    final DatePickerDialog.OnDateSetListener dateMain = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // getInstance keeps the current time of day; only year, month and day are replaced.
            // The picker's monthOfYear is zero-based, as Calendar.MONTH expects, so it passes
            // through unchanged.
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String formattedDate = getDate(myCalendar);
            if (isFromDate) {
                validdatemain.setText(formattedDate);
            } else {
                todatemain.setText(formattedDate);
            }
        }
    };


    /**
     * Builds the save payload. The address comes from edtAddress, but the coordinates come from
     * the last-location preference strings, encrypted with CryptoUtils, not from mainlatLng.
     */
    private void callAddEmployeeAPI() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("address", edtAddress.getText().toString().trim());
        obj.put("city", SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc));
        obj.put("state", SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc));
        obj.put("country", SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc));
        obj.put("pincode", MhereSettings.INSTANCE.getRcgPincode());

        obj.put("latitude", CryptoUtils.crossPlatformEncryption(SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc)));
        obj.put("longitude", CryptoUtils.crossPlatformEncryption(SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc)));


        LocationApiClient addWorkLocationApiClient = new LocationApiClient(getActivity(), new TextCallback() {
            @Override
            public void onThreadSuccess(String threadResponse) {

                try {
                    JSONObject jsonObject = new JSONObject(threadResponse);
                    // getString throws JSONException when a key is absent, which ends in the catch
                    // below with no message shown.
                    if (jsonObject.getString(MHereConstants.JKEY_CODE) != null && jsonObject.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                        if (jsonObject.getString("response") != null) {
                            // The same preference strings that were sent encrypted are stored here
                            // unencrypted as the home coordinates.
                            MhereSettings.INSTANCE.setHomeAddLat(SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc));
                            MhereSettings.INSTANCE.setHomeAddLon(SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc));

                            Toast.makeText(getActivity(), jsonObject.getString("response"), Toast.LENGTH_SHORT).show();


                            // Clears the home-address update flag and leaves the screen only after
                            // a successful 200 reply.
                            MhereSettings.INSTANCE.setHomeAddressUpdate(false);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                    else if (jsonObject.getString(MHereConstants.JKEY_CODE) != null && jsonObject.getString(MHereConstants.JKEY_CODE).equals("AT0136")) {
                        // For this code the server's message is shown. Any other code gets no
                        // feedback.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onThreadFailure(String error) {
                if (mcontext != null) {
                    Toast.makeText(mcontext, error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // Exceptions thrown while starting the request are only logged; the user sees nothing.
            addWorkLocationApiClient.addAddress(obj.toString());
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            DebugLog.e(CheckInOutFragment.class, "----------Caught Error----------\n" + errorMessage, true);
        }
    }


    private void closeKeyBoard() {


        // Uses the root view's window token, so the keyboard is hidden whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hide the soft keyboard
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                .getRootView().getWindowToken(), 0);

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ivClose) {
            closeKeyBoard();
        }else if (view.getId() == R.id.btnSave) {
            // The address is trimmed, so a whitespace-only address counts as empty and triggers
            // the toast.
            if (!edtAddress.getText().toString().trim().isEmpty()) {
                try {
                    callAddEmployeeAPI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_address), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.ivSettelight) {
            // Toggle between satellite (2) and normal (1) map types
            if (googleMap.getMapType() == 2) {
                googleMap.setMapType(1);
            } else {
                googleMap.setMapType(2);

            }

        } else if (view.getId() == R.id.ivMe) {
            getCurrentLocation();
        }

    }


    /**
     * Requires either fine or coarse permission and returns silently when neither is granted; no
     * permission request is made here.
     */
    private void getCurrentLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The inline token never reports cancellation, so the request runs until the provider
        // answers.
        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationToken() {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @Override
            public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
                return null;
            }
        }).addOnSuccessListener(location -> {
            // A null fix is ignored, with no message and no geocoding.
            if (location != null) {

                mainlatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Set before the request so addressFetchListener knows this lookup came from the
                // device fix and does not click ivMe again after a DT0001 reply.
                isDeviceRgc = true;

                callReverseGeocoding();
            }
        });
    }

    /**
     * Requests the address for the current mainlatLng; the reply goes to addressFetchListener.
     * Exceptions thrown while starting the request are logged only.
     */
    void callReverseGeocoding() {
        LocationApiClient rgcApiClient = new LocationApiClient(getActivity(), addressFetchListener);


        try {
            rgcApiClient.getRegionForWFH(mainlatLng, false, MHereConstants.MI_RGC);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            DebugLog.e(CheckInOutFragment.class, "----------Caught Error----------\n" + errorMessage, true);
        }

    }


    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    @Override
    @SuppressLint("MissingInflatedId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_work_location, container, false);


        // The map is fetched synchronously here so that onResume can attach its click listener
        // before onMapReady runs; onMapReady later replaces the field.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        btnSave = view.findViewById(R.id.btnSave);

        addradius = view.findViewById(R.id.addradius);
        subractradius = view.findViewById(R.id.subractradius);
        displayradius = view.findViewById(R.id.displayradius);
        searchtext = view.findViewById(R.id.searchtext);

        fromlayout = view.findViewById(R.id.fromlayout);
        tolayoutmain = view.findViewById(R.id.tolayoutmain);
        validdatemain = view.findViewById(R.id.validdatemain);
        todatemain = view.findViewById(R.id.todatemain);
        header2 = view.findViewById(R.id.header2);
        edtAddress = view.findViewById(R.id.edtAddress);
        ivClose = view.findViewById(R.id.ivClose);
        ivMe = view.findViewById(R.id.ivMe);
        ivMe.setOnClickListener(this);
        ivSettelight = view.findViewById(R.id.ivSettelight);
        ivSettelight.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // parseInt throws on a non-integer setting. For example, a setting of "150" gives
        // minimumradius 150.0, fenceRadius 150.0 and the header "(150 m & more)", because %.0f
        // drops the decimals.
        minimumradius = Integer.parseInt(MhereSettings.INSTANCE.getWfhRadius());
        maximumradius = Integer.parseInt(MhereSettings.INSTANCE.getWfhRadius());
        validWorkLocationDays = SharedPrefHelper.getInt(R.string.sharepref_work_location_validitydays, 0);
        fenceRadius = minimumradius;
        header2.setText("(" + String.format("%.0f", (minimumradius)) + " m & more)");



        fromlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the picker opens because dateMain reads it when a
                // date is chosen.
                isFromDate = true;
                showDatePickerView();
            }
        });
        tolayoutmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromDate = false;
                showDatePickerView();

            }
        });




        String apiKey = "YOUR_PLACES_API_KEY";
        // Places must be initialized before createClient and before the autocomplete intent below
        // is built.
        Places.initialize(getActivity(), apiKey);
        placesClient = Places.createClient(getActivity());

        searchtext.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Set before launching so the onResume that follows the return skips the location
                // pipeline. Otherwise the broadcast path would replace the picked place with the
                // device fix.
                isPlacesCalled = true;
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.ADDRESS,Place.Field.LAT_LNG);

                // Results are restricted to the country code "IN". Request code 1234 is matched in
                // onActivityResult.
                Intent intent = new Autocomplete
                        .IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry("IN")
                        .build(getActivity());
                startActivityForResult(intent, 1234);

            }
        });

        // Built with this fragment as both connection and failure listener, connected here and
        // disconnected in onDestroyView.
        googleApiClient = new GoogleApiClient
                .Builder(getActivity(), this, this)
                .addApi(LocationServices.API).build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        // A one-shot receiver. It takes the first fused update after registration, geocodes it,
        // then unregisters itself and stops the service. onResume registers it again.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(
                        getResources().getString(
                                R.string.action_fused_api_location_update))) {
                    Location updatedLocation = intent.getExtras().getParcelable(
                            MHereConstants.E_UPDATED_LOCATION);
                    Log.e("Updated Location", "Location : " + updatedLocation.getLatitude() + "," + updatedLocation.getLongitude());

                    // The mock-location check runs before the fix is used. If it trips, the user
                    // is logged off and the location is discarded.
                    if (AppHelper.isMockSettingsON(getActivity())) {
                        AppUtils.userLogoffOnMockLocations(getActivity(), false);
                        return;
                    }


                    // Closes any progress dialog that is still showing, now that a fix has
                    // arrived.
                    dismissDialogue();

                    LatLng latLng2 = new LatLng(updatedLocation.getLatitude(),updatedLocation.getLongitude());
                    mainlatLng = latLng2;
                    callReverseGeocoding();
                    // Shows the radius rounded to whole metres, so 150.0 displays as "150".
                    displayradius.setText("" + String.format("%.0f", (fenceRadius)));

                    if (bReceiver != null)
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);

                    // Stopping the service after the first fix avoids further updates while the
                    // user adjusts the point by hand.
                    stopLocationService();
                }
            }
        };

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the action-bar changes made in onResume by restoring the home button and the
        // flyout-menu indicator.
        super.onDestroyView();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        ((DashboardActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DashboardActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_indicator_flyout_menu);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {


        // Replaces the map fetched synchronously in onCreateView with the one delivered
        // asynchronously.
        this.googleMap = googleMap;
        googleMap.setOnCameraChangeListener(cameraPosition -> {
            try {
                // Geocodes only when both latitude and longitude differ from the last handled
                // target in xlat and xlong. A move that changes only one coordinate does not
                // trigger a lookup. The inner test repeats the same condition.
                if (cameraPosition.target.latitude != xlat && cameraPosition.target.longitude != xlong) {
                    if (xlat != cameraPosition.target.latitude && xlong != cameraPosition.target.longitude) {
                        // Recorded before geocoding so that repeated callbacks for the same target
                        // are skipped.
                        xlat = cameraPosition.target.latitude;
                        xlong = cameraPosition.target.longitude;
                        mainlatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);

                        callReverseGeocoding();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no updates are delivered while the fragment
        // is paused.
        if (bReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is captured first so the failure toasts have something to use.
        mcontext = getActivity();
        ((DashboardActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DashboardActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(0);
        ((DashboardActivity) getActivity()).setTitle("        Update Remote work location");

        // A map tap only records the point and clears isStartRgcCall. It does not geocode or
        // redraw.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng2) {
                mainlatLng = latLng2;
                isStartRgcCall = false;

            }
        });


        // Skipped when returning from autocomplete. In every other case the settings check
        // restarts the location service and the receiver waits for its first fix.
        if (!isPlacesCalled) {
            locationChecker(googleApiClient, getActivity());
            if (bReceiver != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getResources().getString(R.string.action_fused_api_location_update));
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bReceiver, intentFilter);
            }
        }
        isPlacesCalled = false;

    }


    /**
     * Opens at today's date. The minimum is the current time minus one second, so today itself can
     * still be selected.
     */
    void showDatePickerView() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateMain, year, month, dayOfMonth);
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();

    }

    /**
     * Returns true when the from date is after the to date. It also stores the span (to minus
     * from) in whole days, truncated: 36 hours gives 1. On a parse failure it returns false and
     * leaves the stored span unchanged.
     */
    boolean compareDates() {
        boolean b = false;
        Date date1;
        Date date2;
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
        try {
            //Setting dates
            date1 = dates.parse(validdatemain.getText().toString());
            date2 = dates.parse(todatemain.getText().toString());

            System.out.println();
            b = date1.after(date2);
            long differenceDates = date2.getTime() - date1.getTime();

            long differenceDays = TimeUnit.DAYS.convert(differenceDates, TimeUnit.MILLISECONDS);
            differenceDaysCalculated = differenceDays;
            System.out.println("Days: " + differenceDays);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Checks the required fields in order and shows a toast for the first failure only.
     * compareDates must run before the span check because it computes differenceDaysCalculated.
     * When every check passes, nothing further happens here.
     */
    void createandUpdateRequestOfWorkLocation() {
        if (worklocationid.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Work location id required", Toast.LENGTH_SHORT).show();
        } else if (worklocationName.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Work location name required", Toast.LENGTH_SHORT).show();
        } else if (searchtext.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Address is required", Toast.LENGTH_SHORT).show();
        } else if (validdatemain.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "From date is required", Toast.LENGTH_SHORT).show();
        } else if (todatemain.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "to date is required", Toast.LENGTH_SHORT).show();
        } else if (compareDates()) {
            Toast.makeText(getActivity(), "Valid to date should be always after valid from date", Toast.LENGTH_SHORT).show();
        } else if (differenceDaysCalculated>validWorkLocationDays) {
            Toast.makeText(getActivity(), "Difference between two dates should not be more than " + validWorkLocationDays + " days", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Formats as yyyy-MM-dd, the same pattern that compareDates parses, and returns an empty
     * string if formatting throws.
     */
    String getDate(Calendar cal) {
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            return formatDate.format(cal.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a yyyy-MM-dd hh:mm:ss string and returns only the date part. "hh" is the 12-hour
     * field.
     */
    String dateToShow(String date) {
        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date2 = null;
        try {
            date2 = s1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String dt1 = format1.format(date2);
        System.out.println(dt1);
        return dt1;
    }


    public void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {
        // The high-accuracy request, with a 30 s interval and 5 s fastest interval, is built only
        // to describe the needed settings; no updates are requested here.
        LocationRequest mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(30 * 1000);
        mLocationRequestHighAccuracy.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy);
        // setAlwaysShow makes the resolution dialog appear even when the user declined it before.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    // The service is stopped and then started again 500 ms later on a Handler for
                    // the current thread. The getActivity check stops the restart if the fragment
                    // has detached in the meantime.
                    case LocationSettingsStatusCodes.SUCCESS:
                        try {
                            // Stop the location service so it can be restarted.
                            MHApplication.getContext().stopService(new Intent(MHApplication.getContext(), FusedLocationClientService.class));
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                        try {
                            // Restart the location service after a short delay.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(FusedLocationClientService.class.getName(), "Restarting Location Fetching Service");
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Intent fusedLocationService = new Intent(getActivity(), FusedLocationClientService.class);
                                    getActivity().startService(fusedLocationService);
                                }
                            }, 500);

                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. Show the user a dialog to  upgrade location settings
                        try {
                            // Shows the system dialog under request code 1000. A send failure is
                            // swallowed, leaving the settings unchanged.
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Delegates to AppHelper when the settings cannot be changed from this
                        // dialog.
                        AppHelper.isHighLocationAccuracy(getActivity());
                        break;
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the autocomplete launch. A cancelled pick falls through both branches and does
        // nothing.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                com.google.android.gms.maps.model.LatLng latLng = place.getLatLng();

                // Places returns the com.google.android.gms LatLng type, but the map code here
                // uses com.google.android.maps.model.LatLng, so the values are copied across.
                LatLng latLng2 = new LatLng(latLng.latitude,latLng.longitude);


                mainlatLng = latLng2;
                isStartRgcCall = false;
                callReverseGeocoding();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Toast.makeText(getActivity(), "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
                Log.e("Error", status.getStatusMessage());
            }
        }
    }

    /**
     * Replaces any dialog already showing and cancels its request timeout first, then builds a new
     * non-cancelable dialog with the given message and a spinning progress bar.
     */
    public void showProgressDailogue(String msg) {

        if (!getActivity().isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(getActivity());
            }

        }


        pDialog = new Dialog(getActivity(), R.style.myDialogTheme);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.pdialog_withtext_layout);
        TextView txtProgressMessage = pDialog.findViewById(R.id.progressMessageTxt);
        txtProgressMessage.setText(msg);
        Animation animation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.loading_anim);
        animation.setInterpolator(getActivity(), android.R.anim.linear_interpolator);
        ProgressBar progressBar = pDialog.findViewById(R.id.progressBar);
        progressBar.startAnimation(animation);
        animation.setDuration(2000);
        progressBar.startAnimation(animation);
        pDialog.setCancelable(false);

        pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        // Registered with AppUtils under MO_RGC and shown only when the activity is not finishing.
        if (!getActivity().isFinishing()) {
            AppUtils.registerDialog(getActivity(), pDialog, MHereConstants.MO_RGC);
            pDialog.show();
        }


    }

    /**
     * Pairs with showProgressDailogue: it closes the dialog and cancels the request timeout
     * registered with it.
     */
    public void dismissDialogue() {
        if (!getActivity().isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                AppUtils.cancelRequestTimeout(getActivity());
            }

        }
    }

    /**
     * Overload for a Location. It clears every overlay, then adds a circle in the user-location
     * colours plus an address marker, zooms to the point and records it in mainlatLng.
     */
    public void drawCircularZone(Context context, double radius, GoogleMap _googleMap, Location location) {
        _googleMap.clear();

        MapOverlay mapOverlay = new MapOverlay();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(radius);
        circleOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR2));
        circleOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR2));
        circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);

        Circle circle = _googleMap.addCircle(circleOptions);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_address));

        Marker marker = _googleMap.addMarker(markerOptions);
        _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MHereConstants.DEFAULT_MY_LOCATION_ZOOM));
        mapOverlay.setCircle(circle);
        mapOverlay.setMarker(marker);
        mainlatLng = latLng;
    }


    public void stopLocationService() {
        Log.e("Home Location Update", "Stop");

        Intent fusedLocationService = new Intent(getActivity(), FusedLocationClientService.class);
        getActivity().stopService(fusedLocationService);

    }

    /**
     * The last camera target handled by the onMapReady listener. Starting at 0,0 means the first
     * target with both coordinates non-zero triggers a lookup.
     */
    double xlat = 0, xlong = 0;


    /**
     * LatLng overload used after reverse geocoding. It draws nothing while searchtext is empty or
     * context is null. It clears previous overlays, adds only a circle with no marker, animates
     * the camera to the point and records it in mainlatLng, always drawing on the googleMap field.
     */
    public void drawCircularZone(Context context, double radius, GoogleMap _googleMap, LatLng nearByWorkLatLng) {

        if (!searchtext.getText().toString().equals("")){

            if (context != null) {
                googleMap.clear();

                MapOverlay mapOverlay = new MapOverlay();
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(nearByWorkLatLng);
                circleOptions.radius(radius);
                circleOptions.fillColor(context.getResources().getColor(R.color.CREATE_MANAGER_LOCATION));
                circleOptions.strokeColor(context.getResources().getColor(R.color.CREATE_MANAGER_STROKE_MANAGER_LOCATION));
                circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);

                Circle circle = googleMap.addCircle(circleOptions);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nearByWorkLatLng, MHereConstants.DEFAULT_MY_LOCATION_ZOOM));
                mapOverlay.setCircle(circle);
                mainlatLng = nearByWorkLatLng;
            }
        }
    }

}
