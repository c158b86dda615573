/*
 * Static holder for client and build version values; clientVersion and enabled are public and
 * mutable, and the rest are private.
 */
package com.google.android.m4b.maps.j;

public final class VersionInfo {
    /**
     * Public and not final, so any code can overwrite it at run time.
     */
    public static int clientVersion = 7899000;
    public static boolean enabled = true;

    private static long buildTime = 1440464509077L;
    private static int buildVersionCode = 7899000;
    private static String buildVersionName = "7.8.99 (eng.builder.99999999-000)";
    private static String buildVersionString = "7.8.99-000";
    private static boolean debugFlag;
    private static int minSupportedVersion = 16;
    private static boolean releaseFlag;
    private static boolean testFlag = false;
}
