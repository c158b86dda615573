package com.galsavik.lbs.mhere.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.BannerDisplayModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, services and API classes.
 */
public class AppHelper {

    private static final String TAG = "AppHelper";

    /**
     * Format of the banner validityFrom / validityTo values (dates; a trailing time is ignored).
     */
    private static final String BANNER_VALIDITY_FORMAT = "yyyy-MM-dd";

    /**
     * Folder under the app files directory where the camera screens save their FR images.
     */
    private static final String FR_FILES_DIR = "FRPAsset";

    /**
     * Channel the reminder notifications are posted on.
     */
    private static final String REMINDER_CHANNEL_ID = "REMINDER";

    /**
     * The app id sent in the app_id header and body field.
     */
    public static String commonAppId(Context context) {
        return MHereConstants.common_app_id;
    }

    public static String getAndroidDeviceId(Context context) {
        return DeviceUtils.getAndroidDeviceID(context);
    }

    public static boolean isDeviceRooted(Context context) {
        return DeviceUtils.isRooted();
    }

    /**
     * True when time (epoch millis) falls on the current calendar day in the device time zone.
     */
    public static boolean isDateToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when mock locations are allowed in the device settings.
     */
    public static boolean isMockSettingsON(Context context) {
        String allowMock = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return allowMock != null && !allowMock.equals("0");
    }

    /**
     * True when location comes from a mock provider, or mock locations are allowed in the
     * settings.
     */
    public static boolean isMockSettingsON(Context context, Location location) {
        if (location != null && location.isFromMockProvider()) {
            return true;
        }
        return isMockSettingsON(context);
    }

    /**
     * True when the device location mode is high accuracy (GPS and network).
     */
    public static boolean isHighLocationAccuracy(Context context) {
        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Location mode not found");
            return false;
        }
    }

    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFloat(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the user's employee type from the response's empType code: F field, NF non-field,
     * MO multiple offices; O and any other code are stored as unauthorized.
     */
    public static void saveEmpType(JSONObject response) {
        try {
            String empType = response.getString(MHereConstants.LOGIN_JKEY_EMPTYPE);
            if (empType.equals("F")) {
                SharedPrefHelper.putString(R.string.sharepref_emptype, MHereConstants.FIELD_EMPLOYEE);
            } else if (empType.equals("NF")) {
                SharedPrefHelper.putString(R.string.sharepref_emptype, MHereConstants.NON_FIELD_EMPLOYEE);
            } else if (empType.equals("MO")) {
                SharedPrefHelper.putString(R.string.sharepref_emptype, MHereConstants.MULTIPLE_OFFICES_EMPLOYEE);
            } else {
                SharedPrefHelper.putString(R.string.sharepref_emptype, MHereConstants.UNAUTHORIZED_EMPLOYEE);
            }
        } catch (JSONException e) {
            Log.e(TAG, "empType not found");
        }
    }

    /**
     * The cached banners: the Gson list of BannerDisplayModel stored under sharepref_banner_image.
     * An empty or unreadable cache gives an empty list.
     */
    public static ArrayList<BannerDisplayModel> loadBannerDataFromLocal() {
        ArrayList<BannerDisplayModel> banners = null;
        String json = SharedPrefHelper.getRawString(R.string.sharepref_banner_image);
        if (!json.isEmpty()) {
            try {
                banners = new Gson().fromJson(json, new TypeToken<ArrayList<BannerDisplayModel>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "Cached banners unreadable");
            }
        }
        return banners != null ? banners : new ArrayList<BannerDisplayModel>();
    }

    /**
     * The cached banners whose validity period includes the current time (validityTo's whole day
     * included). A validity bound that cannot be read does not limit the banner.
     */
    public static ArrayList<BannerDisplayModel> allValidBanners() {
        ArrayList<BannerDisplayModel> validBanners = new ArrayList<>();
        Date now = new Date();
        for (BannerDisplayModel banner : loadBannerDataFromLocal()) {
            Date from = parseBannerTime(banner.validTimeFrom);
            Date to = parseBannerTime(banner.validTimeTo);
            if ((from == null || !now.before(from)) && (to == null || now.getTime() < to.getTime() + 86400000L)) {
                validBanners.add(banner);
            }
        }
        return validBanners;
    }

    private static Date parseBannerTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(BANNER_VALIDITY_FORMAT, Locale.getDefault()).parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Decodes a banner's offerImage, a Base64-encoded image. Returns null if it cannot be decoded.
     */
    public static Bitmap getBannerImage(String offerImage) {
        try {
            byte[] bytes = Base64.decode(offerImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "Banner image could not be decoded");
            return null;
        }
    }

    /**
     * Deletes the images the camera screens saved in the FR folder of the app files directory.
     */
    public static void deleteStoredFilesForFr(Context context) {
        File frDir = new File(context.getFilesDir(), FR_FILES_DIR);
        File[] files = frDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.delete()) {
                Log.e(TAG, "Could not delete " + file.getName());
            }
        }
    }

    /**
     * Creates the reminder notification channel. Needed before notifying on Android 8 and later.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(REMINDER_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notifications_channel_description));
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Small icon for notifications: the silhouette icon from Lollipop on, the app icon before.
     */
    public static int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.icon_notification : R.drawable.ic_appicon;
    }

    public static boolean isAppInForeground() {
        return !DeviceUtils.isAppIsInBackground(MHApplication.getContext());
    }

    public static String appTitleName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static int appImage(Context context) {
        return R.drawable.ic_appicon;
    }

    /**
     * text cut to maxLength characters with "..." appended when it is longer.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
