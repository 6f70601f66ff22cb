package com.solmero.android.borrow.sensor;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room-generated implementation of SensorDatabase with a single table, SensorData, at schema
 * version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SensorDatabase_Impl extends SensorDatabase {
  // Volatile so the double-checked creation in sensorDataDao hands other threads a fully built
  // DAO.
  private volatile SensorDataDao _sensorDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash passed after this delegate must equal the identity hash written into
    // room_master_table below.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // SensorData is the only table, so dropping it removes all app data. Any table added later
        // must also be dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `SensorData`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must match the TableInfo built in the validation method, or
        // opening the database throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SensorData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `z` REAL NOT NULL, `sensorType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c41ea6df3eb6b3c34f28b0475d2f426c\")");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (SensorDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SensorDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SensorDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        SensorDatabase_Impl.this.mDatabase = _db;
        SensorDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (SensorDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SensorDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SensorDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of SensorData. The last argument is the primary-key position, so it is 1
        // only for id.
        final HashMap<String, TableInfo.Column> _columnsSensorData = new HashMap<String, TableInfo.Column>(6);
        _columnsSensorData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSensorData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSensorData.put("x", new TableInfo.Column("x", "REAL", true, 0));
        _columnsSensorData.put("y", new TableInfo.Column("y", "REAL", true, 0));
        _columnsSensorData.put("z", new TableInfo.Column("z", "REAL", true, 0));
        _columnsSensorData.put("sensorType", new TableInfo.Column("sensorType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensorData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensorData = new TableInfo("SensorData", _columnsSensorData, _foreignKeysSensorData, _indicesSensorData);
        final TableInfo _existingSensorData = TableInfo.read(_db, "SensorData");
        // A schema that differs after migration fails loudly, listing both the expected and the
        // found tables, instead of running on a mismatched table.
        if (! _infoSensorData.equals(_existingSensorData)) {
          throw new IllegalStateException("Migration didn't properly handle SensorData(com.solmero.android.borrow.sensor.SensorData).\n"
                  + " Expected:\n" + _infoSensorData + "\n"
                  + " Found:\n" + _existingSensorData);
        }
      }
    }, "c41ea6df3eb6b3c34f28b0475d2f426c", "5b819b3ef73aa6158515bb7a02e10722");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "SensorData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes every row. AUTOINCREMENT ids are not reset by this.
      _db.execSQL("DELETE FROM `SensorData`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM sit in finally, so they run even if the delete throws. VACUUM,
      // which SQLite rejects inside a transaction, is guarded by the check above.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SensorDataDao sensorDataDao() {
    // Double-checked lazy creation, so there is at most one DAO per database instance.
    if (_sensorDataDao != null) {
      return _sensorDataDao;
    } else {
      synchronized(this) {
        if(_sensorDataDao == null) {
          _sensorDataDao = new SensorDataDao_Impl(this);
        }
        return _sensorDataDao;
      }
    }
  }
}
