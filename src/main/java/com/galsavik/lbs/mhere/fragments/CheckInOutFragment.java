/*
 * Home-screen mark-in and mark-out with the latest fused location. The fused location service is
 * started on resume, and a local receiver, registered only between onResume and onPause, handles
 * three broadcasts: location fixes, the continuation after FR feedback and the local-check
 * timeout. A mark click checks network, mock settings and the fix, then calls the region API and
 * shows a confirm dialog naming the geofenced office, or a pick list when several offices match.
 * Confirm leads through optional face verification to AnnouncementFetcher markIn or markOut, whose
 * result reaches markInOutListener; it stores the marked state, refreshes the status text and may
 * open the forms screen. isMarkIn holds the direction of the last click and is read by every later
 * step of that flow. A mark-in attempted without network is saved and sent by sendOfflineMarkIn on
 * a later resume.
 */
package com.galsavik.lbs.mhere.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.childoffices.ChildOfficesAdapter;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.LocationApiClient;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.OfflineMarkInData;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.services.FusedLocationClientService;
import com.galsavik.lbs.mhere.ui.AuthenticationCameraActivity;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.FormsActivty;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.DeviceUtils;
import com.galsavik.lbs.mhere.utils.FeedbackDialog;
import com.galsavik.lbs.mhere.utils.MapUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.google.android.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.listener.OnChildClickListener;
import callbacks.ConfirmClickListener;
import callbacks.ModelCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;

/**
 * Home screen: shows the current address and today's status, and marks in or out with the latest
 * fused location. Also hosted by TerminalAttendanceMapActivity, where sharepref_subordinate_flow_started
 * makes the mark-in/out request carry the subordinate's empId and the user's own state is not touched.
 */
public class CheckInOutFragment extends Fragment {

    /**
     * REQUEST_LOCATION_PERMISSION is matched in onRequestPermissionsResult; REQUEST_FORMS is
     * matched in onActivityResult, where any result code from the forms screen leads to
     * notifyHostMarked.
     */
    static final int REQUEST_LOCATION_PERMISSION = 11, REQUEST_FORMS = 3;

    /**
     * Hidden by LocationLoadingTimeoutReceiver 30 s after AppUtils.setLocationDialogTimeout, or
     * here when the first fix arrives.
     */
    public static View locationLoadingMessage;

    /**
     * Host context saved in onAttach; receivers, toasts, dialogs, LocationApiClient and
     * AnnouncementFetcher all use it.
     */
    Context context;
    TextView tvStatus, tvAddress, tvTodayLogs;
    Button btnMarkIn, btnMarkOut;
    /**
     * Latest fix taken from the location broadcast. It stays null until the first fix arrives, and
     * while it is null marking is refused.
     */
    Location currentLocation;
    /**
     * Set by onMarkClicked, and to true by sendOfflineMarkIn, then read later by the confirm text,
     * markAttendance, markInOutListener and showFailure. A second click before the first request
     * answers therefore changes how the first one is reported and stored.
     */
    boolean isMarkIn = true;
    /**
     * Set on the first fix, so the address and nearby-office lookups run once per fragment
     * instance.
     */
    boolean isAddressRequested = false;
    /**
     * Read once in onCreateView and fixed for that view. It decides the status text, whether
     * today's log is offered, whether FR is asked and whether the user's own marked state is
     * stored.
     */
    boolean isSubordinateFlow = false;
    boolean isPermissionAsked = false;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so broadcasts
     * sent while paused are missed.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_in_out, container, false);
        DebugLog.logVerbose(CheckInOutFragment.class, "onCreateView", true);

        locationLoadingMessage = rootView.findViewById(R.id.locationLoadingMessage);
        tvStatus = rootView.findViewById(R.id.tvStatus);
        tvAddress = rootView.findViewById(R.id.tvAddress);
        tvTodayLogs = rootView.findViewById(R.id.tvTodayLogs);
        btnMarkIn = rootView.findViewById(R.id.btnMarkIn);
        btnMarkOut = rootView.findViewById(R.id.btnMarkOut);

        isSubordinateFlow = SharedPrefHelper.getBoolean(R.string.sharepref_subordinate_flow_started, false);

        btnMarkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkClicked(true);
            }
        });
        btnMarkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkClicked(false);
            }
        });

        // Today's own log; not shown for a subordinate.
        if (isSubordinateFlow) {
            tvTodayLogs.setVisibility(View.GONE);
        } else {
            tvTodayLogs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TodayLogsBottomSheet bottomSheet = new TodayLogsBottomSheet();
                    bottomSheet.show(getChildFragmentManager(), "TodayLogsBottomSheet");
                }
            });
        }

        // onReceive calls getResources, which needs an attached fragment. This holds because the
        // receiver is only registered while the fragment is resumed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (action.equals(getResources().getString(R.string.action_fused_api_location_update))) {
                    onLocationUpdate(intent);
                } else if (action.equals(getResources().getString(R.string.action_checkinout_after_verify_fr))) {
                    // Sent by FeedbackDialog once the user has given FR feedback.
                    markAttendance();
                } else if (action.equals(getResources().getString(R.string.action_local_check_timeout))) {
                    // The timeout closes the dialog shown through AppUtils and shows the generic
                    // failure text, because showFailure("") takes its empty-message branch.
                    AppUtils.dismissDialog();
                    showFailure("");
                }
            }
        };

        // The status is filled from the stored prefs before the view is first shown; onResume
        // refreshes it again.
        updateStatus();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.action_fused_api_location_update));
        intentFilter.addAction(getResources().getString(R.string.action_checkinout_after_verify_fr));
        intentFilter.addAction(getResources().getString(R.string.action_local_check_timeout));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        // Order on resume: start location updates, refresh the status, then try to send a saved
        // offline mark-in.
        startLocationUpdates();
        updateStatus();
        sendOfflineMarkIn();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static view is cleared so later code does not touch a destroyed view;
        // startLocationUpdates and onLocationUpdate both null-check it.
        locationLoadingMessage = null;
    }

    void startLocationUpdates() {
        // Without fine location the service is not started; the prompt asks for fine and coarse
        // together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked once per screen, so a denial does not bring the prompt back on every resume.
            if (!isPermissionAsked) {
                isPermissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
            return;
        }
        // The loading message is shown only while no fix is held, and setLocationDialogTimeout
        // arms its later hiding.
        if (currentLocation == null && locationLoadingMessage != null) {
            locationLoadingMessage.setVisibility(View.VISIBLE);
            AppUtils.setLocationDialogTimeout();
        }
        // The service is started again on each resume and on each mark attempt made without a fix.
        context.startService(new Intent(context, FusedLocationClientService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Only the first result, fine location, is checked, so granting coarse alone counts as
            // a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                Toast.makeText(context, getString(R.string.location_permission_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void onLocationUpdate(Intent intent) {
        // A fix flagged as fake logs the user off and is not stored.
        if (intent.getBooleanExtra(MHereConstants.FAKE_LOCATION, false)) {
            AppUtils.userLogoffOnMockLocations(getActivity(), true);
            return;
        }
        Location location = intent.getParcelableExtra(MHereConstants.E_UPDATED_LOCATION);
        // A broadcast without a location changes nothing.
        if (location == null) return;
        currentLocation = location;
        if (locationLoadingMessage != null) {
            locationLoadingMessage.setVisibility(View.GONE);
        }
        // Address and nearby offices are looked up for the first fix; marking looks the address
        // up again for the fix it uses.
        if (!isAddressRequested) {
            isAddressRequested = true;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Both lookups answer asynchronously, so each callback checks isAdded before touching
            // views. A failed address shows the placeholder; a failed office lookup is ignored.
            new LocationApiClient(context, new TextCallback() {
                @Override
                public void onThreadSuccess(String address) {
                    if (isAdded()) showAddress(address);
                }

                @Override
                public void onThreadFailure(String result) {
                    if (isAdded()) showAddress("");
                }
            }).getReverseGeoCoding(latLng, false, MHereConstants.MI_RGC);
            new LocationApiClient(context, new ModelCallback() {
                @Override
                public void onThreadSuccess(LatLng result) {
                    if (isAdded()) updateStatus();
                }

                @Override
                public void onThreadFailure(String result) {
                }
            }).getOfficeLocations(latLng, false, false);
        }
    }

    /**
     * A null, empty or blank address shows the placeholder; for example "  " trims to empty and
     * shows noaddress_placeholder.
     */
    void showAddress(String address) {
        tvAddress.setText(address == null || address.trim().isEmpty()
                ? getString(R.string.noaddress_placeholder) : address);
    }

    void onMarkClicked(final boolean markIn) {
        isMarkIn = markIn;
        // Checks run in order: network, mock settings, then the fix. Only the first one that fails
        // takes effect.
        if (!DeviceUtils.isNetworkConnected(context)) {
            // A mark-in is kept with its fix and sent once the home screen is shown with network.
            if (markIn && currentLocation != null) saveOfflineMarkIn();
            // This toast is shown whether or not a mark-in was saved; a mark-out without network
            // is only refused.
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppHelper.isMockSettingsON(context)) {
            AppUtils.userLogoffOnMockLocations(getActivity(), true);
            return;
        }
        // With no fix the user is told, updates are restarted, and the button must be pressed
        // again.
        if (currentLocation == null) {
            Toast.makeText(context, getString(R.string.location_fetch_fail_msg), Toast.LENGTH_SHORT).show();
            startLocationUpdates();
            return;
        }
        // The fix is captured now, so fixes arriving during the region call do not change the
        // point being marked.
        final LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // validateRegion stores the address fields markIn/markOut send; DT0001 shows its own
        // refusal popup and never calls back.
        new LocationApiClient(context, new TextCallback() {
            @Override
            public void onThreadSuccess(String address) {
                if (isAdded()) onAddressResolved(address, latLng);
            }

            @Override
            public void onThreadFailure(String result) {
                if (!isAdded()) return;
                if (MHereConstants.NO_ADDRESS.equals(result)) {
                    // Coordinates were stored; the attendance can still be sent without address.
                    onAddressResolved("", latLng);
                } else {
                    // Any failure other than NO_ADDRESS shows the no-network text and ends the
                    // flow.
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }).callRegionAPI(latLng, false, markIn ? MHereConstants.MI_RGC : MHereConstants.MO_RGC);
    }

    /**
     * Picks the office in this order: a child office already chosen in DashboardActivity, then the
     * geofence matches. For example, three matching POIs with no child chosen open the list and
     * return before any dialog; one match is used directly; null means outside every office, and
     * the text then carries the address.
     */
    void onAddressResolved(String address, LatLng latLng) {
        showAddress(address);

        Poi office = null;
        ArrayList<Poi> pois = MapUtils.isPointInPOIs(latLng);
        if (DashboardActivity.IS_CHILD_OFFICE_SELECTED && DashboardActivity.officePOI != null) {
            office = DashboardActivity.officePOI;
        } else if (pois != null && pois.size() > 1) {
            showOffices(pois);
            return;
        } else if (pois != null) {
            office = pois.get(0);
        }
        // A null office leaves the previously stored office id and name in place.
        setOffice(office);

        String message;
        if (office != null) {
            // The text is assembled from MHereConstants pieces around the office name and full
            // address. Html.fromHtml(...).toString() reduces it to plain text for the dialog.
            message = (isMarkIn ? MHereConstants.CHECKIN_DIALOG1_PRE_NONAME + office.getName() + MHereConstants.CHECKIN_DIALOG1_PRE_NONAME_PART2
                    : MHereConstants.CHECKOUT_DIALOG1_PRE_NONAME + office.getName() + MHereConstants.CHECKOUT_DIALOG1_PRE_NONAME_PART2)
                    + office.getFullAddress();
        } else {
            message = (isMarkIn ? MHereConstants.CHECKIN_DIALOG1_PRE_NONAME_NOFENCE : MHereConstants.CHECKOUT_DIALOG1_PRE_NONAME_NOFENCE) + address;
        }
        AppUtils.showSingleButtonDialog(context, getString(R.string.default_dialog_title),
                Html.fromHtml(message).toString(), getString(R.string.confirm), new ConfirmClickListener() {
                    @Override
                    public void onConfirmClickListener() {
                        // Confirming continues to face verification and then marking.
                        verifyFaceThenMark();
                    }
                });
    }

    /**
     * The stored id is copied to sharepref_worklocation_markin by saveMarkedState on a mark-in and
     * read back by updateStatus.
     */
    void setOffice(Poi office) {
        if (office != null) {
            SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, office.getPoiId());
            SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, office.getName());
        }
    }

    /**
     * Several office zones around the user: ChildOfficesAdapter lists them (each can open its child
     * offices) and the attendance is marked at the office or child office picked.
     */
    void showOffices(ArrayList<Poi> pois) {
        // Each row is copied into apimodel.Poi for ChildOfficesAdapter, with false and the parent
        // POI added to the same fields.
        ArrayList<apimodel.Poi> offices = new ArrayList<>();
        for (Poi p : pois) {
            offices.add(new apimodel.Poi(p.getCategory(), p.getCity(), p.getCountry(), p.getFullAddress(), p.getLat(), p.getLon(),
                    p.getName(), p.getPoiId(), p.getRadius(), p.getState(), p.getSubCategory(), false, p.getParentPOI()));
        }
        Dialog dialog = AppUtils.showSingleButtonDialog(context, getString(R.string.default_dialog_title), isMarkIn
                        ? MHereConstants.CHECKIN_DIALOG1_PRE_NONAME_PART1_MULTIPOIS : MHereConstants.CHECKOUT_DIALOG1_PRE_NONAME_PART1_MULTIPOIS,
                getString(R.string.confirm), new ConfirmClickListener() {
                    @Override
                    public void onConfirmClickListener() {
                        // The office is read from DashboardActivity.officePOI when confirm is
                        // pressed, not from the list itself.
                        setOffice(DashboardActivity.officePOI);
                        verifyFaceThenMark();
                    }
                });
        final Button confirm = dialog.findViewById(R.id.message_dialog_button1);
        // Confirm stays disabled until the adapter reports a click; any call of isChildClicked
        // enables it, whatever its argument.
        confirm.setEnabled(false);
        RecyclerView list = dialog.findViewById(R.id.message_dialog_list);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new ChildOfficesAdapter(context, offices, new OnChildClickListener() {
            @Override
            public void isChildClicked(boolean isChildClicked) {
                confirm.setEnabled(true);
            }
        }));
    }

    void saveOfflineMarkIn() {
        // The office id comes from the first geofence match; the address fields come from the
        // last-location prefs rather than from this fix.
        ArrayList<Poi> pois = MapUtils.isPointInPOIs(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        OfflineMarkInData data = new OfflineMarkInData();
        data.setTime(System.currentTimeMillis());
        data.setLat(String.valueOf(currentLocation.getLatitude()));
        data.setLon(String.valueOf(currentLocation.getLongitude()));
        data.setCity(SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc));
        data.setState(SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc));
        data.setCountry(SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc));
        data.setAddress(SharedPrefHelper.getString(R.string.sharepref_last_location_address_uc));
        data.setLocId(pois == null ? "" : pois.get(0).getPoiId());
        AppUtils.setOfflineMarkInData(data);
    }

    /**
     * Sends today's mark-in saved without network, with its saved fields; one from an earlier day
     * is dropped.
     */
    void sendOfflineMarkIn() {
        AppUtils.resetOfflineMarkInDataIfDayChange();
        OfflineMarkInData data = AppUtils.getOfflineMarkInData();
        // Nothing is sent in the subordinate flow, when the saved entry is already done, or
        // without network.
        if (isSubordinateFlow || data.isMarkInDone() || !DeviceUtils.isNetworkConnected(context)) return;
        // The saved values overwrite the current last-location prefs before the mark-in call
        // below.
        SharedPrefHelper.putString(R.string.sharepref_last_location_lat_uc, data.getLat());
        SharedPrefHelper.putString(R.string.sharepref_last_location_lng_uc, data.getLon());
        SharedPrefHelper.putString(R.string.sharepref_last_location_city_uc, data.getCity());
        SharedPrefHelper.putString(R.string.sharepref_last_location_state_uc, data.getState());
        SharedPrefHelper.putString(R.string.sharepref_last_location_country_uc, data.getCountry());
        SharedPrefHelper.putString(R.string.sharepref_last_location_address_uc, data.getAddress());
        SharedPrefHelper.putString(R.string.sharepref_last_location_locationid_uc, data.getLocId());
        SharedPrefHelper.putString(R.string.sharepref_last_location_locationname_uc, MapUtils.getPOIDetail(data.getLocId()).getName());
        // Set so that the shared listener reports and stores this as a mark-in.
        isMarkIn = true;
        new AnnouncementFetcher(context, new TimedSuccessCallback() {
            @Override
            public void onThreadSuccess(String result, long time) {
                // Marked done before the shared listener runs, and the sync notification shows the
                // time returned with the result.
                AppUtils.setOfflineMarkInSuccess();
                AppUtils.showNotificationOnMarkInSyncDone(context, time);
                markInOutListener.onThreadSuccess(result, time);
            }

            @Override
            public void onThreadFailure(String result) {
                markInOutListener.onThreadFailure(result);
            }
        }).markIn(false, false);
    }

    /**
     * With FR enabled the user's face is verified first (the subordinate flow was verified by the
     * terminal camera screens already).
     */
    void verifyFaceThenMark() {
        // FR is asked only outside the subordinate flow when it is enabled. The camera is opened
        // with isCheckIn true for a mark-out as well.
        if (!isSubordinateFlow && SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled, false)) {
            Intent intent = new Intent(context, AuthenticationCameraActivity.class);
            intent.putExtra("isCheckIn", true);
            startActivityForResult(intent, MHereConstants.REQUEST_CODE_VERIFY_FR);
        } else {
            markAttendance();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code other than RESULT_OK ends the flow without a message.
        if (requestCode == MHereConstants.REQUEST_CODE_VERIFY_FR && resultCode == Activity.RESULT_OK) {
            // AuthenticationCameraActivity returns RESULT_OK on failure too, with sharepref_fr_code
            // cleared; a stored code means the server answered the verification.
            if (SharedPrefHelper.getRawString(R.string.sharepref_fr_code).isEmpty()) {
                return;
            }
            if (SharedPrefHelper.getBoolean(R.string.sharepref_is_fr_feedback_enabled, false)) {
                // Continues through action_checkinout_after_verify_fr.
                FeedbackDialog.frTaggedDailog(getActivity(), false, true,
                        SharedPrefHelper.getString(R.string.sharepref_FR_verification_result));
            } else {
                markAttendance();
            }
        } else if (requestCode == REQUEST_FORMS) {
            notifyHostMarked();
        }
    }

    void markAttendance() {
        // A new fetcher is made for each mark, and its answer goes to the shared
        // markInOutListener.
        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(context, markInOutListener);
        if (isMarkIn) {
            announcementFetcher.markIn(false, false);
        } else {
            announcementFetcher.markOut(false, false);
        }
    }

    /**
     * Shared by markAttendance and sendOfflineMarkIn, so both paths store state and refresh the
     * screen the same way.
     */
    TimedSuccessCallback markInOutListener = new TimedSuccessCallback() {
        @Override
        public void onThreadSuccess(String result, long time) {
            // The child-office choice is cleared after each successful mark, so the next mark goes
            // back to geofence matching.
            DashboardActivity.IS_CHILD_OFFICE_SELECTED = false;
            if (!isSubordinateFlow) {
                // State is saved before the isAdded check, so a mark that completes after the
                // screen has gone still updates the stored state.
                saveMarkedState(time);
                getMyStatus();
            }
            if (!isAdded()) return;
            AppUtils.showToastMSG(context, getString(isMarkIn ? R.string.label_marked_in : R.string.label_marked_out));
            updateStatus();

            // The form flag is read for the current direction. The forms screen opens only when
            // that flag and daily closure forms are both on; its return goes through REQUEST_FORMS
            // to notifyHostMarked.
            boolean formThere = SharedPrefHelper.getBoolean(isMarkIn
                    ? R.string.sharepref_is_markin_form_there : R.string.sharepref_is_markout_form_there, false);
            if (!isSubordinateFlow && formThere
                    && SharedPrefHelper.getBoolean(R.string.sharepref_daily_closure_forms_enabled, false)) {
                Intent intent = new Intent(context, FormsActivty.class);
                intent.putExtra("action", isMarkIn ? "1" : "2");
                startActivityForResult(intent, REQUEST_FORMS);
            } else {
                notifyHostMarked();
            }
        }

        @Override
        public void onThreadFailure(String result) {
            if (isAdded()) showFailure(result);
        }
    };

    /**
     * A mark-in records its time and office, calls setOfflineMarkInSuccess, starts location sync
     * and cancels the NOTIFY_MARKIN notification. A mark-out records its time, stops sync and
     * cancels NOTIFY_MARKOUT.
     */
    void saveMarkedState(long time) {
        AppUtils.setIsCheckedIn(isMarkIn);
        MhereSettings.INSTANCE.setCheckIn(isMarkIn);
        SharedPrefHelper.putLong(R.string.sharepref_time_marked, time);
        if (isMarkIn) {
            SharedPrefHelper.putLong(R.string.sharepref_time_markedin, time);
            AppUtils.setOfflineMarkInSuccess();
            SharedPrefHelper.putString(R.string.sharepref_worklocation_markin,
                    SharedPrefHelper.getString(R.string.sharepref_last_location_locationid_uc));
            AppUtils.startLocationSync(context);
            NotificationManagerCompat.from(context).cancel(MHereConstants.NOTIFY_MARKIN);
        } else {
            SharedPrefHelper.putLong(R.string.sharepref_time_marked_out, time);
            AppUtils.stopLocationSync(context);
            NotificationManagerCompat.from(context).cancel(MHereConstants.NOTIFY_MARKOUT);
        }
    }

    /**
     * Today's own records for TodayLogsBottomSheet (sharepref_my_status_mark_in_out_data).
     */
    void getMyStatus() {
        // Asks for today's date in yyyy-MM-dd form. Success only stores the call time, and failure
        // is ignored.
        new AnnouncementFetcher(context, new TextCallback() {
            @Override
            public void onThreadSuccess(String result) {
                SharedPrefHelper.putLong(R.string.sharepref_my_status_call_time, System.currentTimeMillis());
            }

            @Override
            public void onThreadFailure(String result) {
            }
        }).getMyAttendanceForDay(false, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "", "mystatus");
    }

    void notifyHostMarked() {
        // Only a DashboardActivity host is told about the mark; any other host gets no call.
        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).onAttendanceMarked();
        }
    }

    /**
     * Known transport/status messages are shown as they are; raw or empty replies get the generic
     * mark-in/out failure text.
     */
    void showFailure(String result) {
        String msg = result;
        // For example, "" or a reply starting with "{" gets checkin_fail_msg or checkout_fail_msg,
        // while a plain text such as Timeout is shown as it is.
        if (msg == null || msg.trim().isEmpty() || msg.trim().startsWith("{")
                || msg.equals(MHereConstants.EXCEPTION)) {
            msg = getString(isMarkIn ? R.string.checkin_fail_msg : R.string.checkout_fail_msg);
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    void updateStatus() {
        // tvStatus is null only before onCreateView has run.
        if (tvStatus == null) return;
        if (isSubordinateFlow) {
            tvStatus.setText(SharedPrefHelper.getString(R.string.sharepref_name_subordinate));
            return;
        }
        boolean checkedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        // The time is read for the current state. For example, checked in at 09:05 today gives the
        // label_marked_in text followed by "09:05 AM". A time of 0 or from another day leaves the
        // status empty, although the office line can still be added after a leading newline.
        long time = SharedPrefHelper.getLong(checkedIn ? R.string.sharepref_time_markedin
                : R.string.sharepref_time_marked_out, 0);
        String status = "";
        if (time > 0 && AppHelper.isDateToday(time)) {
            status = getString(checkedIn ? R.string.label_marked_in : R.string.label_marked_out)
                    + " " + new SimpleDateFormat("hh:mm aa").format(new Date(time));
        }
        if (checkedIn) {
            String officeId = SharedPrefHelper.getString(R.string.sharepref_worklocation_markin);
            // The office line is added only when an office id was stored at mark-in and its POI
            // has a non-empty name.
            if (!officeId.isEmpty()) {
                Poi office = MapUtils.getPOIDetail(officeId);
                if (office.getName() != null && !office.getName().isEmpty()) {
                    status = status + "\n" + getString(R.string.office) + " " + office.getName();
                }
            }
        }
        tvStatus.setText(status);
    }
}
