/*
 * Location message body with a latitude and a longitude, typed "location". createFromLocation
 * copies the two coordinates from any Location and leaves the id at 0. As a Parcelable it writes
 * id, latitude and longitude in the same order the Parcel constructor reads them.
 */
package com.solmero.android.foxtalk.database.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.foxtalk.model.Location;

/**
 * 地理位置
 */

public class Locations implements Location {

  private long mId;
  private double mLatitude;
  private double mLongitude;

  @Override
  public String getType() {
    // This string matches the location case in Attachments.createFromAttachment, which selects
    // this part.
    return "location";
  }

  @Override
  public String getSecondType() {
    return null;
  }

  @Override
  public double getLatitude() {
    return mLatitude;
  }

  @Override
  public double getLongitude() {
    return mLongitude;
  }

  /**
   * Only the coordinates are copied; the id stays 0 until it is set elsewhere.
   */
  public static Locations createFromLocation(Location location) {
    Locations result = new Locations();
    result.mLatitude = location.getLatitude();
    result.mLongitude = location.getLongitude();
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay in step with the read order in the Parcel constructor.
    dest.writeLong(this.mId);
    dest.writeDouble(this.mLatitude);
    dest.writeDouble(this.mLongitude);
  }

  public Locations() {
  }

  protected Locations(Parcel in) {
    this.mId = in.readLong();
    this.mLatitude = in.readDouble();
    this.mLongitude = in.readDouble();
  }

  public static final Parcelable.Creator<Locations> CREATOR = new Parcelable.Creator<Locations>() {
    @Override
    public Locations createFromParcel(Parcel source) {
      return new Locations(source);
    }

    @Override
    public Locations[] newArray(int size) {
      return new Locations[size];
    }
  };
}
