/*
 * Room access for the SensorData table: bulk insert, lookup by sensor type, and a row count.
 */
package com.solmero.android.borrow.sensor;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface SensorDataDao {

    @Insert
    void insert(SensorData... datas);

    /**
     * A null sensorType finds no rows, because SQL = never matches NULL.
     */
    @Query("SELECT * FROM SensorData WHERE sensorType = :sensorType")
    List<SensorData> findBySensorType(String sensorType);

    @Query("SELECT COUNT(*) FROM SensorData")
    int count();
}
