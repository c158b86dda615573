/*
 * Reports whether an installed package carries the FLAG_STOPPED flag, read from its
 * ApplicationInfo through PackageManager.
 */
package device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {

    public static boolean isPackageFlagged(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return (packageManager.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name reads as not flagged instead of throwing.
            return false;
        }
    }
}
