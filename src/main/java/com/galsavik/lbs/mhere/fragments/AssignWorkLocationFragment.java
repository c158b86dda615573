/*
 * Lets a user assign one or more work locations to an employee, picking either from a system list
 * fetched near the device's current position or from a manager-created list, each shown by a child
 * fragment in R.id.workcontainer. onCreateView shows a progress dialog, and onResume checks
 * location settings, restarts FusedLocationClientService and registers a local broadcast receiver.
 * The first location broadcast stores currentLatlng, stops the service, dismisses the dialog and
 * starts a chain: fetch the manager list, then fetch the system list, then redraw the system tab.
 * The string field tag records the active tab and decides which list the assign button reads,
 * which child the search box filters, and whether the close icon resets the list.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.maps.model.LatLng;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import callbacks.TextCallback;
import callbacks.ListResultCallback;

/**
 * Acts as its own Google API client callback and as the click listener for the close icon. Every
 * other view gets an anonymous listener.
 */
public class AssignWorkLocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    TextView systemworklocation, managerworklocation;
    Button assignbutton;
    /**
     * Both lists are filled by the fetch callbacks. The assign button reads the isSelected flag of
     * each WorkLocation in whichever list matches tag.
     */
    ArrayList<Object> allManagerCreatedWorkLocation, sysTemWorkLocationList;
    /**
     * Either "system" or "managerworklocation". The tab listeners set it only after
     * setViewOnButton has run.
     */
    public String tag = "system";
    public String workLocationId = "";
    String employeeid, employeeName;
    ImageView ivClose;
    public Dialog pDialog;
    ArrayList<String> allAssignerdIds;
    EditText searchtext;
    /**
     * After the system fetch this is the same list object as sysTemWorkLocationList.
     * resetWorkLocationList hands it back to the system child.
     */
    ArrayList<Object> tempList;
    GoogleApiClient googleApiClient;
    /**
     * Stays null until the first location broadcast arrives. callSysTemApi is only reached after
     * that point, so it never sends a null position from the shown flow.
     */
    LatLng currentLatlng;
    BroadcastReceiver bReceiver;

    /**
     * Runs only on the system tab with a child present. It points the child's list back at
     * tempList and refreshes its adapter. If the child holds a different list, that list is
     * emptied first. If the child already holds tempList itself, the clear is skipped, because
     * clearing it would wipe the very data being reinstated.
     */
    private void resetWorkLocationList() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.workcontainer);
        if (tag.equals("system")) {
            if (fragment != null) {
                SystemWorkLocationFragment systemWorkLocationFragment = (SystemWorkLocationFragment) fragment;
                if (systemWorkLocationFragment.allManagerCreatedWorkLocation != tempList) {
                    systemWorkLocationFragment.allManagerCreatedWorkLocation.clear();
                }
                systemWorkLocationFragment.allManagerCreatedWorkLocation = tempList;
                systemWorkLocationFragment.assignedWorkLocationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * First step of the fetch chain. The result arrives in threadStatusListener.
     */
    void callManagerApi() {
        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(), threadStatusListener);
        announcementFetcher.getManagerCreatedWorkLocation(false);

    }

    /**
     * Second step of the chain. It needs currentLatlng, so it is only called from
     * threadStatusListener, which runs after a location fix.
     */
    void callSysTemApi() {
        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(), sysTeamWorkLocation);
        announcementFetcher.getSystemLocation(currentLatlng, false);
    }

    /**
     * Handles the manager fetch result. Both success and failure go on to the system fetch, so a
     * failed manager fetch still leaves the system tab populated. On failure the manager list
     * keeps its previous contents.
     */
    ListResultCallback threadStatusListener = new ListResultCallback() {
        @Override
        public void onThreadSuccess(String what, ArrayList<Object> data) {
            allManagerCreatedWorkLocation = data;
            callSysTemApi();
        }

        @Override
        public void onThreadFailure(String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            callSysTemApi();
        }
    };
    /**
     * Handles the system fetch result. On success the list is stored twice (as the list and as the
     * reset copy) and the system tab is redrawn with a new child. Failure only shows the message.
     */
    ListResultCallback sysTeamWorkLocation = new ListResultCallback() {
        @Override
        public void onThreadSuccess(String what, ArrayList<Object> data) {
            sysTemWorkLocationList = data;
            tempList = data;
            setViewOnButton("system");
        }

        @Override
        public void onThreadFailure(String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Result of the assignment request sent by the assign button.
     */
    TextCallback assignedWorlocationListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String msg) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), "Assigned sucessfully", Toast.LENGTH_SHORT).show();
            // On success the host activity is closed. A result that arrives after the fragment was
            // detached is ignored.
            getActivity().finish();
        }

        @Override
        public void onThreadFailure(String msg) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Opens a detail screen for one location, passing the location and the employee id. It
     * replaces R.id.frame_container in the parent fragment manager and is added to the back stack,
     * so Back returns to this screen.
     */
    public void oPenWorkLocationFragment(WorkLocation mList) {

        Bundle bundle = new Bundle();
        Fragment workdetailfragment;
        workdetailfragment = new WorkLocationDetailFragment();
        bundle.putParcelable("WorkocationDetails", mList);
        bundle.putString("employeeid", employeeid);
        workdetailfragment.setArguments(bundle);
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.abc_fade_out).replace(R.id.frame_container,
                workdetailfragment).addToBackStack("1234562345678").commit();
    }

    /**
     * Placeholders only. setViewOnButton replaces each with a new instance on every tab switch.
     * The search action uses whichever system child was created last.
     */
    SystemWorkLocationFragment systemWorkLocationFragment = new SystemWorkLocationFragment();
    SelectWorkLocationFragment managerWorkLocationFragment = new SelectWorkLocationFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View getView = inflater.inflate(R.layout.ma_assign_work_location_list, container, false);

        DebugLog.v(AssignWorkLocationFragment.class, "onCreate", true);

        // Lists start empty, so the assign button and the filters work before any fetch returns.
        // With nothing selected, the assign button shows the "required" toast.
        allManagerCreatedWorkLocation = new ArrayList<Object>();
        sysTemWorkLocationList = new ArrayList<Object>();
        allAssignerdIds = new ArrayList<String>();
        tempList = new ArrayList<Object>();
        systemworklocation = getView.findViewById(R.id.systemworklocation);
        managerworklocation = getView.findViewById(R.id.managerworklocation);
        assignbutton = getView.findViewById(R.id.assignbutton);
        searchtext = getView.findViewById(R.id.searchtext);
        ivClose = getView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        // setViewOnButton runs before tag is updated. This means the search-box clear inside it
        // still sees the previous tab.
        systemworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewOnButton("system");
                tag = "system";
            }
        });
        managerworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewOnButton("managerworklocation");
                tag = "managerworklocation";
            }
        });

        // getArguments() must be non-null here. getStringArrayList returns null when "assignedIds"
        // is absent, which replaces the empty list created above.
        employeeid = getArguments().getString("employeeid");
        employeeName = getArguments().getString("employeeName");
        allAssignerdIds = getArguments().getStringArrayList("assignedIds");
        // Builds one AssignedWorkLocation per selected entry of the active tab's list, marked
        // "manager_defined" or "system_defined". Each element is cast to WorkLocation. For
        // example, selecting two system rows sends a list of two "system_defined" entries for
        // employeeid. An empty selection sends nothing.
        assignbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<AssignedWorkLocation> assignWorkLocations = new ArrayList<AssignedWorkLocation>();
                if (!tag.equals("system")) {
                    for (int i = 0; i < allManagerCreatedWorkLocation.size(); i++) {
                        if (((WorkLocation) allManagerCreatedWorkLocation.get(i)).isSelected) {
                            AssignedWorkLocation assignedWorkLocation = new AssignedWorkLocation();
                            assignedWorkLocation.workLocationId = ((WorkLocation) allManagerCreatedWorkLocation.get(i)).worklocationId;
                            assignedWorkLocation.systemOrManager = "manager_defined";
                            assignWorkLocations.add(assignedWorkLocation);
                        }
                    }
                } else {
                    for (int i = 0; i < sysTemWorkLocationList.size(); i++) {
                        if (((WorkLocation) sysTemWorkLocationList.get(i)).isSelected) {
                            AssignedWorkLocation assignedWorkLocation = new AssignedWorkLocation();
                            assignedWorkLocation.workLocationId = ((WorkLocation) sysTemWorkLocationList.get(i)).worklocationId;
                            assignedWorkLocation.systemOrManager = "system_defined";
                            assignWorkLocations.add(assignedWorkLocation);
                        }
                    }
                }
                if (assignWorkLocations.size() != 0) {
                    AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(), assignedWorlocationListener);
                    announcementFetcher.assignMultipleWorkLocationToSingleEmployee(false, assignWorkLocations, employeeid);
                } else {
                    Toast.makeText(getActivity(), "Single work location required", Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchtext = getView.findViewById(R.id.searchtext);
        searchtext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Filters the current child on every edit, casting it according to tag. Any exception,
            // including a cast that does not match the child, is printed and otherwise ignored.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.workcontainer);
                    if (tag.equals("system")) {
                        if (fragment != null) {
                            SystemWorkLocationFragment systemWorkLocationFragment = (SystemWorkLocationFragment) fragment;
                            systemWorkLocationFragment.filter(s.toString());
                        }
                    } else {
                        if (fragment != null) {
                            SelectWorkLocationFragment managerWorkLocationFragment = (SelectWorkLocationFragment) fragment;
                            managerWorkLocationFragment.filter(s.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This client is only used by locationChecker for the settings check. Positions arrive
        // through the broadcast receiver instead. connect() returns immediately and completes
        // asynchronously.
        googleApiClient = new GoogleApiClient.Builder(getActivity(), this, this)
                .addApi(LocationServices.API)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // && binds tighter than ||. The branch runs for a non-null Enter key event, or for
                // the IME search action whatever the event. Only the system tab triggers a server
                // search. Returning false leaves the default editor handling in place.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    Log.i("Main Text", searchtext.getText().toString());
                    try {
                        if (tag.equals("system")) {
                            systemWorkLocationFragment.callApi(getActivity(), searchtext.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // The dialog stays up until the first location broadcast dismisses it. If no fix ever
        // arrives, nothing here closes it.
        showProgressDailogue(getActivity().getResources().
                getString(R.string.fetching_details));
        // Registered in onResume and unregistered in onPause. It also unregisters itself after the
        // first usable fix. bReceiver is never cleared, so each later onResume registers it again,
        // and the next fix repeats the fetch chain.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(getResources().getString(R.string.action_fused_api_location_update))) {
                    Location location = intent.getExtras().getParcelable(MHereConstants.E_UPDATED_LOCATION);
                    Log.e("Updated Location", "Location : " + location.getLatitude() + "," + location.getLongitude());
                    // With mock locations on, the user is logged off and the receiver stays
                    // registered. No position is stored.
                    if (AppHelper.isMockSettingsON(getActivity())) {
                        AppUtils.userLogoffOnMockLocations(getActivity(), false);
                        return;
                    }
                    if (bReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                                bReceiver);
                    }
                    currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                    stopLocationService();
                    dismissDialogue();
                    callManagerApi();

                }
            }
        };
        // Simulated clicks in this order: manager first, then system. This leaves tag as "system"
        // and the system tab highlighted. Both child replacements are only scheduled by commit().
        // The system fetch callback later replaces the child once more.
        managerworklocation.callOnClick();
        systemworklocation.callOnClick();
        return getView;
    }

    /**
     * Nothing is started on connect. The settings check in onResume uses the client directly.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Disconnects the client built in onCreateView, pairing with its connect() call.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are not handled while the
        // fragment is paused.
        if (bReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen checks the settings again and restarts
        // the location service.
        locationChecker(googleApiClient, getActivity());
        if (bReceiver != null) {
            IntentFilter intentFilterc = new IntentFilter();
            intentFilterc.addAction(getResources().getString(R.string.action_fused_api_location_update));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bReceiver, intentFilterc);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            resetWorkLocationList();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    /**
     * Asks Play services whether high-accuracy updates are possible: a 30 000 ms interval with a 5
     * 000 ms fastest interval. Every status other than the three handled cases is ignored.
     */
    public void locationChecker(GoogleApiClient mGoogleApiClient,
                                final Activity activity) {

        LocationRequest mLocationRequest = LocationRequest
                .create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30 * 1000).setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result
                        .getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        try {
                            // Stops any running FusedLocationClientService through the application
                            // context. After 500 ms it starts the service again, which produces
                            // the broadcasts the receiver waits for. The Handler uses the looper
                            // of the thread that delivers this callback.
                            MHApplication.getContext().stopService(
                                    new Intent(MHApplication
                                            .getContext(), FusedLocationClientService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(FusedLocationClientService.class.getName(),
                                            "Restarting Location Fetching Service");
                                    Intent serviceIntent = new Intent(
                                            MHApplication.getContext(),
                                            FusedLocationClientService.class);
                                    MHApplication.getContext().startService(serviceIntent);
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The settings dialog result goes to the activity's onActivityResult with
                    // request code 1000, not to this fragment.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed
                        // by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling
                            // startResolutionForResult().
                            status.startResolutionForResult(activity,
                                    1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;

                    // For status code 8502, the handling is passed to
                    // AppHelper.isHighLocationAccuracy.
                    case 8502:
                        AppHelper.isHighLocationAccuracy(getActivity());
                        break;

                }
            }
        });
    }

    /**
     * Any dialog still showing is dismissed first, and its request timeout is cancelled, so at
     * most one dialog from this method is on screen. The new dialog cannot be cancelled by the
     * user. Its spinner runs the loading animation with a linear interpolator over 2000 ms. It is
     * registered with AppUtils and shown only while the activity is not finishing.
     */
    public void showProgressDailogue(String message) {
        if (!getActivity().isFinishing() && pDialog != null
                && pDialog.isShowing()) {
            pDialog.dismiss();
            AppUtils.cancelRequestTimeout(getActivity());
        }
        pDialog = new Dialog(getActivity(), R.style.myDialogTheme);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.pdialog_withtext_layout);
        TextView msg = pDialog
                .findViewById(R.id.progressMessageTxt);
        msg.setText(message);
        final Animation animation;
        // load the animation
        animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_anim);

        animation.setInterpolator(getActivity(),
                android.R.anim.linear_interpolator);
        final ProgressBar progressBar = pDialog
                .findViewById(R.id.progressBar);
        progressBar.startAnimation(animation);
        animation.setDuration(2000);

        progressBar.startAnimation(animation);

        pDialog.setCancelable(false);
        pDialog.getWindow().setWindowAnimations(
                R.style.dialog_animation_fade);
        if (!getActivity().isFinishing()) {
            AppUtils.registerDialog(getActivity(), pDialog, MHereConstants.MO_RGC);
            pDialog.show();
        }
    }

    /**
     * Matches the dismissal step of showProgressDailogue. It does nothing if no dialog is showing
     * or if the activity is finishing.
     */
    public void dismissDialogue() {

        if (!getActivity().isFinishing() && pDialog != null
                && pDialog.isShowing()) {
            pDialog.dismiss();
            AppUtils.cancelRequestTimeout(getActivity());
        }
    }

    /**
     * Stops the service through the activity, ending the updates once a fix has been used.
     * locationChecker restarts it on the next resume.
     */
    public void stopLocationService() {
        Log.e("Home Location Update", "Stop");
        Intent serviceIntent = new Intent(getActivity(), FusedLocationClientService.class);
        getActivity().stopService(serviceIntent);
    }

    /**
     * Any id other than "system" selects the manager tab. Each call creates a new child, so its
     * list and filter state start fresh.
     */
    void setViewOnButton(String id) {
        if (id.equals("system")) {
            systemworklocation.setBackgroundResource(R.drawable.bg_assign_work_location_1);
            managerworklocation.setBackgroundResource(R.color.transparent);
            systemworklocation.setPadding(10, 10, 10, 10);
            managerworklocation.setPadding(10, 10, 10, 10);
            systemworklocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            managerworklocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            systemWorkLocationFragment = new SystemWorkLocationFragment();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.anim.abc_fade_out).replace(R.id.workcontainer,
                    systemWorkLocationFragment).commit();
        } else {
            systemworklocation.setBackgroundResource(R.color.transparent);
            managerworklocation.setBackgroundResource(R.drawable.bg_assign_work_location_2);
            systemworklocation.setPadding(10, 10, 10, 10);
            managerworklocation.setPadding(10, 10, 10, 10);
            systemworklocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            managerworklocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            managerWorkLocationFragment = new SelectWorkLocationFragment();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.anim.abc_fade_out).replace(R.id.workcontainer,
                    managerWorkLocationFragment).commit();
        }
        // Clearing the box fires afterTextChanged. At that moment the replace above has only been
        // scheduled, so the filter reaches the previous child, or nothing on the first call. tag
        // still holds its previous value when this is called from the tab listeners, so the cast
        // still matches that previous child.
        searchtext.setText("");
    }

}
