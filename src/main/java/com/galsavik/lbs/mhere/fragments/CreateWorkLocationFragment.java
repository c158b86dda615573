/*
 * Lets a user pick a point on a map, size a circular zone around it and give it an id, name and
 * validity dates, then sends the result to be created or edited as a work location. On resume, a
 * location-settings check restarts FusedLocationClientService, and a local broadcast receiver
 * waits for one location update. In create mode that update centres the zone on the device
 * position; in edit mode it triggers drawing of the saved location. Map camera moves and Places
 * autocomplete picks both set mainlatLng and start reverse geocoding. The geocoding callback fills
 * the address field and redraws the circle. Submitting validates the form, fills the shared
 * WorkLocation model and hands it to AnnouncementFetcher, whose callback closes the screen on
 * success.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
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
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.LocationApiClient;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.MapOverlay;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.services.FusedLocationClientService;
import com.galsavik.lbs.mhere.ui.CreateWorkLocationActivty;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callbacks.TextCallback;

/**
 * Registered as its own GoogleApiClient connection listener and map-ready callback, so onMapReady
 * installs the camera listener once the async map is available.
 */
public class CreateWorkLocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    public Dialog pDialog;
    /**
     * validdatemain and todatemain hold the from and to dates as yyyy-MM-dd text, and compareDates
     * and the submit payload read them back from the views.
     */
    TextView addradius, subractradius, displayradius, searchtext, header2, validdatemain, todatemain;
    GoogleMap googleMap;
    TextView createworklocation;
    GoogleApiClient googleApiClient;
    RelativeLayout createpanel, fromlayout, tolayoutmain;
    TextInputEditText worklocationName, worklocationid;
    ImageView removelayout;
    /**
     * The radius starts at 50 but is replaced by minimumradius in onCreateView. Plus and minus
     * then move it in steps of 50 metres within the limits read from shared preferences.
     */
    double fenceRadius = 50, maximumradius, minimumradius;
    PlacesClient placesClient;
    /**
     * isPlacesCalled is true only between launching Places autocomplete and the next onResume,
     * which then skips the location check and receiver registration.
     */
    boolean isEdit = false, isPlacesCalled = false, isFromDate = false;
    /**
     * Written by compareDates and read right after it by the submit validation, so its value is
     * only meaningful after compareDates has run.
     */
    long differenceDaysCalculated = 0;
    /**
     * The parcelled model in edit mode, or a fresh WorkLocation in create mode; the submit path
     * mutates it in place before sending.
     */
    WorkLocation managerCreatedWorkLocationModel;
    /**
     * The point the zone is built around, written by the location receiver, camera moves, map
     * clicks, place picks and both drawCircularZone overloads; the last writer wins.
     */
    LatLng mainlatLng;
    boolean isStartRgcCall = true;
    SupportMapFragment mapFragment;
    BroadcastReceiver bReceiver;
    /**
     * Maximum allowed day span between from and to dates, read from shared preferences with a
     * default of 0. At 0, any two different days are rejected.
     */
    int validWorkLocationDays;
    /**
     * Set in onResume and used by the geocoding failure callback, which shows a toast only once
     * this is non-null.
     */
    Activity context = null;

    /**
     * Result of the create or edit request. On success it shows a mode-specific toast, then calls
     * onBackPressed to leave this screen. On failure it only shows the error text.
     */
    TextCallback threadStatusListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String message) {
            if (isEdit) {
                Toast.makeText(getActivity(), "Work location edited Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Work location created Successfully", Toast.LENGTH_SHORT).show();
            }
            getActivity().onBackPressed();
        }

        @Override
        public void onThreadFailure(String errorMessage) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Receives the reverse geocoding result. The address is stored under the last-location-address
     * preference and shown in searchtext. Because the LatLng overload of drawCircularZone draws
     * only when searchtext is non-empty, the text must be set before the redraw.
     */
    TextCallback addressFetchListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String completeAddress) {
            SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, completeAddress);
            searchtext.setText(completeAddress);
            drawCircularZone(context, fenceRadius, googleMap, mainlatLng);
        }

        @Override
        public void onThreadFailure(String errorMessage) {
            if (context != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs reverse geocoding for the current mainlatLng; the outcome arrives asynchronously
     * through addressFetchListener rather than as a return value.
     */
    void callReverseGeocoding() {
        LocationApiClient locationApiClient = new LocationApiClient(getActivity(), addressFetchListener);
        try {
            locationApiClient.getReverseGeoCoding(mainlatLng, false, MHereConstants.MI_RGC);
        } catch (Exception e) {
            String msg = e.getMessage();
            // Exceptions thrown while starting the request are only logged, so no address or
            // circle update happens for that point.
            DebugLog.e(CreateWorkLocationFragment.class, "----------Caught Error----------\n" + msg, true);
        }
    }

    /**
     * Parses both date fields as yyyy-MM-dd and returns true when from is after to. As a side
     * effect it stores the whole-day difference (to minus from) in differenceDaysCalculated. For
     * example, a to date ten days after the from date gives 10, and equal dates give 0 and return
     * false. If either field fails to parse, it returns false and leaves the previous day count in
     * place.
     */
    boolean compareDates() {
        boolean isFromDateLaterThanToDate = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdf.parse(validdatemain.getText().toString());
            Date d2 = sdf.parse(todatemain.getText().toString());
            System.out.println();
            isFromDateLaterThanToDate = d1.after(d2);
            long diff = d2.getTime() - d1.getTime();
            // TimeUnit.DAYS.convert drops any partial day, so a span of 9 days and 20 hours counts
            // as 9.
            differenceDaysCalculated = (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            System.out.println("Days: " + (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isFromDateLaterThanToDate;
    }

    /**
     * Shared by both date fields; isFromDate, set by the layout click handlers before the picker
     * opens, decides which field receives the formatted date.
     */
    final DatePickerDialog.OnDateSetListener dateMain = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only year, month and day are overwritten, so the calendar keeps the current time of
            // day. Since getDate prints only the date, the output is unaffected.
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String xmyFormat = getDate(myCalendar);
            if (isFromDate) {
                validdatemain.setText(xmyFormat);
            } else {
                todatemain.setText(xmyFormat);
            }

        }
    };

    /**
     * Validates the form in order (id, name, address, from date, to date, order of dates, span)
     * and stops at the first failure with a toast.
     */
    void createandUpdateRequestOfWorkLocation() {
        if (worklocationid.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Work location id required", Toast.LENGTH_SHORT).show();
            return;
        } else if (worklocationName.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Work location name required", Toast.LENGTH_SHORT).show();
            return;
        } else if (searchtext.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Address is required", Toast.LENGTH_SHORT).show();
            return;
        } else if (validdatemain.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "From date is required", Toast.LENGTH_SHORT).show();
            return;
        } else if (todatemain.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "to date is required", Toast.LENGTH_SHORT).show();
            return;
        } else if (compareDates()) {
            Toast.makeText(getActivity(), "Valid to date should be always after valid from date", Toast.LENGTH_SHORT).show();
            return;
        } else if (differenceDaysCalculated > validWorkLocationDays) {
            Toast.makeText(getActivity(), "Difference between two dates should not be more than " + validWorkLocationDays + " days", Toast.LENGTH_SHORT).show();
            return;
        }


        if (!worklocationName.getText().toString().equals("") && !searchtext.getText().toString().equals("")) {
            if (isEdit) {
                // City, state and country come from the last-location entries in shared
                // preferences, not from the point on the map.
                String city = SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc);
                String state = SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc);
                String country = SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc);
                String latitude = String.valueOf(mainlatLng.latitude);
                String longitude = String.valueOf(mainlatLng.longitude);

                managerCreatedWorkLocationModel.address = searchtext.getText().toString();
                managerCreatedWorkLocationModel.locationName = worklocationName.getText().toString();
                managerCreatedWorkLocationModel.cityName = city;
                managerCreatedWorkLocationModel.stateName = state;
                managerCreatedWorkLocationModel.country = country;
                managerCreatedWorkLocationModel.pincode = "";
                managerCreatedWorkLocationModel.latitude = latitude;
                managerCreatedWorkLocationModel.longitude = longitude;
                // %.0f prints the radius with no decimals, so 150.0 becomes "150".
                managerCreatedWorkLocationModel.radius = String.format("%.0f", fenceRadius);

                managerCreatedWorkLocationModel.validFrom = validdatemain.getText().toString();
                managerCreatedWorkLocationModel.validTill = todatemain.getText().toString();

                // The edit payload does not set worklocationId; it keeps the id carried in the
                // parcelled model.
                new AnnouncementFetcher(getActivity(), threadStatusListener).editWorkLocation(false, managerCreatedWorkLocationModel);

            } else {
                if (!worklocationid.getText().toString().equals("")) {
                    String city = SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc);
                    String state = SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc);
                    String country = SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc);
                    String latitude = String.valueOf(mainlatLng.latitude);
                    String longitude = String.valueOf(mainlatLng.longitude);

                    managerCreatedWorkLocationModel.address = searchtext.getText().toString();
                    managerCreatedWorkLocationModel.locationName = worklocationName.getText().toString();
                    managerCreatedWorkLocationModel.cityName = city;
                    managerCreatedWorkLocationModel.stateName = state;
                    managerCreatedWorkLocationModel.country = country;
                    managerCreatedWorkLocationModel.pincode = "";
                    managerCreatedWorkLocationModel.latitude = latitude;
                    managerCreatedWorkLocationModel.longitude = longitude;
                    managerCreatedWorkLocationModel.radius = String.format("%.0f", fenceRadius);
                    // Only the create path copies the typed id into the model.
                    managerCreatedWorkLocationModel.worklocationId = worklocationid.getText().toString();
                    managerCreatedWorkLocationModel.validFrom = validdatemain.getText().toString();
                    managerCreatedWorkLocationModel.validTill = todatemain.getText().toString();

                    new AnnouncementFetcher(getActivity(), threadStatusListener).addWorkLocationDetails(false, managerCreatedWorkLocationModel);
                }
            }
        }
    }

    /**
     * Converts a yyyy-MM-dd hh:mm:ss value to yyyy-MM-dd for display. Any text that does not match
     * the longer pattern, such as a value already in yyyy-MM-dd form, fails to parse and comes
     * back unchanged.
     */
    String dateToShow(String originalDate) {
        SimpleDateFormat old = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date d1 = null;

        try {
            d1 = old.parse(originalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return originalDate;
        }

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = myFormat.format(d1);
        System.out.println(formattedDate);
        return formattedDate;
    }

    /**
     * Closes the progress dialog only while the host activity is not finishing and the dialog is
     * showing. It also cancels the request timeout tied to it through AppUtils.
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
     * Clears every overlay on the map, then draws the zone circle plus an address marker at the
     * given Location and zooms the camera there. It also reveals the create panel and stores the
     * point as mainlatLng.
     */
    public void drawCircularZone(Context context, double radius, GoogleMap googleMap, Location location) {
        googleMap.clear();
        MapOverlay mapOVerlay = new MapOverlay();
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        CircleOptions co = new CircleOptions();
        co.center(position);
        co.radius(radius);
        // These certainty-circle colours differ from the ones the LatLng overload uses.
        co.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR2));
        co.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR2));
        co.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);

        Circle mapCircle = googleMap.addCircle(co);

        MarkerOptions mOverlay = new MarkerOptions();
        mOverlay.position(position);
        mOverlay.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_address));
        Marker markerOverlay = googleMap.addMarker(mOverlay);

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, MHereConstants.DEFAULT_MY_LOCATION_ZOOM));

        mapOVerlay.setCircle(mapCircle);
        mapOVerlay.setMarker(markerOverlay);
        visibleCreatePanel();
        mainlatLng = position;
    }

    /**
     * Formats the calendar's instant as yyyy-MM-dd. If formatting throws, the empty string is
     * returned, and the submit validation treats that as a missing date.
     */
    String getDate(Calendar myCalendar) {
        String formattedDate = "";
        try {
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            formattedDate = sdf.format(myCalendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }


    /**
     * Asks Play services whether the device location settings satisfy a high-accuracy request with
     * a 30-second interval and 5-second fastest interval. It then reacts to the answer
     * asynchronously.
     */
    public void locationChecker(GoogleApiClient googleApiClient, final Activity activity) {

        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // setAlwaysShow asks the settings dialog to be shown whenever a resolution is needed.
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    // success
                    case 0:
                        try {
                            // Stopping the service and starting it again 500 ms later gives
                            // FusedLocationClientService a fresh start once settings are known to
                            // be satisfied. Its next update then reaches the receiver registered
                            // in onResume.
                            MHApplication.getContext().stopService(new Intent(MHApplication.getContext(), FusedLocationClientService.class));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(FusedLocationClientService.class.getName(), "Restarting Location Fetching Service");
                                    Intent objIntent = new Intent(MHApplication.getContext(), FusedLocationClientService.class);
                                    MHApplication.getContext().startService(objIntent);
                                }
                            }, 500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // resolution required
                    case 6:
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // settings change unavailable
                    case 8502:
                        // Settings cannot be changed from a dialog here, so the check is handed to
                        // AppHelper.isHighLocationAccuracy.
                        AppHelper.isHighLocationAccuracy(getActivity());
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 matches the request code used when launching Places autocomplete; -1 is
        // Activity.RESULT_OK, and 2 is the autocomplete error result.
        if (requestCode == 1234) {
            if (resultCode == -1) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                place.getLatLng();
                // Places returns the gms maps LatLng type, while this map uses a separate LatLng
                // class, so the coordinates are copied across field by field.
                com.google.android.gms.maps.model.LatLng latLng = place.getLatLng();
                mainlatLng = new LatLng(latLng.latitude, latLng.longitude);
                isStartRgcCall = false;
                // The circle is redrawn only after the address comes back through
                // addressFetchListener, so a failed geocode leaves the old drawing in place.
                callReverseGeocoding();
            } else if (resultCode == 2) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Toast.makeText(getActivity(), "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
                Log.e("Error", status.getStatusMessage());
            }
        }
    }

    /**
     * Builds the screen, loads the radius limits and day limit from shared preferences, and
     * chooses edit or create mode from the isEdit argument. It also connects the location client
     * and prepares the one-shot location receiver, which onResume registers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ma_create_work_location, container, false);
        DebugLog.v(CreateWorkLocationFragment.class, "onCreate", true);
        // googleMap is taken synchronously here so that onResume can attach the click listener;
        // getMapAsync later replaces it with the instance passed to onMapReady.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        createworklocation = view.findViewById(R.id.createworklocation);
        addradius = view.findViewById(R.id.addradius);
        subractradius = view.findViewById(R.id.subractradius);
        displayradius = view.findViewById(R.id.displayradius);

        searchtext = view.findViewById(R.id.searchtext);
        worklocationName = view.findViewById(R.id.worklocationName);
        worklocationid = view.findViewById(R.id.worklocationid);

        createpanel = view.findViewById(R.id.createpanel);
        removelayout = view.findViewById(R.id.removelayout);
        fromlayout = view.findViewById(R.id.fromlayout);
        tolayoutmain = view.findViewById(R.id.tolayoutmain);
        validdatemain = view.findViewById(R.id.validdatemain);
        todatemain = view.findViewById(R.id.todatemain);
        header2 = view.findViewById(R.id.header2);
        createworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createandUpdateRequestOfWorkLocation();
            }
        });

        minimumradius = SharedPrefHelper.getInt(R.string.sharepref_work_location_min_radius, 0);
        maximumradius = SharedPrefHelper.getInt(R.string.sharepref_work_location_max_radius, 0);
        validWorkLocationDays = SharedPrefHelper.getInt(R.string.sharepref_work_location_validitydays, 0);

        // Starting at the minimum means the minus button cannot go lower until plus has been
        // pressed at least once.
        fenceRadius = minimumradius;
        // Shows the minimum radius as a whole number of metres, for example "(100 m & more)" when
        // the minimum is 100.
        header2.setText("(" + String.format("%.0f", minimumradius) + " m & more)");
        fromlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        Places.initialize(getActivity(), "YOUR_PLACES_API_KEY");

        // Create a new PlacesClient instance
        placesClient = Places.createClient(getActivity());


        addradius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound is checked before stepping. With minimum 100 and maximum 200, presses
                // go 100, 150, 200 and then stop.
                if (fenceRadius < maximumradius) {
                    fenceRadius = fenceRadius + 50;
                    // Redraws immediately with the new radius around the current mainlatLng;
                    // nothing is drawn while searchtext is still empty.
                    drawCircularZone(getActivity(), fenceRadius, googleMap, mainlatLng);
                    displayradius.setText("" + String.format("%.0f", fenceRadius));
                }

            }
        });


        subractradius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fenceRadius > minimumradius) {
                    fenceRadius = fenceRadius - 50;
                    drawCircularZone(getActivity(), fenceRadius, googleMap, mainlatLng);
                    displayradius.setText("" + String.format("%.0f", fenceRadius));

                }
            }
        });

        removelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createpanel.setVisibility(View.GONE);
            }
        });
        // getArguments must be non-null, and in edit mode the WorkocationDetails parcelable must
        // be present, or the calls below fail.
        isEdit = getArguments().getBoolean("isEdit", false);
        if (isEdit) {
            managerCreatedWorkLocationModel = getArguments().getParcelable("WorkocationDetails");
            searchtext.setText(managerCreatedWorkLocationModel.address);
            worklocationName.setText(managerCreatedWorkLocationModel.locationName);
            // In edit mode the id is shown but locked, and the submit path never overwrites it.
            worklocationid.setVisibility(View.VISIBLE);
            worklocationid.setText(managerCreatedWorkLocationModel.worklocationId);
            worklocationid.setEnabled(false);
            ((CreateWorkLocationActivty) getActivity()).setHeaderMessage("Edit Work Location");
            createworklocation.setText("Save");

        } else {
            managerCreatedWorkLocationModel = new WorkLocation();
            ((CreateWorkLocationActivty) getActivity()).setHeaderMessage("Create Work Location");
            createworklocation.setText("Create");
        }


        searchtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that the coming onResume is a return from autocomplete, so the location
                // check and receiver registration are skipped and the picked place is not replaced
                // by a current-location fix.
                isPlacesCalled = true;
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields).setCountry("IN")
                        .build(getActivity());
                // Results are limited to India by setCountry("IN") and come back to
                // onActivityResult under request code 1234.
                startActivityForResult(intent, 1234);
            }
        });
        googleApiClient = new GoogleApiClient.Builder(getActivity(), this, this)
                .addApi(LocationServices.API).build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        // Handles only the fused-location update action. The first accepted update sets up the
        // zone, then unregisters this receiver and stops the location service, so later updates
        // are ignored until the next onResume registers it again.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(getResources().getString(R.string.action_fused_api_location_update))) {
                    Bundle data = intent.getExtras();

                    /* Extract the current location from the received Intent */
                    Location updatedLocation = (Location) data.getParcelable(MHereConstants.E_UPDATED_LOCATION);
                    Log.e("Updated Location", "Location : " + updatedLocation.getLatitude() + "," + updatedLocation.getLongitude());
                    // When mock locations are on, the user is logged off through AppUtils. The
                    // receiver stays registered and the service keeps running, since the
                    // unregister step below is skipped.
                    if (AppHelper.isMockSettingsON(getActivity())) {
                        AppUtils.userLogoffOnMockLocations(getActivity(), false);
                    } else {
                        dismissDialogue();
                        if (isEdit) {
                            // In edit mode the device fix is not used; the saved latitude and
                            // longitude strings are parsed and drawn instead.
                            LatLng editLocation = new LatLng(Double.valueOf(managerCreatedWorkLocationModel.latitude), Double.valueOf(managerCreatedWorkLocationModel.longitude));
                            mainlatLng = editLocation;
                            // An empty saved radius falls back to the configured minimum;
                            // otherwise the stored text is parsed, so "150" gives 150.0.
                            if (managerCreatedWorkLocationModel.radius.equals("")) {
                                fenceRadius = minimumradius;
                            } else {
                                fenceRadius = Double.valueOf(managerCreatedWorkLocationModel.radius);
                            }
                            drawCircularZone(getActivity(), fenceRadius, googleMap, editLocation);
                            // searchtext was already filled in onCreateView, so the LatLng
                            // overload of drawCircularZone above does draw here.
                            searchtext.setText(managerCreatedWorkLocationModel.address);
                            displayradius.setText("" + String.format("%.0f", fenceRadius));
                            validdatemain.setText("" + dateToShow(managerCreatedWorkLocationModel.validFrom));
                            todatemain.setText("" + dateToShow(managerCreatedWorkLocationModel.validTill));


                        } else {
                            ((CreateWorkLocationActivty) getActivity()).setHeaderMessage("Add Work Location");

                            LatLng currentlocation = new LatLng(updatedLocation.getLatitude(), updatedLocation.getLongitude());
                            mainlatLng = currentlocation;
                            // In create mode the circle appears only after geocoding fills
                            // searchtext, via addressFetchListener.
                            callReverseGeocoding();
                            displayradius.setText("" + String.format("%.0f", fenceRadius));
                        }

                        if (bReceiver != null) {
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);
                        }
                        stopLocationService();
                    }
                }
            }
        };

        return view;
    }

    /**
     * Disconnecting here pairs with the connect in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((CreateWorkLocationActivty) getActivity()).setHeaderMessage("Manage Work Location");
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

    /**
     * Makes camera moves the main way to choose a point: each new camera target becomes mainlatLng
     * and is reverse geocoded, and the result then redraws the circle there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnCameraChangeListener(cameraPosition -> {
            try {

                // A target with exactly 0 on either axis is skipped.
                if (cameraPosition.target.latitude != 0 && cameraPosition.target.longitude != 0) {
                    // A new lookup happens only when both latitude and longitude differ from the
                    // last stored pair in xlat and xlong.
                    if (xlat != cameraPosition.target.latitude && xlong != cameraPosition.target.longitude) {

                        xlat = cameraPosition.target.latitude;
                        xlong = cameraPosition.target.longitude;

                        mainlatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);

                        callReverseGeocoding();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Last camera target that triggered reverse geocoding; both start at 0.0.
     */
    double xlat = 0.0, xlong = 0.0;

    @Override
    public void onPause() {
        super.onPause();
        // Removes the receiver while paused; onResume registers it again unless returning from
        // autocomplete.
        if (bReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the activity reference that the geocoding failure callback checks.
        context = getActivity();
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng2) {
                // A map tap only moves mainlatLng, with no redraw or geocoding, so the change
                // shows up the next time the circle is drawn or the form is submitted.
                mainlatLng = latLng2;
                isStartRgcCall = false;

            }
        });
        if (!isPlacesCalled) {

            locationChecker(googleApiClient, getActivity());

            if (bReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(getResources().getString(R.string.action_fused_api_location_update));
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bReceiver, filter);
            }

        }
        // Reset unconditionally, so only the single resume right after autocomplete is skipped.
        isPlacesCalled = false;
    }

    /**
     * Opens a date picker starting at today; which field it fills depends on isFromDate, set by
     * the caller.
     */
    void showDatePickerView() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);

        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateMain, mYear, mMonth, mDay);
        // The minimum is set one second in the past so today stays selectable while earlier days
        // are blocked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }


    /**
     * Replaces any showing progress dialog with a new, non-cancellable one that shows msg and a
     * spinning loader. The new dialog is registered with AppUtils under MO_RGC and shown only
     * while the activity is not finishing.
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
        TextView progressMessageTxt = pDialog.findViewById(R.id.progressMessageTxt);
        progressMessageTxt.setText(msg);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        animation.setInterpolator(getActivity(), android.R.anim.linear_interpolator);

        ProgressBar pBar = pDialog.findViewById(R.id.progressBar);
        pBar.startAnimation(animation);
        // The animation is started again after its duration is set to 2000 ms, so the running spin
        // uses that duration.
        animation.setDuration(2000);
        pBar.startAnimation(animation);
        pDialog.setCancelable(false);
        pDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        if (!getActivity().isFinishing()) {
            AppUtils.registerDialog(getActivity(), pDialog, MHereConstants.MO_RGC);
            pDialog.show();
        }
    }

    /**
     * Stops the location service started from locationChecker; called once the receiver has taken
     * its single update.
     */
    public void stopLocationService() {
        Log.e("Home Location Update", "Stop");
        Intent objIntent = new Intent(getActivity(), FusedLocationClientService.class);
        getActivity().stopService(objIntent);
    }

    void visibleCreatePanel() {
        createpanel.setVisibility(View.VISIBLE);

    }

    // Draws on the fragment's own map field; the map argument is not used.
    public void drawCircularZone(Context context, double radius, GoogleMap map, LatLng location) {

        // Draws nothing while the address field is empty, so the circle appears only once an
        // address has been shown. Unlike the Location overload, it adds no marker and uses the
        // manager-location colours.
        if (!searchtext.getText().toString().equals("")) {
            googleMap.clear();
            MapOverlay mapOVerlay = new MapOverlay();
            CircleOptions co = new CircleOptions();
            co.center(location);
            co.radius(radius);
            co.fillColor(context.getResources().getColor(R.color.CREATE_MANAGER_LOCATION));
            co.strokeColor(context.getResources().getColor(R.color.CREATE_MANAGER_STROKE_MANAGER_LOCATION));
            co.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);

            Circle mapCircle = googleMap.addCircle(co);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, MHereConstants.DEFAULT_MY_LOCATION_ZOOM));
            mapOVerlay.setCircle(mapCircle);

            visibleCreatePanel();
            mainlatLng = location;
        }
    }
}
