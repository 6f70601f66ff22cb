/*
 * Keeps a voice attachment's duration and its URI as a string so it can be stored and passed
 * through a Parcel. createFromVoice copies any Voice into this form, leaving mId at 0.
 */
package com.solmero.android.foxtalk.database.table;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solmero.android.foxtalk.model.Voice;

public class Voices implements Voice {
  private long mId;
  private String mUrl;
  private long mDuration;

  @Override public long getDuration() {
    return mDuration;
  }

  @Override public Uri getVoiceUri() {
    // A null or empty URL yields null rather than an empty Uri.
    return TextUtils.isEmpty(mUrl) ? null : Uri.parse(mUrl);
  }

  public static Voices createFromVoice(Voice voice) {
    Voices voices = new Voices();
    voices.mDuration = voice.getDuration();
    voices.mUrl = voice.getVoiceUri() == null ? null : voice.getVoiceUri().toString();
    return voices;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Write order id, URL, duration must match the reads in the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.mId);
    dest.writeString(this.mUrl);
    dest.writeLong(this.mDuration);
  }

  public Voices() {
  }

  protected Voices(Parcel in) {
    this.mId = in.readLong();
    this.mUrl = in.readString();
    this.mDuration = in.readLong();
  }

  @Override public String getType() {
    return "AUDIO";
  }

  @Override public String getSecondType() {
    return null;
  }

  public static final Parcelable.Creator<Voices> CREATOR = new Parcelable.Creator<Voices>() {
    @Override public Voices createFromParcel(Parcel source) {
      return new Voices(source);
    }

    @Override public Voices[] newArray(int size) {
      return new Voices[size];
    }
  };
}
