/*
 * Moves team-member and POI records between in-memory lists and the database through the static
 * DatabaseController.controller instance, which performs all actual storage. Saving and clearing
 * pass straight through to the controller. Reading turns controller cursors into TeamMember or Poi
 * objects field by field, or, for team members, into a MatrixCursor. POI reads and decryptCursor
 * decrypt each stored string with CryptoUtils.decrypt, using the key from the
 * R.string.authEncryptionKey resource, while getTeamMemberListFromDB parses raw column strings
 * without decrypting. Every read method closes the cursor it consumes, so callers must not reuse
 * it afterwards.
 */
package com.galsavik.lbs.mhere.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.CryptoUtils;

import app.poi.PoiListCallback;

import java.util.ArrayList;

/**
 * Holds no state of its own: every method is static and works only with
 * DatabaseController.controller and the arguments it is given.
 */
public class DbOperations {

    /**
     * Hands the whole list to the controller in one call; how rows are written, replaced or
     * encrypted is up to insertTeamMemberListInDb.
     */
    public static void saveTeamMemberListInDB(ArrayList<TeamMember> list){
        DatabaseController.controller.insertTeamMemberListInDb(list);
    }

    /**
     * Builds TeamMember objects from the cursor chosen by type, one object per row in cursor
     * order, and always returns a non-null list, empty when nothing matches.
     */
    public static ArrayList<TeamMember> getTeamMemberListFromDB(int type){
        ArrayList<TeamMember> teamMemberList = new ArrayList<>();
        // Stays null when type matches none of the five constants, so an unknown type yields an
        // empty list rather than an exception.
        Cursor cursor = null;
        if (type==MHereConstants.ALL){
            cursor = DatabaseController.controller.getTeamMemberListFromDb();
        } else if (type==MHereConstants.CHECKEDIN){
            cursor = DatabaseController.controller.getCheckedInTeamMemberListFromDb();
        } else if (type==MHereConstants.CHECKEDOUT){
            cursor = DatabaseController.controller.getCheckedOutTeamMemberListFromDb();
        } else if (type==MHereConstants.PENDING) {
            cursor = DatabaseController.controller.getPendingTeamMemberListFromDb();
        } else if (type==MHereConstants.ONLEAVE) {
            cursor = DatabaseController.controller.getOnLeaveTeamMemberListFromDb();
        }
        // A null cursor from the controller is treated like an empty result.
        if (cursor != null) {
            // moveToFirst returns false for an empty cursor, so the do-while body, which assumes a
            // current row, runs only when at least one row exists.
            if (cursor.moveToFirst()) {
                do {
                    TeamMember teamMember = new TeamMember();
                    teamMember.setPernr(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_Pernr)));
                    teamMember.setEName(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EName)));
                    teamMember.setLastStatus(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_LastStatus)));
                    teamMember.setDayType(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DayType)));
                    teamMember.setShiftStart(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftStart)));
                    // PunchIn is parsed only when AppHelper.isLong accepts the string; otherwise
                    // setPunchIn is not called and the field keeps whatever default TeamMember
                    // gives it. For example "1700000000000" is set, while a text value is left
                    // out.
                    if (AppHelper.isLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn)))) {
                        teamMember.setPunchIn(Long.parseLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn))));
                    }
                    teamMember.setPunchInLocID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLocID)));
                    teamMember.setPunchInAdd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInAdd)));
                    teamMember.setShiftEnd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftEnd)));
                    // Same guard as PunchIn: setPunchOut runs only for strings that
                    // AppHelper.isLong accepts.
                    if (AppHelper.isLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut)))) {
                        teamMember.setPunchOut(Long.parseLong(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut))));
                    }

                    teamMember.setPunchOutLocID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLocID)));
                    teamMember.setPunchOutAdd(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutAdd)));
                    teamMember.setPictureURL(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PictureURL)));
                    // Each of the four coordinates is parsed only when AppHelper.isDouble accepts
                    // it, so a coordinate that fails the check leaves that field at its default
                    // while the rest of the member is still filled.
                    if (AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLat)))) {
                        teamMember.setPunchInLat(Double.parseDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLat))));
                    }
                    if (AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLon)))) {
                        teamMember.setPunchInLon(Double.parseDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLon))));
                    }
                    if (AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat)))) {
                        teamMember.setPunchOutLat(Double.parseDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat))));
                    }
                    if (AppHelper.isDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon)))) {
                        teamMember.setPunchOutLon(Double.parseDouble(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon))));
                    }
                    teamMember.setEMail(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EMail)));
                    teamMember.setMobileNumber(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_MobileNumber)));
                    teamMember.setDomainID(cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DomainID)));

                    // The member is added after all fields are read; an exception from any column
                    // read here is not caught and leaves the method.
                    teamMemberList.add(teamMember);
                } while (cursor.moveToNext());
            }
            // Closed only after the loop has read every row.
            cursor.close();
        }
        // The list is fresh for each call, so callers may change it freely.
        return teamMemberList;
    }

    /**
     * Copies a team-member cursor into an in-memory MatrixCursor, decrypting most columns. The
     * input cursor is read to the end and closed here.
     */
    public static Cursor decryptCursor (Cursor cursor) {

        // Column order here must match the order of values passed to addRow below, because
        // MatrixCursor maps values to columns by position. "_id" is kept first so cursor adapters
        // that need that column can use the result.
        MatrixCursor newCursor = new MatrixCursor(new String[]
                {"_id",
                MHereConstants.TM_Pernr,
                MHereConstants.TM_EName,
                MHereConstants.TM_LastStatus,
                MHereConstants.TM_DayType,
                MHereConstants.TM_ShiftStart,
                MHereConstants.TM_PunchIn,
                MHereConstants.TM_PunchInLocID,
                MHereConstants.TM_PunchInAdd,
                MHereConstants.TM_ShiftEnd,
                MHereConstants.TM_PunchOut,
                MHereConstants.TM_PunchOutLocID,
                MHereConstants.TM_PunchOutAdd,
                MHereConstants.TM_PictureURL,
                MHereConstants.TM_PunchInLat,
                MHereConstants.TM_PunchInLon,
                MHereConstants.TM_PunchOutLat,
                MHereConstants.TM_PunchOutLon,
                MHereConstants.TM_EMail,
                MHereConstants.TM_MobileNumber,
                MHereConstants.TM_DomainID,});

        // With a null or empty input the MatrixCursor is returned with its columns but no rows.
        if(cursor != null && cursor.moveToFirst()){
            do{
                // The whole value array is built before addRow runs, so if decrypting or trimming
                // any column throws, that row is skipped entirely and the loop continues with the
                // next row.
                try{
                    // "_id" is copied as an int, EName and LastStatus are copied unchanged, and
                    // every other column is decrypted with the resource key and then trimmed. A
                    // null returned by decrypt would throw on trim and drop the row through the
                    // catch below.
                    newCursor.addRow(new Object[]{
                            (cursor.getInt(cursor.getColumnIndex("_id"))),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_Pernr))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            (cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EName))),
                            (cursor.getString(cursor.getColumnIndex(MHereConstants.TM_LastStatus))),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DayType))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftStart))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt ((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchIn))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim()
                            ,CryptoUtils.decrypt ((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLocID))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt ((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInAdd))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt ((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_ShiftEnd))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt ((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOut))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt ((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLocID))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutAdd))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PictureURL))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLat))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchInLon))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLat))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PunchOutLon))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EMail))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_MobileNumber))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim(),
                            CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.TM_DomainID))), (MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim()
                    });
                } catch (Exception e) {
                    // The failure is only printed; the caller gets no signal that a row was
                    // dropped except a lower row count.
                    e.printStackTrace();
                }
            }while(cursor.moveToNext());
        }
        // The input cursor is closed here in every case where it exists, so the caller owns only
        // the returned MatrixCursor.
        if (cursor != null) cursor.close();
        // The result holds copies of the values in memory and stays readable after the source
        // cursor is closed.
        return newCursor;
    }

    /**
     * Delegates entirely to the controller, which decides what rows are removed.
     */
    public static void clearTeamMemberListInDB(){
        DatabaseController.controller.clearTeamMemberListFromDb();
    }

    //POI Calls
    public static void savePOIListInDB(ArrayList<Poi> list) {
        // Passes the list unchanged to the controller, which handles how the POIs are stored.
        DatabaseController.controller.insertPOIListInDb(list);
    }

    /**
     * Delivers the result through mCallBack instead of a return value; the callback runs on the
     * calling thread before this method returns.
     */
    public static void getPOIListFromDB(Context context, PoiListCallback mCallBack) {
        ArrayList<Poi> poiList = new ArrayList<>();
        // The returned cursor is read once and closed below; a null cursor leads to an empty list
        // being delivered.
        Cursor cursor = DatabaseController.controller.getPOIListFromDb();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Poi poi = new Poi();
                    // One try covers all fields of a row, so any failure in decryption, trim or
                    // number parsing drops that POI and moves on to the next row.
                    try {
                    // Each text field is decrypted with the resource key and trimmed before it is
                    // set on the Poi.
                    poi.setPoiId(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_ID))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setCategory(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_CATEGORY))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setSubCategory(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_SUBCATEGORY))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setName(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_NAME))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setDescription(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_DESCRIPTION))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setFullAddress(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_FULLADDRESS))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setSiteName(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_SITENAME))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setStreet(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_STREET))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setLocality(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_LOCALITY))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setArea(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_AREA))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setCity(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_CITY))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setState(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_STATE))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setCountry(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_COUNTRY))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    // Pincode is set exactly as decrypt returns it, with no trim applied, unlike
                    // the fields around it.
                    poi.setPincode(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_PINCODE))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))));
                    poi.setContactNumber(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_CONTACTNUMBER))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setEmail(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_EMAIL))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setWebsite(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_WEBSITE))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setRadius(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_RADIUS))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setAttribute(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_ATTRIBUTE))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setPoiImageReference(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_IMGREF))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    poi.setCategoryImageReference(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_CATREF))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim());
                    // Latitude and longitude are decrypted, trimmed and parsed to double. For
                    // example, a decrypted " 12.5 " becomes 12.5, while a non-numeric value throws
                    // NumberFormatException and drops the whole POI.
                    poi.setLat(Double.parseDouble(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_LAT))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim()));
                    poi.setLon(Double.parseDouble(CryptoUtils.decrypt((cursor.getString(cursor.getColumnIndex(MHereConstants.POI_LON))),(MHApplication.getContext().getResources().getString(R.string.authEncryptionKey))).trim()));

                    // Adding last means only POIs whose fields were all read without error reach
                    // the list.
                    poiList.add(poi);
                } catch (Exception e) {
                    // Errors are printed and otherwise ignored, so the callback receives only the
                    // rows that could be read.
                    e.printStackTrace();
                }
                } while (cursor.moveToNext());
            }
            // The cursor is closed after every row has been visited, before the callback runs.
            cursor.close();
        }
        // Called even when the list is empty or the cursor was null, so mCallBack must not be
        // null.
        mCallBack.getPOIList(poiList);
    }

    /**
     * Delegates to the controller, which decides which stored POI rows are removed.
     */
    public static void clearPOIListInDB(){
        DatabaseController.controller.clearPOIListFromDb();
    }

}
