/*
 * Turns JSON responses from server calls into app state: login fields go into shared preferences,
 * POI arrays into the static Poi.latestPOIs list and the database, team arrays into TeamMember
 * lists, and error bodies into ErrorInfo. parsePOIResponse reads the work-location values that
 * parseVerifyOTPResponse stores (and the id that parseMyDataResponse stores), so its merge uses
 * whatever values are already saved when it runs. The methods other than parseVerifyOTPResponse do
 * not declare JSONException but rethrow it unchanged through sneakyThrow, so a caller that wants
 * to handle a malformed response has to catch Exception rather than JSONException.
 */
package com.galsavik.lbs.mhere.data;

import android.content.Context;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.database.DbOperations;
import com.galsavik.lbs.mhere.pojos.ErrorInfo;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefDumper;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and the class has no fields; the state it writes lives in
 * SharedPrefHelper preferences, Poi.latestPOIs and the database.
 */
public class ResponseParser {

    /** Parse VerifyOTP response
     */
    public static void parseVerifyOTPResponse(Context caller,JSONObject response, final callbacks.TextCallback callback) {

        // The OTP-login flag is cleared before the null check, so even a null response resets it;
        // a null response then returns without calling either callback.
        SharedPrefHelper.putBoolean(R.string.sharepref_is_otp_login, false);
        if (response == null)
            return;

        try {
            // Each optional field is copied only when its key is present, so a missing key leaves
            // whatever value the preference already held.
            if(response.has(MHereConstants.LOGIN_JKEY_EMAILID))
                SharedPrefHelper.putString(R.string.sharepref_emailid,response.getString(MHereConstants.LOGIN_JKEY_EMAILID));
            if(response.has(MHereConstants.LOGIN_JKEY_NAME))
            SharedPrefHelper.putString(R.string.sharepref_name,response.getString(MHereConstants.LOGIN_JKEY_NAME));
            if(response.has(MHereConstants.LOGIN_JKEY_AGENTCODE))
            SharedPrefHelper.putString(R.string.sharepref_agentcode,response.getString(MHereConstants.LOGIN_JKEY_AGENTCODE));
            if(response.has(MHereConstants.LOGIN_JKEY_EMPID))
                SharedPrefHelper.putString(R.string.sharepref_employeeid,response.getString(MHereConstants.LOGIN_JKEY_EMPID));
            if(response.has(MHereConstants.LOGIN_JKEY_MOBILENUMBER))
             SharedPrefHelper.putString(R.string.sharepref_mobilenumber,response.getString(MHereConstants.LOGIN_JKEY_MOBILENUMBER));

            // A non-empty primary token wins; when it is empty or absent, verifiedAccessToken is
            // used if present. For example {primary: "", verifiedAccessToken: "v1"} stores v1 in
            // both token preferences and stamps the fetch time, while a response with neither
            // value leaves the stored token and fetch time unchanged.
            if(response.has(MHereConstants.LOGIN_JKEY_ACCESSTOKEN)){
                if(!response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN).equals("")){
                    SharedPrefHelper.putString(R.string.sharepref_accesstoken, response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                    // Both token preferences receive the same value, and the fetch time is written
                    // alongside to record when that token was stored.
                    SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, response.getString(MHereConstants.LOGIN_JKEY_ACCESSTOKEN));
                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime,System.currentTimeMillis());
                }
                else if(response.has("verifiedAccessToken")){
                    SharedPrefHelper.putString(R.string.sharepref_accesstoken, response.getString("verifiedAccessToken"));
                    SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, response.getString("verifiedAccessToken"));
                    SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime,System.currentTimeMillis());
                }
            }
            else if(response.has("verifiedAccessToken")){
                SharedPrefHelper.putString(R.string.sharepref_accesstoken, response.getString("verifiedAccessToken"));
                SharedPrefHelper.putString(R.string.sharepref_accesstoken_for_FR, response.getString("verifiedAccessToken"));
                SharedPrefHelper.putLong(R.string.sharepref_accesstoken_fetchtime,System.currentTimeMillis());
            }

            if(response.has(MHereConstants.LOGIN_JKEY_WORKLOCATION_ID))
            SharedPrefHelper.putString(R.string.sharepref_wid,response.getString(MHereConstants.LOGIN_JKEY_WORKLOCATION_ID));

            if(response.has(MHereConstants.LOGIN_JKEY_EMPTYPE))
                AppHelper.saveEmpType(response);

            if(response.has(MHereConstants.LOGIN_JKEY_SCOPE))
            SharedPrefHelper.putString(R.string.sharepref_scope,response.getString(MHereConstants.LOGIN_JKEY_SCOPE));

            if(response.has(MHereConstants.LOGIN_JKEY_POI)){
                // getJSONArray sits outside the inner try, so a POI value that is not an array
                // ends the whole parse through the outer catch, skipping the ad fields and
                // reporting failure.
                JSONArray poi = response.getJSONArray(MHereConstants.LOGIN_JKEY_POI);

                try {
                    // Only the first POI is read; an empty array makes getJSONObject(0) throw,
                    // which the catch-all below logs and swallows so the remaining fields are
                    // still stored.
                    JSONObject poiObject = poi.getJSONObject(0);
                    if (poi.toString() != "") {
                        // These work-location preferences are what parsePOIResponse later reads to
                        // override or build the work-location entry.
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_LAT))
                            SharedPrefHelper.putString(R.string.sharepref_wid_lat, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_LAT));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_LON))
                            SharedPrefHelper.putString(R.string.sharepref_wid_lon, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_LON));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_CATEGORY))
                            SharedPrefHelper.putString(R.string.sharepref_wid_category, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_CATEGORY));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_SUB_CATEGORY))
                            SharedPrefHelper.putString(R.string.sharepref_wid_subcat, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_SUB_CATEGORY));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_NAME))
                            SharedPrefHelper.putString(R.string.sharepref_wid_name, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_NAME));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_ADDRESS))
                            SharedPrefHelper.putString(R.string.sharepref_wid_address, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_ADDRESS));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_CITY))
                            SharedPrefHelper.putString(R.string.sharepref_wid_city, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_CITY));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_STATE))
                            SharedPrefHelper.putString(R.string.sharepref_wid_state, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_STATE));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_COUNTRY))
                            SharedPrefHelper.putString(R.string.sharepref_wid_country, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_COUNTRY));
                        if(poiObject.has(MHereConstants.LOGIN_JKEY_POI_RADIUS))
                            SharedPrefHelper.putString(R.string.sharepref_wid_radius, poiObject.getString(MHereConstants.LOGIN_JKEY_POI_RADIUS));
                    }
                } catch (Exception e) {
                    DebugLog.e(caller.getClass(), "POI is empty", true);
                }
            }

            // Ad fields sit in their own try so a malformed ad object is only printed and does not
            // block the success callback.
            try {
                // Save AD Data to Shared Preference
                if(response.has(MHereConstants.LOGIN_JKEY_AD)){
                    JSONObject hAdvInfo = response.getJSONObject(MHereConstants.LOGIN_JKEY_AD);

                    if(hAdvInfo.has(MHereConstants.LOGIN_JKEY_AD_SHOWBANNER))
                        SharedPrefHelper.putString(R.string.sharepref_ad_is_visible,hAdvInfo.getString(MHereConstants.LOGIN_JKEY_AD_SHOWBANNER));
                    if(hAdvInfo.has(MHereConstants.LOGIN_JKEY_AD_IMAGEURL))
                        SharedPrefHelper.putString(R.string.sharepref_ad_image_url,hAdvInfo.getString(MHereConstants.LOGIN_JKEY_AD_IMAGEURL));
                    if(hAdvInfo.has(MHereConstants.LOGIN_JKEY_AD_MSG))
                        SharedPrefHelper.putString(R.string.sharepref_ad_msg,hAdvInfo.getString(MHereConstants.LOGIN_JKEY_AD_MSG));
                    if(hAdvInfo.has(MHereConstants.LOGIN_JKEY_AD_URL))
                        SharedPrefHelper.putString(R.string.sharepref_ad_link,hAdvInfo.getString(MHereConstants.LOGIN_JKEY_AD_URL));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callbacks fire only when the FR flag is false; with it set, neither success nor
            // failure is reported from here.
            if(!SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled,false)){
                callback.onThreadSuccess("");
            }

            // Stored preferences are dumped after the callback, and only on the success path.
            SharedPrefDumper.printSharedPrefData(caller);

        } catch (JSONException e) {
            e.printStackTrace();
            if(!SharedPrefHelper.getBoolean(R.string.sharepref_is_FR_enabled,false)){
                callback.onThreadFailure("");
            }
        }
    }

    /** Parse MyData response
     *
     * @throws JSONException
     */
    public static void parseMyDataResponse(JSONObject response) {

        try {
            // The work location id key is required: if it is missing getString throws and the
            // JSONException is rethrown unchecked. The id is stored before saveEmpType runs.
            SharedPrefHelper.putString(R.string.sharepref_wid, response.getString(MHereConstants.MISC_JKEY_EMP_WORKLOCATION_ID));
            AppHelper.saveEmpType(response);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** Parse POI response
     *
     * @throws JSONException
     */
    public static void parsePOIResponse(JSONArray data) {

        // Poi.latestPOIs is shared static state cleared up front, so if a later entry throws, the
        // list keeps only the entries added before the failure and nothing is saved to the
        // database.
        try {

            // store data into POI class objects
            Poi.latestPOIs.clear();

            // Stored work-location values are read once before the loop and reused both for
            // overriding a matching server entry and for building one when none matches.
            String wName = SharedPrefHelper.getString(R.string.sharepref_wid_name);
            String wAddress = SharedPrefHelper.getString(R.string.sharepref_wid_address);
            String wLat = SharedPrefHelper.getString(R.string.sharepref_wid_lat);
            String wLon = SharedPrefHelper.getString(R.string.sharepref_wid_lon);
            String wCity = SharedPrefHelper.getString(R.string.sharepref_wid_city);
            String wState = SharedPrefHelper.getString(R.string.sharepref_wid_state);
            String wCountry = SharedPrefHelper.getString(R.string.sharepref_wid_country);
            String wCategory = SharedPrefHelper.getString(R.string.sharepref_wid_category);
            String wId = SharedPrefHelper.getString(R.string.sharepref_wid);
            String wRadius = SharedPrefHelper.getString(R.string.sharepref_wid_radius);

            boolean isWidExists = false;

            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                Poi poi = new Poi();
                // getDouble throws when lat or lon is missing, which aborts the whole parse. An
                // entry with lat or lon exactly 0 is skipped.
                if(obj.getDouble(MHereConstants.POI_JKEY_LAT) != 0 && obj.getDouble(MHereConstants.POI_JKEY_LON) != 0){

                    // Apart from lat and lon, every key is optional and a field whose key is
                    // absent is not set on the Poi.
                    if(obj.has(MHereConstants.POI_JKEY_POIID))
                        poi.setPoiId(obj.getString(MHereConstants.POI_JKEY_POIID));
                    if(obj.has(MHereConstants.POI_JKEY_LAT))
                        poi.setLat(obj.getDouble(MHereConstants.POI_JKEY_LAT));
                    if(obj.has(MHereConstants.POI_JKEY_LON))
                        poi.setLon(obj.getDouble(MHereConstants.POI_JKEY_LON));
                    if(obj.has(MHereConstants.POI_JKEY_CATEGORY))
                        poi.setCategory(obj.getString(MHereConstants.POI_JKEY_CATEGORY));
                    if(obj.has(MHereConstants.POI_JKEY_SUBCATEGORY))
                        poi.setSubCategory(obj.getString(MHereConstants.POI_JKEY_SUBCATEGORY));
                    if(obj.has(MHereConstants.POI_JKEY_NAME))
                        poi.setName(obj.getString(MHereConstants.POI_JKEY_NAME));
                    if(obj.has(MHereConstants.POI_JKEY_DESCRIPTION))
                        poi.setDescription(obj.getString(MHereConstants.POI_JKEY_DESCRIPTION));
                    if(obj.has(MHereConstants.POI_JKEY_FULLADDRESS))
                        poi.setFullAddress(obj.getString(MHereConstants.POI_JKEY_FULLADDRESS));
                    if(obj.has(MHereConstants.POI_JKEY_SITENAME))
                        poi.setSiteName(obj.getString(MHereConstants.POI_JKEY_SITENAME));
                    if(obj.has(MHereConstants.POI_JKEY_STREET))
                        poi.setStreet(obj.getString(MHereConstants.POI_JKEY_STREET));
                    if(obj.has(MHereConstants.POI_JKEY_LOCALITY))
                        poi.setLocality(obj.getString(MHereConstants.POI_JKEY_LOCALITY));
                    if(obj.has(MHereConstants.POI_JKEY_AREA))
                        poi.setArea(obj.getString(MHereConstants.POI_JKEY_AREA));
                    if(obj.has(MHereConstants.POI_JKEY_CITY))
                        poi.setCity(obj.getString(MHereConstants.POI_JKEY_CITY));
                    if(obj.has(MHereConstants.POI_JKEY_STATE))
                        poi.setState(obj.getString(MHereConstants.POI_JKEY_STATE));
                    if(obj.has(MHereConstants.POI_JKEY_COUNTRY))
                        poi.setCountry(obj.getString(MHereConstants.POI_JKEY_COUNTRY));
                    if(obj.has(MHereConstants.POI_JKEY_PINCODE))
                        poi.setPincode(obj.getString(MHereConstants.POI_JKEY_PINCODE));
                    if(obj.has(MHereConstants.POI_JKEY_CONTACTNUMBER))
                        poi.setContactNumber(obj.getString(MHereConstants.POI_JKEY_CONTACTNUMBER));
                    if(obj.has(MHereConstants.POI_JKEY_EMAIL))
                        poi.setEmail(obj.getString(MHereConstants.POI_JKEY_EMAIL));
                    if(obj.has(MHereConstants.POI_JKEY_WEBSITE))
                        poi.setWebsite(obj.getString(MHereConstants.POI_JKEY_WEBSITE));
                    if(obj.has(MHereConstants.POI_JKEY_RADIUS))
                        poi.setRadius(obj.getString(MHereConstants.POI_JKEY_RADIUS));
                    if(obj.has(MHereConstants.POI_JKEY_ATTRIBUTE))
                        poi.setAttribute(obj.getString(MHereConstants.POI_JKEY_ATTRIBUTE));
                    if(obj.has(MHereConstants.POI_JKEY_POIIMAGEREFERENCE))
                        poi.setPoiImageReference(obj.getString(MHereConstants.POI_JKEY_POIIMAGEREFERENCE));
                    if(obj.has(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE))
                        poi.setCategoryImageReference(obj.getString(MHereConstants.POI_JKEY_CATEGORYIMAGEREFERENCE));
                    // A radius that is blank after trimming falls back to
                    // DEFAULT_CIRCULAR_ZONE_RADIUS.
                    if(poi.getRadius().trim().equals(""))
                        poi.setRadius(MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS);
                } else {
                    continue;
                }

                // Every server entry whose id equals the stored work location id is handled here,
                // so duplicates are all overridden; a match also stops the extra entry from being
                // added after the loop.
                if(poi.getPoiId().equals(SharedPrefHelper.getString(R.string.sharepref_wid))){

                    isWidExists = true;

                    // Stored values replace the server's only when stored name, lat and lon are
                    // all non-empty, and lat or lon is replaced only when it parses as a double
                    // other than 0. For example stored lat "0" with server lat 12.9 keeps 12.9,
                    // while stored "13.1" replaces it. Address, city, state, country and category
                    // are copied even when empty; radius only when non-blank.
                    if(!wName.equals("") && !wLat.equals("") && !wLon.equals("")){

                        if(AppHelper.isDouble(wLat) && Double.parseDouble(wLat) != 0)
                            poi.setLat(Double.parseDouble(wLat));
                        if(AppHelper.isDouble(wLon) && Double.parseDouble(wLon) != 0)
                            poi.setLon(Double.parseDouble(wLon));

                        poi.setName(wName);
                        poi.setFullAddress(wAddress);
                        poi.setCity(wCity);
                        poi.setState(wState);
                        poi.setCountry(wCountry);
                        poi.setCategory(wCategory);
                        if(!wRadius.trim().equals(""))
                            poi.setRadius(wRadius);
                    }
                }

                Poi.latestPOIs.add(poi);
            }

            // If no server POI has the work location id, an entry is built from the stored values,
            // again only when name, lat and lon are non-empty. A blank stored radius falls back to
            // DEFAULT_CIRCULAR_ZONE_RADIUS.
            if(!isWidExists){
                Poi poi = new Poi();

                if(!wName.equals("") && !wLat.equals("") && !wLon.equals("")){

                    // Unlike the override path, a stored lat or lon that is 0 or not a number
                    // leaves that coordinate unset on this new entry.
                    poi.setPoiId(wId);
                    if(AppHelper.isDouble(wLat) && Double.parseDouble(wLat) != 0)
                        poi.setLat(Double.parseDouble(wLat));
                    if(AppHelper.isDouble(wLon) && Double.parseDouble(wLon) != 0)
                        poi.setLon(Double.parseDouble(wLon));
                    poi.setName(wName);
                    poi.setFullAddress(wAddress);
                    poi.setCity(wCity);
                    poi.setState(wState);
                    poi.setCountry(wCountry);
                    poi.setCategory(wCategory);
                    poi.setRadius(wRadius.trim().equals("") ? MHereConstants.DEFAULT_CIRCULAR_ZONE_RADIUS : wRadius);

                    Poi.latestPOIs.add(poi);
                }
            }

            // The final list, including any overridden or added work-location entry, is written to
            // the database; this runs only when the loop finished without an exception.
            DbOperations.savePOIListInDB(Poi.latestPOIs);

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** Parse employee details response
     *
     * @throws JSONException
     */
    public static ArrayList<TeamMember> parseEmployeeData(final JSONArray data) {

        // Every key read below is required: a missing key throws JSONException, rethrown
        // unchecked, and a non-numeric lat or lon throws NumberFormatException from parseDouble;
        // either way no list is returned. An empty array gives an empty list.
        try {
            ArrayList<TeamMember> arrayList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                TeamMember teamMember = new TeamMember();
                JSONObject obj = data.getJSONObject(i);
                teamMember.setPernr(obj.getString(MHereConstants.EMP_JKEY_EMPID));
                teamMember.setEName(obj.getString(MHereConstants.EMP_JKEY_NAME));
                teamMember.setMobileNumber(obj.getString(MHereConstants.EMP_JKEY_MOBILENUMBER));
                teamMember.setShiftStart(obj.getString(MHereConstants.EMP_JKEY_SHIFT_START_TIME));

                try {
                    // HHmmss parses to that time on 1 January 1970 in the device's default time
                    // zone, so getTime gives an offset from the epoch rather than a real date; on
                    // a UTC device "093000" gives 34200000 ms. An unparseable time is only printed
                    // and leaves punch-in unset.
                    DateFormat f = new SimpleDateFormat("HHmmss");
                    final Date date = f.parse(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME));
                    teamMember.setPunchIn(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                teamMember.setPunchInLat(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LAT)));
                teamMember.setPunchInLon(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LON)));
                teamMember.setPunchInAdd(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_ADDRESS));
                teamMember.setShiftEnd(obj.getString(MHereConstants.EMP_JKEY_SHIFT_END_TIME));

                try {
                    DateFormat f = new SimpleDateFormat("HHmmss");
                    final Date date = f.parse(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME));
                    teamMember.setPunchOut(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // "000000" parses to local midnight, which is not 0 outside UTC, so it is forced
                // to 0 after parsing.
                if (obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME).equals("000000"))
                    teamMember.setPunchIn(0L);
                if (obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME).equals("000000"))
                    teamMember.setPunchOut(0L);

                teamMember.setPunchOutLat(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LAT)));
                teamMember.setPunchOutLon(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LON)));
                teamMember.setPunchOutAdd(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_ADDRESS));
                // Day type is trimmed here but not in parseTeamViewResponse.
                teamMember.setDayType(obj.getString(MHereConstants.EMP_JKEY_DAY_TYPE).trim());
                teamMember.setDomainID(obj.getString(MHereConstants.EMP_JKEY_DOMAIN_ID));
                teamMember.setEMail(obj.getString(MHereConstants.EMP_JKEY_EMAILID));
                teamMember.setWorkLocationID(obj.getString(MHereConstants.EMP_JKEY_WORKLOCATION_ID));
                teamMember.setEmployeeType(obj.getString(MHereConstants.EMP_JKEY_EMPTYPE));
                teamMember.setPictureURL(obj.getString(MHereConstants.EMP_JKEY_EMPLOYEE_IMAGE_URL));

                arrayList.add(teamMember);
            }

            return arrayList;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** Parse team view response
     *
     * @throws JSONException
     */
    public static ArrayList<TeamMember> parseTeamViewResponse(final JSONArray data) {

        // Same required keys as parseEmployeeData. Punch-out time is parsed as in parseEmployeeData
        // and forced to 0 for "000000".
        try {
            ArrayList<TeamMember> arrayList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                TeamMember teamMember = new TeamMember();
                JSONObject obj = data.getJSONObject(i);
                teamMember.setPernr(obj.getString(MHereConstants.EMP_JKEY_EMPID));
                teamMember.setEName(obj.getString(MHereConstants.EMP_JKEY_NAME));
                teamMember.setMobileNumber(obj.getString(MHereConstants.EMP_JKEY_MOBILENUMBER));
                teamMember.setShiftStart(obj.getString(MHereConstants.EMP_JKEY_SHIFT_START_TIME));


                // A value of "0" skips parsing entirely, while "000000" is parsed and then forced
                // to 0 below, so the two zero forms give the current time and 0 respectively.
                try {
                    // setting time as current, if the API returns 0 as punch-in time.
                    if(!obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME).equals("0")){

                        final Date date;
                        SimpleDateFormat f = new SimpleDateFormat("HHmmss");
                        date = f.parse(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME));
                        teamMember.setPunchIn(date.getTime());
                    }else{
                        teamMember.setPunchIn(System.currentTimeMillis());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                teamMember.setPunchInLat(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LAT)));
                teamMember.setPunchInLon(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_LON)));
                teamMember.setPunchInAdd(obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_ADDRESS));
                teamMember.setShiftEnd(obj.getString(MHereConstants.EMP_JKEY_SHIFT_END_TIME));

                try {
                    DateFormat f = new SimpleDateFormat("HHmmss");
                    final Date date = f.parse(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME));
                    teamMember.setPunchOut(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This check runs after the punch-in branch above, so it overrides a parsed
                // "000000" but never the current-time value set for "0".
                if (obj.getString(MHereConstants.EMP_JKEY_PUNCH_IN_TIME).equals("000000"))
                    teamMember.setPunchIn(0L);
                if (obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_TIME).equals("000000"))
                    teamMember.setPunchOut(0L);

                teamMember.setPunchOutLat(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LAT)));
                teamMember.setPunchOutLon(Double.parseDouble(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_LON)));
                teamMember.setPunchOutAdd(obj.getString(MHereConstants.EMP_JKEY_PUNCH_OUT_ADDRESS));
                teamMember.setDayType(obj.getString(MHereConstants.EMP_JKEY_DAY_TYPE));
                teamMember.setDomainID(obj.getString(MHereConstants.EMP_JKEY_DOMAIN_ID));
                teamMember.setEMail(obj.getString(MHereConstants.EMP_JKEY_EMAILID));
                teamMember.setWorkLocationID(obj.getString(MHereConstants.EMP_JKEY_WORKLOCATION_ID));
                teamMember.setEmployeeType(obj.getString(MHereConstants.EMP_JKEY_EMPTYPE));
                teamMember.setPictureURL(obj.getString(MHereConstants.EMP_JKEY_EMPLOYEE_IMAGE_URL));

                arrayList.add(teamMember);
            }

            return arrayList;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** Parse Error Info returned from API calls
     *
     * @throws JSONException
     */
    public static ErrorInfo parseError(JSONObject errorJSON)  {

        try {
            ErrorInfo err = new ErrorInfo();
            // Both code and message keys are required; if either is missing the JSONException
            // escapes unchecked and no ErrorInfo is returned.
            err.setCode(errorJSON.getString(MHereConstants.JKEY_CODE));
            err.setMessage(errorJSON.getString(MHereConstants.JKEY_ERROR_MSG));
            return err;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(e)
        // so the compiler treats the catch block as ending, and the method never returns.
        throw (T) thrown;
    }

}
