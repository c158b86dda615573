/*
 * Shows the user's locally stored attendance entries, newest first, in a full-screen dialog, and
 * lets the user refresh them from the server. On creation, and after each successful refresh, the
 * JSON list is read from shared preferences and sorted with byDate. applyAdapter then shows either
 * the list or a no-data text. Each row splits the stored address at its first | into an office
 * name and an address, falling back to coordinates and a placeholder. The close control dismisses
 * the sheet and then notifies the CloseListener.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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
import callbacks.TextCallback;

public class TodayLogsBottomSheet extends BottomSheetDialogFragment {
    RelativeLayout close;
    RecyclerView listtodayslogs;
    /**
     * Replaced as a whole on each load; the adapter reads it by position.
     */
    ArrayList<MarkInOutModel> markInOutModelArrayList;
    TextView nodatafoundtext;
    ImageView resetbutton;
    LogsAdapter todayLogsAdapter;

    public CloseListener getListener() {
        return listener;
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Optional listener, called only by the close control and not by other ways of dismissing.
     */
    private CloseListener listener;

    public interface CloseListener {
        void closeBottomSheet();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain dialog instead of a bottom-sheet dialog: no title, a transparent
        // background, full-screen size and the DialogAnimation window animations. The empty
        // RelativeLayout is only the initial content; DialogFragment then sets the view returned
        // by onCreateView as the dialog's content.
        RelativeLayout bottomSheetDialog = new RelativeLayout(getActivity());
        bottomSheetDialog.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(bottomSheetDialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        listtodayslogs = v.findViewById(R.id.listtodayslogs);
        nodatafoundtext = v.findViewById(R.id.nodatafoundtext);
        resetbutton = v.findViewById(R.id.resetbutton);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listtodayslogs.setLayoutManager(linearLayoutManager);

        close = v.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and notifies second, so the listener runs while the sheet is
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.closeBottomSheet();
                }
            }
        });

        resetbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the refresh icon half a turn about its centre over 1.5 seconds while the
                // request runs; the animation does not wait for the result.
                Animation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1500);
                rotate.setInterpolator(new LinearInterpolator());
                resetbutton.startAnimation(rotate);
                callMyStatusApi();
            }
        });

        markInOutModelArrayList = loadSharedPreferencesAttendanceList();
        // Sorting must come before applyAdapter, because rows are bound in list order.
        Collections.sort(markInOutModelArrayList, byDate);
        applyAdapter();
        return v;
    }


    void applyAdapter() {
        // An empty list hides the recycler and shows the no-data text. A non-empty list gets a new
        // adapter, so an old adapter is never reused after a refresh.
        if (markInOutModelArrayList.size() == 0) {
            listtodayslogs.setVisibility(View.GONE);
            nodatafoundtext.setVisibility(View.VISIBLE);
        } else {
            listtodayslogs.setVisibility(View.VISIBLE);
            nodatafoundtext.setVisibility(View.GONE);
            todayLogsAdapter = new LogsAdapter();
            listtodayslogs.setAdapter(todayLogsAdapter);
        }
    }

    public class LogsAdapter extends RecyclerView.Adapter<LogViewHolder> {

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_today_logs, parent, false);
            return new LogViewHolder(v);
        }

        public void onBindViewHolder(LogViewHolder holder, final int position) {
            MarkInOutModel markInOutModel = markInOutModelArrayList.get(position);

            // Action code "1" selects the mark-in icon; any other value shows the mark-out icon.
            if (markInOutModel.getAction().equals("1")) {
                holder.icon_markinout.setImageResource(R.drawable.markinlogs);
            } else {
                holder.icon_markinout.setImageResource(R.drawable.markoutlogs);
            }
            holder.markedtime.setText(markInOutModel.getMarkInOutTime());
            // The approval indicator is always hidden in this list.
            holder.approvalsentimg.setVisibility(View.GONE);
            // the stored address has the form "office name | full address"
            holder.address.setText(getAddress(getMainaddress(markInOutModel.getAddress())));
            // When there is no office name, the row shows the coordinates as lat,lon instead.
            String officename = getOfficeName(markInOutModel.getAddress());
            if (officename.equals("")) {
                holder.location.setText(markInOutModel.getLat() + "," + markInOutModel.getLon());
            } else {
                holder.location.setText(officename);
            }

        }

        public int getItemCount() {
            return markInOutModelArrayList.size();
        }
    }

    String getAddress(String address) {
        if (address.equals("")) {
            // Maps an empty address to the placeholder string resource.
            return getResources().getString(R.string.noaddress_placeholder);
        } else {
            return address;
        }
    }

    /**
     * Returns the text before the first |, untrimmed, or an empty string when there is no |.
     * Example: "X | Y" gives "X ".
     */
    public String getOfficeName(String address) {
        if (address.contains("|")) {
            return address.substring(0, address.indexOf("|"));
        } else {
            return "";
        }
    }

    /**
     * Returns the text after the first |, untrimmed, or an empty string when that part is blank,
     * so getAddress then shows the placeholder. Without a |, the whole input is returned.
     * Examples: "X | Y" gives " Y", "X |  " gives "", and "A|B|C" gives "B|C".
     */
    public String getMainaddress(String address) {
        if (address.contains("|")) {
            if (address.substring(address.indexOf("|") + 1, address.length()).trim().equals("")) {
                return "";
            } else {
                return address.substring(address.indexOf("|") + 1, address.length());
            }
        } else {
            return address;
        }
    }

    public class LogViewHolder extends RecyclerView.ViewHolder {
        TextView location, markedtime, address;
        ImageView icon_markinout, approvalsentimg;

        public LogViewHolder(View v) {
            super(v);
            location = v.findViewById(R.id.location);
            markedtime = v.findViewById(R.id.markedtime);
            address = v.findViewById(R.id.address);
            icon_markinout = v.findViewById(R.id.icon_markinout);
            approvalsentimg = v.findViewById(R.id.approvalsentimg);
        }
    }

    /**
     * Formats the calendar's moment as a dash-separated year, month and day in the device's
     * default time zone, the form passed to getMyAttendanceForDay.
     */
    String getDateInFormat(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTimeInMillis());
    }


    /**
     * Requests the current day's attendance. On success, the call time is stored and the list is
     * re-read from shared preferences, sorted and shown again; on failure, the returned message is
     * toasted.
     */
    public void callMyStatusApi() {

        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(), new TextCallback() {
            @Override
            public void onThreadFailure(String result) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onThreadSuccess(String result) {
                // Records when this request last succeeded, in epoch milliseconds.
                SharedPrefHelper.putLong(R.string.sharepref_my_status_call_time, System.currentTimeMillis());
                markInOutModelArrayList = loadSharedPreferencesAttendanceList();
                Collections.sort(markInOutModelArrayList, byDate);
                applyAdapter();
            }
        });
        announcementFetcher.getMyAttendanceForDay(false, getDateInFormat(Calendar.getInstance()), "", "mystatus");

    }

    public ArrayList<MarkInOutModel> loadSharedPreferencesAttendanceList() {
        Gson gson = new Gson();
        String jsonMarkInOurDetail = SharedPrefHelper.getRawString(R.string.sharepref_my_status_mark_in_out_data);
        ArrayList<MarkInOutModel> markInOutModelArrayList;
        // An empty stored string yields a new empty list; otherwise Gson rebuilds the
        // MarkInOutModel list from the JSON.
        if (jsonMarkInOurDetail.isEmpty()) {
            markInOutModelArrayList = new ArrayList<>();
        } else {
            Type type = new TypeToken<ArrayList<MarkInOutModel>>() {
            }.getType();
            markInOutModelArrayList = gson.fromJson(jsonMarkInOurDetail, type);
        }
        return markInOutModelArrayList;
    }

    // newest entries first
    static final Comparator<MarkInOutModel> byDate =
            new Comparator<MarkInOutModel>() {
                // Parses 12-hour times with an AM/PM marker and reads month names in the default
                // locale. This one formatter is shared by every comparison.
                SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy hh:mm:ss aa");

                @Override
                public int compare(MarkInOutModel ord1, MarkInOutModel ord2) {

                    // A time that fails to parse stays null. Nulls sort before parsed times, and
                    // two nulls compare as equal.
                    Date date1 = null, date2 = null;
                    try {
                        date1 = sdf.parse(ord1.getMarkInOutTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        date2 = sdf.parse(ord2.getMarkInOutTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date1 == null) return date2 == null ? 0 : -1;
                    if (date2 == null) return 1;
                    // The arguments are swapped so that later times come first. Example: 5:30 PM
                    // and 9:00 AM on the same day are ordered 5:30 PM, then 9:00 AM.
                    return Long.compare(date2.getTime(), date1.getTime());
                }

            };

    String getTime(String timestampString) {
        // Stays N/A whenever formatting throws.
        String myTimeString = "N/A";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss aa");
            myTimeString = formatter.format(timestampString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myTimeString;
    }
}
