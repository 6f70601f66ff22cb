/*
 * Image message body holding a remote URL for received images, a local path for an image still
 * being sent, and a width and height. Readers get the URL resolved against the current connection
 * config and 500 for an unset size, while the setters store raw values. As a Parcelable it writes
 * id, URL, path, width and height in that order, and the Parcel constructor reads them back in the
 * same order.
 */
package com.solmero.android.foxtalk.database.table;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.foxtalk.model.Image;

/**
 * 图片
 */
public class Images implements Image {

  private long mId;
  // 接收消息时才会用到
  private String mUrl;
  // 正在发送的图片，没有url的情况
  private String mPath;
  private int mWidth;
  private int mHeight;

  @Override
  public String getType() {
    return "IMG";
  }

  @Override
  public String getSecondType() {
    return null;
  }

  /**
   * Passes the stored value through the current config's resolveUrl on every call, so the result
   * follows config changes. A null or empty value gives null.
   */
  @Override
  public String getImageUrl() {
    return TextUtils.isEmpty(mUrl) ? null : ConnectionConfigs.getCurrentConfig().resolveUrl(mUrl);
  }

  @Override
  public String getImagePath() {
    return mPath;
  }

  @Override
  public void setImageUrl(String imageUrl) {
    mUrl = imageUrl;
  }

  @Override
  public void setImagePath(String imagePath) {
    mPath = imagePath;
  }

  @Override
  public int getWidth() {
    // A stored width of 0 reads as 500; any other value, negative included, is returned as stored.
    // Example: after setWidth(0), getWidth() gives 500.
    return mWidth == 0 ? 500 : mWidth;
  }

  @Override
  public void setWidth(int width) {
    mWidth = width;
  }

  @Override
  public int getHeight() {
    // Same rule as the width: a stored 0 reads as 500.
    return mHeight == 0 ? 500 : mHeight;
  }

  @Override
  public void setHeight(int height) {
    mHeight = height;
  }

  /**
   * Copies through the source's getters, so from another Images the URL is stored already resolved
   * and unset sizes are stored as 500 rather than 0; the id is not copied.
   */
  public static Images createFromImage(Image image) {
    Images result = new Images();
    result.mHeight = image.getHeight();
    result.mWidth = image.getWidth();
    result.mPath = image.getImagePath();
    result.mUrl = image.getImageUrl();
    return result;
  }

  public void setId(long id) {
    mId = id;
  }

  /**
   * Writes the same field as setImageUrl, with no conversion.
   */
  public void setUrl(String url) {
    mUrl = url;
  }

  public void setPath(String path) {
    mPath = path;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Keep this order in step with the Parcel constructor below.
    dest.writeLong(this.mId);
    dest.writeString(this.mUrl);
    dest.writeString(this.mPath);
    dest.writeInt(this.mWidth);
    dest.writeInt(this.mHeight);
  }

  public Images() {
  }

  protected Images(Parcel in) {
    this.mId = in.readLong();
    this.mUrl = in.readString();
    this.mPath = in.readString();
    this.mWidth = in.readInt();
    this.mHeight = in.readInt();
  }

  public static final Parcelable.Creator<Images> CREATOR = new Parcelable.Creator<Images>() {
    @Override
    public Images createFromParcel(Parcel source) {
      return new Images(source);
    }

    @Override
    public Images[] newArray(int size) {
      return new Images[size];
    }
  };
}
