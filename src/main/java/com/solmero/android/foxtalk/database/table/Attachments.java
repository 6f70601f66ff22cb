/*
 * One object that can stand for a text, image, voice or location message body. It implements all
 * four attachment views and forwards each call to whichever inner part (Images, Voices, Locations)
 * is set, with plain text kept in mContent, and mType records which part is filled.
 * createFromAttachment builds one from any Attachment by switching on its type string and copying
 * the matching part. As a Parcelable it writes its id, text, three nested parcelables and two type
 * strings in a fixed order that the Parcel constructor reads back.
 */
package com.solmero.android.foxtalk.database.table;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.model.Location;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.model.Voice;

/**
 * 消息的实体
 */

public class Attachments implements Image, Location, Text, Voice {

  // 这里是消息体本身的id
  private long mId;
  // 文本内容
  private String mContent;
  // 图片消息
  private Images mImage;
  // 语音消息
  private Voices mVoice;
  // 位置信息
  private Locations mLocation;
  // 主类型
  private String mType;
  // 次要类型
  private String mSecondType;

  @Override
  public String getType() {
    return mType;
  }

  @Override
  public String getSecondType() {
    return mSecondType;
  }

  /**
   * Image getters return null or 0 instead of throwing when no Images part is set, for example on
   * a TEXT attachment.
   */
  @Override
  public String getImageUrl() {
    return mImage != null ? mImage.getImageUrl() : null;
  }

  @Override
  public String getImagePath() {
    return mImage != null ? mImage.getImagePath() : null;
  }

  /**
   * Image setters do nothing when no Images part is set, so a URL or size set on a non-image
   * attachment is dropped.
   */
  @Override
  public void setImageUrl(String url) {
    if (mImage != null) {
      mImage.setImageUrl(url);
    }
  }

  @Override
  public void setImagePath(String path) {
    if (mImage != null) {
      mImage.setImagePath(path);
    }

  }

  @Override
  public int getWidth() {
    return mImage != null ? mImage.getWidth() : 0;
  }

  @Override
  public void setWidth(int width) {
    if (mImage != null) {
      mImage.setWidth(width);
    }
  }

  @Override
  public int getHeight() {
    return mImage != null ? mImage.getHeight() : 0;
  }

  @Override
  public void setHeight(int height) {
    if (mImage != null) {
      mImage.setHeight(height);
    }
  }

  @Override
  public CharSequence getContent() {
    return mContent;
  }

  /**
   * Location and voice getters likewise fall back to 0 or null when their part is absent.
   */
  @Override
  public double getLatitude() {
    return mLocation != null ? mLocation.getLatitude() : 0;
  }

  @Override
  public double getLongitude() {
    return mLocation != null ? mLocation.getLongitude() : 0;
  }

  @Override
  public long getDuration() {
    return mVoice != null ? mVoice.getDuration() : 0;
  }

  @Override
  public Uri getVoiceUri() {
    return mVoice != null ? mVoice.getVoiceUri() : null;
  }

  /**
   * Only the type strings TEXT, IMG, AUDIO and location are recognised, matched case-sensitively;
   * any other type gives an Attachments with every field null or 0, including mType. The id and
   * second type are never copied, so they stay 0 and null. A null type makes the String switch
   * throw NullPointerException.
   */
  public static Attachments createFromAttachment(Attachment attachment) {
    Attachments result = new Attachments();
    switch (attachment.getType()) {
      case "TEXT":
        result.mContent = ((Text) attachment).getContent().toString();
        result.mType = "TEXT";
        break;
      case "IMG":
        // The copy goes through the source's getters, so any defaults or URL resolution those
        // getters apply end up stored in the new part.
        result.mImage = Images.createFromImage(((Image) attachment));
        result.mType = "IMG";
        break;
      case "AUDIO":
        result.mVoice = Voices.createFromVoice(((Voice) attachment));
        result.mType = "AUDIO";
        break;
      case "location":
        result.mLocation = Locations.createFromLocation(((Location) attachment));
        result.mType = "location";
        break;
      default:
        break;
    }
    return result;
  }

  public void setId(long id) {
    mId = id;
  }

  public void setContent(String content) {
    mContent = content;
  }

  public void setImage(Images image) {
    mImage = image;
  }

  public void setVoice(Voices voice) {
    mVoice = voice;
  }

  public void setLocation(Locations location) {
    mLocation = location;
  }

  public void setType(String type) {
    mType = type;
  }

  public void setSecondType(String secondType) {
    mSecondType = secondType;
  }

  public long getId() {
    return mId;
  }

  public Images getImage() {
    return mImage;
  }

  public Voices getVoice() {
    return mVoice;
  }

  public Locations getLocation() {
    return mLocation;
  }

  @Override
  public String toString() {
    return "Attachments{" +
        "mId=" + mId +
        ", mContent='" + mContent + '\'' +
        ", mImage=" + mImage +
        ", mVoice=" + mVoice +
        ", mLocation=" + mLocation +
        ", mType='" + mType + '\'' +
        ", mSecondType='" + mSecondType + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the read order in the Parcel constructor exactly, or fields are read
    // back into the wrong slots.
    dest.writeLong(this.mId);
    dest.writeString(this.mContent);
    // A missing part is written as a null parcelable and read back as null, so an absent part
    // stays absent after a round trip.
    dest.writeParcelable(this.mImage, flags);
    dest.writeParcelable(this.mVoice, flags);
    dest.writeParcelable(this.mLocation, flags);
    dest.writeString(this.mType);
    dest.writeString(this.mSecondType);
  }

  public Attachments() {
  }

  protected Attachments(Parcel in) {
    this.mId = in.readLong();
    this.mContent = in.readString();
    // Each nested part is read with its own class's loader so that its CREATOR can be found.
    this.mImage = in.readParcelable(Images.class.getClassLoader());
    this.mVoice = in.readParcelable(Voices.class.getClassLoader());
    this.mLocation = in.readParcelable(Locations.class.getClassLoader());
    this.mType = in.readString();
    this.mSecondType = in.readString();
  }

  public static final Parcelable.Creator<Attachments> CREATOR = new Parcelable.Creator<Attachments>() {
    @Override
    public Attachments createFromParcel(Parcel source) {
      return new Attachments(source);
    }

    @Override
    public Attachments[] newArray(int size) {
      return new Attachments[size];
    }
  };
}
