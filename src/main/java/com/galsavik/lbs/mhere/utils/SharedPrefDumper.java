/*
 * Writes stored app state to the debug log through DebugLog.v. Two methods read the same set of
 * preference entries through SharedPrefHelper and log them as one labelled block each. A third
 * method reads the team member rows through DbOperations and logs one block per member. The two
 * preference dumps differ only in the string getter they call: printSharedPrefData uses getString
 * for most strings and getRawString for three, while printSharedPrefEncryptedData uses
 * getRawString for every string, so logging both lets the two readings of each entry be compared
 * line by line. The class holds no state, so the methods can run in any order.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.Context;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.pojos.TeamMember;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields, so each call reads the preferences or the database
 * afresh and nothing carries over between calls.
 */
public class SharedPrefDumper {
    /**
     * Reads every entry first and then makes a single DebugLog.v call, so the whole dump arrives
     * as one log message rather than one message per entry.
     */
    public static void printSharedPrefData(Context context) {
        // The domain name is read with getRawString even here, where most string entries go
        // through getString. The device PIN and the key below are the only other strings read this
        // way, so these three lines read the same way in both dumps.
        String domainId = SharedPrefHelper.getRawString(R.string.sharepref_domainname);
        // The LBS identity and the remaining plain strings go through getString. That is the
        // getter the encrypted dump replaces with getRawString, so these are the lines that can
        // differ between the two outputs.
        String LBSId = SharedPrefHelper.getString(R.string.sharepref_lbs_identityid);
        String lastLat = SharedPrefHelper.getString(R.string.sharepref_last_location_lat);
        String lastLon = SharedPrefHelper.getString(R.string.sharepref_last_location_lng);
        // Numeric and boolean entries pass an explicit fallback to the helper: 0L for longs, 0 for
        // ints and false for booleans. These typed getters are the same in both dumps, so their
        // lines only differ if the stored data changes between the two calls.
        Long lastLatLonTime = SharedPrefHelper.getLong(R.string.sharepref_last_location_time, 0L);
        String latUC = SharedPrefHelper.getString(R.string.sharepref_last_location_lat_uc);
        String lngUC = SharedPrefHelper.getString(R.string.sharepref_last_location_lng_uc);
        String addressUC = SharedPrefHelper.getString(R.string.sharepref_last_location_address_uc);
        String cityUC = SharedPrefHelper.getString(R.string.sharepref_last_location_city_uc);
        String stateUC = SharedPrefHelper.getString(R.string.sharepref_last_location_state_uc);
        String countryUC = SharedPrefHelper.getString(R.string.sharepref_last_location_country_uc);
        String locationIDUC = SharedPrefHelper.getString(R.string.sharepref_last_location_locationid_uc);
        String locationNameUC = SharedPrefHelper.getString(R.string.sharepref_last_location_locationname_uc);
        Boolean isCheckedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        String mobileNumber = SharedPrefHelper.getString(R.string.sharepref_mobilenumber);
        String employeeId = SharedPrefHelper.getString(R.string.sharepref_employeeid);
        String firstName = SharedPrefHelper.getString(R.string.sharepref_firstname);
        String lastName = SharedPrefHelper.getString(R.string.sharepref_lastname);
        String agentCode = SharedPrefHelper.getString(R.string.sharepref_agentcode);
        String accessToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
        String refreshToken = SharedPrefHelper.getString(R.string.sharepref_refreshtoken);
        Long lastLoginTime = SharedPrefHelper.getLong(R.string.sharepref_lastlogintime, 0L);
        String gcmDevicePin = SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin);
        // Sync status, reminder status and the seven weekday entries below are logged as plain int
        // values with no mapping to names, so the log shows the stored numbers directly.
        int syncStatus = SharedPrefHelper.getInt(R.string.sharepref_syncstatus, 0);
        int reminderStatus = SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0);
        int monday = SharedPrefHelper.getInt(R.string.sharepref_monday, 0);
        int tuesday = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0);
        int wednesday = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0);
        int thursday = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0);
        int friday = SharedPrefHelper.getInt(R.string.sharepref_friday, 0);
        int saturday = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0);
        int sunday = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0);
        String lastPOIfetchLat = SharedPrefHelper.getString(R.string.sharepref_lastPOIfetchLat);
        String lastPOIfetchLon = SharedPrefHelper.getString(R.string.sharepref_lastPOIfetchLon);
        Long lastPOIfetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastPOIfetchTime, 0L);
        String lastLoginDate = SharedPrefHelper.getString(R.string.sharepref_lastlogindate);
        int mandatoryLogout = SharedPrefHelper.getInt(R.string.sharepref_mandatorylogout, 0);
        // Mark-in and mark-out times are stored as separate hour and minute ints and printed on
        // four separate lines. Nothing here joins them into a clock time, so an hour of 9 and a
        // minute of 5 appear as 9 and 5 on different lines.
        int hourMarkIn = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, 0);
        int hourMarkOut = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, 0);
        int minuteMarkIn = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0);
        int minuteMarkOut = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0);
        Long lastTMFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
        // The reminder, marked and check times are Long values logged through String.valueOf. Each
        // appears as its raw number with no date formatting, so a value of 0 prints as 0.
        Long reminderMarkIn = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_in, 0L);
        Long reminderMarkOut = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_out, 0L);
        Long markedDate = SharedPrefHelper.getLong(R.string.sharepref_time_marked, 0L);
        Long markedInDate = SharedPrefHelper.getLong(R.string.sharepref_time_markedin, 0L);
        int mapType = SharedPrefHelper.getInt(R.string.sharepref_maptype, 0);
        String employeeType = SharedPrefHelper.getString(R.string.sharepref_emptype);
        String workLocationID = SharedPrefHelper.getString(R.string.sharepref_wid);
        Long authorizationCheckedTime = SharedPrefHelper.getLong(R.string.sharepref_time_authchk, 0L);
        Long versionCheckedTime = SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0L);
        // The boolean is printed through String.valueOf and so appears as the word true or false.
        Boolean isVersionLatest = SharedPrefHelper.getBoolean(R.string.sharepref_latest_versionchk, false);
        String widName = SharedPrefHelper.getString(R.string.sharepref_wid_name);
        String widAddress = SharedPrefHelper.getString(R.string.sharepref_wid_address);
        String widLat = SharedPrefHelper.getString(R.string.sharepref_wid_lat);
        String widLng = SharedPrefHelper.getString(R.string.sharepref_wid_lon);
        String widCategory = SharedPrefHelper.getString(R.string.sharepref_wid_category);
        String widCity = SharedPrefHelper.getString(R.string.sharepref_wid_city);
        String widState = SharedPrefHelper.getString(R.string.sharepref_wid_state);
        String widCountry = SharedPrefHelper.getString(R.string.sharepref_wid_country);
        String widSubCategory = SharedPrefHelper.getString(R.string.sharepref_wid_subcat);
        String widRadius = SharedPrefHelper.getString(R.string.sharepref_wid_radius);
        // The key entry is read with getRawString, the same call the encrypted dump makes for it.
        String key = SharedPrefHelper.getRawString(R.string.sharepref_KEY);
        String emailId = SharedPrefHelper.getString(R.string.sharepref_emailid);
        String name = SharedPrefHelper.getString(R.string.sharepref_name);
        String scope = SharedPrefHelper.getString(R.string.sharepref_scope);

        // Builds one string of Label : value pairs joined by newlines, one pair for each of the 66
        // values read above, in an order that differs from the read order. A new entry therefore
        // needs both a read line and a label placed where it should appear in the output. Java
        // string concatenation renders a null String as the text null, so a missing string entry
        // prints as, for example, EmailId : null. The final Scope pair has no trailing newline.
        // Some labels differ from the variable names: agentCode appears as uid, gcmDevicePin as
        // DevicePIN, and markedDate as TimeMarked.
        DebugLog.v(SharedPrefDumper.class, "DomainID : " + domainId + "\n" +
                "LBSId : " + LBSId + "\n" + "MobileNumber : " + mobileNumber + "\n" +
                "EmpID : " + employeeId + "\n" + "FirstName : " + firstName + "\n" +
                "LastName : " + lastName + "\n" +
                "CityUC : " + cityUC + "\n" + "StateUC : " + stateUC + "\n" +
                "CountryUC : " + countryUC + "\n" +
                "LastLat : " + lastLat + "\n" + "LastLon : " + lastLon + "\n" +
                "LastLatLonTime : " + lastLatLonTime.toString() + "\n" + "LatUC : " + latUC + "\n" +
                "LngUC : " + lngUC + "\n" +
                "AddressUC : " + addressUC + "\n" + "DevicePIN : " + gcmDevicePin + "\n" +
                "LocationIDUC : " + locationIDUC + "\n" +
                "LocationNameUC : " + locationNameUC + "\n" + "CheckedIn : " +
                String.valueOf(isCheckedIn) + "\n" +
                "RefreshToken : " + refreshToken + "\n" + "LastLoginTime : " +
                lastLoginTime.toString() + "\n" + "SyncStatus : " + syncStatus + "\n" +
                "LastPOILat : " + lastPOIfetchLat + "\n" +
                "LastPOILon : " + lastPOIfetchLon + "\n" + "LastPOITime : " +
                lastPOIfetchTime.toString() + "\n" +
                "accessToken : " + accessToken + "\n" + "uid : " + agentCode + "\n" +
                "Mandatory Logout : " + mandatoryLogout + "\n" +
                "Reminder Status : " + reminderStatus + "\n" + "Monday : " + monday + "\n" +
                "Tuesday : " + tuesday + "\n" + "Wednesday : " + wednesday + "\n" +
                "Thursday : " + thursday + "\n" + "Friday : " + friday + "\n" +
                "Saturday : " + saturday + "\n" + "Sunday : " + sunday + "\n" +
                "LastLoginDate : " + lastLoginDate + "\n" + "HourMarkIn : " + hourMarkIn + "\n" +
                "HourMarkOut : " + hourMarkOut + "\n" + "MinuteMarkIn : " + minuteMarkIn + "\n" +
                "MinuteMarkOut : " + minuteMarkOut + "\n" +
                "LastTMTimeFetched : " + String.valueOf(lastTMFetchTime) + "\n" +
                "ReminderMarkIn : " + String.valueOf(reminderMarkIn) + "\n" +
                " ReminderMarkOut : " + String.valueOf(reminderMarkOut) + "\n" +
                "TimeMarked : " + String.valueOf(markedDate) + "\n" +
                "TimeMarkedIn : " + String.valueOf(markedInDate) + "\n" +
                "MapType : " + mapType + "\n" + "EmployeeType : " + employeeType + "\n" +
                "WorkLocationID : " + workLocationID + "\n" +"AuthCheckTime : " +
                String.valueOf(authorizationCheckedTime) + "\n" +"VersionCheckTime : " +
                String.valueOf(versionCheckedTime) + "\n" + "IsVersionLatest : " +
                String.valueOf(isVersionLatest) + "\n" + "WidName : " + widName + "\n" +
                "WidAddress : " + widAddress + "\n" + "WidLat : " + widLat + "\n" + "WidLng : " +
                widLng + "\n" + "WidCategory : " + widCategory + "\n" + "WidCity : " + widCity + "\n" +
                "WidState : " + widState + "\n" + "WidCountry : " + widCountry + "\n" +
                "WidSubCategory : " + widSubCategory + "\n" + "WidRadius : " + widRadius + "\n" +
                "Key : " + key + "\n" + "EmailId : " + emailId + "\n" +"Name : " + name + "\n" +
                "Scope : " + scope, false);
    }

    /**
     * Repeats the reads of printSharedPrefData but calls getRawString for every string entry, then
     * logs them with the same label layout. The two outputs can be lined up only while the layouts
     * match, so a change to one format string needs the same change in the other.
     */
    public static void printSharedPrefEncryptedData(Context context) {
        String domainId = SharedPrefHelper.getRawString(R.string.sharepref_domainname);
        String LBSId = SharedPrefHelper.getRawString(R.string.sharepref_lbs_identityid);
        String lastLat = SharedPrefHelper.getRawString(R.string.sharepref_last_location_lat);
        String lastLon = SharedPrefHelper.getRawString(R.string.sharepref_last_location_lng);
        // Longs, ints and booleans use the same getters and fallbacks as in printSharedPrefData;
        // only the string getter differs in this method.
        Long lastLatLonTime = SharedPrefHelper.getLong(R.string.sharepref_last_location_time, 0L);
        String latUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_lat_uc);
        String lngUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_lng_uc);
        String addressUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_address_uc);
        String cityUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_city_uc);
        String stateUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_state_uc);
        String countryUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_country_uc);
        String locationIDUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_locationid_uc);
        String locationNameUC = SharedPrefHelper.getRawString(R.string.sharepref_last_location_locationname_uc);
        Boolean isCheckedIn = SharedPrefHelper.getBoolean(R.string.sharepref_ischeckedin, false);
        // The mobile number is read with getRawString like the other strings in this method, so
        // its line shows what getRawString returns.
        String mobileNumber = SharedPrefHelper.getRawString(R.string.sharepref_mobilenumber);
        String employeeId = SharedPrefHelper.getRawString(R.string.sharepref_employeeid);
        String firstName = SharedPrefHelper.getRawString(R.string.sharepref_firstname);
        String lastName = SharedPrefHelper.getRawString(R.string.sharepref_lastname);
        String agentCode = SharedPrefHelper.getRawString(R.string.sharepref_agentcode);
        String accessToken = SharedPrefHelper.getRawString(R.string.sharepref_accesstoken);
        String refreshToken = SharedPrefHelper.getRawString(R.string.sharepref_refreshtoken);
        Long lastLoginTime = SharedPrefHelper.getLong(R.string.sharepref_lastlogintime, 0L);
        String gcmDevicePin = SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin);
        int syncStatus = SharedPrefHelper.getInt(R.string.sharepref_syncstatus, 0);
        int reminderStatus = SharedPrefHelper.getInt(R.string.sharepref_reminderstatus, 0);
        int monday = SharedPrefHelper.getInt(R.string.sharepref_monday, 0);
        int tuesday = SharedPrefHelper.getInt(R.string.sharepref_tuesday, 0);
        int wednesday = SharedPrefHelper.getInt(R.string.sharepref_wednesday, 0);
        int thursday = SharedPrefHelper.getInt(R.string.sharepref_thursday, 0);
        int friday = SharedPrefHelper.getInt(R.string.sharepref_friday, 0);
        int saturday = SharedPrefHelper.getInt(R.string.sharepref_saturday, 0);
        int sunday = SharedPrefHelper.getInt(R.string.sharepref_sunday, 0);
        String lastPOIfetchLat = SharedPrefHelper.getRawString(R.string.sharepref_lastPOIfetchLat);
        String lastPOIfetchLon = SharedPrefHelper.getRawString(R.string.sharepref_lastPOIfetchLon);
        Long lastPOIfetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastPOIfetchTime, 0L);
        String lastLoginDate = SharedPrefHelper.getRawString(R.string.sharepref_lastlogindate);
        int mandatoryLogout = SharedPrefHelper.getInt(R.string.sharepref_mandatorylogout, 0);
        int hourMarkIn = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_in, 0);
        int hourMarkOut = SharedPrefHelper.getInt(R.string.sharepref_hour_mark_out, 0);
        int minuteMarkIn = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_in, 0);
        int minuteMarkOut = SharedPrefHelper.getInt(R.string.sharepref_minute_mark_out, 0);
        Long lastTMFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
        Long reminderMarkIn = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_in, 0L);
        Long reminderMarkOut = SharedPrefHelper.getLong(R.string.sharepref_remindertime_mark_out, 0L);
        Long markedDate = SharedPrefHelper.getLong(R.string.sharepref_time_marked, 0L);
        Long markedInDate = SharedPrefHelper.getLong(R.string.sharepref_time_markedin, 0L);
        int mapType = SharedPrefHelper.getInt(R.string.sharepref_maptype, 0);
        String employeeType = SharedPrefHelper.getRawString(R.string.sharepref_emptype);
        String workLocationID = SharedPrefHelper.getRawString(R.string.sharepref_wid);
        Long authorizationCheckedTime = SharedPrefHelper.getLong(R.string.sharepref_time_authchk, 0L);
        Long versionCheckedTime = SharedPrefHelper.getLong(R.string.sharepref_time_versionchk, 0L);
        Boolean isVersionLatest = SharedPrefHelper.getBoolean(R.string.sharepref_latest_versionchk, false);
        String widName = SharedPrefHelper.getRawString(R.string.sharepref_wid_name);
        String widAddress = SharedPrefHelper.getRawString(R.string.sharepref_wid_address);
        String widLat = SharedPrefHelper.getRawString(R.string.sharepref_wid_lat);
        String widLng = SharedPrefHelper.getRawString(R.string.sharepref_wid_lon);
        String widCategory = SharedPrefHelper.getRawString(R.string.sharepref_wid_category);
        String widCity = SharedPrefHelper.getRawString(R.string.sharepref_wid_city);
        String widState = SharedPrefHelper.getRawString(R.string.sharepref_wid_state);
        String widCountry = SharedPrefHelper.getRawString(R.string.sharepref_wid_country);
        String widSubCategory = SharedPrefHelper.getRawString(R.string.sharepref_wid_subcat);
        String widRadius = SharedPrefHelper.getRawString(R.string.sharepref_wid_radius);
        // Besides the domain name and device PIN, the key is the only string line that is read the
        // same way in both dumps, because printSharedPrefData also uses getRawString for it.
        String key = SharedPrefHelper.getRawString(R.string.sharepref_KEY);
        String emailId = SharedPrefHelper.getRawString(R.string.sharepref_emailid);
        String name = SharedPrefHelper.getRawString(R.string.sharepref_name);
        String scope = SharedPrefHelper.getRawString(R.string.sharepref_scope);

        // Produces the same 66 Label : value lines in the same order as the first dump, including
        // the uid label for agentCode, so the two messages can be compared entry by entry. A null
        // string again prints as null.
        DebugLog.v(SharedPrefDumper.class, "DomainID : " + domainId + "\n" +
                "LBSId : " + LBSId + "\n" + "MobileNumber : " + mobileNumber + "\n" +
                "EmpID : " + employeeId + "\n" + "FirstName : " + firstName + "\n" +
                "LastName : " + lastName + "\n" +
                "CityUC : " + cityUC + "\n" + "StateUC : " + stateUC + "\n" +
                "CountryUC : " + countryUC + "\n" +
                "LastLat : " + lastLat + "\n" + "LastLon : " + lastLon + "\n" +
                "LastLatLonTime : " + lastLatLonTime.toString() + "\n" + "LatUC : " + latUC + "\n" +
                "LngUC : " + lngUC + "\n" +
                "AddressUC : " + addressUC + "\n" + "DevicePIN : " + gcmDevicePin + "\n" +
                "LocationIDUC : " + locationIDUC + "\n" +
                "LocationNameUC : " + locationNameUC + "\n" + "CheckedIn : " +
                String.valueOf(isCheckedIn) + "\n" +
                "RefreshToken : " + refreshToken + "\n" + "LastLoginTime : " +
                lastLoginTime.toString() + "\n" + "SyncStatus : " + syncStatus + "\n" +
                "LastPOILat : " + lastPOIfetchLat + "\n" +
                "LastPOILon : " + lastPOIfetchLon + "\n" + "LastPOITime : " +
                lastPOIfetchTime.toString() + "\n" +
                "accessToken : " + accessToken + "\n" + "uid : " + agentCode + "\n" +
                "Mandatory Logout : " + mandatoryLogout + "\n" +
                "Reminder Status : " + reminderStatus + "\n" + "Monday : " + monday + "\n" +
                "Tuesday : " + tuesday + "\n" + "Wednesday : " + wednesday + "\n" +
                "Thursday : " + thursday + "\n" + "Friday : " + friday + "\n" +
                "Saturday : " + saturday + "\n" + "Sunday : " + sunday + "\n" +
                "LastLoginDate : " + lastLoginDate + "\n" + "HourMarkIn : " + hourMarkIn + "\n" +
                "HourMarkOut : " + hourMarkOut + "\n" + "MinuteMarkIn : " + minuteMarkIn + "\n" +
                "MinuteMarkOut : " + minuteMarkOut + "\n" +
                "LastTMTimeFetched : " + String.valueOf(lastTMFetchTime) + "\n" +
                "ReminderMarkIn : " + String.valueOf(reminderMarkIn) + "\n" +
                " ReminderMarkOut : " + String.valueOf(reminderMarkOut) + "\n" +
                "TimeMarked : " + String.valueOf(markedDate) + "\n" +
                "TimeMarkedIn : " + String.valueOf(markedInDate) + "\n" +
                "MapType : " + mapType + "\n" + "EmployeeType : " + employeeType + "\n" +
                "WorkLocationID : " + workLocationID + "\n" +"AuthCheckTime : " +
                String.valueOf(authorizationCheckedTime) + "\n" +"VersionCheckTime : " +
                String.valueOf(versionCheckedTime) + "\n" + "IsVersionLatest : " +
                String.valueOf(isVersionLatest) + "\n" + "WidName : " + widName + "\n" +
                "WidAddress : " + widAddress + "\n" + "WidLat : " + widLat + "\n" + "WidLng : " +
                widLng + "\n" + "WidCategory : " + widCategory + "\n" + "WidCity : " + widCity + "\n" +
                "WidState : " + widState + "\n" + "WidCountry : " + widCountry + "\n" +
                "WidSubCategory : " + widSubCategory + "\n" + "WidRadius : " + widRadius + "\n" +
                "Key : " + key + "\n" + "EmailId : " + emailId + "\n" +"Name : " + name + "\n" +
                "Scope : " + scope, false);
    }

    /**
     * Loads the team member list and logs each member as a separate message. For example, a list
     * of three members gives three DebugLog.v calls prefixed 0, 1 and 2, and an empty list logs
     * nothing.
     */
    public static void printTeamMemberDb() {
        // MHereConstants.ALL is passed to the DbOperations query as its argument, and the members
        // are logged in the order the returned list holds them.
        ArrayList<TeamMember> teamMembers = DbOperations.getTeamMemberListFromDB(MHereConstants.ALL);
        // An index loop is used because the index itself is written into each message header.
        for (int i = 0; i < teamMembers.size(); i++) {
            // Builds twenty Label : value lines from the member's getters, calling
            // teamMembers.get(i) again for each one. A null getter result prints as null through
            // string concatenation, and DomainID ends the block without a trailing newline.
            String content = "Pernr : " + teamMembers.get(i).getPernr() + "\n" +
                    "EName : " + teamMembers.get(i).getEName() + "\n" +
                    "LastStatus : " + teamMembers.get(i).getLastStatus() + "\n" +
                    "DayType : " + teamMembers.get(i).getDayType() + "\n" +
                    "ShiftStart : " + teamMembers.get(i).getShiftStart() + "\n" +
                    "PunchIn : " + teamMembers.get(i).getPunchIn() + "\n" +
                    "PunchInLocID : " + teamMembers.get(i).getPunchInLocID() + "\n" +
                    "PunchInAdd : " + teamMembers.get(i).getPunchInAdd() + "\n" +
                    "ShiftEnd : " + teamMembers.get(i).getShiftEnd() + "\n" +
                    "PunchOut : " + teamMembers.get(i).getPunchOut() + "\n" +
                    "PunchOutLocID : " + teamMembers.get(i).getPunchOutLocID() + "\n" +
                    "PunchOutAdd : " + teamMembers.get(i).getPunchOutAdd() + "\n" +
                    "PictureURL : " + teamMembers.get(i).getPictureURL() + "\n" +
                    "PunchInLat : " + teamMembers.get(i).getPunchInLat() + "\n" +
                    "PunchInLon : " + teamMembers.get(i).getPunchInLon() + "\n" +
                    "PunchOutLat : " + teamMembers.get(i).getPunchOutLat() + "\n" +
                    "PunchOutLon : " + teamMembers.get(i).getPunchOutLon() + "\n" +
                    "EMail : " + teamMembers.get(i).getEMail() + "\n" +
                    "MobileNumber : " + teamMembers.get(i).getMobileNumber() + "\n" +
                    "DomainID : " + teamMembers.get(i).getDomainID();
            // Prefixes the block with the index and a newline, so member 0 starts with 0 : on its
            // own line, followed by Pernr : and the rest. The third argument is false, as in the
            // preference dumps.
            DebugLog.v(SharedPrefDumper.class, i + " : \n" + content, false);
        }
    }
}
