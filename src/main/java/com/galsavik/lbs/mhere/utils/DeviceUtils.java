/*
 * Static helpers that read device, display, network, telephony and package state through Android
 * system services. Most take a Context and query the matching service on each call. WifiManager
 * and TelephonyManager are the exceptions: they are cached lazily in static fields by the first
 * method that needs them, and later calls reuse them. Root detection has two entry points:
 * isRooted only looks for an su file, while isDeviceRooted also checks the build tags and runs a
 * shell lookup.
 */
package com.galsavik.lbs.mhere.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class DeviceUtils {
    /**
     * Permission states returned by getPermissionStatus, which returns the matching literals 0, 1
     * and 2.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED = 2;

    /**
     * Filled on the first call that needs Wi-Fi info, from that call's context, then shared by
     * every later call.
     */
    private static WifiManager wifiManager = null;
    public static boolean networkFlag = true;

    /**
     * Cached the same way as wifiManager, by getSWVersion, getDeviceSpecificData,
     * getAllTelephonyData, getNWOperator or getOperatorName.
     */
    private static TelephonyManager telephonyManager = null;

    private static final String TAG = "e";

    /**
     * Get the current application version name
     *
     * @param context
     * @return
     */
    public static String getApplicationVersionName(Context context) {
        String version = "";
        // A missing package is swallowed, leaving the empty string as the result.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Get the current application version code
     *
     * @param context
     * @return
     */
    public static int getApplicationVersionCode(Context context) {
        int versionCode = 0;
        // On failure the result stays 0.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Get the current android device ID
     *
     * @param context
     * @return
     */
    public static String getAndroidDeviceID(Context context) {
        // Settings.Secure can return null here, and the caller gets that null.
        String id = Settings.Secure.getString(context.getContentResolver(), android.provider
                .Settings.Secure.ANDROID_ID);
        return id == null ? null : id;
    }

    /**
     * Get the current android device phone number
     *
     * @param telephonyManager
     * @return
     */
    public String getDevicePhoneNumber(TelephonyManager telephonyManager) {
        String subscriberId = telephonyManager.getLine1Number();
        return subscriberId == null ? null : subscriberId;
    }

    /**
     * Get the current android device density
     *
     * @param context
     * @return
     */
    public static String getDensity(Context context) {
        String density = "hdpi";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Known bucket constants map to their usual qualifier names; any other value falls to
        // default, e.g. a density of 440 gives "440dpi".
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_280:
                density = "280dpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_360:
                density = "360dpi";
                break;
            case DisplayMetrics.DENSITY_400:
                density = "400dpi";
                break;
            case DisplayMetrics.DENSITY_420:
                density = "420dpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_560:
                density = "560dpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
            // DENSITY_TV (213) gives "tvdpi", so such devices never match isHDPIDevice.
            case DisplayMetrics.DENSITY_TV:
                density = "tvdpi";
                break;
            default:
                density = metrics.densityDpi + "dpi";
                break;
        }
        return density;
    }

    /**
     * Get the current android device MacAddress if wifi is enabled.
     *
     * @param wifiManager
     * @return
     */
    public static String getDeviceMacAddress(WifiManager wifiManager) {
        String macAddress = null;
        // getConnectionInfo is queried twice; a null result leaves the address null.
        if (wifiManager.getConnectionInfo() != null) {
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        }
        if (macAddress == null) {
            return null;
        } else {
            return macAddress;
        }
    }

    /**
     * Get the current android device MacAddress if wifi is enabled.
     *
     * @param context
     * @return
     */
    public static String getDeviceMacAddress(Context context) {
        // Only the first context passed is used to fetch the service; later contexts are ignored
        // for it.
        if (wifiManager == null)
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = null;
        if (wifiManager.getConnectionInfo() != null) {
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        }
        if (macAddress == null) {
            return null;
        } else {
            return macAddress;
        }
    }

    public static boolean isRooted() {
        return findBinary("su");
    }


    public static boolean findBinary(String binaryName) {
        boolean found = false;
        // The loop stops at the first directory that has the file; with none of the eight, the
        // result is false.
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isExternalStorageAvailable() {
        boolean avail = false;
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            avail = true;
        }
        return avail;
    }

    /*
     * Returns true if the device is an HDPI device (and not an XHDPI, etc.)
     */
    public static boolean isHDPIDevice(Context context) {
        // Exact string match on getDensity's result, so 280dpi or tvdpi devices are not counted as
        // hdpi.
        return getDensity(context).equals("hdpi");
    }

    /*
     * Returns true if the device is an MDPI device (and not an XHDPI, etc.)
     */
    public static boolean isMDPIDevice(Context context) {
        return getDensity(context).equals("mdpi");
    }

    /*
     * Returns true if the device is an LDPI device (and not an XHDPI, etc.)
     */
    public static boolean isLDPIDevice(Context context) {
        return getDensity(context).equals("ldpi");
    }

    /**
     * @param context
     * @return true if the application has internet connection otherwise false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAppIsInBackground(Context context) {
        // Starts as true and turns false only when a foreground process lists this package; an
        // exception leaves it true.
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                    am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return isInBackground;
    }

    /**
     * This method returns dp unit to equivalent pixels, depending on device density.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest, e.g. 7dp at
        // density 1.5 gives 10.5 + 0.5 = 11px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     */
    public static int px2dp(Context context, float px) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // Divides by densityDpi / 160 and truncates with no rounding, e.g. 100px at 480dpi is 100
        // / 3 = 33.3, giving 33.
        return (int) ((px / ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
    }


    /**
     * This method returns the height of apps visible part of the screen, which excludes system based decor elements,
     * such as status bar.
     */
    public static int screenHeight(Activity ui) {

        // A null activity gives 0 instead of throwing.
        if (ui == null) return 0;
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the activity's default display; the result is the height in pixels.
        ui.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * This method returns the width of apps visible part of the screen, which excludes system based decor elements,
     * such as status bar.
     */
    public static int screenWidth(Activity ui) {
        if (ui == null) return 0;
        DisplayMetrics metrics = new DisplayMetrics();
        ui.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getPermissionStatus(Activity activity, String androidPermissionName) {
        // Before runtime permissions (API 23) every permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
                // Not granted and no rationale to show gives BLOCKED; otherwise DENIED.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)) {
                    return 2;
                }
                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Always returns "none"; the screen layout values are read but not used.
     */
    public static String getScreenSize(Context context) {
        int smallLayout = context.getResources().getConfiguration().screenLayout;
        int normalLayout = context.getResources().getConfiguration().screenLayout;
        int largeLayout = context.getResources().getConfiguration().screenLayout;
        return "none";
    }


    /**
     * getScreenSize only returns "none", so this and the two checks below give false.
     */
    public static boolean isSmallScreen(Context context) {
        if (getScreenSize(context).equals("smallscreen")) {
            return true;
        }
        return false;
    }

    public static boolean isNormalScreen(Context context) {
        if (getScreenSize(context).equals("normalscreen")) {
            return true;
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        if (getScreenSize(context).equals("largescreen")) {
            return true;
        }
        return false;
    }


    /**
     * return install version of software for current device
     *
     * @return
     */
    public static String getSWVersion(Context context) {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String softwareVersion = telephonyManager.getDeviceSoftwareVersion();
        // A null software version becomes the empty string.
        return softwareVersion == null ? "" : softwareVersion;
    }


    /**
     * Returns the resource value of the given resource id.
     *
     * @param resId Resource id
     * @return
     */
    public String getResourceValue(int resId, Context context) {
        return context.getString(resId);
    }

    /**
     * Returns the device MAC address, device id and model.
     *
     * @param context Context
     * @return
     */
    public static HashMap<String, Object> getDeviceSpecificData(Context context) {
        if (wifiManager == null)
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // When connection info is null the device_mac_addr key is left out of the map rather than
        // set to null.
        if (wifiManager.getConnectionInfo() != null)
            map.put("device_mac_addr", wifiManager.getConnectionInfo().getMacAddress());
        map.put("imei_meid_esn", telephonyManager.getDeviceId());
        map.put("device_model", Build.MODEL);
        return map;
    }

    /**
     * Returns the telephony data of sim
     * opr_info_edited:'true' => opr_info tampered, send empty string as default
     *
     * @param context Context
     * @return
     */
    public static HashMap<String, Object> getAllTelephonyData(Context context) {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        String sim_opr = telephonyManager.getSimOperator();
        // An empty or null SIM operator sets opr_info_edited to true and stores "" under
        // sim_opr_mcc_mnc; otherwise the flag is false.
        if (TextUtils.isEmpty(sim_opr)) {
            map.put("opr_info_edited", true);
            sim_opr = "";
        } else
            map.put("opr_info_edited", false);
        map.put("sim_opr_mcc_mnc", sim_opr);
        map.put("sim_serial_num", telephonyManager.getSimSerialNumber());
        map.put("sim_opr_nm", telephonyManager.getSimOperatorName());
        map.put("sim_network_opr_mcc_mnc", telephonyManager.getNetworkOperator());
        map.put("sim_network_opr_nm", telephonyManager.getNetworkOperatorName());
        return map;
    }

    public static String getNWOperator(Context context) {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    public static String getOperatorName(Context context) {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static boolean isSimSupport(Context context) {
        // Uses its own local TelephonyManager, not the cached field.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int SIM_STATE = telephonyManager.getSimState();
        // Every SIM state except ABSENT, unknown included, counts as supported.
        if (SIM_STATE == TelephonyManager.SIM_STATE_ABSENT)
            return false;
        else
            return true;
    }

    public static boolean isAppInstalled(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
        if (appList.size() > 0)
            return true;
        else return false;
    }


    public static boolean isDeviceRooted() {
        // Checks run in order and stop at the first that reports root.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Looks for the "test-keys" marker in the build tags.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Asks which for su; any line of output counts as found.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The process is destroyed on every path, including after an early return.
            if (process != null) process.destroy();
        }
    }

    /**
     * return whether service is running or not
     *
     * @param context
     * @param clazz
     * @return
     */
    public static boolean isServiceRunning(Context context, Class<?> clazz) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service; entries match on the fully
            // qualified class name.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (clazz.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param telephonyManager
     * @return country ISO
     */
    public static String getSimCountryIso(TelephonyManager telephonyManager) {
        return telephonyManager.getSimCountryIso();
    }
}
