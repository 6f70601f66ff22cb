/*
 * A Room database holding the single SensorData table at schema version 1; sensorDataDao returns
 * the DAO for that table.
 */
package com.solmero.android.borrow.sensor;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {SensorData.class}, version = 1)
public abstract class SensorDatabase extends RoomDatabase {
    public abstract SensorDataDao sensorDataDao();
}
