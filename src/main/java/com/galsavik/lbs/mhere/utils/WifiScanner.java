/*
 * Runs a Wi-Fi scan and hands the visible access points to a callback. startScan registers a
 * receiver for the scan-results broadcast and then asks WifiManager to scan. On the first
 * broadcast the receiver unregisters itself, appends each result's BSSID and signal level to two
 * parallel lists, builds a text log, and notifies the listener. If Wi-Fi is disabled, nothing is
 * registered and the listener is never called.
 */
package com.galsavik.lbs.mhere.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import callbacks.ScanCompleteListener;

public class WifiScanner {
    Context context;
    WifiManager wifiManager;
    ScanReceiver receiver;
    StringBuilder scanLog;
    List<ScanResult> scanResults;
    ScanCompleteListener resultListener;
    /**
     * Stays false after the first report, so a second startScan on the same instance still fills
     * the lists but no longer notifies the listener.
     */
    boolean firstScan = true;
    /**
     * Parallel to levelList: index i in both lists describes the same access point. Neither list
     * is ever cleared, so repeated scans append to earlier entries.
     */
    ArrayList<String> bssidList;
    ArrayList<Integer> levelList;

    public WifiScanner(Context context, ScanCompleteListener listener){
        this.context = context;
        wifiManager = (WifiManager)  context.getSystemService(Context.WIFI_SERVICE);
        resultListener = listener;
        bssidList = new ArrayList<>();
        levelList = new ArrayList<>();
    }

    public String startScan()
    {
        if(wifiManager.isWifiEnabled() == true)
        {
            // A fresh receiver is created for each scan because each receiver unregisters itself
            // after one broadcast.
            receiver = new ScanReceiver();

            registerReceiver();
            wifiManager.startScan();

        }
        // Always returns null; the results arrive asynchronously through the listener.
        return null;
    }

    public void registerReceiver(){
        try {
            context.registerReceiver(receiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ScanReceiver extends BroadcastReceiver{

        @SuppressLint("UseValueOf")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering before any other work makes the receiver handle exactly one broadcast,
            // even if the code below throws.
            WifiScanner.this.context.unregisterReceiver(this);
            try
            {
                scanLog = new StringBuilder();
                int i = 0;
                scanResults =  wifiManager.getScanResults();

                if(scanResults != null)
                {
                    // The log is rebuilt on each broadcast and only stored in a field; the
                    // listener receives the lists, not the log.
                    scanLog.append("\n        Number Of Wifi connections :"+scanResults.size()+"\n\n");
                    for(i = 0 ; i < scanResults.size();i++)
                    {
                        int j =  new Integer(i+1);
                        scanLog.append(j+".");
                        scanLog.append(" "+scanResults.get(i).SSID.toString()+" "+scanResults.get(i).BSSID.toString()+" "+scanResults.get(i).level+"    ");
                        scanLog.append("\n\n");

                        levelList.add(scanResults.get(i).level);
                        bssidList.add(scanResults.get(i).BSSID.toString());
                    }
                }
                // Only the first scan result is reported to the listener
                if (firstScan){
                    // The lists are passed by reference, so the listener sees any entries later
                    // scans append.
                    resultListener.onScanComplete(bssidList,levelList);
                    firstScan = false;
                }
            }catch(Exception e){}
        }
    }


}
