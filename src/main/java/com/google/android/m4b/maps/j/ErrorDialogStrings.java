/*
 * Maps a connection error code to user-facing dialog text and button labels taken from string
 * resources. getErrorMessage picks a message for each code and formats the app name into most of
 * them, and getErrorButton picks the matching action label. A code not listed falls back to a
 * generic message or the platform OK label.
 */
package com.google.android.m4b.maps.j;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.m4b.maps.Strings;

import util.DeviceProperties;

public final class ErrorDialogStrings {
    public static String getErrorMessage(Context context, int errorCode, String appName) {
        Resources res = context.getResources();
        switch (errorCode) {
            case 1:
                // Code 1 is the only case that depends on the device: DeviceProperties.isTablet
                // chooses between tablet and phone wording.
                return DeviceProperties.isTablet(res) ? res.getString(Strings.common_google_play_services_install_text_tablet, new Object[]{appName}) : res.getString(Strings.common_google_play_services_install_text_phone, new Object[]{appName});
            case 2:
                return res.getString(Strings.common_google_play_services_update_text, new Object[]{appName});
            case 3:
                return res.getString(Strings.common_google_play_services_enable_text, new Object[]{appName});
            case 5:
                // Codes 5, 7 and 17 use messages without a format argument, so appName is ignored
                // for them.
                return res.getString(Strings.common_google_play_services_invalid_account_text);
            case 7:
                return res.getString(Strings.common_google_play_services_network_error_text);
            case 9:
                return res.getString(Strings.common_google_play_services_unsupported_text, new Object[]{appName});
            case 16:
                return res.getString(Strings.common_google_play_services_api_unavailable_text, new Object[]{appName});
            case 17:
                return res.getString(Strings.common_google_play_services_sign_in_failed_text);
            case 18:
                return res.getString(Strings.common_google_play_services_updating_text, new Object[]{appName});
            case 42:
                return res.getString(Strings.common_android_wear_update_text, new Object[]{appName});
            // Every unlisted code lands here; for example, errorCode 4 returns the unknown-issue
            // text.
            default:
                return res.getString(Strings.common_google_play_services_unknown_issue);
        }
    }

    public static String getErrorButton(Context context, int errorCode) {
        Resources res = context.getResources();
        switch (errorCode) {
            case 1:
                return res.getString(Strings.common_google_play_services_install_button);
            case 2:
                return res.getString(Strings.common_google_play_services_update_button);
            case 3:
                return res.getString(Strings.common_google_play_services_enable_button);
            // Code 42 reuses the update label that code 2 uses.
            case 42:
                return res.getString(Strings.common_google_play_services_update_button);
            // Any other code gets the platform OK label, including codes such as 7 that have a
            // specific message above.
            default:
                return res.getString(android.R.string.ok);
        }
    }
}
