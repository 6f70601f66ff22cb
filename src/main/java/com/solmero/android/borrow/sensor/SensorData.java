/*
 * A Room table row and JSON record for one sensor reading. timestamp, x, y and z are both stored
 * and serialised; id and sensorType are stored but left out of JSON.
 */
package com.solmero.android.borrow.sensor;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

@Entity
public class SensorData {

    @JsonIgnore
    @PrimaryKey
    private int id;

    @JsonProperty
    @ColumnInfo
    @Keep
    private long timestamp;
    @JsonProperty
    @ColumnInfo
    @Keep
    private float x;
    @JsonProperty
    @ColumnInfo
    @Keep
    private float y;
    @JsonProperty
    @ColumnInfo
    @Keep
    private float z;

    @JsonIgnore
    @ColumnInfo
    @Keep
    private String sensorType;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String type) {
        this.sensorType = type;
    }

    @Override
    public String toString() {
        // Gives, for example, "x = 1.0 y = 2.0 z = 3.0 timeStamp = 5 sensorType = null" when
        // sensorType is unset.
        return "x = " + x + " y = " + y + " z = " + z + " timeStamp = " + timestamp + " sensorType = " + sensorType;
    }
}
