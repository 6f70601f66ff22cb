/*
 * Implements SensorDataDao over a RoomDatabase. The constructor prepares reusable insert,
 * delete-by-id and delete-all statements. insert runs through the insertion adapter inside a
 * transaction. The two queries each take a pooled RoomSQLiteQuery, read the Cursor, and close and
 * release both in finally.
 */
package com.solmero.android.borrow.sensor;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SensorDataDao_Impl implements SensorDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSensorData;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSensorData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SensorDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorData = new EntityInsertionAdapter<SensorData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a new key. A nonzero id that is
        // already present makes OR ABORT fail that insert with an exception.
        return "INSERT OR ABORT INTO `SensorData`(`id`,`timestamp`,`x`,`y`,`z`,`sensorType`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SensorData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindDouble(3, value.getX());
        stmt.bindDouble(4, value.getY());
        stmt.bindDouble(5, value.getZ());
        // A null sensorType is stored as SQL NULL, which findBySensorType can never match.
        if (value.getSensorType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSensorType());
        }
      }
    };
    this.__deletionAdapterOfSensorData = new EntityDeletionOrUpdateAdapter<SensorData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SensorData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SensorData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM SensorData";
        return _query;
      }
    };
  }

  @Override
  public void insert(SensorData... datas) {
    // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back the whole batch, so either every row is saved or none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSensorData.insert(datas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SensorData> findBySensorType(String sensorType) {
    final String _sql = "SELECT * FROM SensorData WHERE sensorType = ? ";
    // The statement comes from a shared pool with one argument slot and must be released after
    // use. The finally block does this even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sensorType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sensorType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
      final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
      final int _cursorIndexOfZ = _cursor.getColumnIndexOrThrow("z");
      final int _cursorIndexOfSensorType = _cursor.getColumnIndexOrThrow("sensorType");
      // Presized to the row count; an empty result gives an empty list, never null.
      final List<SensorData> _result = new ArrayList<SensorData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SensorData _item = new SensorData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final float _tmpX;
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        _item.setX(_tmpX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        _item.setY(_tmpY);
        final float _tmpZ;
        _tmpZ = _cursor.getFloat(_cursorIndexOfZ);
        _item.setZ(_tmpZ);
        final String _tmpSensorType;
        // getString yields null for a NULL column, matching how insert binds a null sensorType.
        _tmpSensorType = _cursor.getString(_cursorIndexOfSensorType);
        _item.setSensorType(_tmpSensorType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM SensorData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, so the 0 fallback covers only a cursor
      // with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
