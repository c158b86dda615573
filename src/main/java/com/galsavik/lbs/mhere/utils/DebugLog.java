package com.galsavik.lbs.mhere.utils;

import android.util.Log;

import org.apache.log4j.Level;

/**
 * Logs to logcat with the calling class's simple name as tag. When writeToFile is true the same
 * message is also written to the app's log file through AppLogger.
 */
public class DebugLog {

    public static void v(Class clazz, String message, boolean writeToFile) {
        Log.v(clazz.getSimpleName(), String.valueOf(message));
        if (writeToFile) {
            AppLogger.getInstance().log(clazz, Level.DEBUG, message);
        }
    }

    public static void e(Class clazz, String message, boolean writeToFile) {
        Log.e(clazz.getSimpleName(), String.valueOf(message));
        if (writeToFile) {
            AppLogger.getInstance().log(clazz, Level.ERROR, message);
        }
    }

    public static void logVerbose(Class clazz, String message, boolean writeToFile) {
        v(clazz, message, writeToFile);
    }

    public static void logError(Class clazz, String message, boolean writeToFile) {
        e(clazz, message, writeToFile);
    }

    public static void logInfo(Class clazz, String message, boolean writeToFile) {
        Log.i(clazz.getSimpleName(), String.valueOf(message));
        if (writeToFile) {
            AppLogger.getInstance().log(clazz, Level.INFO, message);
        }
    }
}
