/*
 * Classifies a device as a tablet from its Resources configuration. An xlarge layout counts when
 * SdkLevel allows it; otherwise it needs a layout no larger than large and a smallest width of at
 * least 600dp.
 */
package device;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class ScreenUtils {

    public static boolean isTablet(Resources resources) {
        if (resources == null) {
            return false;
        }
        // Screen size class larger than "large" (i.e. xlarge)
        boolean isXLarge = (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (!SdkLevel.supportsXLargeLayout() || !isXLarge) {
            Configuration configuration = resources.getConfiguration();
            // A large layout with smallestScreenWidthDp 600 gives true; 599 gives false.
            if (!SdkLevel.supportsSmallestWidth() || (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE || configuration.smallestScreenWidthDp < 600) {
                return false;
            }
        }
        return true;
    }
}
