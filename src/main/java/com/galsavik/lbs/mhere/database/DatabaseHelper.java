/*
 * Defines the SQLite schema for the points-of-interest and team-member tables and opens the
 * database that DatabaseController writes through. SQLiteOpenHelper calls onCreate when the
 * database file is first made and onUpgrade when the version passed to the constructor is higher
 * than the stored one. Both of these run the table-creation statements kept as fields here. open
 * keeps one writable handle in the public sDb field, which the controller uses for every query,
 * insert, update and delete.
 */
package com.galsavik.lbs.mhere.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.sql.SQLDataException;

public class DatabaseHelper extends SQLiteOpenHelper {

    Context mContext;

    /**
     * Every column except _id is text, because the controller stores encrypted strings in them.
     * _id is the integer key that Android cursor adapters expect. The "if not exists" clause makes
     * running the statement again harmless.
     */
    String CREATE_POI_TABLE = "create table if not exists "+ MHereConstants.POI_TABLE + "("+
            "_id integer primary key autoincrement, "+
            MHereConstants.POI_ID+" text, " +
            MHereConstants.POI_CATEGORY + " text, " +
            MHereConstants.POI_SUBCATEGORY + " text, " +
            MHereConstants.POI_NAME + " text, " +
            MHereConstants.POI_DESCRIPTION + " text, "+
            MHereConstants.POI_FULLADDRESS+ " text, "+
            MHereConstants.POI_SITENAME + " text, "+
            MHereConstants.POI_STREET + " text, "+
            MHereConstants.POI_LOCALITY + " text, "+
            MHereConstants.POI_AREA + " text, "+
            MHereConstants.POI_CITY + " text, "+
            MHereConstants.POI_STATE + " text, "+
            MHereConstants.POI_COUNTRY + " text, "+
            MHereConstants.POI_PINCODE + " text, "+
            MHereConstants.POI_CONTACTNUMBER + " text, "+
            MHereConstants.POI_EMAIL + " text, "+
            MHereConstants.POI_WEBSITE + " text, "+
            MHereConstants.POI_RADIUS + " text, "+
            MHereConstants.POI_ATTRIBUTE + " text, "+
            MHereConstants.POI_IMGREF + " text, "+
            MHereConstants.POI_CATREF + " text, "+
            MHereConstants.POI_LAT + " text, "+
            MHereConstants.POI_LON + " text); ";

/**
 * Inserts name their columns, so the order here does not matter to them; EName and LastStatus hold
 * plain text and the other columns hold encrypted text.
 */
String CREATE_TEAMEMBER_TABLE = "create table if not exists "+ MHereConstants.TM_TABLE + "("+
        "_id integer primary key autoincrement, "+
        MHereConstants.TM_Pernr+" text, " +
        MHereConstants.TM_EName + " text, " +
        MHereConstants.TM_LastStatus + " text, " +
        MHereConstants.TM_DayType + " text, "+
        MHereConstants.TM_ShiftStart+ " text, "+
        MHereConstants.TM_PunchIn + " text, "+
        MHereConstants.TM_PunchInLocID + " text, "+
        MHereConstants.TM_PunchInAdd + " text, "+
        MHereConstants.TM_ShiftEnd + " text, "+
        MHereConstants.TM_PunchOut + " text, "+
        MHereConstants.TM_PunchOutLocID + " text, "+
        MHereConstants.TM_PunchOutAdd + " text, "+
        MHereConstants.TM_PictureURL + " text, "+
        MHereConstants.TM_PunchInLat + " text, "+
        MHereConstants.TM_PunchInLon + " text, "+
        MHereConstants.TM_PunchOutLat + " text, "+
        MHereConstants.TM_PunchOutLon + " text, "+
        MHereConstants.TM_EMail + " text, "+
        MHereConstants.TM_MobileNumber + " text, "+
        MHereConstants.TM_DomainID + " text); ";



    /**
     * Run by onUpgrade; the "if exists" clause keeps the drop from failing when the table is
     * absent.
     */
    String DROP_POI_TABLE = "drop table if exists " + MHereConstants.POI_TABLE;
    String DROP_TEAMMEMBER_TABLE = "drop table if exists " + MHereConstants.TM_TABLE;

    /**
     * Null until open succeeds; afterwards it is the writable handle the controller reads and
     * writes through.
     */
    public SQLiteDatabase sDb;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.logVerbose(DatabaseHelper.class, CREATE_POI_TABLE,false);
        // The POI table is created first, then the member table. Both statements run on the db
        // passed in rather than on sDb, since sDb is assigned only after getWritableDatabase
        // returns.
        db.execSQL(CREATE_POI_TABLE);

        DebugLog.logVerbose(DatabaseHelper.class, CREATE_TEAMEMBER_TABLE,false);
        db.execSQL(CREATE_TEAMEMBER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any version increase and ignores oldVersion and newVersion, so an upgrade from
        // 1 to 2 drops both tables and recreates them empty. Their data comes back only when the
        // controller's insert methods run again.
        DebugLog.logVerbose(DatabaseHelper.class, DROP_POI_TABLE,false);
        db.execSQL(DROP_POI_TABLE);
        DebugLog.logVerbose(DatabaseHelper.class, CREATE_POI_TABLE,false);
        db.execSQL(CREATE_POI_TABLE);

        DebugLog.logVerbose(DatabaseHelper.class, DROP_TEAMMEMBER_TABLE,false);
        db.execSQL(DROP_TEAMMEMBER_TABLE);
        DebugLog.logVerbose(DatabaseHelper.class, CREATE_TEAMEMBER_TABLE,false);
        db.execSQL(CREATE_TEAMEMBER_TABLE);
    }

    /**
     * Reuses sDb while it is open; if it was never set or has been closed, it asks
     * SQLiteOpenHelper for a writable database, which may run onCreate or onUpgrade first. Returns
     * this so calls can be chained, and synchronized keeps two threads from opening at once.
     */
    public synchronized DatabaseHelper open() throws SQLDataException {
        if (sDb != null) {
            if (!sDb.isOpen()) {
                sDb = getWritableDatabase();

            }
        } else
        {
            sDb = getWritableDatabase();
        }
        return this;

    }

}
