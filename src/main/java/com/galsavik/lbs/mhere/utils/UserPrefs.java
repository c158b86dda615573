/*
 * Reads and writes typed values in one app-wide SharedPreferences file whose name comes from a
 * string resource, and resolves each key from the resource id the caller passes. No state is held
 * here: every call fetches the file and the key again through the application context. Getters
 * return the caller's default when a key is absent, and string getters default to the empty
 * string. Setters open an editor, put one value and commit synchronously. The encoded pair passes
 * strings through CryptoUtils2, so the stored text differs from what callers read and write.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.SharedPreferences;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;

public class UserPrefs {
    //------------------------------------------------------------------------------
    //		Retrieving preferences
    //

    public static boolean getBoolean2(int strid, boolean defaultValue){
        // Mode 0 is Context.MODE_PRIVATE. If a key was stored under a different type, the typed
        // getter throws ClassCastException instead of returning the default.
        return MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).getBoolean(MHApplication.getContext().getResources().getString(strid), defaultValue);
    }

    public static float getFloat2(int strid, float defaultValue){
        return MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).getFloat(MHApplication.getContext().getResources().getString(strid), defaultValue);
    }

    public static int getInt2(int strid, int defaultValue){
        return MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).getInt(MHApplication.getContext().getResources().getString(strid), defaultValue);
    }

    public static long getLong2(int strid, long defaultValue){
        return MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).getLong(MHApplication.getContext().getResources().getString(strid), defaultValue);
    }

    public static String getString2(int strid){

        // An absent key yields the empty string rather than null.
        return MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).getString(MHApplication.getContext().getResources().getString(strid),	"");
    }

    public static String getDecodedString(int strId){

        String temp = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).getString(MHApplication.getContext().getResources().getString(strId),	"");

        // An empty stored value, which includes an absent key, skips decryption and returns empty.
        // A decryption failure is logged and also ends in empty, so callers cannot tell a missing
        // value from an unreadable one.
        if(!temp.equals("")){
            try {
                // Trimming removes any whitespace around the decrypted text, so values with
                // leading or trailing spaces do not round-trip exactly.
                return CryptoUtils2.decrypt(temp).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";

    }
    //------------------------------------------------------------------------------
    //		Storing preferences
    //

    public static void putBoolean(int strid, boolean value){

        // Every setter uses the same open-editor, put, commit sequence; only the put call differs.
        SharedPreferences.Editor editor = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).edit();

        // The try guards the key lookup and the put. If the resource id is unknown, getString
        // throws Resources.NotFoundException, which is logged, and commit still runs with nothing
        // changed.
        try {
            editor.putBoolean(MHApplication.getContext().getResources().getString(strid), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit() writes to disk on the calling thread, and its boolean result is discarded.
        editor.commit();
    }

    public static void putFloat(int strid, float value){

        SharedPreferences.Editor editor = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).edit();

        try {
            editor.putFloat(MHApplication.getContext().getResources().getString(strid), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public static void putInt(int strid, int value){

        SharedPreferences.Editor editor = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).edit();

        try {
            editor.putInt(MHApplication.getContext().getResources().getString(strid), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public static void putLong(int strid, long value){

        SharedPreferences.Editor editor = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).edit();

        try {
            editor.putLong(MHApplication.getContext().getResources().getString(strid), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public static void putString(int strid, String value){

        SharedPreferences.Editor editor = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).edit();

        try {
            // In SharedPreferences, putting a null string is equivalent to removing the key, so
            // getString2 then returns empty.
            editor.putString(MHApplication.getContext().getResources().getString(strid), value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();

    }

    /**
     * Stores CryptoUtils2.encrypt(value) under the key. If encryption throws, nothing is written
     * and the old value remains.
     */
    public static void putEncodedString(int strid, String value){

        SharedPreferences.Editor editor = MHApplication.getContext().getSharedPreferences(MHApplication.getContext().getResources().getString(R.string.sharepref_userdata), 0).edit();

        try {
            editor.putString(MHApplication.getContext().getResources().getString(strid), CryptoUtils2.encrypt(value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();

    }
}
