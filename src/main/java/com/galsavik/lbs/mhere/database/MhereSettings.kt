/*
 * A process-wide store of app settings and flags, kept in one private SharedPreferences file. Each
 * setting is a Pair of key name and the default returned when the key is absent, read and written
 * through a getter and setter pair. init must run before any accessor, since the preferences field
 * is set only there. Every setter goes through the private edit extension, so each write is
 * committed synchronously before the setter returns.
 */
package com.galsavik.lbs.mhere.database

import android.content.Context
import android.content.SharedPreferences

object MhereSettings {
    /**
     * Accessing this before init has run throws UninitializedPropertyAccessException, so every
     * getter and setter depends on init being called first.
     */
    private lateinit var preferences: SharedPreferences
    private const val NAME = "MhereKotlin"
    private const val MODE = Context.MODE_PRIVATE
    /**
     * The first element is the stored key and the second is the default handed back by the
     * matching getter when that key has never been written.
     */
    private val IS_FIRST_RUN_PREF = "is_first_run" to false
    private val FCM_TOKEN = "fcm_token" to ""
    private val IS_CHECK_IN = "is_check_in" to false
    private val IS_FIRST_CHECK_IN = "is_first_check_in" to false
    private val DOMAIN_NAME_FOR_CHECCKIN = "domain_name_for_checkin" to "NA"
    private val RGC_PINCODE = "rgc_pincode" to ""
    private val HOMEADDRESS_LAT = "homeadddresslat" to ""
    private val HOMEADDRESS_LON = "homeaddresslon" to ""
    private val WFHRADIUS = "wfhrdius" to "100"
    private val ISHOMEADDRESSUPDATE = "is_home_update" to false
    /**
     * The default is an Int, but the value is stored and read as a Long, so its getter widens it
     * with toLong and returns 0L when nothing is stored.
     */
    private val GETPROFILETIME = "get_profile_time" to 0
    private val SUNSETFLAG = "SUNSETFLAG" to 0
    private val LASTCHECKPOI = "LASTCHECKPOI" to ""
    /**
     * Unlike the other boolean flags, this one defaults to true until a value is written.
     */
    private val ISLASTCHECKPOI = "islastCheckpoi" to true
    private val ISMYPROFILECALLEDONTOUR = "my_profile_tour" to false


    @JvmStatic
    fun init(context: Context) {
        // SharedPreferences hands back the same instance for a given name within a process, so
        // calling init again only repoints the field at the same file.
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * SharedPreferences extension function, so we won't need to call edit() and commit()
     * ourselves on every SharedPreferences operation.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        // commit writes to disk on the calling thread, so each setter blocks until the write
        // finishes.
        editor.commit()
    }

    fun getDomainForCheckIn(): String? {
        // Returns "NA" until a domain is stored; if the setter is passed null, Android removes the
        // key, so this returns "NA" again.
        return preferences.getString(DOMAIN_NAME_FOR_CHECCKIN.first, DOMAIN_NAME_FOR_CHECCKIN.second)
    }

    fun setDomainForCheckIn(domainForCheckIn: String?) {
        preferences.edit { it.putString(DOMAIN_NAME_FOR_CHECCKIN.first, domainForCheckIn) }
    }

    fun getFcm_token(): String? {
        return preferences.getString(FCM_TOKEN.first, FCM_TOKEN.second)
    }

    fun setFcm_token(fcm_token: String?) {
        preferences.edit { it.putString(FCM_TOKEN.first, fcm_token) }
    }

    fun getFirstRun(): Boolean {
        return preferences.getBoolean(IS_FIRST_RUN_PREF.first, IS_FIRST_RUN_PREF.second)
    }

    fun setFirstRun(isFirstRun: Boolean) {
        preferences.edit { it.putBoolean(IS_FIRST_RUN_PREF.first, isFirstRun) }
    }

    fun getGetProfileTime(): Long {
        // The stored value is read with getLong, so it must have been written with putLong, as the
        // setter here does.
        return preferences.getLong(GETPROFILETIME.first, GETPROFILETIME.second.toLong())
    }

    fun setGetProfileTime(profileTime: Long) {
        preferences.edit { it.putLong(GETPROFILETIME.first, profileTime) }
    }

    fun getGetSunsetFlag(): Int {
        return preferences.getInt(SUNSETFLAG.first, SUNSETFLAG.second)
    }

    fun setGetSunsetFlag(sunsetFlag: Int) {
        preferences.edit { it.putInt(SUNSETFLAG.first, sunsetFlag) }
    }

    fun getHomeAddLat(): String? {
        return preferences.getString(HOMEADDRESS_LAT.first, HOMEADDRESS_LAT.second)
    }

    fun setHomeAddLat(homeAddLat: String?) {
        preferences.edit { it.putString(HOMEADDRESS_LAT.first, homeAddLat) }
    }

    fun getHomeAddLon(): String? {
        return preferences.getString(HOMEADDRESS_LON.first, HOMEADDRESS_LON.second)
    }

    fun setHomeAddLon(homeAddLon: String?) {
        preferences.edit { it.putString(HOMEADDRESS_LON.first, homeAddLon) }
    }

    fun getISLASTCHECKPOI(): Boolean {
        return preferences.getBoolean(ISLASTCHECKPOI.first, ISLASTCHECKPOI.second)
    }

    fun setISLASTCHECKPOI(isLastCheckPoi: Boolean) {
        preferences.edit { it.putBoolean(ISLASTCHECKPOI.first, isLastCheckPoi) }
    }

    fun getLastCheckPoi(): String? {
        return preferences.getString(LASTCHECKPOI.first, LASTCHECKPOI.second)
    }

    fun setLastCheckPoi(lastCheckPoi: String?) {
        preferences.edit { it.putString(LASTCHECKPOI.first, lastCheckPoi) }
    }

    fun getRcgPincode(): String? {
        return preferences.getString(RGC_PINCODE.first, RGC_PINCODE.second)
    }

    fun setRcgPincode(rcgPincode: String?) {
        preferences.edit { it.putString(RGC_PINCODE.first, rcgPincode) }
    }

    /**
     * The radius is kept as text with a default of "100", so callers must parse it themselves
     * before doing any arithmetic.
     */
    fun getWfhRadius(): String? {
        return preferences.getString(WFHRADIUS.first, WFHRADIUS.second)
    }

    fun setWfhRadius(wfhRadius: String?) {
        preferences.edit { it.putString(WFHRADIUS.first, wfhRadius) }
    }

    fun isCheckIn(): Boolean {
        return preferences.getBoolean(IS_CHECK_IN.first, IS_CHECK_IN.second)
    }

    fun setCheckIn(isCheckIn: Boolean) {
        preferences.edit { it.putBoolean(IS_CHECK_IN.first, isCheckIn) }
    }

    fun isFirstCheckIn(): Boolean {
        return preferences.getBoolean(IS_FIRST_CHECK_IN.first, IS_FIRST_CHECK_IN.second)
    }

    fun setFirstCheckIn(isFirstCheckIn: Boolean) {
        preferences.edit { it.putBoolean(IS_FIRST_CHECK_IN.first, isFirstCheckIn) }
    }

    fun isHomeAddressUpdate(): Boolean {
        return preferences.getBoolean(ISHOMEADDRESSUPDATE.first, ISHOMEADDRESSUPDATE.second)
    }

    fun setHomeAddressUpdate(isHomeAddressUpdate: Boolean) {
        preferences.edit { it.putBoolean(ISHOMEADDRESSUPDATE.first, isHomeAddressUpdate) }
    }

    fun isMYPROFILETOUR(): Boolean {
        // Returns false until setMYPROFILETOUR has stored a value under its key.
        return preferences.getBoolean(ISMYPROFILECALLEDONTOUR.first, ISMYPROFILECALLEDONTOUR.second)
    }

    fun setMYPROFILETOUR(isMYPROFILETOUR: Boolean) {
        preferences.edit { it.putBoolean(ISMYPROFILECALLEDONTOUR.first, isMYPROFILETOUR) }
    }

}
