/*
 * Robolectric tests that call AppHelper's static methods against app state prepared through
 * Settings.Secure, SharedPrefHelper or JobTestSupport, and assert the results. They also drive
 * SwipeDetector with synthetic DOWN and MOVE events. The emp-type test starts backend.BackendStub
 * and logs in before it writes, and the banner test stores a Gson list under the banner preference
 * key first.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.location.Location;
import android.provider.Settings;
import android.view.MotionEvent;

import com.galsavik.lbs.mhere.pojos.BannerDisplayModel;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.SwipeDetector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Rules in AppHelper and SwipeDetector that login, mark-in, banners and the team list rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void isDateTodayComparesYearAndDay() {
        // Now counts as today and yesterday does not. The third case uses today's day of year in
        // the previous year, which has to fail as well, so the year is compared too.
        Calendar c = Calendar.getInstance();
        assertTrue(AppHelper.isDateToday(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertFalse(AppHelper.isDateToday(c.getTimeInMillis()));
        c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        c.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        assertFalse(AppHelper.isDateToday(c.getTimeInMillis()));
    }

    @Test
    public void numberChecks() {
        // isLong rejects "1.5", so a value with a fraction is not taken as a long.
        assertTrue(AppHelper.isDouble("19.076"));
        assertFalse(AppHelper.isDouble("abc"));
        assertTrue(AppHelper.isFloat("2.5"));
        assertFalse(AppHelper.isFloat(null));
        assertTrue(AppHelper.isLong("1700000000000"));
        assertFalse(AppHelper.isLong("1.5"));
    }

    @Test
    public void mockAndRootChecksGateLogin() {
        // With no setting written, mock location is off. Writing "0" leaves the decision to the
        // Location's own mock flag, and "1" makes the context-only overload report true.
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        assertFalse(AppHelper.isMockSettingsON(RuntimeEnvironment.getApplication()));
        Settings.Secure.putString(cr, Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        Location l = new Location("fused");
        assertFalse(AppHelper.isMockSettingsON(RuntimeEnvironment.getApplication(), l));
        l.setMock(true);
        assertTrue(AppHelper.isMockSettingsON(RuntimeEnvironment.getApplication(), l));
        Settings.Secure.putString(cr, Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertTrue(AppHelper.isMockSettingsON(RuntimeEnvironment.getApplication()));
        // Robolectric's environment is expected to count as not rooted.
        assertFalse(AppHelper.isDeviceRooted(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void saveEmpTypeMapsCodes() throws Exception {
        backend.BackendStub.start();
        JobTestSupport.login("kiran", "Kiran#2024"); // writes the preference key
        // Each pair is an empType code and the value stored for it. The code is passed as the
        // assertion message, so a failure names the code.
        String[][] cases = {{"F", "femp"}, {"NF", "nfemp"}, {"MO", "mo"}, {"O", "unauth"}};
        for (String[] c : cases) {
            AppHelper.saveEmpType(new JSONObject().put("empType", c[0]));
            assertEquals(c[0], c[1], SharedPrefHelper.getString(R.string.sharepref_emptype));
        }
        // A missing empType is stored as "unauth", the same as the unknown code "O".
        AppHelper.saveEmpType(new JSONObject());
        assertEquals("unauth", SharedPrefHelper.getString(R.string.sharepref_emptype));
    }

    static BannerDisplayModel banner(int id, String from, String to) {
        BannerDisplayModel b = new BannerDisplayModel();
        b.bannerId = id;
        b.validTimeFrom = from;
        b.validTimeTo = to;
        return b;
    }

    @Test
    public void validBannersKeepTheValidityWindow() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
        // Only 1, 4 and 5 remain. 1 spans today, 2 ended in 2020, 3 starts in 2099, 4 has empty
        // bounds and is kept, 5 ends on today's date-only value, which still counts, and 6 ended
        // in 2020 with a time. The result keeps the input order.
        List<BannerDisplayModel> all = List.of(banner(1, "2020-01-01", "2099-12-31"), banner(2, "2020-01-01", "2020-12-31"),
                banner(3, "2099-01-01", "2099-12-31"), banner(4, "", ""), banner(5, "2020-01-01 00:00:00", today),
                banner(6, "2020-01-01 00:00:00", "2020-01-02 10:00:00"));
        SharedPrefHelper.putRawString(R.string.sharepref_banner_image, new com.google.gson.Gson().toJson(all));
        List<Integer> ids = new ArrayList<>();
        for (BannerDisplayModel b : AppHelper.allValidBanners()) ids.add(b.bannerId);
        assertEquals(List.of(1, 4, 5), ids);
        // Stored text that does not parse gives an empty list.
        SharedPrefHelper.putRawString(R.string.sharepref_banner_image, "not json");
        assertTrue(AppHelper.allValidBanners().isEmpty());
    }

    @Test
    public void ellipsizeCutsOnlyLongText() {
        // Null passes through, text whose length equals the limit is unchanged, and longer text is
        // cut to the limit with "..." added, so "abcd" with 3 gives "abc...".
        assertNull(AppHelper.ellipsize(null, 3));
        assertEquals("abc", AppHelper.ellipsize("abc", 3));
        assertEquals("abc...", AppHelper.ellipsize("abcd", 3));
    }

    /**
     * One DOWN and then one MOVE. onTouch never uses its view, so null is enough.
     */
    static void touch(SwipeDetector s, float x0, float y0, float x1, float y1) {
        s.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        s.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
    }

    @Test
    public void swipeDirectionVersusTap() {
        SwipeDetector s = new SwipeDetector();
        // deltaX = 400-100 = 300 > 100 and positive, so RL. The next case gives -300, so LR.
        touch(s, 400, 100, 100, 110);
        assertEquals(SwipeDetector.SwipeAction.RL, s.getAction());
        touch(s, 100, 100, 400, 90);
        assertEquals(SwipeDetector.SwipeAction.LR, s.getAction());
        // deltaX = -10 is too small, and deltaY = 100-300 = -200 passes the 80 limit and is
        // negative, so TB.
        touch(s, 100, 100, 110, 300);
        assertEquals(SwipeDetector.SwipeAction.TB, s.getAction());
        // The moves of -30 and -20 are both below their limits, and DOWN reset the state to None,
        // so no swipe is reported.
        touch(s, 100, 100, 130, 120);
        assertFalse(s.swipeDetected());
    }
}
