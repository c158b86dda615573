/*
 * Sets up and manages the app's Room database, which holds a single CustomPOI table at schema
 * version 1. createOpenHelper gives a RoomOpenHelper delegate to the configured SQLite helper
 * factory. The delegate creates, drops, opens and validates the table. onOpen keeps the live
 * database and starts the invalidation tracker, which watches only CustomPOI. clearAllTables
 * deletes every row off the main thread and then compacts the file. getCustomDao lazily builds one
 * shared CustomPoiDao. Each lifecycle hook that forwards to registered callbacks visits them in
 * list order, and it does nothing when the list is null.
 */
package com.galsavik.lbs.mhere.database.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galsavik.lbs.mhere.database.dao.CustomPoiDao;
import com.galsavik.lbs.mhere.database.dao.CustomPoiDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DataBase_Impl extends DataBase {
  /**
   * Marked volatile so that the unlocked first check in getCustomDao sees a fully built DAO once
   * another thread has published it.
   */
  private volatile CustomPoiDao _poiDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version. The first string passed after the delegate must equal
    // the hash written into room_master_table, because RoomOpenHelper compares them on open. If
    // the table changes, the CREATE statement, that hash and the column map in onValidateSchema
    // must all change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column names and types here must match the map built in onValidateSchema exactly, or
        // validation fails on open. Only id is NOT NULL, and AUTOINCREMENT stops row ids from
        // being reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CustomPOI` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `POI_ID` TEXT, `POI_CATEGORY` TEXT, `POI_SUBCATEGORY` TEXT, `POI_NAME` TEXT, `POI_DESCRIPTION` TEXT, `POI_FULLADDRESS` TEXT, `POI_SITENAME` TEXT, `POI_STREET` TEXT, `POI_LOCALITY` TEXT, `POI_AREA` TEXT, `POI_CITY` TEXT, `POI_STATE` TEXT, `POI_COUNTRY` TEXT, `POI_PINCODE` TEXT, `POI_CONTACTNUMBER` TEXT, `POI_EMAIL` TEXT, `POI_WEBSITE` TEXT, `POI_RADIUS` TEXT, `POI_ATTRIBUTE` TEXT, `POI_IMGREF` TEXT, `POI_CATREF` TEXT, `POI_LAT` REAL, `POI_LON` REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one hash row, so running create again
        // overwrites it instead of adding a duplicate.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '16b25df8a4093639ce74ac3c43401f9d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only CustomPOI. Callbacks get onDestructiveMigration after the drop, so they see
        // an empty schema.
        db.execSQL("DROP TABLE IF EXISTS `CustomPOI`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored before the tracker is initialised, because the tracker and later
        // queries use this connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers before migration statements change tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected table shape and compares it with the live one from TableInfo.read.
        // Any difference in columns, foreign keys or indices returns an invalid result whose
        // message shows both Expected and Found.
        final HashMap<String, TableInfo.Column> _columnsCustomPOI = new HashMap<String, TableInfo.Column>(24);
        // The arguments mean: type INTEGER, notNull true, primary-key position 1. Every other
        // column below uses false and 0, so none of them is part of the key.
        _columnsCustomPOI.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_ID", new TableInfo.Column("POI_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_CATEGORY", new TableInfo.Column("POI_CATEGORY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_SUBCATEGORY", new TableInfo.Column("POI_SUBCATEGORY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_NAME", new TableInfo.Column("POI_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_DESCRIPTION", new TableInfo.Column("POI_DESCRIPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_FULLADDRESS", new TableInfo.Column("POI_FULLADDRESS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_SITENAME", new TableInfo.Column("POI_SITENAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_STREET", new TableInfo.Column("POI_STREET", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_LOCALITY", new TableInfo.Column("POI_LOCALITY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_AREA", new TableInfo.Column("POI_AREA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_CITY", new TableInfo.Column("POI_CITY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_STATE", new TableInfo.Column("POI_STATE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_COUNTRY", new TableInfo.Column("POI_COUNTRY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_PINCODE", new TableInfo.Column("POI_PINCODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_CONTACTNUMBER", new TableInfo.Column("POI_CONTACTNUMBER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_EMAIL", new TableInfo.Column("POI_EMAIL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_WEBSITE", new TableInfo.Column("POI_WEBSITE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_RADIUS", new TableInfo.Column("POI_RADIUS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_ATTRIBUTE", new TableInfo.Column("POI_ATTRIBUTE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_IMGREF", new TableInfo.Column("POI_IMGREF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_CATREF", new TableInfo.Column("POI_CATREF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_LAT", new TableInfo.Column("POI_LAT", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomPOI.put("POI_LON", new TableInfo.Column("POI_LON", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the table has no foreign keys or indices. Adding either to
        // the CREATE statement also requires adding it here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomPOI = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomPOI = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomPOI = new TableInfo("CustomPOI", _columnsCustomPOI, _foreignKeysCustomPOI, _indicesCustomPOI);
        final TableInfo _existingCustomPOI = TableInfo.read(db, "CustomPOI");
        // Equality is checked against the whole TableInfo, so one extra or renamed column in the
        // stored table is enough to fail.
        if (!_infoCustomPOI.equals(_existingCustomPOI)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomPOI(com.galsavik.lbs.mhere.database.pojo.CustomPOI).\n"
                  + " Expected:\n" + _infoCustomPOI + "\n"
                  + " Found:\n" + _existingCustomPOI);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "16b25df8a4093639ce74ac3c43401f9d", "16640e1a43470569ad1de6afac750771");
    // The database file name comes from the caller's configuration, and the open callback above is
    // attached here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker's only source of change notices is
    // the CustomPOI table named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CustomPOI");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, since the DELETE, checkpoint and VACUUM below can
    // block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction. The table itself is kept, so the schema and hash
      // stay valid.
      _db.execSQL("DELETE FROM `CustomPOI`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally after endTransaction, so it happens even if the delete failed. The full
      // checkpoint moves write-ahead-log pages into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If an outer transaction is still open on this
      // connection, for example a caller's own, compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the converters it declares, so Room can check that each one was
    // supplied.
    _typeConvertersMap.put(CustomPoiDao.class, CustomPoiDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because this database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns no auto-migrations, so any version upgrade relies on migrations set up elsewhere.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public CustomPoiDao getCustomDao() {
    // Double-checked locking: the fast path skips the lock, and the second check under the lock
    // ensures only one CustomPoiDaoImpl is created even when threads race.
    if (_poiDao != null) {
      return _poiDao;
    } else {
      synchronized(this) {
        if(_poiDao == null) {
          _poiDao = new CustomPoiDaoImpl(this);
        }
        return _poiDao;
      }
    }
  }
}
