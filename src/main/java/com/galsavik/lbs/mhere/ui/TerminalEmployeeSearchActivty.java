/*
 * Lets a terminal operator look up one employee by employee ID or phone number and then act on
 * that person. The drop-down popup sets selectedAction, the keyboard search key runs
 * performSearch, and searchEmployee hands the query to AnnouncementFetcher with
 * threadStatusListener as its callback. On success the listener stores the reference-upload flag
 * and calls setData, which reads the found member from shared preferences as JSON, fills the
 * result row and wires its buttons. From the row the operator can open face registration, whose OK
 * result reloads the photo, or start attendance marking once setSubOrdinateData has copied the
 * member into shared preferences.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.ImageUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import callbacks.TextCallback;

public class TerminalEmployeeSearchActivty extends AppCompatActivity {

    ImageView backbutton, img_assign_work_location;
    ImageView messageImg,callImg,emailImg,locateImg;
    TextView dateTextView;
    EditText searchtext;
    /**
     * After performSearch, exactly one of these holds the typed query and the other is the empty
     * string, so the fetcher always gets a single search criterion.
     */
    String mobileNumberToSearch, empIdToSearch;
    /**
     * isSelected is true while the result row shows the action buttons and false while it shows
     * ID, address and times. referenceUploaded comes from the search callback and is passed on to
     * face registration and to shared preferences.
     */
    boolean isSelected = false, referenceUploaded = false;
    RelativeLayout searchpanel;
    TextView dropdowntext, hinttext;
    /**
     * The member from the latest successful search, reloaded from shared preferences in setData.
     * It stays null until the first success, yet the row click handlers, the buttons and
     * onActivityResult all read it.
     */
    TeamMember mTeamMember;
    TextView nameText, empIdText, addressText, woffText;
    ImageView statusImage, addressIcon, memberImage;
    RelativeLayout teamMemberLayout, statusLayout, actionsLayout, addressLayout, dropdownmain;
    LocalBroadcastManager bManager;
    ImageView status_image_checkin,status_image_checkout;
    TextView time_textview_checkin,time_textview_checkout;
    /**
     * address holds the text last put into addressText. selectedAction holds one of the
     * MHereConstants search modes; onCreate sets it to employee ID and the popup changes it.
     */
    String address, selectedAction;
    TextView navigationheader;
    private  ImageView register_face,mark_attendance;

    /**
     * Callback given to AnnouncementFetcher for each search. On success the response string
     * carries only the reference-upload flag; the member itself is read back from shared
     * preferences by setData.
     */
    TextCallback threadStatusListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String response) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a null or any
            // other response leaves the flag false. setData must run after this assignment because
            // its register and attendance handlers read the flag.
            referenceUploaded = Boolean.parseBoolean(response);
            setData();
        }

        @Override
        public void onThreadFailure(String message) {
            // On failure any earlier result is hidden and the hint is shown again, so the screen
            // never shows a stale member next to the error toast.
            hinttext.setVisibility(View.VISIBLE);
            teamMemberLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Glide listener that only logs. Returning false from both methods tells Glide the event was
     * not consumed, so Glide still updates memberImage itself.
     */
    private RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            Log.e("Resouse ready", "true");
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            e.logRootCauses("Glide Error");
            return false;
        }
    };

    /**
     * Builds the search-mode chooser anchored under the search panel. The list index decides the
     * mode, so the order of the two entries must match the position test in the click handler.
     */
    private void showListPopupWindow(View view) {

        final ListPopupWindow listPopupWindow = new ListPopupWindow(getApplicationContext());
        List<String> sampleData = new ArrayList<>();
        // The width is given in pixels, so the popup's width in dp changes with screen density.
        listPopupWindow.setWidth(500);
        sampleData.add("Employee ID");
        sampleData.add("Phone Number");

        listPopupWindow.setAnchorView(view);
        listPopupWindow.setAdapter(new PopupAdapter(TerminalEmployeeSearchActivty.this, sampleData));

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();

                String text = sampleData.get(position);
                dropdowntext.setText(text);
                // Position 0 is "Employee ID" and any other position is treated as phone number.
                if (position == 0) {
                    selectedAction = MHereConstants.SELECTED_ACTION_EMPLID;
                } else {
                    selectedAction = MHereConstants.SELECTED_ACTION_MOBILE_NUMBER;
                }
                // Changing the mode hides the current result and brings back the hint, so a result
                // found under the old mode is not left on screen.
                hinttext.setVisibility(View.VISIBLE);
                teamMemberLayout.setVisibility(View.GONE);
            }
        });
        listPopupWindow.show();
    }

    /**
     * Turns a stored punch address into display text. With a "|" the part before the first "|"
     * becomes the office name and the rest becomes a second line. Without one, the address is
     * returned as it is.
     */
    public String generateOfficeNameAndAddress(String address) {
        String Address = null;
        if (address.contains("|")) {
            String secondLine = address.substring(address.indexOf("|") + 1, address.length());
            // Text after the first "|" is kept untouched, further "|" included. It gets its own
            // line only if it is not blank after trimming. For example, "HQ|Main St 5" gives the
            // office label, a space, "HQ", a newline and "Main St 5", while "HQ| " gives only the
            // label, a space and "HQ".
            if (!secondLine.trim().equals("")) {
                secondLine = "\n" + address.substring(address.indexOf("|") + 1, address.length());
            } else {
                secondLine = "";
            }
            // The office part is passed through AppHelper.ellipsize with a limit of 40 before the
            // resource label and a space are put in front of it.
            Address = getResources().getString(R.string.office) + ' ' + AppHelper.ellipsize(address.substring(0, address.indexOf("|")), 40) + secondLine;
        } else {
            Address = address;
        }
        return Address;
    }

    /**
     * Reads the searched member stored in shared preferences under the employee-search key. An
     * empty stored string gives a fresh TeamMember instead of a parse.
     */
    public TeamMember loadSharedPreferencesEmployeeData() {
        TeamMember tempObject;
        Gson gson = new Gson();
        String employee = SharedPrefHelper.getRawString(R.string.sharepref_local_data_employee_search);
        if (employee.isEmpty()) {
            tempObject = new TeamMember();
        } else {
            // The anonymous TypeToken subclass carries the TeamMember type for Gson. A stored
            // string that is not valid JSON for TeamMember makes Gson throw here.
            tempObject = gson.fromJson(employee, new TypeToken<TeamMember>() {
            }.getType());
        }
        return tempObject;
    }

    /**
     * Adapter for the two-entry mode popup. Each row is inflated from list_pop_up_cell and shows
     * the entry text.
     */
    public class PopupAdapter extends BaseAdapter {

        private Activity mActivity;
        private List<String> mDataSource;
        private LayoutInflater layoutInflater;

        PopupAdapter(Activity activity, List<String> dataSource) {
            List<String> mDataSource = new ArrayList<String>();
            mActivity = activity;
            this.mDataSource = dataSource;
            layoutInflater  = mActivity.getLayoutInflater();;
        }

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public String getItem(int position) {
            return mDataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            ViewHolder viewHolder;
            // A recycled row view already carries its ViewHolder as a tag, so the title view is
            // looked up only once per inflated row.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.list_pop_up_cell, null);
                viewHolder.tvTitle = view.findViewById(R.id.text_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvTitle.setText(getItem(position));
            return view;
        }

        public class ViewHolder {

            private TextView tvTitle;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used when register_face starts the camera screen. On RESULT_OK
        // the photo is fetched again, since a new reference image may have been uploaded.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setUserImageProfile(mTeamMember.getPernr());
            }
        }
    }

    /**
     * Back returns to the dashboard instead of the previous screen. The flags clear the existing
     * task so the dashboard starts fresh, and finish closes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, DashboardActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivityForResult(mainIntent, 998);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_search_amployee_activity);
        backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navigationheader = findViewById(R.id.navigationheader);
        navigationheader.setText("Terminal");
        // This is the listener that stays on the back arrow, because setting a click listener
        // replaces the earlier one. So the arrow follows the same dashboard route as the system
        // back key.
        backbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        teamMemberLayout = findViewById(R.id.team_member_rellay);
        searchpanel = findViewById(R.id.searchpanel);
        dropdowntext = findViewById(R.id.dropdowntext);
        searchtext = findViewById(R.id.searchtext);
        hinttext = findViewById(R.id.hinttext);
        dropdownmain = findViewById(R.id.dropdownmain);
        // Only the keyboard's search action starts a search. Returning false for other actions
        // lets the EditText handle them as usual.
        searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        // A tap anywhere on the drop-down area opens the mode chooser, anchored to the whole
        // search panel rather than to the tapped view.
        dropdownmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPopupWindow(searchpanel);
            }
        });
        // The result row stays hidden until setData shows it after a successful search.
        teamMemberLayout.setVisibility(View.GONE);
        // by default here Employee Id option will be selected
        selectedAction = MHereConstants.SELECTED_ACTION_EMPLID;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks the query, puts it into the field for the current mode, clears the other field and
     * starts the fetch. The text is used untrimmed, so a query made only of spaces still starts a
     * search.
     */
    void performSearch() {
        if (!searchtext.getText().toString().equals("")) {
            if (selectedAction.equals(MHereConstants.SELECTED_ACTION_EMPLID)) {
                empIdToSearch = searchtext.getText().toString();
                mobileNumberToSearch = "";
            } else {
                empIdToSearch = "";
                mobileNumberToSearch = searchtext.getText().toString();
            }
            searchEmployee();
        } else {
            Toast.makeText(this, "Search parameter required.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new AnnouncementFetcher is made for each search, and its result comes back through
     * threadStatusListener.
     */
    void searchEmployee() {
        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(this, threadStatusListener);
        announcementFetcher.getEmployeeBySearch(false, mobileNumberToSearch, empIdToSearch);
    }

    /**
     * Runs after each successful search. It looks up the result views, loads the member, and sets
     * the work-off label, photo, name, button handlers, ID and phone text, punch times and
     * address. It ends with the row collapsed, that is with isSelected false, and visible.
     */
    void setData() {
        woffText = findViewById(R.id.txt_woff);
        nameText = findViewById(R.id.name_textview);
        empIdText = findViewById(R.id.emp_id_mob_num_textview);
        addressText = findViewById(R.id.address_textview);
        statusImage = findViewById(R.id.status_image);
        memberImage = findViewById(R.id.member_img);
        addressIcon = findViewById(R.id.address_icon);
        statusLayout = findViewById(R.id.time_status_layout);
        actionsLayout = findViewById(R.id.action_buttons_layout);
        addressLayout = findViewById(R.id.address_layout);
        time_textview_checkin=findViewById(R.id.time_textview_checkin);
        time_textview_checkout=findViewById(R.id.time_textview_checkout);
        status_image_checkout=findViewById(R.id.status_image_checkout);
        status_image_checkin=findViewById(R.id.status_image_checkin);
        dateTextView=findViewById(R.id.date_textview);

        // The member is taken from shared preferences, not from the callback, so the search must
        // have stored it before onThreadSuccess is called.
        mTeamMember = loadSharedPreferencesEmployeeData();

        // Day types W, H, L and T, in any letter case, each show their own label. Any other value
        // hides the label.
        if (mTeamMember.getDayType().equalsIgnoreCase("W") || mTeamMember.getDayType().equalsIgnoreCase("H") || mTeamMember.getDayType().equalsIgnoreCase("L") || mTeamMember.getDayType().equalsIgnoreCase("T") ) {
            woffText.setVisibility(View.VISIBLE);
            if (mTeamMember.getDayType().equalsIgnoreCase("W")){
                woffText.setText(getResources().getString(R.string.weekly_off));
            }else if (mTeamMember.getDayType().equalsIgnoreCase("L")){
                woffText.setText(getResources().getString(R.string.leave));
            }else if (mTeamMember.getDayType().equalsIgnoreCase("T")){
                woffText.setText(getResources().getString(R.string.travel));
            }else if (mTeamMember.getDayType().equalsIgnoreCase("H")){
                woffText.setText(getResources().getString(R.string.holiday));
            }
        } else {
            woffText.setVisibility(View.GONE);
        }


        // The photo is requested again for every search result, keyed by the member's pernr.
        setUserImageProfile(mTeamMember.getPernr());

        nameText.setText(mTeamMember.getEName());

        register_face= findViewById(R.id.register_face);
        register_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TerminalRegistrationCameraActivity.class);
                // The camera screen gets the reference-upload flag and the pernr. Request code 1
                // ties its result back to onActivityResult, which reloads the photo.
                intent.putExtra("referenceuploaded", referenceUploaded);
                intent.putExtra("empId", mTeamMember.getPernr());
                startActivityForResult(intent, 1);
            }
        });

        mark_attendance=findViewById(R.id.mark_attendance);
        mark_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member's data goes into shared preferences and the POI list is emptied
                // before the attendance screen starts, so both are already in place when it opens.
                setSubOrdinateData();
                Poi.latestPOIs.clear();
               Intent attIntent=new Intent(getApplicationContext(), TerminalAttendanceMapActivity.class);
                startActivity(attIntent);
            }
        });
        // Tapping the row toggles it. The selected state shows the action buttons and hides ID,
        // address and punch details. The unselected state rebuilds the same detail text that
        // setData shows.
        teamMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelected) {
                    isSelected = true;
                    nameText.setTextColor(getResources().getColor(R.color.White));
                    teamMemberLayout.setBackgroundColor(getResources().getColor(R.color.team_list_item_selected_background));
                    statusLayout.setVisibility(View.VISIBLE);
                    actionsLayout.setVisibility(View.VISIBLE);
                    empIdText.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    time_textview_checkin.setVisibility(View.INVISIBLE);
                    time_textview_checkout.setVisibility(View.INVISIBLE);
                    status_image_checkin.setVisibility(View.INVISIBLE);
                    status_image_checkout.setVisibility(View.INVISIBLE);

                    String status = mTeamMember.getLastStatus();

                    // When selected, a pending status shows the yet-to-come icon and checked-in or
                    // checked-out keep the current icon. Any other status shows the on-leave icon.
                    if (status.equalsIgnoreCase(MHereConstants.STATUS_PENDING)) {
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_yettocome));
                    } else if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN) || status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDOUT)) {
                        // checked-in and checked-out keep the current status icon
                    } else {
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_onleave));
                    }
                } else {
                    isSelected = false;
                    nameText.setTextColor(getResources().getColor(R.color.Black));
                    teamMemberLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statusLayout.setVisibility(View.VISIBLE);
                    actionsLayout.setVisibility(View.GONE);
                    empIdText.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.VISIBLE);
                    String String_employeeId = "";
                    String String_employeeIdOne = "";
                    // The ID part drops a leading letter. For example, "E1234" shows as "1234". A
                    // pernr that starts with a digit leaves this part empty, and an empty pernr
                    // shows the not-available text.
                    if (mTeamMember.getPernr().equals("")) {
                        String_employeeIdOne = MHereConstants.NOT_AVAILABLE;
                    } else {
                        Character characterEmployeeId = mTeamMember.getPernr().charAt(0);
                        if (Character.isLowerCase(characterEmployeeId) || Character.isUpperCase(characterEmployeeId)) {
                            String_employeeIdOne = mTeamMember.getPernr().trim().substring(1, mTeamMember.getPernr().trim().length());
                        }
                    }
                    // The second part is the mobile number whenever a pernr exists. It is the
                    // not-available text only when the pernr is empty.
                    if (mTeamMember.getPernr().equals("")) {
                        String_employeeId = MHereConstants.NOT_AVAILABLE;
                    } else {
                        String_employeeId = mTeamMember.getMobileNumber();
                    }
                    empIdText.setText(getResources().getString(R.string.emp_id_mob_num_text, String_employeeIdOne, String_employeeId));

                    String status = mTeamMember.getLastStatus();
                    // The address follows the last status. Checked-in uses the punch-in address,
                    // while checked-out and checked-in-checkout use the punch-out address. A
                    // missing address, a pending status or an unknown status gives the not-found
                    // text.
                    if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN_CHECKOUT)) {
                        if (mTeamMember.getPunchOutAdd().equals("")) {
                            address = getResources().getString(R.string.address_not_found);
                        } else {
                            address = generateOfficeNameAndAddress(mTeamMember.getPunchOutAdd());
                        }
                    } else if (status.equalsIgnoreCase(MHereConstants.STATUS_PENDING)) {
                        address = getResources().getString(R.string.address_not_found);
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_yettocome));
                    } else if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN)) {
                        if (mTeamMember.getPunchInAdd().equals("")) {
                            address = getResources().getString(R.string.address_not_found);
                        } else {
                            address = generateOfficeNameAndAddress(mTeamMember.getPunchInAdd());
                        }
                    } else if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDOUT)) {
                        if (mTeamMember.getPunchOutAdd().equals("")) {
                            address = getResources().getString(R.string.address_not_found);
                        } else {
                            address = generateOfficeNameAndAddress(mTeamMember.getPunchOutAdd());
                        }
                    } else {
                        address = getResources().getString(R.string.address_not_found);
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_onleave));
                    }
                    addressText.setText(address);
                    DateFormat formatter;
                     formatter = new SimpleDateFormat("HH:mm");
                    // A punch time of 0 means no punch. Times are shown as HH:mm in the device
                    // time zone. If neither punch exists, nothing here changes, so the views stay
                    // as they were before the tap.
                    if (mTeamMember.getPunchIn()==0 || mTeamMember.getPunchOut()==0){
                        if (mTeamMember.getPunchIn()!=0){
                            status_image_checkin.setVisibility(View.VISIBLE);
                            status_image_checkout.setVisibility(View.INVISIBLE);
                            time_textview_checkin.setVisibility(View.VISIBLE);
                            time_textview_checkout.setVisibility(View.INVISIBLE);
                            time_textview_checkin.setText(formatter.format(new Date(mTeamMember.getPunchIn())));
                            time_textview_checkout.setText(formatter.format(new Date(mTeamMember.getPunchOut())));
                            statusImage.setVisibility(View.INVISIBLE);
                        }
                        else if (mTeamMember.getPunchOut()!=0){
                            time_textview_checkin.setVisibility(View.INVISIBLE);
                            status_image_checkout.setVisibility(View.VISIBLE);
                            status_image_checkin.setVisibility(View.INVISIBLE);
                            time_textview_checkout.setVisibility(View.VISIBLE);
                            time_textview_checkin.setText(formatter.format(new Date(mTeamMember.getPunchIn())));
                            time_textview_checkout.setText(formatter.format(new Date(mTeamMember.getPunchOut())));
                            statusImage.setVisibility(View.INVISIBLE);
                        }

                    }else{
                        status_image_checkout.setVisibility(View.VISIBLE);
                        status_image_checkin.setVisibility(View.VISIBLE);
                        time_textview_checkin.setVisibility(View.VISIBLE);
                        time_textview_checkout.setVisibility(View.VISIBLE);
                        time_textview_checkin.setText(formatter.format(new Date(mTeamMember.getPunchIn())));
                        time_textview_checkout.setText(formatter.format(new Date(mTeamMember.getPunchOut())));
                        statusImage.setVisibility(View.INVISIBLE);
                    }


                }
            }
        });
        // Same ID and phone derivation as in the unselected branch of the row click, so the row
        // reads the same before and after a tap.
        String String_employeeId = "";
        String String_employeeIdOne = "";
        if (mTeamMember.getPernr().equals("")) {
            String_employeeIdOne = MHereConstants.NOT_AVAILABLE;
        } else {
            Character characterEmployeeId = mTeamMember.getPernr().charAt(0);
            if (Character.isLowerCase(characterEmployeeId) || Character.isUpperCase(characterEmployeeId)) {
                String_employeeIdOne = mTeamMember.getPernr().trim().substring(1, mTeamMember.getPernr().trim().length());
            }
        }
        if (mTeamMember.getPernr().equals("")) {
            String_employeeId = MHereConstants.NOT_AVAILABLE;
        } else {
            String_employeeId = mTeamMember.getMobileNumber();
        }
        empIdText.setText(getResources().getString(R.string.emp_id_mob_num_text, String_employeeIdOne, String_employeeId));

        // A new formatter is made here because the one in the click handler is local to that
        // handler.
        DateFormat formatter;
          formatter = new SimpleDateFormat("HH:mm");

        // Same punch handling as in the click handler, but with no punches the times are hidden
        // and statusImage is shown, so the status icon is shown instead of times.
        if (mTeamMember.getPunchIn()==0 || mTeamMember.getPunchOut()==0){
            if (mTeamMember.getPunchIn()!=0){
                status_image_checkin.setVisibility(View.VISIBLE);
                status_image_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setVisibility(View.VISIBLE);
                time_textview_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setText(formatter.format(new Date(mTeamMember.getPunchIn())));
                time_textview_checkout.setText(formatter.format(new Date(mTeamMember.getPunchOut())));
                statusImage.setVisibility(View.INVISIBLE);
            }
            else if (mTeamMember.getPunchOut()!=0){
                time_textview_checkin.setVisibility(View.INVISIBLE);
                status_image_checkout.setVisibility(View.VISIBLE);
                status_image_checkin.setVisibility(View.INVISIBLE);
                time_textview_checkout.setVisibility(View.VISIBLE);
                time_textview_checkin.setText(formatter.format(new Date(mTeamMember.getPunchIn())));
                time_textview_checkout.setText(formatter.format(new Date(mTeamMember.getPunchOut())));
                statusImage.setVisibility(View.INVISIBLE);
            }
            else {
                status_image_checkin.setVisibility(View.INVISIBLE);
                status_image_checkout.setVisibility(View.INVISIBLE);
                time_textview_checkin.setVisibility(View.INVISIBLE);
                time_textview_checkout.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.VISIBLE);
            }

        }else{
            status_image_checkout.setVisibility(View.VISIBLE);
            status_image_checkin.setVisibility(View.VISIBLE);
            time_textview_checkin.setVisibility(View.VISIBLE);
            time_textview_checkout.setVisibility(View.VISIBLE);
            time_textview_checkin.setText(formatter.format(new Date(mTeamMember.getPunchIn())));
            time_textview_checkout.setText(formatter.format(new Date(mTeamMember.getPunchOut())));
            statusImage.setVisibility(View.INVISIBLE);
        }

        // The row is forced back to the collapsed state, so a new result does not start in the
        // action view left over from the previous member.
        isSelected = false;
        nameText.setTextColor(getResources().getColor(R.color.Black));
        teamMemberLayout.setBackgroundColor(getResources().getColor(R.color.white));
        statusLayout.setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(View.GONE);
        empIdText.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        String status = mTeamMember.getLastStatus();
        // Same status-to-address mapping as the click handler, run once so the first view of a
        // result already shows the address and icon.
        if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN_CHECKOUT)) {
            if (mTeamMember.getPunchOutAdd().equals("")) {
                address = getResources().getString(R.string.address_not_found);
            } else {
                address = generateOfficeNameAndAddress(mTeamMember.getPunchOutAdd());
            }
        } else if (status.equalsIgnoreCase(MHereConstants.STATUS_PENDING)) {
            address = getResources().getString(R.string.address_not_found);
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_yettocome));
        } else if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDIN)) {
            if (mTeamMember.getPunchInAdd().equals("")) {
                address = getResources().getString(R.string.address_not_found);
            } else {
                address = generateOfficeNameAndAddress(mTeamMember.getPunchInAdd());
            }
        } else if (status.equalsIgnoreCase(MHereConstants.STATUS_CHECKEDOUT)) {
            if (mTeamMember.getPunchOutAdd().equals("")) {
                address = getString(R.string.address_not_found);
            } else {
                address = generateOfficeNameAndAddress(mTeamMember.getPunchOutAdd());
            }
        } else {
            address = getResources().getString(R.string.address_not_found);
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_onleave));
        }
        addressText.setText(address);

        // Show the team member once the searchEmployee API is successful
        teamMemberLayout.setVisibility(View.VISIBLE);

        // The date shown is today's date on the device, not a date taken from the member's data.
        Calendar currentCalendar = Calendar.getInstance();
        setDate(currentCalendar);

        // The hint is hidden only after the row is fully filled and shown.
        hinttext.setVisibility(View.GONE);
    }


    /**
     * Shows the given calendar's day as "d MMM yyyy". The milliseconds are passed as a Long, which
     * SimpleDateFormat accepts as a Number and formats as a time.
     */
    void setDate(Calendar calendar) {
        Format formatter = new SimpleDateFormat("d MMM yyyy");
        String date = "";
        date = formatter.format(calendar.getTimeInMillis());
        dateTextView.setText(date);
        dateTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the searched member into the subordinate keys of shared preferences and marks the
     * subordinate flow as started. It is called just before the attendance screen starts.
     */
    void setSubOrdinateData() {
        SharedPrefHelper.putBoolean(R.string.sharepref_subordinate_flow_started, true);
        SharedPrefHelper.putString(R.string.sharepref_employeeid_subordinate, mTeamMember.getPernr());
        SharedPrefHelper.putString(R.string.sharepref_name_subordinate, mTeamMember.getEName());
        SharedPrefHelper.putBoolean(R.string.sharepref_is_reference_image_uploaded_subordinate, referenceUploaded);
        // Type codes F, NF and MO map to field, non-field and multiple-offices. O and every other
        // value, including an empty one, map to unauthorized. Matching is case-sensitive here,
        // unlike the day-type check.
        if (mTeamMember.getEmployeeType().equals("F")) {
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.FIELD_EMPLOYEE);
        } else if (mTeamMember.getEmployeeType().equals("NF")) {
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.NON_FIELD_EMPLOYEE);
        } else if (mTeamMember.getEmployeeType().equals("MO")) {
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.MULTIPLE_OFFICES_EMPLOYEE);
        } else if (mTeamMember.getEmployeeType().equals("O")) {
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.UNAUTHORIZED_EMPLOYEE);
        } else {
            SharedPrefHelper.putString(R.string.sharepref_emptype_subordinate, MHereConstants.UNAUTHORIZED_EMPLOYEE);
        }

    }

    /**
     * Loads the member's reference photo into memberImage, with the bundled default thumbnail as
     * placeholder. The image is cleared first so the previous member's photo is not shown while
     * the new one loads.
     */
    void setUserImageProfile(String empId) {
        Bitmap imm = BitmapFactory.decodeResource(getResources(), R.drawable.img_default_thumbnail);
        BitmapDrawable icon = new BitmapDrawable(getResources(), imm);
        memberImage.setImageBitmap(null);
        memberImage.destroyDrawingCache();
        // The request address carries empId as a query parameter, and ImageUtils.glideUrl wraps it
        // together with this activity for Glide.
        String referenceImageUrl = "https://api.example/referenceimage.json?empId=" + empId;
        // Memory and disk caching are both off, so each call fetches the image again. This lets a
        // photo re-registered through the camera screen show up in place of an older copy.
        Glide.with(this)
                .asBitmap()
                .load(ImageUtils.glideUrl(referenceImageUrl, TerminalEmployeeSearchActivty.this))
                .placeholder(icon)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(requestListener)
                .into(memberImage);

    }
}
