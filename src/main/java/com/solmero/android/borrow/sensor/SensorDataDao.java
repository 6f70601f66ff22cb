package com.solmero.android.borrow.sensor;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface SensorDataDao {

    @Insert
    void insert(SensorData... datas);

    @Query
    List<SensorData> findBySensorType(String sensorType);

    @Query
    int count();
}
