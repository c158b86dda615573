package device;

import android.os.Build;

/** Which screen-size configuration fields the running platform fills in (ScreenUtils.isTablet). */
public final class SdkLevel {
    private SdkLevel() {
    }

    /** Configuration.SCREENLAYOUT_SIZE_XLARGE exists from API 9 (Gingerbread). */
    public static boolean supportsXLargeLayout() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Configuration.smallestScreenWidthDp exists from API 13 (Honeycomb MR2). */
    public static boolean supportsSmallestWidth() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
