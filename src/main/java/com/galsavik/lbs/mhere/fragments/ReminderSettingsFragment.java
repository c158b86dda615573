/*
 * Lets the user set reminder preferences: a location-sync toggle, a reminder toggle, a mark-in and
 * a mark-out time, and a set of selected days. All of these are read from and written straight to
 * SharedPrefHelper as ints or booleans. onCreateView inflates the layout and passes it to
 * initializeViews, which binds the views, paints them from stored values and only then attaches
 * listeners, so restoring the screen triggers no writes. Each later user action (toggle change,
 * day tap, accepted time) writes its own key at once, with no separate save step. The two time
 * listeners read the other endpoint back from preferences to refuse equal mark-in and mark-out
 * times, and the reminder toggle also starts or stops the alarm service through AppUtils.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.Calendar;

/**
 * Implements View.OnClickListener so the seven day views can share one click handler that tells
 * them apart by view id.
 */
public class ReminderSettingsFragment extends Fragment implements View.OnClickListener {
    LinearLayout reminderSettingsLinLay;
    TextView monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    /**
     * Created in initializeViews at the current date and time; each time listener keeps that date
     * and replaces only the hour and minute with an accepted pick, zeroing the seconds.
     */
    Calendar startDateTimeHolder, endDateTimeHolder;
    ToggleButton locationSyncToggle;
    ToggleButton reminderToggle;
    TextView txt_mark_in_picker;
    TextView txt_mark_out_picker;
    /**
     * Read from sharepref_ischeckedin in initializeViews; when true, the sync toggle is disabled
     * and dimmed for as long as this view lives.
     */
    boolean isMarkedIn;
    /**
     * Cached copies of the stored times, where an hour of -1 means no time has been stored and
     * minutes default to 0. They are reloaded from preferences before each use, so a stale value
     * from an earlier call is never relied on.
     */
    int hourMarkIn;
    int hourMarkOut;
    int minuteMarkIn;
    int minuteMarkOut;
    /**
     * Each dialog is created on the first tap of its text view and reused afterwards, with
     * updateTime refreshing the time it shows on every later tap.
     */
    TimePickerDialog startTimePicker;
    TimePickerDialog endTimePicker;

    // Location Sync toggle button check change listener
    CompoundButton.OnCheckedChangeListener locationSyncCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only LOC_SYNC_ON or LOC_SYNC_OFF is ever written here; the 0 that initializeViews
            // can read back means the key was never written, and it is shown as on.
            if (isChecked) {
                SharedPrefHelper.putInt(R.string.sharepref_syncstatus, MHereConstants.LOC_SYNC_ON);
            } else {
                SharedPrefHelper.putInt(R.string.sharepref_syncstatus, MHereConstants.LOC_SYNC_OFF);
            }
        }
    };

    // Reminder toggle button check change listener
    CompoundButton.OnCheckedChangeListener reminderCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Steps run in order: the status is persisted, the day views and time panel are
            // enabled and shown, then the alarm service is started with the IS_ALARM_MANAGER tag;
            // turning off reverses each step. This runs only for user changes, because the
            // listener is attached after the initial setChecked.
            if (isChecked) {
                SharedPrefHelper.putInt(R.string.sharepref_reminderstatus, MHereConstants.REMINDER_ON);
                changeUIStatus(true);
                AppUtils.startAlarmManagerService(getActivity(), "IS_ALARM_MANAGER");
            } else {
                SharedPrefHelper.putInt(R.string.sharepref_reminderstatus, MHereConstants.REMINDER_OFF);
                changeUIStatus(false);
                AppUtils.stopAlarmManagerService(getActivity());
            }
        }
    };

    // Listener for time picker for mark in
    TimePickerDialog.OnTimeSetListener startTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Mark-out is reread from preferences rather than the field, so a value just accepted
            // in the other dialog is seen. With none stored the hour is -1, which no picked hour
            // (0 to 23) can equal, so the equal-time check cannot fire.
            hourMarkOut = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, -1);
            minuteMarkOut = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0);
            // Exactly midnight is refused with a toast and nothing is stored or relabelled; 00:01
            // passes this check.
            if (hourOfDay == 0 && minute == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_reminder_at_twelve), Toast.LENGTH_SHORT).show();
            } else if (hourOfDay == hourMarkOut && minute == minuteMarkOut) {
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_same_time_markin_markout), Toast.LENGTH_SHORT).show();
            } else {
                startDateTimeHolder.set(startDateTimeHolder.get(Calendar.YEAR), startDateTimeHolder.get(Calendar.MONTH), startDateTimeHolder.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                startDateTimeHolder.set(Calendar.SECOND, 0);
                // Converts to a 12-hour label: hours 0 to 11 are AM as they are, 12 is PM
                // unchanged, 13 to 23 drop 12 and are PM. For 15:07, getFormatedTime(3, 7) gives
                // "03:07", so the label is "03:07 PM"; for 0:30 it is "00:30 AM".
                if (hourOfDay < 12) {
                    txt_mark_in_picker.setText(String.format("%s AM", getFormatedTime(hourOfDay, minute)));
                } else if (hourOfDay == 12) {
                    txt_mark_in_picker.setText(String.format("%s PM", getFormatedTime(hourOfDay, minute)));
                } else {
                    txt_mark_in_picker.setText(String.format("%s PM", getFormatedTime(hourOfDay - 12, minute)));
                }
                // The raw 24-hour hour is stored, not the label, so the pickers and the equal-time
                // checks compare plain hour and minute values.
                SharedPrefHelper.putInt(R.string.sharepref_hour_mark_in, hourOfDay);
                SharedPrefHelper.putInt(R.string.sharepref_minute_mark_in, minute);
            }
        }
    };
    // Listener for time picker for mark out
    TimePickerDialog.OnTimeSetListener endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Mirrors the mark-in listener with the roles swapped: the stored mark-in is reread
            // here so that a mark-out equal to it is rejected.
            hourMarkIn = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, -1);
            minuteMarkIn = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0);
            if (hourOfDay == 0 && minute == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_reminder_at_twelve), Toast.LENGTH_SHORT).show();
            } else if (hourOfDay == hourMarkIn && minute == minuteMarkIn) {
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_same_time_markin_markout), Toast.LENGTH_SHORT).show();
            } else {
                // Same date-keeping update as for mark-in: year, month and day come from the
                // calendar itself, and only the time of day changes.
                endDateTimeHolder.set(endDateTimeHolder.get(Calendar.YEAR), endDateTimeHolder.get(Calendar.MONTH), endDateTimeHolder.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                endDateTimeHolder.set(Calendar.SECOND, 0);
                if (hourOfDay < 12) {
                    txt_mark_out_picker.setText(String.format("%s AM", getFormatedTime(hourOfDay, minute)));
                } else if (hourOfDay == 12) {
                    txt_mark_out_picker.setText(String.format("%s PM", getFormatedTime(hourOfDay, minute)));
                } else {
                    txt_mark_out_picker.setText(String.format("%s PM", getFormatedTime(hourOfDay - 12, minute)));
                }
                // Stored in 24-hour form, which the mark-in listener reads back for its own
                // equal-time check.
                SharedPrefHelper.putInt(R.string.sharepref_hour_mark_out, hourOfDay);
                SharedPrefHelper.putInt(R.string.sharepref_minute_mark_out, minute);
            }
        }
    };
    /**
     * Builds an "HH:MM" string by padding the hour and the minute to two digits each; callers pass
     * hours from 0 to 12 and minutes from 0 to 59. For example, (9, 5) gives "09:05", (12, 0)
     * gives "12:00" and (0, 45) gives "00:45".
     */
    private String getFormatedTime(int hourOfDay, int minute) {
        if (hourOfDay == 0) {
            if (minute == 0) {
                return "00:00";
            } else {
                if (minute < 10) {
                    return "00:0" + minute;
                } else {
                    return "00:" + minute;
                }
            }
        } else {

            // Hours 1 to 9 get a leading zero; the minute branches below pad the same way as in
            // the zero-hour branch above.
            if (hourOfDay < 10) {
                if (minute == 0) {
                    return "0" + hourOfDay + ":00";
                } else {
                    if (minute < 10) {
                        return "0" + hourOfDay + ":0" + minute;
                    } else {
                        return "0" + hourOfDay + ":" + minute;
                    }
                }
            } else {
                if (minute == 0) {
                    return hourOfDay + ":00";
                } else {
                    if (minute < 10) {
                        return hourOfDay + ":0" + minute;
                    } else {
                        return hourOfDay + ":" + minute;
                    }
                }
            }
        }
    }
    /**
     * Applies the reminder on or off state to the screen: the day views and both time labels are
     * enabled or disabled together, and the reminder panel is hidden (GONE, taking no layout
     * space) or shown. Called from initializeViews at startup and from the reminder toggle
     * listener.
     */
    public void changeUIStatus(boolean isEnable) {
        monday.setEnabled(isEnable);
        tuesday.setEnabled(isEnable);
        wednesday.setEnabled(isEnable);
        thursday.setEnabled(isEnable);
        friday.setEnabled(isEnable);
        saturday.setEnabled(isEnable);
        sunday.setEnabled(isEnable);

        if (!isEnable){
            reminderSettingsLinLay.setVisibility(View.GONE);
        }else{
            reminderSettingsLinLay.setVisibility(View.VISIBLE);
        }
        txt_mark_in_picker.setEnabled(isEnable);
        txt_mark_out_picker.setEnabled(isEnable);
    }
    /**
     * Binds every view field used by the other methods, so it has to run after inflation and
     * before any listener can fire.
     */
    public void initializeViews(View view) {
        locationSyncToggle = view.findViewById(R.id.loc_options_togglebutton);
        reminderToggle = view.findViewById(R.id.reminder_options_togglebutton);
        txt_mark_in_picker = view.findViewById(R.id.txt_mark_in_picker);
        txt_mark_out_picker = view.findViewById(R.id.txt_mark_out_picker);
        monday = view.findViewById(R.id.txt_monday);
        tuesday = view.findViewById(R.id.txt_tuesday);
        wednesday = view.findViewById(R.id.txt_wednesday);
        thursday = view.findViewById(R.id.txt_thursday);
        friday = view.findViewById(R.id.txt_friday);
        saturday = view.findViewById(R.id.txt_saturday);
        sunday = view.findViewById(R.id.txt_sunday);
        reminderSettingsLinLay = view.findViewById(R.id.reminder_settings_linlay);

        // 0 is the default when a key is absent, and both statuses treat 0 like ON, so a first
        // launch shows both toggles checked.
        int syncStatus = SharedPrefHelper.getInt(R.string.sharepref_syncstatus, 0);
        int reminderStatus = SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0);
        // Needs the day view fields bound above, so it has to come after the findViewById calls.
        setTextViewColours();
        if (syncStatus == 0 || syncStatus == MHereConstants.LOC_SYNC_ON) {
            locationSyncToggle.setChecked(true);
        } else {
            locationSyncToggle.setChecked(false);
        }

        // Disable the sync toggle while marked in, otherwise enable it
        isMarkedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        // The dimmed alpha gives the disabled look; the checked state restored above is kept
        // either way.
        if (isMarkedIn) {
            locationSyncToggle.setEnabled(false);
            locationSyncToggle.setAlpha(0.5f);
        } else {
            locationSyncToggle.setEnabled(true);
            locationSyncToggle.setAlpha(1f);
        }
        // Attached only after setChecked, so restoring the toggle does not write the sync key.
        locationSyncToggle.setOnCheckedChangeListener(locationSyncCheckChange);

        // changeUIStatus is called directly because the listener is not attached yet; as a result,
        // opening this screen neither starts nor stops the alarm service.
        if (reminderStatus == 0 || reminderStatus == MHereConstants.REMINDER_ON) {
            reminderToggle.setChecked(true);
            changeUIStatus(true);
        } else {
            reminderToggle.setChecked(false);
            changeUIStatus(false);
        }
        reminderToggle.setOnCheckedChangeListener(reminderCheckChange);

        // All seven days share this fragment's onClick, which branches on the view id.
        monday.setOnClickListener(this);
        tuesday.setOnClickListener(this);
        wednesday.setOnClickListener(this);
        thursday.setOnClickListener(this);
        friday.setOnClickListener(this);
        saturday.setOnClickListener(this);
        sunday.setOnClickListener(this);


        // Both listeners write into these calendars, so they must exist before either time label
        // can be tapped.
        startDateTimeHolder = Calendar.getInstance();
        endDateTimeHolder = Calendar.getInstance();

        hourMarkIn = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, -1);
        minuteMarkIn = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0);
        hourMarkOut = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, -1);
        minuteMarkOut = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0);


        // -1 means never stored: the label then shows the DEFAULT_MARK_IN_TIME constant with AM
        // (and mark-out below uses its constant with PM), while the dialogs open at 10:00 and
        // 19:00.
        if (hourMarkIn == -1) {
            // Default time set if markin or markout is not found
            txt_mark_in_picker.setText(String.format("%s AM", MHereConstants.DEFAULT_MARK_IN_TIME));
        } else if (hourMarkIn < 12) {
            txt_mark_in_picker.setText(String.format("%s AM", getFormatedTime(hourMarkIn, minuteMarkIn)));
        } else if (hourMarkIn == 12) {
            txt_mark_in_picker.setText(String.format("%s PM", getFormatedTime(hourMarkIn, minuteMarkIn)));
        } else {
            txt_mark_in_picker.setText(String.format("%s PM", getFormatedTime(hourMarkIn - 12, minuteMarkIn)));
        }

        if (hourMarkOut == -1) {
            // Default time set if markin or markout is not found
            txt_mark_out_picker.setText(String.format("%s PM", MHereConstants.DEFAULT_MARK_OUT_TIME));
        } else if (hourMarkOut < 12) {
            txt_mark_out_picker.setText(String.format("%s AM", getFormatedTime(hourMarkOut, minuteMarkOut)));
        } else if (hourMarkOut == 12) {
            txt_mark_out_picker.setText(String.format("%s PM", getFormatedTime(hourMarkOut, minuteMarkOut)));
        } else {
            txt_mark_out_picker.setText(String.format("%s PM", getFormatedTime(hourMarkOut - 12, minuteMarkOut)));
        }

        txt_mark_in_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rereads the stored time on each tap so the dialog opens at the latest accepted
                // value; a refused pick is never stored, so reopening shows the previous time.
                hourMarkIn = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, -1);
                minuteMarkIn = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0);

                if (startTimePicker == null) {
                    if (hourMarkIn == -1) {
                        // false selects the 12-hour AM/PM picker, and 10:00 is where it starts
                        // when no mark-in has been stored.
                        startTimePicker = new TimePickerDialog(getActivity(), startTimePickerListener, 10, 0,
                                false);
                    } else {
                        startTimePicker = new TimePickerDialog(getActivity(), startTimePickerListener, hourMarkIn, minuteMarkIn,
                                false);
                    }
                } else {
                    if (hourMarkIn == -1) {
                        startTimePicker.updateTime(10, 0);
                    } else {
                        startTimePicker.updateTime(hourMarkIn, minuteMarkIn);
                    }
                }
                startTimePicker.setTitle(getString(R.string.settings_mark_in));
                startTimePicker.show();
            }
        });

        txt_mark_out_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hourMarkOut = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, -1);
                minuteMarkOut = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0);

                if (endTimePicker == null) {

                    if (hourMarkOut == -1) {
                        // 19:00 is where the mark-out picker starts when no mark-out has been
                        // stored.
                        endTimePicker = new TimePickerDialog(getActivity(), endTimePickerListener, 19, 0, false);
                    } else {
                        endTimePicker = new TimePickerDialog(getActivity(), endTimePickerListener, hourMarkOut, minuteMarkOut, false);
                    }
                } else {
                    if (hourMarkOut == -1) {
                        endTimePicker.updateTime(19, 0);
                    } else {
                        endTimePicker.updateTime(hourMarkOut, minuteMarkOut);
                    }
                }
                endTimePicker.setTitle(getString(R.string.settings_mark_out));
                endTimePicker.show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Day status values: 1 means selected (white text on the circular badge), 2 means
        // deselected (unselected colour, no background) and 0 means never stored. Each tap flips
        // the stored value and repaints only the tapped view to match.
        int viewid = view.getId();

        if (viewid == R.id.txt_monday) {
            int mondayStatus = SharedPrefHelper.getInt(R.string.sharepref_monday, 0);
            // For weekdays 0 counts as selected, so the first tap on a never-touched weekday
            // stores 2 and clears it. Example: Monday unset, tap stores 2, next tap stores 1.
            if (mondayStatus == 0 || mondayStatus == 1) {
                monday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                monday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_monday, 2);

            } else {
                monday.setTextColor(getActivity().getResources().getColor(R.color.White));
                monday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_monday, 1);
            }
        } else if (viewid == R.id.txt_tuesday) {
            int tuesdayStatus = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0);
            if (tuesdayStatus == 0 || tuesdayStatus == 1) {
                tuesday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                tuesday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_tuesday, 2);
            } else {
                tuesday.setTextColor(getActivity().getResources().getColor(R.color.White));
                tuesday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_tuesday, 1);
            }
        } else if (viewid == R.id.txt_wednesday) {
            int wednesdayStatus = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0);

            if (wednesdayStatus == 0 || wednesdayStatus == 1) {
                wednesday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                wednesday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_wednesday, 2);
            } else {
                wednesday.setTextColor(getActivity().getResources().getColor(R.color.White));
                wednesday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_wednesday, 1);
            }
        } else if (viewid == R.id.txt_thursday) {
            int thursdayStatus = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0);

            if (thursdayStatus == 0 || thursdayStatus == 1) {
                thursday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                thursday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_thursday, 2);
            } else {
                thursday.setTextColor(getActivity().getResources().getColor(R.color.White));
                thursday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_thursday, 1);
            }
        } else if (viewid == R.id.txt_friday) {
            int fridayStatus = SharedPrefHelper.getInt(R.string.sharepref_friday, 0);

            if (fridayStatus == 0 || fridayStatus == 1) {
                friday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                friday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_friday, 2);
            } else {
                friday.setTextColor(getActivity().getResources().getColor(R.color.White));
                friday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_friday, 1);
            }
        } else if (viewid == R.id.txt_saturday) {
            int saturdayStatus = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0);

            // Weekend days show as unselected until explicitly selected
            if (saturdayStatus == 1) {
                saturday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                saturday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_saturday, 2);
            } else {
                saturday.setTextColor(getActivity().getResources().getColor(R.color.White));
                saturday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_saturday, 1);
            }
        } else if (viewid == R.id.txt_sunday) {
            int sundayStatus = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0);

            // Weekend days show as unselected until explicitly selected
            if (sundayStatus == 1) {
                sunday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
                sunday.setBackground(null);
                SharedPrefHelper.putInt(R.string.sharepref_sunday, 2);
            } else {
                sunday.setTextColor(getActivity().getResources().getColor(R.color.White));
                sunday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
                SharedPrefHelper.putInt(R.string.sharepref_sunday, 1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ma_settings, container, false);
        DebugLog.v(ReminderSettingsFragment.class, "onCreate", true);
        initializeViews(view);
        return view;
    }

    /**
     * Paints each day view from its stored status using the same rules as onClick, but writes
     * nothing: weekdays look selected for 0 or 1, Saturday and Sunday only for 1. Called once from
     * initializeViews so the screen matches preferences before any tap.
     */
    public void setTextViewColours() {
        int mondayStatus = SharedPrefHelper.getInt(R.string.sharepref_monday, 0);
        int tuesdayStatus = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0);
        int wednesdayStatus = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0);
        int thursdayStatus = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0);
        int fridayStatus = SharedPrefHelper.getInt(R.string.sharepref_friday, 0);
        int saturdayStatus = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0);
        int sundayStatus = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0);


        if (mondayStatus == 0 || mondayStatus == 1) {
            monday.setTextColor(getActivity().getResources().getColor(R.color.White));
            monday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));

        } else {
            monday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            monday.setBackground(null);

        }

        // Sunday is handled here out of weekday order; each view is set independently, so the
        // order does not change the result.
        if (sundayStatus == 1) {
            sunday.setTextColor(getActivity().getResources().getColor(R.color.White));
            sunday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));

        } else {
            sunday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            sunday.setBackground(null);

        }
        if (tuesdayStatus == 0 || tuesdayStatus == 1) {
            tuesday.setTextColor(getActivity().getResources().getColor(R.color.White));
            tuesday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));
        } else {
            tuesday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            tuesday.setBackground(null);
        }
        if (wednesdayStatus == 0 || wednesdayStatus == 1) {
            wednesday.setTextColor(getActivity().getResources().getColor(R.color.White));
            wednesday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));

        } else {
            wednesday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            wednesday.setBackground(null);

        }
        if (thursdayStatus == 0 || thursdayStatus == 1) {
            thursday.setTextColor(getActivity().getResources().getColor(R.color.White));
            thursday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));

        } else {
            thursday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            thursday.setBackground(null);

        }
        if (fridayStatus == 0 || fridayStatus == 1) {
            friday.setTextColor(getActivity().getResources().getColor(R.color.White));
            friday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));

        } else {
            friday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            friday.setBackground(null);

        }
        if (saturdayStatus == 1) {
            saturday.setTextColor(getActivity().getResources().getColor(R.color.White));
            saturday.setBackground(getActivity().getDrawable(R.drawable.badge_circular));

        } else {
            saturday.setTextColor(getResources().getColor(R.color.textview_unselected_color));
            saturday.setBackground(null);

        }
    }
}
