/*
 * Reports whether the device has a usable connection, either from the system's current default
 * network or by scanning every known network for a connected Wi-Fi or mobile link.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.galsavik.lbs.mhere.app.MHApplication;

public class NetworkChecker {
    /**
     * Shared instance; the class keeps no per-instance state, so every call works the same
     * whichever instance makes it.
     */
    public static NetworkChecker validator = new NetworkChecker();

    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) MHApplication.getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected() && netInfo.isAvailable());
    }

    public boolean isNetworkAvailableForMobileAndWifi(Context context) {
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        NetworkInfo networkInfo;
        for (Network mNetwork : networks) {
            networkInfo = connectivityManager.getNetworkInfo(mNetwork);
            // A network can come back without info; it is skipped rather than counted as
            // disconnected or connected.
            if (networkInfo == null) {
                continue;
            }
            // Only Wi-Fi and mobile types are looked at, so a device connected solely through
            // another network type gets false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                isWifiConn |= networkInfo.isConnected();
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                isMobileConn |= networkInfo.isConnected();
            }

        }
        if( isWifiConn || isMobileConn)
        {
            return true;
        }else {
            return false;
        }
    }
}
