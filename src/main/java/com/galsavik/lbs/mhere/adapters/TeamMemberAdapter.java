/*
 * Binds team-member rows from a database cursor into list items and wires up each row's action
 * buttons. bindView reads the row at the cursor's current position into a TeamMember and styles it
 * in one of two ways. The row at MHApplication.selectedItemPosition, unless it is the signed-in
 * employee, gets a highlighted look with action buttons; every other row shows its ID, mobile
 * number, last address and punch times. The click handlers ignore the bound row: each re-reads the
 * row at MHApplication.selectedItemPosition, which moves the shared cursor. Locate and
 * mark-attendance work through LocationApiClient and AnnouncementFetcher callbacks, which write
 * MHApplication.selectedMember or shared preferences before sending a local broadcast or starting
 * an activity.
 */
package com.galsavik.lbs.mhere.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.LocationApiClient;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.LocationAddress;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.ui.AssignWorkLocationActivty;
import com.galsavik.lbs.mhere.ui.TerminalAttendanceMapActivity;
import com.galsavik.lbs.mhere.ui.TerminalRegistrationCameraActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.ImageUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import callbacks.PojoCallback;
import callbacks.TextCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TeamMemberAdapter extends CursorAdapter {

    private LayoutInflater cursorInflater;
    /**
     * These view references are reassigned on every bindView call, so between calls they point at
     * the views of the last row bound, not at any particular row.
     */
    TextView woffText,nameText, empIdText, addressText, timeText, time_textview_checkin, time_textview_checkout;
    ImageView memberImage, statusImage, addressIcon, status_image_checkin, status_image_checkout,
            register_face,mark_attendance;
    RelativeLayout statusLayout, actionsLayout, addressLayout, teamMemberLayout;
    ImageView callImg, messageImg, emailImg, locateImg, img_assign_work_location;
    private Context mContext;
    private ImageView mLaunchLiveInImg;

    /**
     * Holds the row most recently read by bindView; the click handlers read their own TeamMember
     * instead of using this field.
     */
    TeamMember mTeamMember;


    /**
     * Assigned only inside the locate success callback, just before the broadcast is sent.
     */
    LocalBroadcastManager bManager;


    /**
     * The inflater comes from the application context, not the context passed in. If that lookup
     * throws, the exception is swallowed and cursorInflater stays null.
     */
    public TeamMemberAdapter(Context context, Cursor c, int flags) {

        super(context, c, flags);
        mContext = context;
        try {
            cursorInflater = (LayoutInflater) MHApplication.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the returned row itself; parent
        // only supplies layout parameters.
        return cursorInflater.inflate(R.layout.team_member_list_item, parent, false);
    }

    /**
     * CursorAdapter calls this with the cursor already moved to the row being shown, so the
     * one-argument getTeamMemberFromCursor can read it without repositioning. The feature-flag
     * checks at the end run after both styling branches, so three buttons (face registration, mark
     * attendance, assign work location) depend only on those flags.
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        //get a reference to the various views
        woffText=view.findViewById(R.id.txt_woff);

        nameText = view.findViewById(R.id.name_textview);
        empIdText = view.findViewById(R.id.emp_id_mob_num_textview);
        addressText = view.findViewById(R.id.address_textview);
        statusImage = view.findViewById(R.id.status_image);
        memberImage = view.findViewById(R.id.member_img);
        addressIcon = view.findViewById(R.id.address_icon);
        statusLayout = view.findViewById(R.id.time_status_layout);
        actionsLayout = view.findViewById(R.id.action_buttons_layout);
        addressLayout = view.findViewById(R.id.address_layout);
        teamMemberLayout = view.findViewById(R.id.team_member_rellay);

        //time and status
        time_textview_checkin=view.findViewById(R.id.time_textview_checkin);
        time_textview_checkout=view.findViewById(R.id.time_textview_checkout);
        status_image_checkout=view.findViewById(R.id.status_image_checkout);
        status_image_checkin=view.findViewById(R.id.status_image_checkin);
        //live register face image
        register_face=view.findViewById(R.id.register_face);
        mark_attendance=view.findViewById(R.id.mark_attendance);

        //get the team member from the cursor position
        mTeamMember = getTeamMemberFromCursor(cursor);

        // Day types W, H, L and T are compared ignoring case, so "w" also shows the weekly-off
        // label; any other value, including an empty string, hides the label.
        if (mTeamMember.getDayType().equalsIgnoreCase("W") ||
            mTeamMember.getDayType().equalsIgnoreCase("H") ||
            mTeamMember.getDayType().equalsIgnoreCase("L") ||
            mTeamMember.getDayType().equalsIgnoreCase("T")) {

            woffText.setVisibility(View.VISIBLE);

            if(mTeamMember.getDayType().equalsIgnoreCase("W")){
                woffText.setText(mContext.getResources().getString(R.string.weekly_off));
            }else if(mTeamMember.getDayType().equalsIgnoreCase("L")){
                woffText.setText(mContext.getResources().getString(R.string.leave));
            }else if(mTeamMember.getDayType().equalsIgnoreCase("T")){
                woffText.setText(mContext.getResources().getString(R.string.travel));
            }else if(mTeamMember.getDayType().equalsIgnoreCase("H")){
                woffText.setText(mContext.getResources().getString(R.string.holiday));
            }

        } else {

            // GONE rather than INVISIBLE, so the label takes no space on rows with other day
            // types.
            woffText.setVisibility(View.GONE);
        }

        //load image
        ImageUtils.loadImage(context, mTeamMember.getPictureURL(), memberImage);

        nameText.setText(mTeamMember.getEName());

        callImg = view.findViewById(R.id.call_image);
        callImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the row at MHApplication.selectedItemPosition, not the row this view
                    // was bound to, and leaves the shared cursor at that position.
                    TeamMember mTeamMember = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);

                    // A blank or whitespace-only number shows a toast instead of opening the
                    // dialer.
                    if (mTeamMember.getMobileNumber().trim().equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_mobno), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in. No call
                            // permission is needed, and the user still places the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + mTeamMember.getMobileNumber().trim()));
                            context.startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        messageImg = view.findViewById(R.id.message_image);
        messageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final TeamMember mTeamMember = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);

                    // Same blank-number check as the call button.
                    if (mTeamMember.getMobileNumber().trim().equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_mobno), Toast.LENGTH_SHORT).show();
                    } else {
                        // The sms: URI with ACTION_VIEW opens whichever messaging app handles it.
                        // If none does, startActivity throws ActivityNotFoundException, which is
                        // caught below to show a toast.
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("sms:" + mTeamMember.getMobileNumber().trim()));
                        context.startActivity(sendIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getResources().getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });

        mLaunchLiveInImg = view.findViewById(R.id.img_launch_live_in);
        mLaunchLiveInImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own employee ID, member ID and trimmed member name fill the three placeholders
                // of the leave_insight_data_formatter string, which forms the data URI.
                String selfEmpId = SharedPrefHelper.getString(R.string.sharepref_employeeid);
                TeamMember member = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);
                String memberEmpId = member.getPernr();
                String memberName = member.getEName().trim();
                boolean isAppLaunchSuccessful = true;

                PackageManager manager = mContext.getPackageManager();
                // The package's launch intent is used only to check that the app is installed; the
                // activity actually started is the ACTION_VIEW intent below.
                Intent mLaunchIntent = manager.getLaunchIntentForPackage(mContext.getString
                        (R.string.leave_insight_package_name));
                if (mLaunchIntent != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String data = String.format(mContext.getString(R.string.leave_insight_data_formatter),
                            selfEmpId, memberEmpId, memberName);
                    i.setData(Uri.parse(data));
                    // startActivity can still throw when no installed activity handles the data
                    // URI; that case ends in the same dialog as a missing app.
                    try {
                        mContext.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        isAppLaunchSuccessful = false;
                    }
                } else {
                    isAppLaunchSuccessful = false;
                }

                if (!isAppLaunchSuccessful) {
                    //Helpful when the application is not installed in the device when we call
                    AppUtils.showSingleButtonDialog(mContext, mContext
                                    .getString(R.string.app_not_found), mContext
                                    .getString(R.string.app_not_found_info), "OK", null
                    );
                }
            }
        });

        emailImg = view.findViewById(R.id.email_image);
        emailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final TeamMember mTeamMember = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);

                    if (mTeamMember.getEMail().trim().equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_email), Toast.LENGTH_SHORT).show();
                    } else {
                        // Uri.fromParts builds an encoded mailto URI, and ACTION_SENDTO limits the
                        // handlers to apps that accept that scheme.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", mTeamMember.getEMail().trim(), null));
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getResources().getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });

        locateImg = view.findViewById(R.id.locate_image);

        locateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide soft keyboard first if present.
                try {
                    // This step throws when mContext is not an Activity or nothing has focus; the
                    // empty catch lets the locate step below still run.
                    InputMethodManager inputManager = (InputMethodManager)
                            mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = ((Activity) mContext).getCurrentFocus();
                    inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                } catch (Exception e) {
                }

                //get the corresponding team member
                try {
                    // The lookup and the asynchronous locate request share one try block, so a
                    // failure in either is dropped with no message to the user.
                    TeamMember mTeamMember = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);
                    //finally locate the team member
                    locateTeamMember(mTeamMember);
                } catch (Exception e) {
                }
            }
        });

        //live and register the face
        register_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TeamMember mTeamMember = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);
                    // Starts face registration for the selected member, with referenceuploaded set
                    // to false and the member's ID under empId.
                    Intent registerFaceAuthIntent = new Intent(context, TerminalRegistrationCameraActivity.class);
                    registerFaceAuthIntent.putExtra("comingFrom", "Myteams");
                    registerFaceAuthIntent.putExtra("referenceuploaded", false);
                    registerFaceAuthIntent.putExtra("empId", mTeamMember.getPernr());
                    context.startActivity(registerFaceAuthIntent);


            }
        });

        mark_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks AnnouncementFetcher about the selected member. The subordinate preferences
                // are written and the map activity started only in the success callback, so a
                // failure leaves preferences untouched and just shows the error text.
                AnnouncementFetcher announcementFetcher=new AnnouncementFetcher(context, new TextCallback() {
                    @Override
                    public void onThreadSuccess(String result) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case;
                        // any other result, including null, counts as no reference image.
                        boolean isReferenceImageUploaded=Boolean.parseBoolean(result);
                        // Reads the employee record stored under the employee-search preference
                        // key, not the cursor row. An empty stored string gives a blank
                        // TeamMember.
                        TeamMember mLoadedTeamMember=loadSharedPreferencesEmployeeData();
                        //set shared preferences
                        setSubOrdinateData(mLoadedTeamMember,isReferenceImageUploaded);

                        // Empties the shared static POI list, so the map activity starts without
                        // earlier points.
                        Poi.latestPOIs.clear();
                        // proceeding to TerminalAttendanceMapActivity
                        Intent intent=new Intent(context, TerminalAttendanceMapActivity.class);
                        intent.putExtra("comingFrom", "MyTeams");
                        context.startActivity(intent);

                    }

                    @Override
                    public void onThreadFailure(String error) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                });
                // Only the selected member's ID is passed as search input; the other two arguments
                // are false and an empty string.
                announcementFetcher.getEmployeeBySearch(false,"",
                        getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition).getPernr());
            }
        });

        img_assign_work_location=view.findViewById(R.id.img_assign_work_location);
        img_assign_work_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and ID go under the keys employeeName and employeeid, which the receiving
                // activity must read with exactly this spelling.
                final TeamMember mTeamMember = getTeamMemberFromCursor(cursor, MHApplication.selectedItemPosition);
                Intent intent=new Intent(mContext, AssignWorkLocationActivty.class);
                intent.putExtra("employeeName",mTeamMember.getEName());
                intent.putExtra("employeeid",mTeamMember.getPernr());
                mContext.startActivity(intent);

            }
        });

        // Selected styling applies only when this row is at MHApplication.selectedItemPosition and
        // its ID differs, ignoring case, from the signed-in employee ID in preferences. Selecting
        // your own row keeps the plain styling.
        if ((cursor.getPosition() == MHApplication.selectedItemPosition) &&
                (!mTeamMember.getPernr().equalsIgnoreCase(SharedPrefHelper.getString(R.string.sharepref_employeeid)))) {
            nameText.setTextColor(context.getResources().getColor(R.color.White));
            teamMemberLayout.setBackgroundColor(context.getResources().getColor(R.color.team_list_item_selected_background));
            statusLayout.setVisibility(View.VISIBLE);
            actionsLayout.setVisibility(View.VISIBLE);
            empIdText.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            // The selected row shows no punch times or check-in/out icons; statusImage alone shows
            // the status.
            time_textview_checkin.setVisibility(View.INVISIBLE);
            time_textview_checkout.setVisibility(View.INVISIBLE);
            status_image_checkin.setVisibility(View.INVISIBLE);
            status_image_checkout.setVisibility(View.INVISIBLE);
            String punchStatus = mTeamMember.getLastStatus();

            // Pending shows the yet-to-come icon, checked in or checked out leaves the current
            // drawable in place, and any other status shows the on-leave icon.
            if (punchStatus.equalsIgnoreCase(MHereConstants.STATUS_PENDING)) {

                statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_status_yettocome));
            } else if (punchStatus.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN) ||
                    punchStatus.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDOUT)) {
                // the status icon is left unchanged for checked in / checked out
            } else {
                statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_status_onleave));
            }
        } else {

            nameText.setTextColor(context.getResources().getColor(R.color.Black));
            teamMemberLayout.setBackgroundColor(context.getResources().getColor(R.color.team_list_item_background));
            statusLayout.setVisibility(View.VISIBLE);
            actionsLayout.setVisibility(View.GONE);
            empIdText.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            String empId;
            String mobileNumber;

            // Example: "E12345" starts with a letter, so the shown ID is "12345"; "12345" starts
            // with a digit and shows an empty ID; an empty ID shows NOT_AVAILABLE. The letter test
            // uses the untrimmed first character, while substring(1) is taken after trimming.
            if (mTeamMember.getPernr().equals("")) {
                empId = MHereConstants.NOT_AVAILABLE;
            } else {
                Character c = mTeamMember.getPernr().charAt(0);
                if (Character.isLowerCase(c) || Character.isUpperCase(c)) {
                    empId = mTeamMember.getPernr().trim().substring(1);
                } else {
                    empId = "";
                }
            }
            // The mobile number falls back to NOT_AVAILABLE when the employee ID is empty,
            // whatever the number itself holds.
            if (mTeamMember.getPernr().equals("")) {
                mobileNumber = MHereConstants.NOT_AVAILABLE;
            } else {
                mobileNumber = mTeamMember.getMobileNumber();
            }
            // Both values fill the two placeholders of the emp_id_mob_num_text format resource.
            empIdText.setText(context.getResources().getString(R.string.emp_id_mob_num_text,
                    empId, mobileNumber));

            String addressStr;
            String punchStatus = mTeamMember.getLastStatus();

            // The last status picks the stored address to show. Checked-in-and-out and checked-out
            // use the punch-out address, and checked-in uses the punch-in address. An empty
            // address in any of these shows address_not_found.
            if (punchStatus.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN_CHECKOUT)) {
                addressStr = mTeamMember.getPunchOutAdd().equals("") ?
                        context.getResources().getString(R.string.address_not_found) :
                        generateOfficeNameAndAddress(mTeamMember.getPunchOutAdd());

            } else if (punchStatus.equalsIgnoreCase(MHereConstants.STATUS_PENDING)) {
                // Pending and unrecognised statuses also set the status icon and hide the times
                // here. The punch-time block below then sets visibility again from the timestamps.
                addressStr = context.getResources().getString(R.string.address_not_found);
                statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_status_yettocome));
                time_textview_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setVisibility(View.INVISIBLE);
            } else if (punchStatus.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN)) {
                addressStr = mTeamMember.getPunchInAdd().equals("") ?
                        context.getResources().getString(R.string.address_not_found) :
                        generateOfficeNameAndAddress(mTeamMember.getPunchInAdd());

            } else if (punchStatus.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDOUT)) {
                addressStr = mTeamMember.getPunchOutAdd().equals("") ?
                        context.getResources().getString(R.string.address_not_found) :
                        generateOfficeNameAndAddress(mTeamMember.getPunchOutAdd());

            } else {
                addressStr = context.getResources().getString(R.string.address_not_found);
                statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_status_onleave));
                time_textview_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setVisibility(View.INVISIBLE);
            }

            addressText.setText(addressStr);

            // HH:mm formats epoch milliseconds as 24-hour time in the device's default time zone.
            // For example, a punch at 2:05 PM local time shows as 14:05.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

            // A timestamp of 0 is treated as no punch. With both punches set, both time labels and
            // both icons show and the single status icon hides.
            if (mTeamMember.getPunchIn()!=0 && mTeamMember.getPunchOut()!=0) {
                statusImage.setVisibility(View.INVISIBLE);
                status_image_checkout.setVisibility(View.VISIBLE);
                status_image_checkin.setVisibility(View.VISIBLE);
                time_textview_checkin.setVisibility(View.VISIBLE);
                time_textview_checkout.setVisibility(View.VISIBLE);
                time_textview_checkin.setText(dateFormat.format(new Date(mTeamMember.getPunchIn())));
                time_textview_checkout.setText(dateFormat.format(new Date(mTeamMember.getPunchOut())));
            } else if (mTeamMember.getPunchIn() !=0) {

                // Only punched in: the check-in label and icon show and the check-out ones stay
                // invisible. The check-out text is still set but not visible.
                status_image_checkin.setVisibility(View.VISIBLE);
                status_image_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setVisibility(View.VISIBLE);
                time_textview_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setText(dateFormat.format(new Date(mTeamMember.getPunchIn())));
                time_textview_checkout.setText(dateFormat.format(new Date(mTeamMember.getPunchOut())));
                statusImage.setVisibility(View.INVISIBLE);
            }
            //only checked out
            else if (mTeamMember.getPunchOut()!=0) {
                // Only punched out: the mirror of the case above, showing only the check-out label
                // and icon.
                time_textview_checkin.setVisibility(View.INVISIBLE);
                status_image_checkout.setVisibility(View.VISIBLE);
                status_image_checkin.setVisibility(View.INVISIBLE);
                time_textview_checkout.setVisibility(View.VISIBLE);
                time_textview_checkin.setText(dateFormat.format(new Date(mTeamMember.getPunchIn())));
                time_textview_checkout.setText(dateFormat.format(new Date(mTeamMember.getPunchOut())));
                statusImage.setVisibility(View.INVISIBLE);
            } else {
                // Neither punch recorded: the status icon chosen above is shown instead of times.
                statusImage.setVisibility(View.VISIBLE);
                status_image_checkin.setVisibility(View.INVISIBLE);
                status_image_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setVisibility(View.INVISIBLE);
                time_textview_checkout.setVisibility(View.INVISIBLE);
            }
        }
        // Both flags default to false when absent, so these buttons stay hidden until the
        // preferences enable them. The check applies to selected and unselected rows alike.
        if(SharedPrefHelper.getBoolean(R.string.sharepref_work_location_enabled,false)){
            img_assign_work_location .setVisibility(View.VISIBLE);
        }else{
            img_assign_work_location.setVisibility(View.GONE);
        }

        if(SharedPrefHelper.getBoolean(R.string.sharepref_is_terminal_enabled,false)){
            register_face .setVisibility(View.VISIBLE);
            mark_attendance.setVisibility(View.VISIBLE);
        }else{
            register_face .setVisibility(View.GONE);
            mark_attendance.setVisibility(View.GONE);
        }

    }


    /**
     * Splits a stored address at the first "|" into an office name and an area. Example: "Tower
     * A|MG Road" gives the office string, a space, "Tower A" passed through AppHelper.ellipsize
     * with 40, then a newline and "MG Road". If the text after "|" is blank, as in "Tower A| ", no
     * second line is added. An address without "|" is returned unchanged.
     */
    public String generateOfficeNameAndAddress(String actualAddress) {

        String address;

        if (actualAddress.contains("|")) {

            String area = actualAddress.substring(actualAddress.indexOf("|") + 1, actualAddress.length());

            String nextLine;

            if(area.trim().equals(""))
                nextLine = "";
            else
                nextLine = "\n" + actualAddress.substring(actualAddress.indexOf("|") + 1, actualAddress.length());

            address = mContext.getResources().getString(R.string.office) + " " +
                    AppHelper.ellipsize(actualAddress.substring(0, actualAddress.indexOf("|")), 40)
                    + nextLine;
        } else {
            address = actualAddress;
        }

        return address;
    }

    /**
     * Reads the row at the cursor's current position without moving it, as bindView needs. Columns
     * are looked up by name on every call. Punch times are set only when their text passes
     * AppHelper.isLong, and coordinates only when their text passes AppHelper.isDouble; other
     * values leave those fields unset. All other columns are copied as strings, nulls included.
     */
    public TeamMember getTeamMemberFromCursor(Cursor cursor) {

        TeamMember teamMember = new TeamMember();
        //read the current cursor row into the team member
        teamMember.setEName(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EName)));
        teamMember.setPernr(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_Pernr)));
        teamMember.setMobileNumber(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_MobileNumber)));
        teamMember.setEMail(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EMail)));
        teamMember.setPictureURL(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PictureURL)));
        teamMember.setLastStatus(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_LastStatus)));

        if(AppHelper.isLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn)))) {
            teamMember.setPunchIn(Long.parseLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn))));
        }
        if(AppHelper.isLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut)))) {
            teamMember.setPunchOut(Long.parseLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut))));
        }

        teamMember.setPunchInAdd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInAdd)));
        if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLat)))) {
            teamMember.setPunchInLat(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchInLat)));
        }
        if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLon)))) {
            teamMember.setPunchInLon(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchInLon)));
        }
        teamMember.setPunchOutAdd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutAdd)));

        if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat)))) {
            teamMember.setPunchOutLat(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat)));
        }
        if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon)))) {
            teamMember.setPunchOutLon(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon)));
        }

        teamMember.setDayType(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DayType)));
        teamMember.setDomainID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DomainID)));
        teamMember.setPunchInLocID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLocID)));
        teamMember.setPunchOutLocID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLocID)));
        teamMember.setShiftStart(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftStart)));
        teamMember.setShiftEnd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftEnd)));
        //return actual object
        return teamMember;
    }

    /**
     * Uses the same column mapping as the one-argument overload, but first moves the cursor to
     * position and leaves it there afterwards. If the cursor is null or moveToPosition returns
     * false, as for -1 or a position past the last row, a new TeamMember is returned with no
     * fields set.
     */
    public TeamMember getTeamMemberFromCursor(Cursor cursor, int position) {

        TeamMember teamMember = new TeamMember();

        if(cursor !=null && cursor.moveToPosition(position)){

            teamMember.setEName(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EName)));
            teamMember.setPernr(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_Pernr)));
            teamMember.setMobileNumber(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_MobileNumber)));
            teamMember.setEMail(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EMail)));
            teamMember.setPictureURL(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PictureURL)));
            teamMember.setLastStatus(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_LastStatus)));

            if(AppHelper.isLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn)))) {
                teamMember.setPunchIn(Long.parseLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn))));
            }
            if(AppHelper.isLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut)))) {
                teamMember.setPunchOut(Long.parseLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut))));
            }

            teamMember.setPunchInAdd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInAdd)));
            if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLat)))) {
                teamMember.setPunchInLat(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchInLat)));
            }
            if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLon)))) {
                teamMember.setPunchInLon(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchInLon)));
            }
            teamMember.setPunchOutAdd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutAdd)));

            if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat)))) {
                teamMember.setPunchOutLat(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat)));
            }
            if(AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon)))) {
                teamMember.setPunchOutLon(cursor.getDouble(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon)));
            }

            teamMember.setDayType(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DayType)));
            teamMember.setDomainID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DomainID)));
            teamMember.setPunchInLocID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLocID)));
            teamMember.setPunchOutLocID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLocID)));
            teamMember.setShiftStart(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftStart)));
            teamMember.setShiftEnd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftEnd)));
        }

        //return actual object
        return teamMember;
    }

    /**
     * Deserializes the TeamMember JSON stored under the employee-search preference key with Gson;
     * the TypeToken supplies the target type. An empty stored string gives a new blank TeamMember
     * instead.
     */
    public TeamMember loadSharedPreferencesEmployeeData(){

        TeamMember actualObject;

        Gson gson = new Gson();

        String json = SharedPrefHelper.getRawString(R.string.sharepref_local_data_employee_search);

        if (json.isEmpty()) {
            actualObject = new TeamMember();
        } else {
            java.lang.reflect.Type type = new TypeToken<TeamMember>() {
            }.getType();

            actualObject = gson.fromJson(json, type);

        }


        return actualObject;
    }

    /**
     * Asynchronously locates the member through LocationApiClient; a failure shows only a toast.
     * On success the address is attached to this same TeamMember, which becomes
     * MHApplication.selectedMember. A local broadcast with the action_location_success_changeui
     * action then notifies listeners. The member is stored before the broadcast, so receivers that
     * read selectedMember find it already set.
     */
    public void locateTeamMember(final TeamMember teamMember) {

        PojoCallback locationCallback = new PojoCallback() {
            @Override
            public void onThreadFailure(String error) {
                try {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.unable_to_locate_tm),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onThreadSuccess(LocationAddress result) {
                teamMember.setLocationAddress(result);

                MHApplication.selectedMember = teamMember;


                try {
                    // Each step has its own try: a getInstance failure is logged, and the send is
                    // still attempted and logged separately if it throws.
                    bManager = LocalBroadcastManager.getInstance(mContext);
                } catch (Exception e) {
                    DebugLog.e(TeamMemberAdapter.class, "----------Caught Error----------\n" + e.getMessage(), true);
                }
                Intent intent = new Intent(mContext.getResources()
                        .getString(R.string.action_location_success_changeui));
                try {
                    bManager.sendBroadcast(intent);
                } catch (Exception e) {
                    DebugLog.e(TeamMemberAdapter.class, "----------Caught Error----------\n" + e.getMessage(), true);
                }

            }
        };

        LocationApiClient locationApiClient = new LocationApiClient(mContext, locationCallback);
        locationApiClient.locateTeamMember(false, teamMember);

    }


    /**
     * Passing "call" selects the call-permission message; any other value gets the SMS message.
     * The positive button closes the dialog before opening this app's settings.
     */
    private void showSettingsDialog(String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (value.equals("call")) {
            builder.setMessage(mContext.getString(R.string.dialog_permission_message_call));
        } else {
            builder.setMessage(mContext.getString(R.string.dialog_permission_message_sms));
        }
        builder.setPositiveButton(mContext.getString(R.string.go_to_settings), (dialog, which) -> {
            dialog.cancel();
            openSettings(mContext);
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.create().show();

    }

    /**
     * Opens the system app-details screen for the context's own package, addressed by a package:
     * URI.
     */
    public void openSettings(Context context) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);

    }


    /**
     * Writes the member chosen for attendance into the subordinate preference keys and marks the
     * subordinate flow as started. Employee type codes are matched exactly and case-sensitively: F
     * maps to field, NF to non-field and MO to multiple offices. O and any other code, including
     * lowercase variants, map to unauthorized.
     */
    void setSubOrdinateData(TeamMember teamMember,boolean isReferenceImageUploaded ){

        SharedPrefHelper.putBoolean(R.string.sharepref_subordinate_flow_started,true);
        //name and pernr
        SharedPrefHelper.putString(R.string.sharepref_employeeid_subordinate,teamMember.getPernr());
        SharedPrefHelper.putString(R.string.sharepref_name_subordinate,teamMember.getEName());
        SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded_subordinate,isReferenceImageUploaded);
        //employee type
        if(teamMember.getEmployeeType().equals("F")){
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.FIELD_EMPLOYEE);
        }else if(teamMember.getEmployeeType().equals("NF")){
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.NON_FIELD_EMPLOYEE);
        }else if(teamMember.getEmployeeType().equals("MO")){
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.MULTIPLE_OFFICES_EMPLOYEE);
        }else if(teamMember.getEmployeeType().equals("O")){
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.UNAUTHORIZED_EMPLOYEE);
        }else{
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.UNAUTHORIZED_EMPLOYEE);
        }


    }


}
