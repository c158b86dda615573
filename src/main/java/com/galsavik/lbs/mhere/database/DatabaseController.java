/*
 * Keeps the app's local copy of team members and points of interest in SQLite, behind one shared
 * instance created when the class loads. The constructor builds a DatabaseHelper and opens it, and
 * every other method then reads or writes through the helper's sDb handle. The insert methods
 * clear a table and rewrite it row by row, encrypting most column values with CryptoUtils under a
 * key read from string resources. Member queries hand their cursors to DbOperations.decryptCursor,
 * while the point query returns its cursor as the query produced it. All data methods are
 * synchronized on the controller, so only one of them runs at a time on a given instance.
 */
package com.galsavik.lbs.mhere.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.Poi;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.sql.SQLDataException;
import java.util.ArrayList;

public class DatabaseController {

    /**
     * Public so callers can reach the helper directly; its sDb field is the handle every method
     * here uses, and it is set by the open call in the constructor.
     */
    public  DatabaseHelper helper;
    /**
     * Built during class initialization, on first use of this class, so the constructor runs then
     * with whatever application context is available at that moment.
     */
    public static DatabaseController controller = new DatabaseController();
    /**
     * Field initializers run before the constructor body, so this is assigned by the time the
     * helper is created from it.
     */
    Context context = MHApplication.getContext();

    public synchronized void clearPOIListFromDb() {
        try {
            // A null selection and null arguments delete every row of the table.
            helper.sDb.delete(MHereConstants.POI_TABLE, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Called by insertTeamMemberListInDb before the table is rewritten; it can also be called on
     * its own to empty the table.
     */
    public synchronized void clearTeamMemberListFromDb() {
        try {
            helper.sDb.delete(MHereConstants.TM_TABLE, null, null);
        } catch (Exception e) {

        }
    }

    public DatabaseController() {
        helper = new DatabaseHelper(context, MHereConstants.DATABASE_NAME, null, MHereConstants.DATABASE_VERSION);
        try {
            // Fetching a writable database creates the tables through DatabaseHelper.onCreate on
            // first run, or rebuilds them through onUpgrade when the version rises.
            helper.open();
        } catch (SQLDataException e) {
            // Only SQLDataException is caught here; its message is logged and the controller is
            // still constructed.
            DebugLog.logError(DatabaseHelper.class, e.getMessage(),false);
        }
    }

    public synchronized Cursor getCheckedInTeamMemberListFromDb() {
        // LastStatus is stored unencrypted, so it can be matched with plain bound arguments.
        String[] checkInCheckOutStatus = {"I", "IO"};
        final Cursor cursor = helper.sDb.query(MHereConstants.TM_TABLE, null, MHereConstants.TM_LastStatus + " = ? OR " + MHereConstants.TM_LastStatus + " = ?", checkInCheckOutStatus, null, null, null);
        // The cursor is handed to DbOperations.decryptCursor, and whatever cursor that returns is
        // given to the caller.
        return DbOperations.decryptCursor(cursor);
    }

    public synchronized Cursor getCheckedOutTeamMemberListFromDb() {
        // Matches "O" and "IO", so together with the query above, a member whose status is "IO" is
        // listed both as checked in and as checked out.
        String[] checkInCheckOutStatus = {"O", "IO"};
        final Cursor cursor = helper.sDb.query(MHereConstants.TM_TABLE, null, MHereConstants.TM_LastStatus + " = ? OR " + MHereConstants.TM_LastStatus + " = ?", checkInCheckOutStatus, null, null, null);


        return DbOperations.decryptCursor(cursor);
    }

    public synchronized Cursor getOnLeaveTeamMemberListFromDb() {
        // Exact match on the stored status "L"; = compares text case-sensitively under SQLite's
        // default collation.
        String[] leaveStatus = {"L"};
        final Cursor cursor = helper.sDb.query(MHereConstants.TM_TABLE, null, MHereConstants.TM_LastStatus + " = ? ", leaveStatus, null, null, null);

        return DbOperations.decryptCursor(cursor);
    }

    public synchronized Cursor getPendingTeamMemberListFromDb() {
        // Same form as the leave query, for status "P".
        String[] pendingStatus = {"P"};
        final Cursor cursor = helper.sDb.query(MHereConstants.TM_TABLE, null, MHereConstants.TM_LastStatus + " = ? ", pendingStatus, null, null, null);

        return DbOperations.decryptCursor(cursor);
    }

    /**
     * An empty list leaves the stored members as they are. A non-empty list replaces every stored
     * row with the given members, skipping any member whose values cannot be built.
     */
    public synchronized void insertTeamMemberListInDb(ArrayList<TeamMember> teamMemberList) {
        if(teamMemberList.size()>0){
            // Clearing happens before any member is built, so if every member then fails, the
            // table ends up empty; with three members where the second throws, two rows remain.
            clearTeamMemberListFromDb();
        }

        for (int index = 0; index < teamMemberList.size(); index++) {
            // A fresh ContentValues for each member keeps the values of a skipped member out of
            // the next insert.
            final ContentValues memberValues = new ContentValues();
            try {
                // Each encrypted column reads the key from string resources again; all of them use
                // the same resource entry.
                memberValues.put(MHereConstants.TM_Pernr, CryptoUtils.encrypt(teamMemberList.get(index).getPernr(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));

                // EName and LastStatus stay plain text because updateTeamMemberAddress matches on
                // EName and the status queries match on LastStatus with ordinary equality against
                // plain values; encrypting either would stop those matches.
                memberValues.put(MHereConstants.TM_EName, teamMemberList.get(index).getEName());
                memberValues.put(MHereConstants.TM_LastStatus, teamMemberList.get(index).getLastStatus());

                memberValues.put(MHereConstants.TM_DayType, CryptoUtils.encrypt(teamMemberList.get(index).getDayType(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_ShiftStart, CryptoUtils.encrypt(teamMemberList.get(index).getShiftStart(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                // String.valueOf turns the punch-in value into text first; for a null object
                // reference it yields "null" instead of throwing, unlike the toString calls below.
                memberValues.put(MHereConstants.TM_PunchIn, CryptoUtils.encrypt(String.valueOf(teamMemberList.get(index).getPunchIn()),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchInLocID, CryptoUtils.encrypt(teamMemberList.get(index).getPunchInLocID(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchInAdd, CryptoUtils.encrypt(teamMemberList.get(index).getPunchInAdd(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_ShiftEnd, CryptoUtils.encrypt(teamMemberList.get(index).getShiftEnd(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchOut, CryptoUtils.encrypt(String.valueOf(teamMemberList.get(index).getPunchOut()),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchOutLocID, CryptoUtils.encrypt(teamMemberList.get(index).getPunchOutLocID(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchOutAdd, CryptoUtils.encrypt(teamMemberList.get(index).getPunchOutAdd(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));

                memberValues.put(MHereConstants.TM_PictureURL, CryptoUtils.encrypt(teamMemberList.get(index).getPictureURL(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                // The latitude and longitude getters must return non-null objects, because
                // toString is called on them. Any exception in this block is printed and the member is skipped.
                memberValues.put(MHereConstants.TM_PunchInLat, CryptoUtils.encrypt(teamMemberList.get(index).getPunchInLat().toString(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchInLon, CryptoUtils.encrypt(teamMemberList.get(index).getPunchInLon().toString(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchOutLat, CryptoUtils.encrypt(teamMemberList.get(index).getPunchOutLat().toString(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_PunchOutLon, CryptoUtils.encrypt(teamMemberList.get(index).getPunchOutLon().toString(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_EMail, CryptoUtils.encrypt(teamMemberList.get(index).getEMail(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_MobileNumber, CryptoUtils.encrypt(teamMemberList.get(index).getMobileNumber(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                memberValues.put(MHereConstants.TM_DomainID, CryptoUtils.encrypt(teamMemberList.get(index).getDomainID(),MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
            } catch (Exception e) {
                // After a failure the member is skipped, so no row with missing columns is
                // inserted.
                e.printStackTrace();
                continue;
            }
            // Reached only when every column was built; the row gets a new autoincrement _id from
            // the table definition.
            helper.sDb.insert(MHereConstants.TM_TABLE, null, memberValues);
        }
    }

    /**
     * Writes the punch-in address when status equals MHereConstants.CHECKEDIN and the punch-out
     * address for any other status value. Rows are matched on the plain EName column, so every
     * member with that exact name is changed and an unknown name changes nothing.
     */
    public synchronized void updateTeamMemberAddress(String eName, int status, String address) {
        try {
            if (status == MHereConstants.CHECKEDIN) {
                final ContentValues memberValues = new ContentValues();
                // The address is encrypted with the same resource key used in
                // insertTeamMemberListInDb, so the column holds the same kind of value as when it
                // was inserted.
                memberValues.put(MHereConstants.TM_PunchInAdd, CryptoUtils.encrypt(address,MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                helper.sDb.update(MHereConstants.TM_TABLE, memberValues, MHereConstants.TM_EName + "=?", new String[]{eName});
            } else {
                final ContentValues memberValues = new ContentValues();
                memberValues.put(MHereConstants.TM_PunchOutAdd, CryptoUtils.encrypt(address,MHApplication.getContext().getResources().getString(R.string.authEncryptionKey)));
                helper.sDb.update(MHereConstants.TM_TABLE, memberValues, MHereConstants.TM_EName + "=?", new String[]{eName});
            }
        } catch (Exception ex) {
        }
    }


    public synchronized Cursor getTeamMemberListFromDb() {
        // Returns all columns of all rows, in whatever order SQLite yields, since no ordering is
        // given.
        final Cursor cursor = helper.sDb.query(MHereConstants.TM_TABLE, null, null, null, null, null, null);

        return DbOperations.decryptCursor(cursor);
    }

    /**
     * Follows the same replace-if-non-empty rule as for members: an empty list keeps the stored
     * points, otherwise the table is cleared first and each point that builds fully is inserted.
     */
    public synchronized void insertPOIListInDb(ArrayList<Poi> poiList) {

        if(poiList.size()>0){
            clearPOIListFromDb();
        }

        for (int index = 0; index < poiList.size(); index++) {
            final ContentValues poiValues = new ContentValues();
            try {
                // Every point column, including the id, is encrypted; Context.getString reads the
                // same string resource that the member code reaches through getResources.
                poiValues.put(MHereConstants.POI_ID, CryptoUtils.encrypt(poiList.get(index).getPoiId(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_CATEGORY, CryptoUtils.encrypt(poiList.get(index).getCategory(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_SUBCATEGORY, CryptoUtils.encrypt(poiList.get(index).getSubCategory(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_NAME, CryptoUtils.encrypt(poiList.get(index).getName(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_DESCRIPTION, CryptoUtils.encrypt(poiList.get(index).getDescription(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_FULLADDRESS, CryptoUtils.encrypt(poiList.get(index).getFullAddress(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_SITENAME, CryptoUtils.encrypt(poiList.get(index).getSiteName(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_STREET, CryptoUtils.encrypt(poiList.get(index).getStreet(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_LOCALITY, CryptoUtils.encrypt(poiList.get(index).getLocality(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_AREA, CryptoUtils.encrypt(poiList.get(index).getArea(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_CITY, CryptoUtils.encrypt(poiList.get(index).getCity(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_STATE, CryptoUtils.encrypt(poiList.get(index).getState(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_COUNTRY, CryptoUtils.encrypt(poiList.get(index).getCountry(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_PINCODE, CryptoUtils.encrypt(poiList.get(index).getPincode(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_CONTACTNUMBER, CryptoUtils.encrypt(poiList.get(index).getContactNumber(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_EMAIL, CryptoUtils.encrypt(poiList.get(index).getEmail(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_WEBSITE, CryptoUtils.encrypt(poiList.get(index).getWebsite(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_RADIUS, CryptoUtils.encrypt(poiList.get(index).getRadius(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_ATTRIBUTE, CryptoUtils.encrypt(poiList.get(index).getAttribute(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_IMGREF, CryptoUtils.encrypt(poiList.get(index).getPoiImageReference(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_CATREF, CryptoUtils.encrypt(poiList.get(index).getCategoryImageReference(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                // getLat and getLon must return non-null objects because toString is called on
                // them; a null throws and that point is skipped.
                poiValues.put(MHereConstants.POI_LAT, CryptoUtils.encrypt(poiList.get(index).getLat().toString(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
                poiValues.put(MHereConstants.POI_LON, CryptoUtils.encrypt(poiList.get(index).getLon().toString(),MHApplication.getContext().getString(R.string.authEncryptionKey)));
            } catch (Exception e) {
                // As with members, the point is skipped if building its values failed part way
                // through.
                e.printStackTrace();
                continue;
            }
            helper.sDb.insert(MHereConstants.POI_TABLE, null, poiValues);

        }
    }

    public synchronized Cursor getPOIListFromDb() {
        final Cursor cursor = helper.sDb.query(MHereConstants.POI_TABLE, null, null, null, null, null, null);
        // Unlike the member queries, this cursor is returned as the query produced it, without
        // DbOperations.decryptCursor, so its columns hold the values exactly as insertPOIListInDb
        // stored them.
        return cursor;
    }
}
