/*
 * Saves, clears and loads CustomPOI rows in the CUSTOMPOI table through one RoomDatabase. The
 * constructor sets up two reusable statements: an INSERT OR REPLACE adapter that maps 24 entity
 * fields to numbered parameters, and a DELETE that clears the table. insert and deleteAll block
 * the calling thread and run those statements inside a transaction. getCustomPOI instead runs a
 * SELECT * as a coroutine call and rebuilds every row into a CustomPOI. The INSERT column list,
 * the bind indices and the CustomPOI constructor's argument order all have to stay in step,
 * because most of the fields are Strings and a shift would go unnoticed.
 */
package com.galsavik.lbs.mhere.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import poi.CustomPOI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomPoiDaoImpl implements CustomPoiDao {
  // The database that every statement, transaction and query here runs against. The insertion
  // adapter and the shared delete statement are tied to this same instance.
  private final RoomDatabase __db;

  // Compiles the INSERT from createQuery once and reuses it for each entity, calling bind to fill
  // the 24 parameters before every row is executed.
  private final EntityInsertionAdapter<CustomPOI> insertionAdapterOfCustomPOI;

  // Holds one compiled DELETE statement that callers borrow with acquire and must hand back with
  // release. deleteAll pairs those two calls.
  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  // Only stores the database and builds the two statement holders. The SQL itself reaches Room
  // later through each holder's createQuery, so this constructor runs no SQL.
  public CustomPoiDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.insertionAdapterOfCustomPOI = new EntityInsertionAdapter<CustomPOI>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing key or unique value makes
        // SQLite delete the old row before inserting this one. nullif(?, 0) turns an id bound as 0
        // into NULL, so an entity with id 0 goes in with a NULL id, while an entity with id 7 is
        // written with 7 and takes the place of any row that already has it.
        return "INSERT OR REPLACE INTO `CustomPOI` (`id`,`POI_ID`,`POI_CATEGORY`,`POI_SUBCATEGORY`,`POI_NAME`,`POI_DESCRIPTION`,`POI_FULLADDRESS`,`POI_SITENAME`,`POI_STREET`,`POI_LOCALITY`,`POI_AREA`,`POI_CITY`,`POI_STATE`,`POI_COUNTRY`,`POI_PINCODE`,`POI_CONTACTNUMBER`,`POI_EMAIL`,`POI_WEBSITE`,`POI_RADIUS`,`POI_ATTRIBUTE`,`POI_IMGREF`,`POI_CATREF`,`POI_LAT`,`POI_LON`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomPOI value) {
        // The id is bound as a number with no null check, because the read path rebuilds it with
        // getInt into a plain int. A value of 0 becomes NULL through the nullif in the SQL.
        stmt.bindLong(1, value.getId());
        // Binding a null string is rejected on Android, so each nullable text field is checked
        // first and bound with bindNull when it is missing. This keeps NULL in the column, not an
        // empty string, and the read path restores it as null.
        if (value.getPOI_ID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPOI_ID());
        }
        if (value.getPOI_CATEGORY() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPOI_CATEGORY());
        }
        if (value.getPOI_SUBCATEGORY() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPOI_SUBCATEGORY());
        }
        if (value.getPOI_NAME() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPOI_NAME());
        }
        if (value.getPOI_DESCRIPTION() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPOI_DESCRIPTION());
        }
        if (value.getPOI_FULLADDRESS() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPOI_FULLADDRESS());
        }
        if (value.getPOI_SITENAME() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPOI_SITENAME());
        }
        if (value.getPOI_STREET() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPOI_STREET());
        }
        if (value.getPOI_LOCALITY() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPOI_LOCALITY());
        }
        if (value.getPOI_AREA() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPOI_AREA());
        }
        if (value.getPOI_CITY() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPOI_CITY());
        }
        if (value.getPOI_STATE() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPOI_STATE());
        }
        if (value.getPOI_COUNTRY() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPOI_COUNTRY());
        }
        if (value.getPOI_PINCODE() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPOI_PINCODE());
        }
        if (value.getPOI_CONTACTNUMBER() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPOI_CONTACTNUMBER());
        }
        if (value.getPOI_EMAIL() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPOI_EMAIL());
        }
        if (value.getPOI_WEBSITE() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPOI_WEBSITE());
        }
        // POI_RADIUS is bound with bindString, so it is stored as text even when it holds a
        // number. getCustomPOI reads it back with getString, and both sides must agree on that
        // type.
        if (value.getPOI_RADIUS() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPOI_RADIUS());
        }
        if (value.getPOI_ATTRIBUTE() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPOI_ATTRIBUTE());
        }
        if (value.getPOI_IMGREF() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPOI_IMGREF());
        }
        if (value.getPOI_CATREF() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPOI_CATREF());
        }
        // LAT and LON are boxed Doubles, so the null check also prevents a NullPointerException
        // when bindDouble unboxes them. A missing coordinate is stored as NULL, not as 0.0.
        if (value.getPOI_LAT() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.getPOI_LAT());
        }
        if (value.getPOI_LON() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindDouble(24, value.getPOI_LON());
        }
      }
    };
    // The shared statement object is created here, but it is not compiled until deleteAll first
    // calls acquire.
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row is removed. SQLite compares table names without regard
        // to case, so CUSTOMPOI names the same table as the `CustomPOI` used in the INSERT.
        final String _query = "DELETE  FROM CUSTOMPOI";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction. If any row throws, setTransactionSuccessful is
  // skipped and endTransaction rolls back every row from this call, so a partial list is never
  // kept. An empty list commits a transaction that changes nothing.
  @Override
  public void insert(List<CustomPOI> customPOI) {
    // Fails at once if this blocking call is made on a thread that is inside a coroutine-based
    // Room transaction, where its writes would otherwise fall outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      insertionAdapterOfCustomPOI.insert(customPOI);
      // This must be the last step in the try. Anything that throws after it would still let
      // endTransaction commit.
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if the success flag was set. Otherwise it rolls back, and the exception keeps
      // propagating to the caller.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed before the transaction opens and is returned only in the finally
    // block, after endTransaction. This lets the next caller reuse the compiled DELETE even when
    // this one threw.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows that executeUpdateDelete returns is dropped, so callers cannot
      // tell an empty table from a full one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object getCustomPOI(Continuation<? super List<CustomPOI>> continuation) {
    final String _sql = "SELECT * FROM CUSTOMPOI";
    // Takes a pooled query object with 0 bind arguments, since the SELECT has no placeholders. It
    // must be released after use, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets CoroutinesRoom cancel the database work when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false means the query is not wrapped in a transaction. CoroutinesRoom runs the Callable
    // on Room's executor and resumes the continuation with its return value or its exception.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CustomPOI>>() {
      @Override
      public List<CustomPOI> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before the loop. If any of these columns
          // is missing, getColumnIndexOrThrow throws, and the call fails instead of returning
          // partial objects.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPOIID = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_ID");
          final int _cursorIndexOfPOICATEGORY = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_CATEGORY");
          final int _cursorIndexOfPOISUBCATEGORY = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_SUBCATEGORY");
          final int _cursorIndexOfPOINAME = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_NAME");
          final int _cursorIndexOfPOIDESCRIPTION = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_DESCRIPTION");
          final int _cursorIndexOfPOIFULLADDRESS = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_FULLADDRESS");
          final int _cursorIndexOfPOISITENAME = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_SITENAME");
          final int _cursorIndexOfPOISTREET = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_STREET");
          final int _cursorIndexOfPOILOCALITY = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_LOCALITY");
          final int _cursorIndexOfPOIAREA = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_AREA");
          final int _cursorIndexOfPOICITY = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_CITY");
          final int _cursorIndexOfPOISTATE = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_STATE");
          final int _cursorIndexOfPOICOUNTRY = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_COUNTRY");
          final int _cursorIndexOfPOIPINCODE = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_PINCODE");
          final int _cursorIndexOfPOICONTACTNUMBER = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_CONTACTNUMBER");
          final int _cursorIndexOfPOIEMAIL = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_EMAIL");
          final int _cursorIndexOfPOIWEBSITE = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_WEBSITE");
          final int _cursorIndexOfPOIRADIUS = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_RADIUS");
          final int _cursorIndexOfPOIATTRIBUTE = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_ATTRIBUTE");
          final int _cursorIndexOfPOIIMGREF = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_IMGREF");
          final int _cursorIndexOfPOICATREF = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_CATREF");
          final int _cursorIndexOfPOILAT = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_LAT");
          final int _cursorIndexOfPOILON = CursorUtil.getColumnIndexOrThrow(_cursor, "POI_LON");
          // The list is sized to the row count to avoid regrowing it. An empty table gives an
          // empty list, never null.
          final List<CustomPOI> _result = new ArrayList<CustomPOI>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CustomPOI _item;
            final int _tmpId;
            // The id column has no isNull check. It is read straight into an int, so a NULL id
            // would come back as 0.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpPOI_ID;
            // Each text column is tested for NULL first, so a stored NULL becomes a Java null,
            // matching what bind wrote for a missing field.
            if (_cursor.isNull(_cursorIndexOfPOIID)) {
              _tmpPOI_ID = null;
            } else {
              _tmpPOI_ID = _cursor.getString(_cursorIndexOfPOIID);
            }
            final String _tmpPOI_CATEGORY;
            if (_cursor.isNull(_cursorIndexOfPOICATEGORY)) {
              _tmpPOI_CATEGORY = null;
            } else {
              _tmpPOI_CATEGORY = _cursor.getString(_cursorIndexOfPOICATEGORY);
            }
            final String _tmpPOI_SUBCATEGORY;
            if (_cursor.isNull(_cursorIndexOfPOISUBCATEGORY)) {
              _tmpPOI_SUBCATEGORY = null;
            } else {
              _tmpPOI_SUBCATEGORY = _cursor.getString(_cursorIndexOfPOISUBCATEGORY);
            }
            final String _tmpPOI_NAME;
            if (_cursor.isNull(_cursorIndexOfPOINAME)) {
              _tmpPOI_NAME = null;
            } else {
              _tmpPOI_NAME = _cursor.getString(_cursorIndexOfPOINAME);
            }
            final String _tmpPOI_DESCRIPTION;
            if (_cursor.isNull(_cursorIndexOfPOIDESCRIPTION)) {
              _tmpPOI_DESCRIPTION = null;
            } else {
              _tmpPOI_DESCRIPTION = _cursor.getString(_cursorIndexOfPOIDESCRIPTION);
            }
            final String _tmpPOI_FULLADDRESS;
            if (_cursor.isNull(_cursorIndexOfPOIFULLADDRESS)) {
              _tmpPOI_FULLADDRESS = null;
            } else {
              _tmpPOI_FULLADDRESS = _cursor.getString(_cursorIndexOfPOIFULLADDRESS);
            }
            final String _tmpPOI_SITENAME;
            if (_cursor.isNull(_cursorIndexOfPOISITENAME)) {
              _tmpPOI_SITENAME = null;
            } else {
              _tmpPOI_SITENAME = _cursor.getString(_cursorIndexOfPOISITENAME);
            }
            final String _tmpPOI_STREET;
            if (_cursor.isNull(_cursorIndexOfPOISTREET)) {
              _tmpPOI_STREET = null;
            } else {
              _tmpPOI_STREET = _cursor.getString(_cursorIndexOfPOISTREET);
            }
            final String _tmpPOI_LOCALITY;
            if (_cursor.isNull(_cursorIndexOfPOILOCALITY)) {
              _tmpPOI_LOCALITY = null;
            } else {
              _tmpPOI_LOCALITY = _cursor.getString(_cursorIndexOfPOILOCALITY);
            }
            final String _tmpPOI_AREA;
            if (_cursor.isNull(_cursorIndexOfPOIAREA)) {
              _tmpPOI_AREA = null;
            } else {
              _tmpPOI_AREA = _cursor.getString(_cursorIndexOfPOIAREA);
            }
            final String _tmpPOI_CITY;
            if (_cursor.isNull(_cursorIndexOfPOICITY)) {
              _tmpPOI_CITY = null;
            } else {
              _tmpPOI_CITY = _cursor.getString(_cursorIndexOfPOICITY);
            }
            final String _tmpPOI_STATE;
            if (_cursor.isNull(_cursorIndexOfPOISTATE)) {
              _tmpPOI_STATE = null;
            } else {
              _tmpPOI_STATE = _cursor.getString(_cursorIndexOfPOISTATE);
            }
            final String _tmpPOI_COUNTRY;
            if (_cursor.isNull(_cursorIndexOfPOICOUNTRY)) {
              _tmpPOI_COUNTRY = null;
            } else {
              _tmpPOI_COUNTRY = _cursor.getString(_cursorIndexOfPOICOUNTRY);
            }
            final String _tmpPOI_PINCODE;
            if (_cursor.isNull(_cursorIndexOfPOIPINCODE)) {
              _tmpPOI_PINCODE = null;
            } else {
              _tmpPOI_PINCODE = _cursor.getString(_cursorIndexOfPOIPINCODE);
            }
            final String _tmpPOI_CONTACTNUMBER;
            if (_cursor.isNull(_cursorIndexOfPOICONTACTNUMBER)) {
              _tmpPOI_CONTACTNUMBER = null;
            } else {
              _tmpPOI_CONTACTNUMBER = _cursor.getString(_cursorIndexOfPOICONTACTNUMBER);
            }
            final String _tmpPOI_EMAIL;
            if (_cursor.isNull(_cursorIndexOfPOIEMAIL)) {
              _tmpPOI_EMAIL = null;
            } else {
              _tmpPOI_EMAIL = _cursor.getString(_cursorIndexOfPOIEMAIL);
            }
            final String _tmpPOI_WEBSITE;
            if (_cursor.isNull(_cursorIndexOfPOIWEBSITE)) {
              _tmpPOI_WEBSITE = null;
            } else {
              _tmpPOI_WEBSITE = _cursor.getString(_cursorIndexOfPOIWEBSITE);
            }
            final String _tmpPOI_RADIUS;
            if (_cursor.isNull(_cursorIndexOfPOIRADIUS)) {
              _tmpPOI_RADIUS = null;
            } else {
              // The radius is read as text, matching the bindString used when it was written.
              _tmpPOI_RADIUS = _cursor.getString(_cursorIndexOfPOIRADIUS);
            }
            final String _tmpPOI_ATTRIBUTE;
            if (_cursor.isNull(_cursorIndexOfPOIATTRIBUTE)) {
              _tmpPOI_ATTRIBUTE = null;
            } else {
              _tmpPOI_ATTRIBUTE = _cursor.getString(_cursorIndexOfPOIATTRIBUTE);
            }
            final String _tmpPOI_IMGREF;
            if (_cursor.isNull(_cursorIndexOfPOIIMGREF)) {
              _tmpPOI_IMGREF = null;
            } else {
              _tmpPOI_IMGREF = _cursor.getString(_cursorIndexOfPOIIMGREF);
            }
            final String _tmpPOI_CATREF;
            if (_cursor.isNull(_cursorIndexOfPOICATREF)) {
              _tmpPOI_CATREF = null;
            } else {
              _tmpPOI_CATREF = _cursor.getString(_cursorIndexOfPOICATREF);
            }
            // Keeping LAT and LON as boxed Doubles lets a stored NULL stay null instead of turning
            // into 0.0. A POI with no coordinates would otherwise look like it sits at 0,0.
            final Double _tmpPOI_LAT;
            if (_cursor.isNull(_cursorIndexOfPOILAT)) {
              _tmpPOI_LAT = null;
            } else {
              _tmpPOI_LAT = _cursor.getDouble(_cursorIndexOfPOILAT);
            }
            final Double _tmpPOI_LON;
            if (_cursor.isNull(_cursorIndexOfPOILON)) {
              _tmpPOI_LON = null;
            } else {
              _tmpPOI_LON = _cursor.getDouble(_cursorIndexOfPOILON);
            }
            // The argument order must match the CustomPOI constructor. Moving a column here or in
            // the entity without updating both sides would silently swap fields that share a type.
            _item = new CustomPOI(_tmpId,_tmpPOI_ID,_tmpPOI_CATEGORY,_tmpPOI_SUBCATEGORY,_tmpPOI_NAME,_tmpPOI_DESCRIPTION,_tmpPOI_FULLADDRESS,_tmpPOI_SITENAME,_tmpPOI_STREET,_tmpPOI_LOCALITY,_tmpPOI_AREA,_tmpPOI_CITY,_tmpPOI_STATE,_tmpPOI_COUNTRY,_tmpPOI_PINCODE,_tmpPOI_CONTACTNUMBER,_tmpPOI_EMAIL,_tmpPOI_WEBSITE,_tmpPOI_RADIUS,_tmpPOI_ATTRIBUTE,_tmpPOI_IMGREF,_tmpPOI_CATREF,_tmpPOI_LAT,_tmpPOI_LON);
            // Rows are added in cursor order, and the SELECT sets no ORDER BY, so callers should
            // not rely on any particular order.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs on success and on failure. It closes the cursor first and then returns the pooled
          // query object, so neither is left open when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every field mapped here is an int, a String or a Double, which
  // this class binds and reads directly without any type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
