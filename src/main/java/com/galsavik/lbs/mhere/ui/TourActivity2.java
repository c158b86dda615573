/*
 * Shows an onboarding image slider and, while it is created, sends requests whose results are
 * written to shared preferences and settings. onCreate builds the page list, whose length depends
 * on the first-launch extra, then wires the adapter and indicator. Unless the activity was opened
 * from the menu, it starts the status request and the home address request; the profile request is
 * sent in every case. The status success callback restores check-in state through
 * setDataDForreminder, which reads the saved status data, orders it with byDate and stores mark-in
 * and mark-out times. The skip button leaves for DashboardActivity and finishes this activity.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.LocationApiClient;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.MarkInOutModel;
import com.galsavik.lbs.mhere.pojos.TourSliderItem;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.TextCallback;

/**
 * Onboarding tour shown as a paged slider. On create it also starts a request chain: today's
 * status, then the FCM token save, then banners. The home address and profile requests are sent
 * separately.
 */
public class TourActivity2 extends Activity {
    SliderPagerAdapter sliderApdater;
    ViewPager viewPager1;
    CirclePageIndicator indicator1;
    /**
     * Filled by getSliderItemModels and handed to the adapter as the same list, so the last-page
     * test in onPageSelected sees the length the pager shows.
     */
    List<TourSliderItem> sliderItemModels = new ArrayList<>();
    TextView skip;
    /**
     * isFirstTimeLauch comes from the "isFirstTime" extra and decides both the page count and what
     * the skip button does; isCallFromMenu comes from the "callFromMenu" extra.
     */
    boolean isFirstTimeLauch, isCallFromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.v(TourActivity2.class, "onCreate", true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ma_tour_2);

        viewPager1 = findViewById(R.id.viewPager);
        indicator1 = findViewById(R.id.indicator);
        skip = findViewById(R.id.skip_text);
        // Must be read before the adapter is built, because getSliderItemModels checks it to
        // decide whether the tour5 page is included.
        isFirstTimeLauch = getIntent().getBooleanExtra("isFirstTime", false);

        sliderApdater = new SliderPagerAdapter(this, getSliderItemModels());
        viewPager1.setAdapter(sliderApdater);
        indicator1.setViewPager(viewPager1);
        // Read before the check below. Opened from the menu, the status, FCM token, banner and
        // home address requests are all skipped.
        isCallFromMenu = getIntent().getBooleanExtra("callFromMenu", false);
        AppUtils.checkAppDataIntegrity(this);
        if (!isCallFromMenu) {
            callMyLog();
            getEmployeeHomeAddress();
        }
        // Sent however the activity was opened; its listener ignores both outcomes, so this
        // activity keeps nothing from the reply.
        callGetMyProfile();
        // Marks the profile tour as seen; the check avoids rewriting the setting when it is
        // already true.
        if (!MhereSettings.INSTANCE.isMYPROFILETOUR()) {
            MhereSettings.INSTANCE.setMYPROFILETOUR(true);
        }
        // The three flags start the dashboard as a new task with the existing task cleared, and
        // finish() removes this activity as well.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TourActivity2.this, DashboardActivity.class);
                // On first launch a toast is shown and the dashboard receives "isFromSplash" as
                // the string "true", not as a boolean.
                if (isFirstTimeLauch) {
                    Toast.makeText(TourActivity2.this, getString(R.string.first_location), Toast.LENGTH_LONG).show();
                    intent.putExtra("isFromSplash", "true");
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 998);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });
        viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With 9 pages (not a first launch) the last page is position 8, with 8 pages it
                // is position 7; moving back to any earlier page restores "Skip".
                if (position == sliderItemModels.size() - 1) {
                    skip.setText("Finish");
                } else {
                    skip.setText("Skip");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Last link of the request chain. It clears the stored banner image before fetching; success
     * records the call time, while failure leaves the cleared value and the previous call time.
     */
    void callBannerAPI() {
        SharedPrefHelper.putRawString(R.string.sharepref_banner_image, "");
        AnnouncementFetcher announceFetcher = new AnnouncementFetcher(this, new TextCallback() {
            @Override
            public void onThreadSuccess(String response) {
                SharedPrefHelper.putLong(R.string.sharepref_bannerapi_call_time, System.currentTimeMillis());
            }

            @Override
            public void onThreadFailure(String error) {
            }
        });
        announceFetcher.getBannersForTheDay(false);
    }

    public void callGetMyProfile() {
        AnnouncementFetcher announceFetcher = new AnnouncementFetcher(this, getMyProfileListener);
        announceFetcher.getMyProfile();
    }

    /**
     * A code equal to JKEY_CODE_200 stores the response latitude and longitude and clears the
     * home-address-update flag; the code "AT0136" sets that flag; other codes, parse errors and
     * request failures change nothing.
     */
    private void getEmployeeHomeAddress() {
        LocationApiClient locationApiClient = new LocationApiClient(this, new TextCallback() {
            @Override
            public void onThreadSuccess(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString(MHereConstants.JKEY_CODE) != null && jObj.getString(MHereConstants.JKEY_CODE).equals(MHereConstants.JKEY_CODE_200)) {
                        if (jObj.getJSONObject("response") != null) {
                            if (jObj.getJSONObject("response").getString("latitude") != null) {
                                MhereSettings.INSTANCE.setHomeAddLat(jObj.getJSONObject("response").getString("latitude"));
                            }

                            if (jObj.getJSONObject("response").getString("longitude") != null) {
                                MhereSettings.INSTANCE.setHomeAddLon(jObj.getJSONObject("response").getString("longitude"));
                            }

                            MhereSettings.INSTANCE.setHomeAddressUpdate(false);
                        }
                    } else if (jObj.getString(MHereConstants.JKEY_CODE) != null && jObj.getString(MHereConstants.JKEY_CODE).equals("AT0136")) {
                        MhereSettings.INSTANCE.setHomeAddressUpdate(true);

                    } else if (jObj.getString(MHereConstants.JKEY_CODE) == null) {
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onThreadFailure(String error) {

            }
        });
        locationApiClient.getHomeAddress();
    }

    /**
     * Appends to the sliderItemModels field and returns that same list, so it must run once per
     * activity. Pages tour1 to tour4 and tour6 to tour9 are always present; tour5 is added only
     * when it is not a first launch, giving 9 pages then and 8 otherwise.
     */
    public List<TourSliderItem> getSliderItemModels() {
        TourSliderItem sliderItem1 = new TourSliderItem();
        sliderItem1.setImg(R.drawable.tour1);
        sliderItemModels.add(sliderItem1);
        TourSliderItem sliderItem2 = new TourSliderItem();
        sliderItem2.setImg(R.drawable.tour2);
        sliderItemModels.add(sliderItem2);
        TourSliderItem sliderItem3 = new TourSliderItem();
        sliderItem3.setImg(R.drawable.tour3);
        sliderItemModels.add(sliderItem3);
        TourSliderItem sliderItem4 = new TourSliderItem();
        sliderItem4.setImg(R.drawable.tour4);
        sliderItemModels.add(sliderItem4);
        if (!isFirstTimeLauch) {
            TourSliderItem sliderItem5 = new TourSliderItem();
            sliderItem5.setImg(R.drawable.tour5);
            sliderItemModels.add(sliderItem5);
        }
        TourSliderItem sliderItem5 = new TourSliderItem();
        sliderItem5.setImg(R.drawable.tour6);
        sliderItemModels.add(sliderItem5);
        TourSliderItem sliderItem6 = new TourSliderItem();
        sliderItem6.setImg(R.drawable.tour7);
        sliderItemModels.add(sliderItem6);
        TourSliderItem sliderItem7 = new TourSliderItem();
        sliderItem7.setImg(R.drawable.tour8);
        sliderItemModels.add(sliderItem7);
        TourSliderItem sliderItem8 = new TourSliderItem();
        sliderItem8.setImg(R.drawable.tour9);
        sliderItemModels.add(sliderItem8);
        return sliderItemModels;
    }

    final TextCallback getMyProfileListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String response) {
        }

        @Override
        public void onThreadFailure(String error) {
        }
    };

    /**
     * First request of the chain, asking for today's attendance. On success it records the call
     * time, restores check-in state and moves on to the FCM token; on failure it shows the error
     * text as a toast and still moves on, so banners are fetched either way.
     */
    void callMyLog() {
        AnnouncementFetcher announceFetcher = new AnnouncementFetcher(this,
                new TextCallback() {
                    @Override
                    public void onThreadSuccess(String response) {
                        SharedPrefHelper.putLong(R.string.sharepref_my_status_call_time, System.currentTimeMillis());
                        setDataDForreminder();
                        callSaveFcmToken();
                    }

                    @Override
                    public void onThreadFailure(String error) {
                        Toast.makeText(TourActivity2.this, error, Toast.LENGTH_SHORT).show();
                        callSaveFcmToken();
                    }
                });
        Calendar cal = Calendar.getInstance();
        String currentDate = getDateInFormat(cal);
        announceFetcher.getMyAttendanceForDay(false, currentDate, "", "mystatus");
    }

    /**
     * Both outcomes go on to callBannerAPI, so a failed token save never stops the banner fetch.
     */
    void callSaveFcmToken() {
        AnnouncementFetcher announceFetcher = new AnnouncementFetcher(this,
                new TextCallback() {
                    @Override
                    public void onThreadSuccess(String response) {
                        callBannerAPI();
                    }

                    @Override
                    public void onThreadFailure(String error) {
                        callBannerAPI();
                    }
                });
        announceFetcher.saveFCMToken(false);
    }

    /**
     * Formats in the default time zone as a four-digit year, two-digit month and two-digit day
     * joined by hyphens, the form passed as the attendance date.
     */
    String getDateInFormat(Calendar cal) {
        Date calDate = new Date(cal.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calDate);
    }

    /**
     * Reads the saved status JSON; an empty string gives a new empty list, otherwise Gson builds
     * an ArrayList of MarkInOutModel from it.
     */
    public ArrayList<MarkInOutModel> loadSharedPreferencesMyStatusData() {
        Gson gson = new Gson();
        String json = SharedPrefHelper.getRawString(R.string.sharepref_my_status_mark_in_out_data);

        if (json.isEmpty()) {
            return new ArrayList<>();
        } else {
            Type type = new TypeToken<ArrayList<MarkInOutModel>>() {
            }.getType();
            return gson.fromJson(json, type);
        }

    }

    /**
     * Orders oldest first. Entries whose time does not parse sort after parsed ones. Each time is
     * parsed on its own, and two unparsed times compare as equal.
     */
    static final Comparator<MarkInOutModel> byDate = new Comparator<MarkInOutModel>() {
        // One formatter owned by the static comparator and used by every compare call. The pattern
        // reads a short month name in the default locale and a 12-hour clock with an AM/PM marker.
        private final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy hh:mm:ss aa");

        @Override
        public int compare(MarkInOutModel lhs, MarkInOutModel rhs) {
            // A parse failure leaves that date null and is only printed, which places the entry
            // after every parsed one.
            Date d1 = null, d2 = null;
            try {
                d1 = sdf.parse(lhs.getMarkInOutTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                d2 = sdf.parse(rhs.getMarkInOutTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d1 == null && d2 == null) {
                return 0;
            }
            if (d1 == null) {
                return 1;
            }
            if (d2 == null) {
                return -1;
            }
            return d1.compareTo(d2);
        }
    };

    // Restores the check-in state and the stored mark-in/mark-out times from the saved status data.
    void setDataDForreminder() {
        // Sorted oldest first with unparsed times at the end. Example used below: saved entries
        // mark-in at 9:00, mark-out at 13:00, mark-in at 14:00, which sort in that order.
        ArrayList<MarkInOutModel> markInOutData = loadSharedPreferencesMyStatusData();
        Collections.sort(markInOutData, byDate);
        // With no saved entries, check-in state and stored times are left as they were.
        if (markInOutData.size() == 0) {
            return;
        }
        Boolean isMarkOutExist = false;
        // Action "2" is a mark-out. The first one found, the oldest, clears check-in and stores
        // its time as both the marked and the marked-out time; in the example that is 13:00. A
        // time that fails to parse skips those stores but still ends the loop.
        for (int counter = 0; counter < markInOutData.size(); counter++) {
            MarkInOutModel markdata = markInOutData.get(counter);
            if (markdata.getAction().equals("2")) {
                isMarkOutExist = true;
                AppUtils.setIsCheckedIn(false);

                try {
                    String date_str = markdata.getMarkInOutTime();
                    String format = "d MMM yyyy hh:mm:ss aa";
                    SimpleDateFormat sdf1 = new SimpleDateFormat(format);
                    Date date = sdf1.parse(date_str);
                    Log.e("String date markout", date.toString());
                    long when = date.getTime();
                    SharedPrefHelper.putLong(R.string.sharepref_time_marked, when);
                    SharedPrefHelper.putLong(R.string.sharepref_time_marked_out, when);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Reversed to newest first, with unparsed times now leading, so the second loop stops at
        // the newest mark-in (action "1"), and any mark-out met before it is newer than it.
        Collections.reverse(markInOutData);
        // Reset so that only mark-outs met in this newest-first walk count.
        isMarkOutExist = false;
        // In the example the walk is 14:00 in, 13:00 out, 9:00 in; it stops at 14:00 with no
        // mark-out seen, so check-in becomes true and 14:00 overwrites the marked time stored by
        // the first loop. With no mark-in at all, the first loop's values remain.
        for (int counter = 0; counter < markInOutData.size(); counter++) {
            MarkInOutModel markdata = markInOutData.get(counter);
            if (markdata.getAction().equals("2")) {
                isMarkOutExist = true;
            }
            if (markdata.getAction().equals("1")) {
                // A mark-out later than this mark-in leaves the state checked out.
                if (isMarkOutExist) {
                    AppUtils.setIsCheckedIn(false);
                } else {
                    AppUtils.setIsCheckedIn(true);
                }

                // The work location of that newest mark-in is stored even when a later mark-out
                // leaves the state checked out.
                SharedPrefHelper.putString(R.string.sharepref_worklocation_markin, markdata.getWorkLocationId());

                try {
                    String date_str = markdata.getMarkInOutTime();
                    String format = "d MMM yyyy hh:mm:ss aa";
                    SimpleDateFormat sdf1 = new SimpleDateFormat(format);
                    Date date = sdf1.parse(date_str);
                    Log.e("String date markin", date.toString());
                    long when = date.getTime();
                    SharedPrefHelper.putLong(R.string.sharepref_time_marked, when);
                    SharedPrefHelper.putLong(R.string.sharepref_time_markedin, when);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns after the newest mark-in, so older entries are never read.
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
