/*
 * Writes log4j messages to a log file on external storage through one lazily created shared
 * instance. The constructor configures the file output; if that throws, the static flag stays
 * false and every later log call retries the setup before writing. Each log call fetches or
 * creates the log4j Logger for the caller's class in logMap, then writes at the requested level.
 * Any failure is swallowed and only noted in the Android log.
 */
package com.galsavik.lbs.mhere.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import de.mindpipe.android.logging.log4j.LogConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class AppLogger {
	private final static String TAG="AppLogging";
	public static final String LOG_PATH = Environment.getExternalStorageDirectory() + File.separator +"/.mHere_logs/";
	public static final String LOG_FILE = LOG_PATH + "Logs.log";
	private HashMap<Class, Logger> logMap;
	private static AppLogger instance;
	private LogConfigurator logConfigurator;
	/**
	 * Static, while logMap belongs to the instance; it becomes true only after configure()
	 * finishes without throwing.
	 */
	private  static boolean isConfigureMemberVariable=false;
	
	DailyRollingFileAppender dst=null;
	
	
	private AppLogger() {
		
		configureMemberVariables();
	}
	
	private void configureMemberVariables() {
		try
		{
		
		// Each retry replaces logMap with an empty map, so Loggers cached before a failed setup
		// are looked up again.
		logMap = new HashMap<Class, Logger>();
		logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(LOG_FILE);
		logConfigurator.setMaxFileSize(1024);
		logConfigurator.configure();
		
		isConfigureMemberVariable=true;
		
		}catch(Throwable throwable)
		{
			String _throwable = "Exception in accessing SD Card";
			Log.v(TAG, _throwable);
			isConfigureMemberVariable=false;
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create just one instance.
	 */
	public static synchronized AppLogger getInstance() {
		
		if (instance == null) {
			instance = new AppLogger();
		}
		return instance;
	}

	/**
	 * Expects logMap to already hold a Logger for clazz, which log(Class, Level, String) puts in
	 * first; with no entry, get returns null and the NullPointerException is caught.
	 */
	private void logDebug(Class clazz, String message) {
		
		if(!isConfigureMemberVariable)
		{
			configureMemberVariables();
		}
		try
		{
		if(isConfigureMemberVariable)
		{
		logMap.get(clazz).debug(message);
		}
		}catch(Throwable throwable)
		{
			String _throwable = "Exception in Logging ";
			Log.v(TAG, _throwable);
		}
		}

	private void logError(Class clazz, String message) {
		
		if(!isConfigureMemberVariable)
		{
			configureMemberVariables();
		}
		try
		{
		if(isConfigureMemberVariable)
		{
		logMap.get(clazz).error(message);
		}
		}catch(Throwable throwable)
		{
			String _throwable = "Exception in Logging ";
			Log.v(TAG, _throwable);
		}
	}

	private void logInfo(Class clazz, String message) {
		
		if(!isConfigureMemberVariable)
		{
			configureMemberVariables();
		}
		try
		{
		if(isConfigureMemberVariable)
		{
		logMap.get(clazz).info(message);
		}
		}catch(Throwable throwable)
		{
			String _throwable = "Exception in Logging ";
			Log.v(TAG, _throwable);
		}
	}

	
	/**
	 * Levels are matched by identity against the three log4j constants, so any other level, such
	 * as WARN, writes nothing.
	 */
	public synchronized void log(Class clazz, Level level, String message) {
		
		if(!isConfigureMemberVariable)
		{
			configureMemberVariables();
		}
		try
		{
		if(isConfigureMemberVariable)
		{
		if (logMap.get(clazz) == null) {
			Logger logger = LogManager.getLogger(clazz);
			logMap.put(clazz, logger);
		}
		if (level == Level.INFO) {
			logInfo(clazz, message);
		} else if (level == Level.ERROR) {
			logError(clazz, message);
		} else if (level == Level.DEBUG) {
			logDebug(clazz, message);
		}
		}
		}catch(Throwable throwable)
		{
			String _throwable = "Exception in Logging ";
			Log.v(TAG, _throwable);
		}
		}
	
	/**
	 * Dumps each cached class and its Logger to the Android debug log.
	 */
	public synchronized void logMapPrinter(){
		for (Map.Entry entry : logMap.entrySet()) {
	        Log.d("hash Map Value is  : ",
	            entry.getKey() + " and " + entry.getValue());
	    }
	}
	
	/**
	 * Prints the exception's stack trace into a string and writes it as one error-level message.
	 */
	public synchronized void log(Class clazz, Exception e) {
		
		if(!isConfigureMemberVariable)
		{
			configureMemberVariables();
		}
		try
		{
		if(isConfigureMemberVariable)
		{
		StringWriter writer = new StringWriter();
		 PrintWriter printWriter = new PrintWriter(writer);
		 e.printStackTrace(printWriter);
		
		String message = writer.toString(); // stack trace as a string
		if (logMap.get(clazz) == null) {
			logMap.put(clazz, LogManager.getLogger(clazz));
		}
		logMap.get(clazz).error(message);
		
		}
		}catch(Throwable throwable)
		{
			String _throwable = "Exception in Logging ";
			Log.v(TAG, _throwable);
		}
	}
	

	
	
}
