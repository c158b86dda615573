/*
 * Shows one day's attendance mark-in/out records, for the signed-in user or, on terminal devices,
 * for an employee ID typed into a search box. Each fetch goes through callApi, which hands the
 * selected day and ID filter to AnnouncementFetcher. The result comes back through
 * threadStatusListener, which reads the records from shared preferences, sorts them newest first
 * and binds them to a RecyclerView. The field calendar holds the selected day, and refresh and
 * search both reuse it. The field empIdToSearch holds the current filter. The adapter reads
 * markInOutModelArrayList directly, so that list must change together with the adapter.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.pojos.MarkInOutModel;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import callbacks.TextCallback;

public class TodayLogsFragment extends Fragment {

    Context context;
    RecyclerView listtodayslogs;
    TextView date;
    TodayLogsAdapter todayLogsAdapter;
    ArrayList<MarkInOutModel> markInOutModelArrayList;
    private SwipeRefreshLayout swipeContainer;
    RelativeLayout datelayout;
    public Calendar calendar;
    RelativeLayout searchpanel;
    EditText searchtext;
    String empIdToSearch="";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Callback passed to every AnnouncementFetcher. On success the records are not taken from msg
     * but read back from the local_mark_in_out_data preference, and msg is only shown as a toast
     * when no rows come back.
     */
    TextCallback threadStatusListener = new TextCallback() {

        @Override
        public void onThreadFailure(String errorMsg) {
            listtodayslogs.setVisibility(View.GONE);
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onThreadSuccess(String msg) {
            listtodayslogs.setVisibility(View.VISIBLE);
            markInOutModelArrayList = loadSharedPreferencesAttendanceList();

            // Only an unfiltered fetch of today's date records its call time and copies the raw
            // data into the my_status key. A search for another employee, or a past day, leaves
            // those keys as they are.
            if(empIdToSearch.equals("")) {
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    SharedPrefHelper.putLong(R.string.sharepref_my_status_call_time, System.currentTimeMillis());
                    String markInOutData = SharedPrefHelper.getRawString(R.string.sharepref_local_mark_in_out_data);
                    SharedPrefHelper.putRawString(R.string.sharepref_my_status_mark_in_out_data, markInOutData);
                }
            }

            // The adapter binds from the field, not from a copy, so notifying the old adapter
            // after the list was replaced clears the rows on screen.
            if (markInOutModelArrayList.size() == 0) {
                if (todayLogsAdapter != null) {
                    todayLogsAdapter.notifyDataSetChanged();
                }
                if(msg.equals("")){
                    Toast.makeText(context,"No Records Found",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }
            } else {
                // A new adapter is built for each non-empty result, so no notify call is needed on
                // this path.
                Collections.sort(markInOutModelArrayList, byDate);
                applyAdapter();
            }


        }
    };

    /**
     * Orders newest first. For two times on the same day, left 9:00:00 AM and right 6:00:00 PM
     * gives 1, so the 6 PM entry sorts first. Equal times give 0. Entries whose time fails to
     * parse sort last.
     */
    static final Comparator<MarkInOutModel> byDate = new Comparator<MarkInOutModel>() {
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy hh:mm:ss aa");

        @Override
        public int compare(MarkInOutModel left, MarkInOutModel right) {
            int response = -1;

            Date leftDate = null;
            Date rightDate = null;
            try {
                leftDate = sdf.parse(left.getMarkInOutTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                rightDate = sdf.parse(right.getMarkInOutTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (leftDate == null) {
                response = rightDate == null ? 0 : 1;
            } else if (rightDate == null) {
                response = -1;
            } else {

                response = Long.compare(rightDate.getTime(), leftDate.getTime());
            }

            return response;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the layout manager set before setDate and callApi run, because
        // those methods write to date and listtodayslogs.
        View baseView = inflater.inflate(R.layout.ma_mark_inout, container, false);

        date = baseView.findViewById(R.id.date);
        listtodayslogs = baseView.findViewById(R.id.listtodayslogs);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listtodayslogs.setLayoutManager(layoutManager);


        // Clears the stored records before the first fetch, so the success callback cannot load a
        // list left over from an earlier screen.
        SharedPrefHelper.putRawString(R.string.sharepref_local_mark_in_out_data, "");
        markInOutModelArrayList = new ArrayList<>();

        // setDate stores this instance in the calendar field, which later refreshes and searches
        // reuse. callApi gets its own instance for the same moment.
        setDate(Calendar.getInstance());
        callApi(Calendar.getInstance());

        swipeContainer = baseView.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is dismissed at once. While a fetch is running, the hidden list is
                // the only sign of progress.
                swipeContainer.setRefreshing(false);
                setDate(calendar);
                callApi(calendar);
            }
        });

        datelayout = baseView.findViewById(R.id.datelayout);
        datelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerView();
            }
        });

        searchpanel = baseView.findViewById(R.id.searchpanel);
        searchtext = baseView.findViewById(R.id.searchtext);
        // Only the keyboard's search action starts a lookup. Other editor actions return false so
        // the default handling still applies.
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

        // The employee search panel only appears when the terminal setting is on. Otherwise
        // empIdToSearch stays empty and every fetch is for the user's own logs.
        if(SharedPrefHelper.getBoolean(R.string.sharepref_is_terminal_enabled,false)){
            searchpanel.setVisibility(View.VISIBLE);
        }else{
            searchpanel.setVisibility(View.GONE);
        }

        return baseView;
    }

    /**
     * Both branches do the same thing: the box's text becomes the filter and the selected day is
     * fetched again. An empty box therefore clears the filter and returns to the user's own logs.
     */
    void performSearch(){
        if(!searchtext.getText().toString().equals("")){
            empIdToSearch = searchtext.getText().toString();
            callApi(calendar);
        }else{
            empIdToSearch = searchtext.getText().toString();
            callApi(calendar);
        }

    }

    void applyAdapter() {
        listtodayslogs.setVisibility(View.VISIBLE);
        todayLogsAdapter = new TodayLogsAdapter();
        listtodayslogs.setAdapter(todayLogsAdapter);
    }

    /**
     * The local calendar shadows the field, so the picker always opens on today rather than on the
     * day already selected. The same instant is the max date, so future days cannot be picked.
     */
    void showDatePickerView() {

        // calendar to get maxdate
        Calendar calendar = Calendar.getInstance();
        final int currentyear = calendar.get(Calendar.YEAR);
        final int currentmonth = calendar.get(Calendar.MONTH);
        final int currentday = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateMain, currentyear, currentmonth, currentday);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Takes the day chosen in the picker and fetches it if it passes the one-month check.
     * Otherwise it shows a toast and keeps the current day.
     */
    final DatePickerDialog.OnDateSetListener dateMain = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) {

            boolean isAvailable = checkSelectedDateisOlderThenOneMonth(year, month, day);

            if (isAvailable) {
                listtodayslogs.setVisibility(View.GONE);
                // Only year, month and day are replaced, so the new calendar keeps the current
                // time of day. getDateInFormat later uses only the date part.
                Calendar selCalendar = Calendar.getInstance();
                selCalendar.set(Calendar.YEAR, year);
                selCalendar.set(Calendar.MONTH, month);
                selCalendar.set(Calendar.DATE, day);

                calendar = selCalendar;
                setDate(selCalendar);
                callApi(selCalendar);
            } else {
                Toast.makeText(getActivity(), "Date should not be older then a month.", Toast.LENGTH_SHORT).show();
            }

        }
    };

    void setDate(Calendar calendar) {
        this.calendar = calendar;
        // Display format, for example day 5 of the sixth month shows as "5 Jun" followed by the
        // year, with no time.
        SimpleDateFormat espDate = new SimpleDateFormat("d MMM yyyy");
        date.setText(espDate.format(calendar.getTimeInMillis()));
    }

    /**
     * Hides the list until the callback runs, then requests the day as yyyy-MM-dd with the
     * upper-cased filter. The false flag and "mylogs" are passed unchanged on every call.
     */
    void callApi(Calendar calendar) {
        listtodayslogs.setVisibility(View.GONE);
        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(), threadStatusListener);

        if(!empIdToSearch.equals("")){
            // An ID that starts with a digit gets a "P" prefix, so "1234" becomes "P1234". The
            // field itself is rewritten, and the next call does not prefix it again because it now
            // starts with a letter. Input "p12" is not prefixed and becomes "P12" through
            // toUpperCase.
            if(Character.isDigit(empIdToSearch.charAt(0))) {
                empIdToSearch = "P"+ empIdToSearch;
            }
        }

        announcementFetcher.getMyAttendanceForDay(false, getDateInFormat(calendar),empIdToSearch.toUpperCase(),"mylogs");
    }


    /**
     * Parses the JSON array kept under local_mark_in_out_data with Gson. An empty stored string
     * gives a new empty list instead of a parse.
     */
    public ArrayList<MarkInOutModel> loadSharedPreferencesAttendanceList() {
        ArrayList<MarkInOutModel> markInOutModels;
        Gson gson = new Gson();
        String json = SharedPrefHelper.getRawString(R.string.sharepref_local_mark_in_out_data);
        if (json.isEmpty()) {
            markInOutModels = new ArrayList<>();
        } else {
            Type type = new TypeToken<ArrayList<MarkInOutModel>>() {
            }.getType();
            markInOutModels = gson.fromJson(json, type);
        }


        return markInOutModels;
    }

    /**
     * Returns true when the chosen day is acceptable, meaning not before this moment one month
     * ago. The chosen day is built at midnight while the limit keeps the current time. At 10:00 on
     * day 15, day 15 of the previous month is before the limit and is rejected, while day 16 is
     * accepted.
     */
    public boolean checkSelectedDateisOlderThenOneMonth(int year, int month, int day) {
        boolean isSelectedDateOlderThen = true;
        Calendar pagerCalendar = Calendar.getInstance();
        pagerCalendar.add(Calendar.MONTH, -1);

        Calendar dateBefore30Days = pagerCalendar;
        Calendar selectedDateCalendar = new GregorianCalendar(year, month, day);
        if (selectedDateCalendar.before(dateBefore30Days)) {
            isSelectedDateOlderThen = false;
        }
        return isSelectedDateOlderThen;
    }

    /**
     * Turns the calendar into the yyyy-MM-dd string that getMyAttendanceForDay receives.
     */
    String getDateInFormat(Calendar cal) {
        Date cd = new Date(cal.getTimeInMillis());
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        return sd.format(cd);
    }

    String getTime(String time) {
        String markatTime = "N/A";
        try {

            SimpleDateFormat sdfEngToHindi = new SimpleDateFormat("d MMM yyyy HH:mm:ss aa");
            markatTime = sdfEngToHindi.format(time).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return markatTime;
    }


    /**
     * An empty address is replaced by the noaddress_placeholder string resource. Any other text is
     * returned as is.
     */
    String getAddress(String address) {
        if (address.equals("")) {
            return getResources().getString(R.string.noaddress_placeholder);
        }
        return address;
    }

    /**
     * Addresses may be stored as "office|street". The result is the text after the first '|', or
     * "" if that text is only whitespace, or the whole string if there is no '|'. For example,
     * "Office A|Street B" gives "Street B".
     */
    public String getMainaddress(String address) {
        String mainaddress = "";
        if (address.contains("|")) {
            mainaddress = address.substring(address.indexOf("|") + 1, address.length());
            if (mainaddress.trim().equals("")) {
                mainaddress = "";
            } else {
                mainaddress = address.substring(address.indexOf("|") + 1, address.length());
            }
        } else {
            mainaddress = address;
        }

        return mainaddress;
    }

    /**
     * Returns the text before the first '|', so "Office A|Street B" gives "Office A". Without a
     * '|' it returns "", which onBindViewHolder treats as "show coordinates".
     */
    public String getOfficeName(String address) {
        String mainOfficename = "";
        if (address.contains("|")) {
            mainOfficename = address.substring(0, address.indexOf("|"));
        }
        return mainOfficename;
    }





    /**
     * Binds rows from the fragment's markInOutModelArrayList field at bind time, so the item count
     * and contents always follow whatever list that field currently holds.
     */
    public class TodayLogsAdapter extends RecyclerView.Adapter<LogViewHolder> {
        @NonNull
        @Override
        public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_today_logs, parent, false);
            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {

            // setting data

            MarkInOutModel currentReport = markInOutModelArrayList.get(position);

            // Action "1" gets the mark-in icon. Any other value, including an empty one, gets the
            // mark-out icon.
            if (currentReport.getAction().equals("1")) {
                holder.icon_markinout.setImageResource(R.drawable.markinlogs);
            } else {
                holder.icon_markinout.setImageResource(R.drawable.markoutlogs);
            }
            holder.markedtime.setText(currentReport.getMarkInOutTime());

            if(currentReport.getIspendingForApproval()){
                holder.approvalsentimg.setVisibility(View.VISIBLE);
            }else{
                holder.approvalsentimg.setVisibility(View.GONE);
            }

            // For "Office A|" the address line shows the placeholder and the location shows
            // "Office A". For "Street B" without a '|', the address shows "Street B" and the
            // location falls back to "lat,lon".
            holder.address.setText(getAddress(getMainaddress(currentReport.getAddress())));
            String officename = getOfficeName(currentReport.getAddress());
            if (officename.equals("")) {
                holder.location.setText(currentReport.getLat() + "," + currentReport.getLon());
            } else {
                holder.location.setText(officename);
            }
        }

        @Override
        public int getItemCount() {
            return markInOutModelArrayList.size();
        }

    }

    /**
     * Looks up each cell's views once, when the cell is inflated, so binding only sets their
     * content.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        TextView location;
        TextView markedtime;
        TextView address;
        ImageView icon_markinout;
        ImageView approvalsentimg;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);

            this.location = itemView.findViewById(R.id.location);
            this.markedtime = itemView.findViewById(R.id.markedtime);
            this.address = itemView.findViewById(R.id.address);
            this.icon_markinout = itemView.findViewById(R.id.icon_markinout);
            this.approvalsentimg  = itemView.findViewById(R.id.approvalsentimg);

        }
    }


}
