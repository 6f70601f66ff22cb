/*
 * Acts as the sender of system-generated messages: a User with id 0, always online, type "SYSTEM",
 * with no nickname, and setters that change nothing. instance() creates one shared object on its
 * first call and returns that object afterwards. It holds no state, so parcelling writes nothing
 * and reading back builds a new, separate object.
 */
package com.solmero.android.foxtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.drevent.model.User;

public class System implements User {
  private static System sInstance;

  public static System instance() {
    if (sInstance == null) {
      sInstance = new System();
    }
    return sInstance;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {

  }

  public System() {
  }

  protected System(Parcel in) {
  }

  public static final Parcelable.Creator<System> CREATOR = new Parcelable.Creator<System>() {
    @Override public System[] newArray(int size) {
      return new System[size];
    }

    @Override public System createFromParcel(Parcel source) {
      return new System(source);
    }
  };

  @Override public long getId() {
    return 0;
  }

  @Override public boolean isOnline() {
    return true;
  }

  @Override public String getNickname() {
    return null;
  }

  @Override public String getType() {
    return "SYSTEM";
  }

  @Override public void setNickname(String nickname) {

  }

  @Override public void setType(String type) {

  }
}
