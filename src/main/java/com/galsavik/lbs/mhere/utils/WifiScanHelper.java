/*
 * Runs a Wi-Fi scan and passes the BSSIDs and signal levels of nearby access points to a
 * ScanCompleteListener. getWiFiDeviceMAC drops any earlier receiver, registers a new
 * ScanResultReceiver for SCAN_RESULTS_AVAILABLE_ACTION and starts the scan. When results arrive,
 * the receiver unregisters itself, builds a text summary in sb and appends each result to the
 * shared bssidList and signalStrList. The listener is called at most once per helper, because
 * isFirstTime is never set back to true.
 */
package com.galsavik.lbs.mhere.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import callbacks.ScanCompleteListener;
import com.galsavik.lbs.mhere.data.MHereConstants;

import java.util.ArrayList;
import java.util.List;

public class WifiScanHelper {




    Context context;
    WifiManager wifiManager;
    ScanResultReceiver wifiscanner;
    List<ScanResult> wifiList;
    StringBuilder sb;
    ScanCompleteListener mListener;
    ArrayList<String> bssidList;
    ArrayList<Integer> signalStrList;
    /**
     * Guards the listener call so only the first delivered scan is reported.
     */
    boolean isFirstTime = true;
    String TAG = "WiFiManagerX";

    public WifiScanHelper(Context context, ScanCompleteListener listener) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mListener = listener;
        bssidList = new ArrayList<String>();
        signalStrList = new ArrayList<Integer>();
    }

    /**
     * Falls back to MHereConstants.UNKNOWN_MAC when the connection info has no MAC address.
     */
    public String getSelfMAC() {
       String macAddr=wifiManager.getConnectionInfo().getMacAddress();
       if(macAddr==null)
           macAddr= MHereConstants.UNKNOWN_MAC;
        return macAddr;
    }
    public String getWiFiBSSID() {

        return wifiManager.getConnectionInfo().getBSSID();
    }

    // Starts a scan; results arrive asynchronously through the listener
    public String getWiFiDeviceMAC() {
         String result = null;
        // With Wi-Fi disabled, no receiver is registered and no scan starts, so the listener is
        // never called.
        if (wifiManager.isWifiEnabled()) {
            // Removes the earlier receiver so two receivers never handle one broadcast. The
            // IllegalArgumentException is expected when onReceive has already unregistered it.
            if (wifiscanner != null) {
                try {
                    context.unregisterReceiver(wifiscanner);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            wifiscanner = new ScanResultReceiver();
            resumeReceive();
            wifiManager.startScan();

        }
        return result;
    }

    public void pauseReceive() {

if(wifiscanner!=null)
    context.unregisterReceiver(wifiscanner);
    }

    public void resumeReceive() {
 try {
            context.registerReceiver(wifiscanner,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch(Exception e) {
     e.printStackTrace();
        }
    }

    class ScanResultReceiver extends  BroadcastReceiver {
        @SuppressLint("UseValueOf")
        @Override
        public void onReceive(Context arg0, Intent arg1) 
     {
         try
         {
             // Unregisters before reading results so later scan broadcasts do not append to the
             // lists again.
             context.unregisterReceiver(this);
             sb = new  StringBuilder();
             wifiList = wifiManager.getScanResults();
	    if(wifiList!=null)
	    {
	    sb.append("\n        Number Of Wifi connections :"+wifiList.size()+"\n\n");
                for(int i = 0; i < wifiList.size(); i++)
	        {
	        	sb.append(   new Integer(i+1).toString() + ". ");
	        	sb.append(wifiList.get(i).SSID.toString() +" "+wifiList.get(i).BSSID.toString()+" "+wifiList.get(i).level+"    ");
	        	sb.append("\n\n");

	        	// Both lists grow together, so index i in each describes the same access point.
	        	// They are never cleared, so later scans append after earlier entries.
	        	signalStrList.add(wifiList.get(i).level);
	        	bssidList.add(wifiList.get(i).BSSID.toString());
	        }
	    }

	        if(isFirstTime==true){
	        	mListener.onScanComplete(bssidList,signalStrList);
	        	isFirstTime = false;
	        }

         }
         catch (Exception e) {

         }
        }
    }

}
