/*
 * Drives the reminder, boot, timeout and location-sync parts of the app under Robolectric, and
 * checks what they leave behind: scheduled alarms, posted notifications, stored preferences, local
 * broadcasts, view state and the location the test server last received. No test waits for an
 * alarm. alarmFor finds the PendingIntent armed for a receiver class, and fire delivers it and
 * idles the main looper so the receiver's work completes before the asserts. Locations come from
 * the FakeFused shadow, whose static fix and callback fields the tests set or read directly, so a
 * test must assign fix before anything asks for the last location.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.locationhelper.MyAlarmReceiverCheckInCheckOut;
import com.galsavik.lbs.mhere.receivers.AlarmManagerBroadcastReceiver;
import com.galsavik.lbs.mhere.receivers.LocationLoadingTimeoutReceiver;
import com.galsavik.lbs.mhere.receivers.MarkInAlarmReceiver;
import com.galsavik.lbs.mhere.receivers.RefreshTimeoutBroadcastReceiver;
import com.galsavik.lbs.mhere.receivers.RequestTimeoutBroadcastReceiver;
import com.galsavik.lbs.mhere.services.CheckInCheckoutReminderServices;
import com.galsavik.lbs.mhere.services.FusedLocationClientService;
import com.galsavik.lbs.mhere.ui.DashboardActivity;
import com.galsavik.lbs.mhere.ui.NotificationReminderActivity;
import com.galsavik.lbs.mhere.ui.TourActivity2;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Reminder settings, reminders, boot, timeout receivers (requests, location message), fused service and location sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderJobsTest.FakeFused.class)
public class ReminderJobsTest extends JobTestSupport {

    /** Play services are absent here: the fused client answers with a set fix and keeps the update callback. */
    @Implements(LocationServices.class)
    public static class FakeFused {
        /**
         * Becomes the result of every getLastLocation call; null makes the app see no cached fix.
         */
        static Location fix;
        /**
         * Holds the last LocationCallback passed to any client method, so a test can push results
         * the way location updates would arrive; it stays null until the code under test registers
         * one.
         */
        static LocationCallback callback;

        /**
         * Replaces the static factory so that each call returns a new dynamic proxy over the
         * client interface in place of a Play services client.
         */
        @Implementation
        public static FusedLocationProviderClient getFusedLocationProviderClient(Context c) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FakeFused.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (p, m, a) -> {
                        // Every argument is scanned, so a callback is caught whatever method or
                        // argument position it comes in; a later call with a callback overwrites
                        // the earlier one.
                        if (a != null) for (Object o : a) if (o instanceof LocationCallback) callback = (LocationCallback) o;
                        // getLastLocation yields a completed task holding fix, any other method
                        // declared to return Task gets a completed task with a null result, and
                        // every remaining method returns null.
                        return m.getName().equals("getLastLocation") ? Tasks.forResult(fix)
                                : m.getReturnType() == Task.class ? Tasks.forResult(null) : null;
                    });
        }
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is never read; Monday, for example, gives 2 and maps to the Monday preference key.
     */
    static final int[] DAYS = {0, R.string.sharepref_sunday, R.string.sharepref_monday, R.string.sharepref_tuesday,
            R.string.sharepref_wednesday, R.string.sharepref_thursday, R.string.sharepref_friday, R.string.sharepref_saturday};

    /**
     * Returns the preference key for the current day, so a test can store today as a workday (1)
     * or an off day (2) before a reminder fires.
     */
    static int today() { return DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]; }

    /**
     * Scans the shadow AlarmManager's scheduled alarms and returns the first whose PendingIntent
     * holds an intent aimed at the given receiver class.
     */
    static ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // An alarm without a PendingIntent operation is skipped, since it carries no intent to
        // match.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (a.operation != null && receiver.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        // A null here tells callers that no alarm is armed for the receiver, which is how the
        // tests check that a reminder was cancelled.
        return null;
    }

    /** Delivers the alarm armed for receiver, as AlarmManager would at its time. */
    static void fire(Class<?> receiver) throws Exception {
        // Sending the PendingIntent delivers its broadcast at once, whatever its trigger time; if
        // nothing is armed for the receiver, alarmFor returns null and this line throws a
        // NullPointerException.
        alarmFor(receiver).operation.send();
        // Broadcast delivery and any handler work the receiver posts run on the main looper, so
        // the looper is drained before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NotificationManager nm() { return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE); }

    /**
     * Builds a fused-provider location at the given coordinates with a fixed accuracy of 12
     * metres, so the fixes in these tests differ only by position and the mock flag.
     */
    static Location fix(double lat, double lon) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(12);
        return l;
    }

    @Test
    public void settingsSaveTimesAndDaysAndArmOrCancelTheReminder() {
        login("asha", "Asha#2024");
        // Opening the dashboard with the openReminder extra set to the string "true" brings up the
        // reminder settings whose controls are clicked below.
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app(), DashboardActivity.class).putExtra("openReminder", "true")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap must switch the reminder off and remove the check-in alarm; the second
        // turns it back on with an alarm that repeats every 60 000 ms.
        click(d, R.id.reminder_options_togglebutton);
        assertEquals(MHereConstants.REMINDER_OFF, SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0));
        assertNull(alarmFor(MyAlarmReceiverCheckInCheckOut.class));
        click(d, R.id.reminder_options_togglebutton);
        assertEquals(60_000, alarmFor(MyAlarmReceiverCheckInCheckOut.class).getIntervalMs());

        // After one tap each, Monday is expected at 2 and Saturday at 1, so the same tap moves the
        // two days in opposite directions from where they started.
        click(d, R.id.txt_monday);
        assertEquals(2, SharedPrefHelper.getInt(R.string.sharepref_monday, 0));
        click(d, R.id.txt_saturday);
        assertEquals(1, SharedPrefHelper.getInt(R.string.sharepref_saturday, 0));

        // Mark-out is set first, to 19:05, so that the later mark-in of 9:05 differs from it and
        // is accepted.
        click(d, R.id.txt_mark_out_picker);
        pick(19, 5);
        click(d, R.id.txt_mark_in_picker);
        pick(9, 5);
        // The field shows the chosen time in 12-hour form with a leading zero, while the hours are
        // stored in 24-hour form, as the 19 for mark-out shows.
        assertEquals("09:05 AM", ((TextView) d.findViewById(R.id.txt_mark_in_picker)).getText().toString());
        assertEquals(9, SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, -1));
        assertEquals(5, SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, -1));
        assertEquals(19, SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, -1));
        // the same time as mark-out, and midnight, are refused
        click(d, R.id.txt_mark_in_picker);
        // A mark-in of 19:05 now equals the stored mark-out, so it is refused with a toast.
        pick(19, 5);
        assertEquals(d.getString(R.string.settings_same_time_markin_markout), ShadowToast.getTextOfLatestToast());
        click(d, R.id.txt_mark_in_picker);
        pick(0, 0);
        assertEquals(d.getString(R.string.settings_reminder_at_twelve), ShadowToast.getTextOfLatestToast());
        // Neither refused pick changed the stored mark-in hour.
        assertEquals(9, SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, -1));
    }

    /**
     * Confirms the most recently shown dialog, as a TimePickerDialog, with the given 24-hour time,
     * the way a user would set the picker and press OK; if the latest dialog is of another type,
     * the cast throws a ClassCastException.
     */
    static void pick(int h, int m) {
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(h, m);
        // Clicking the positive button runs the dialog's time-set listener, and idling the main
        // looper lets the toasts, text updates and saves it causes finish.
        t.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderArmedAfterLoginAndBootIsAFullScreenNotificationOnWorkdaysUntilMarkedIn() throws Exception {
        // login returns the intent for the screen that follows, here the tour; skipping the tour
        // opens the dashboard, which arms the check-in reminder alarm asserted below.
        Activity tour = Robolectric.buildActivity(TourActivity2.class, login("asha", "Asha#2024")).setup().get();
        click(tour, R.id.skip_text);
        Robolectric.buildActivity(DashboardActivity.class, nextStarted(tour)).setup();
        ScheduledAlarm armed = alarmFor(MyAlarmReceiverCheckInCheckOut.class);
        assertNotNull(armed);
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(armed.operation); // a reboot drops alarms
        // The boot broadcast has to arm the alarm again, since the fire call below relies on
        // finding it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        // Storing the current hour and minute as mark-in, with today as a workday, makes the alarm
        // fired now fall at reminder time.
        SharedPrefHelper.putInt(R.string.sharepref_hour_mark_in, now.get(Calendar.HOUR_OF_DAY));
        SharedPrefHelper.putInt(R.string.sharepref_minute_mark_in, now.get(Calendar.MINUTE));
        SharedPrefHelper.putInt(today(), 1);
        fire(MyAlarmReceiverCheckInCheckOut.class);
        // The reminder is looked up under notification id 1999, and its full-screen intent must
        // open the reminder activity.
        Notification n = shadowOf(nm()).getNotification(1999);
        assertEquals(NotificationReminderActivity.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(SharedPrefHelper.getBoolean(R.string.mark_in_status, false));

        // Notifications are cleared first so that the next null check depends only on today being
        // an off day.
        nm().cancelAll();
        SharedPrefHelper.putInt(today(), 2); // off day
        fire(MyAlarmReceiverCheckInCheckOut.class);
        assertNull(shadowOf(nm()).getNotification(1999));

        SharedPrefHelper.putInt(today(), 1);
        // Arms the separate mark-in alarm for the current time, so MarkInAlarmReceiver has an
        // alarm that can be fired.
        AppUtils.markInAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // The reminder time is put a minute in the past, and the stored mark-in time then decides
        // whether the notification appears.
        SharedPrefHelper.putLong(R.string.sharepref_remindertime_mark_in, System.currentTimeMillis() - 60_000);
        SharedPrefHelper.putLong(R.string.sharepref_time_markedin, System.currentTimeMillis()); // marked in today
        fire(MarkInAlarmReceiver.class);
        assertNull(shadowOf(nm()).getNotification(1999));
        // With no mark-in recorded, the same alarm must post the reminder.
        SharedPrefHelper.putLong(R.string.sharepref_time_markedin, 0);
        fire(MarkInAlarmReceiver.class);
        assertNotNull(shadowOf(nm()).getNotification(1999));
    }

    @Test
    public void bootRestartsLocationSyncWhichPostsTheCachedOrElseTheUnifiedFix() throws Exception {
        login("asha", "Asha#2024");
        SharedPrefHelper.putBoolean(R.string.sharepref_location_sync_flag, true); // as login stores it for a syncing employee
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppUtils.setIsCheckedIn(true); // as a mark-in leaves it
        MhereSettings.INSTANCE.setCheckIn(true);
        FakeFused.fix = fix(12.9716, 77.5946);
        // Booting with the sync flag, the location permission and the checked-in state all set
        // must start the sync service with action LOCATION_SYNC.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals("LOCATION_SYNC", started.getAction());
        // Robolectric only records started services, so the recorded intent is handed to a built
        // service and its start command is run by hand; this arms the
        // AlarmManagerBroadcastReceiver alarm fired next.
        Robolectric.buildService(CheckInCheckoutReminderServices.class, started).create().startCommand(0, 1);
        fire(AlarmManagerBroadcastReceiver.class);
        // The server keeps the last location for each access token, so reading back with the same
        // token shows what the app posted.
        String token = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
        // The post completes off the main thread, so the check polls until the fused coordinates
        // appear.
        assertTrue(waitFor(() -> lastLocation(token).contains("12.9716")));

        FakeFused.fix = null; // no cached fix: a cell tower (Wi-Fi off) is sent for the unified fix
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(2101, 40511);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        fire(AlarmManagerBroadcastReceiver.class);
        // The poll looks in the posted JSON for the errorMargin value of the cell-based fix.
        assertTrue(waitFor(() -> lastLocation(token).contains("\"errorMargin\":\"800")));

        // Cell ids are sent as 16-bit values: 65535 is sent as itself, so its fix is not the one cell id 0 gives.
        String[] fixes = new String[2];
        for (int i = 0; i < 2; i++) {
            // The previous answer is kept so that the wait ends only once a new post has replaced
            // it.
            String before = lastLocation(token);
            cell.setLacAndCid(2101, i == 0 ? 65535 : 0);
            shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
            fire(AlarmManagerBroadcastReceiver.class);
            assertTrue(waitFor(() -> !lastLocation(token).equals(before)));
            // Keeps only the text from the latitude key to the end of the longitude value, so the
            // two answers are compared on position alone; if the pattern does not match,
            // replaceAll returns the whole answer.
            fixes[i] = lastLocation(token).replaceAll(".*(\"latitude\".*\"longitude\":\"[^\"]*\").*", "$1");
        }
        assertNotEquals(fixes[0], fixes[1]);
    }

    /**
     * Asks the test server, with a GET that carries the token as a request header, for the last
     * location posted under it; checked exceptions are rethrown unchecked so the method can sit
     * inside waitFor lambdas.
     */
    static String lastLocation(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/getlastlocation.json").openConnection();
            c.setRequestProperty("access_token", token);
            // The whole body is read and decoded with the platform's default charset.
            return new String(c.getInputStream().readAllBytes());
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void fusedServiceBroadcastsEachFixAndFlagsMockOnes() {
        login("asha", "Asha#2024");
        List<Intent> got = new ArrayList<>();
        // A receiver on LocalBroadcastManager collects every intent the service sends under the
        // fused-update action.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        }, new IntentFilter(app().getString(R.string.action_fused_api_location_update)));
        // Creating the service must register for updates through the fake client, which stores the
        // callback used below.
        Robolectric.buildService(FusedLocationClientService.class).create();
        Location mock = fix(19.1, 72.9);
        mock.setMock(true);
        // The mock fix comes first, then a non-mock fix at the same place, then a fix 0.1 degree
        // of latitude away.
        for (Location l : new Location[]{mock, fix(19.1, 72.9), fix(19.2, 72.9)})
            FakeFused.callback.onLocationResult(LocationResult.create(Collections.singletonList(l)));
        // Local broadcasts are delivered on the main looper, so it is idled before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got.size());
        assertTrue(got.get(0).getBooleanExtra(MHereConstants.FAKE_LOCATION, false));
        // The mock fix's latitude is stored in preferences as the string "19.1".
        assertEquals("19.1", SharedPrefHelper.getRawString(R.string.sharepref_blacklistLat));
        assertTrue(got.get(1).getBooleanExtra(MHereConstants.FAKE_LOCATION, false)); // same place soon after
        // A fix at another place is not flagged, and it carries its location under the
        // updated-location extra.
        assertFalse(got.get(2).getBooleanExtra(MHereConstants.FAKE_LOCATION, false));
        assertEquals(19.2, ((Location) got.get(2).getParcelableExtra(MHereConstants.E_UPDATED_LOCATION)).getLatitude(), 0);
    }

    @Test
    public void timeoutAlarmsDismissTheDialogAndTellTheScreens() throws Exception {
        login("asha", "Asha#2024");
        List<String> got = new ArrayList<>();
        BroadcastReceiver r = new BroadcastReceiver() {
            // Records each action joined with its isAttendanceAPI extra, or with -1 when the extra
            // is absent, so one string per broadcast shows both.
            @Override public void onReceive(Context c, Intent i) { got.add(i.getAction() + i.getIntExtra("isAttendanceAPI", -1)); }
        };
        IntentFilter f = new IntentFilter(app().getString(R.string.action_local_check_timeout));
        f.addAction(app().getString(R.string.action_local_refresh_timeout));
        LocalBroadcastManager.getInstance(app()).registerReceiver(r, f);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Dialog dialog = new Dialog(d);
        dialog.show();
        // A dialog registered without a request type is dismissed by the timeout, but the timeout
        // announces nothing.
        AppUtils.registerDialog(d, dialog);
        fire(RequestTimeoutBroadcastReceiver.class);
        assertFalse(dialog.isShowing());
        assertTrue(got.isEmpty()); // not an attendance call
        // Registered with MARKIN, the next timeout must broadcast the check timeout carrying
        // MARKIN.
        AppUtils.registerDialog(d, new Dialog(d), MHereConstants.MARKIN);
        fire(RequestTimeoutBroadcastReceiver.class);
        // The refresh alarm is scheduled a second ahead, but fire delivers it at once.
        AppUtils.scheduleRefreshTimeout(d, System.currentTimeMillis() + 1000);
        fire(RefreshTimeoutBroadcastReceiver.class);
        // List equality also checks order: the check timeout comes first, and the refresh timeout,
        // which carries no extra, comes second.
        assertEquals(List.of(app().getString(R.string.action_local_check_timeout) + MHereConstants.MARKIN,
                app().getString(R.string.action_local_refresh_timeout) + "-1"), got);
    }

    @Test
    public void locationMessageHidesOnceItsTimeoutHasPassed() throws Exception {
        login("asha", "Asha#2024");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With fine location granted, the dashboard shows the loading message while it waits for a
        // fix.
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View loading = d.findViewById(R.id.locationLoadingMessage);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // as 31 s after the message was shown
        SharedPrefHelper.putLong(R.string.sharepref_location_dialog_start_time, System.currentTimeMillis() - 31_000);
        // Fired directly, the timeout receiver must hide the message, given a start time 31 s old.
        fire(LocationLoadingTimeoutReceiver.class);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
