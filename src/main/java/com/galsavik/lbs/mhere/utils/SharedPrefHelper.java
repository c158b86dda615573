/*
 * Reads and writes values in one private SharedPreferences file, named by the string resource
 * R.string.sharepref_userdata and opened through MHApplication's context. Each call turns a string
 * resource id into the preference key and opens the store again, so no state is kept between
 * calls. Typed getters return the caller's default when the key is absent. Strings have two paths:
 * the raw pair stores text unchanged, while putString encrypts with CryptoUtils.encryptX and
 * getString decrypts with CryptoUtils.decryptX, so a key must be read with the same pair that
 * wrote it.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;

public class SharedPrefHelper {

	
	/**
	 * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
	 * the key holds another type, and that exception is not caught here.
	 */
	public static boolean getBoolean(int resourceId, boolean defaultValue) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		return settings.getBoolean(MHApplication.getContext().getResources()
				.getString(resourceId), defaultValue);
	}

	public static float getFloat(int resourceId, float defaultValue) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		return settings.getFloat(MHApplication.getContext().getResources()
				.getString(resourceId), defaultValue);
	}

	public static int getInt(int resourceId, int defaultValue) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		return settings.getInt(MHApplication.getContext().getResources()
				.getString(resourceId), defaultValue);
	}

	public static long getLong(int resourceId, long defaultValue) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		return settings.getLong(MHApplication.getContext().getResources()
				.getString(resourceId), defaultValue);
	}

	/**
	 * Returns "" when the key is absent and does no decryption, so reading a key written by
	 * putString gives back the encrypted text.
	 */
	public static String getRawString(int resourceId) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		return settings.getString(MHApplication.getContext().getResources()
				.getString(resourceId), "");
	}
	
	/**
	 * An absent or empty value comes back as "" without any decryption attempt. A decryption
	 * failure also yields "", so callers cannot tell a missing value from one that failed to
	 * decrypt. Successful results are trimmed of surrounding whitespace.
	 */
	public static String getString(int resourceId) 
	{
		SharedPreferences settings=MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata),Context.MODE_PRIVATE);
		String val=settings.getString(MHApplication.getContext().getResources().getString(resourceId),"");
		if(!val.equals(""))
		{
			try 
			{
				val=CryptoUtils.decryptX(val).trim();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				val="";
			}	
		}            
		return val;
	}

	/**
	 * The put sits inside the try, so a failing key lookup is only printed. The commit still runs
	 * on an editor with no changes, and the stored value is left as it was.
	 */
	public static void putBoolean(int resourceId, boolean bool) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();
		try {
			settingsEditor
					.putBoolean(MHApplication.getContext().getResources()
							.getString(resourceId), bool);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously on the calling thread, so the value is on disk before the
		// method returns.
		settingsEditor.commit();
	}

	public static void putFloat(int resourceId, float bool) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();
		try {
			settingsEditor
					.putFloat(MHApplication.getContext().getResources()
							.getString(resourceId), bool);
		} catch (Exception e) {
			e.printStackTrace();
		}
		settingsEditor.commit();
	}

	public static void putInt(int resourceId, int bool) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();
		try {
			settingsEditor
					.putInt(MHApplication.getContext().getResources()
							.getString(resourceId), bool);
		} catch (Exception e) {
			e.printStackTrace();
		}
		settingsEditor.commit();
	}

	public static void putLong(int resourceId, long bool) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();
		try {
			settingsEditor
					.putLong(MHApplication.getContext().getResources()
							.getString(resourceId), bool);
		} catch (Exception e) {
			e.printStackTrace();
		}
		settingsEditor.commit();
	}

	public static void putRawString(int resourceId, String value) {
		SharedPreferences settings = MHApplication.getContext()
				.getSharedPreferences(MHApplication.getContext().getResources()
						.getString(R.string.sharepref_userdata), Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();
		try {
			settingsEditor.putString(MHApplication.getContext().getResources()
					.getString(resourceId), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		settingsEditor.commit();
	}
	
	/**
	 * If encryptX throws, nothing new is stored and any earlier value stays in place. The failure
	 * shows only in the printed stack trace.
	 */
	public static void putString(int resourceId, String value) 
	{
		SharedPreferences settings=MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata),Context.MODE_PRIVATE);
		Editor settingsEditor=settings.edit();
		try
		{			
			settingsEditor.putString(MHApplication.getContext().getResources().getString(resourceId),CryptoUtils.encryptX(value));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		settingsEditor.commit();    
	}

}
