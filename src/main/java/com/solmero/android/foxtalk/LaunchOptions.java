/*
 * Carries the chat screen's start parameters, a group id and four string identifiers, on top of
 * the signed flag and tenant id kept by StartOptions. It is Parcelable so it can travel inside an
 * Intent: writeToParcel writes the superclass part first and then the five fields, and the Parcel
 * constructor reads them back in exactly that order. It also declares the menu-click callback that
 * Launcher hands to the chat activity.
 */
package com.solmero.android.foxtalk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.drevent.service.StartOptions;

public class LaunchOptions extends StartOptions {

  private long mGroupId;
  private String mModuleId;
  private String mAppName;
  private String mPageName;
  private String mModelName;

  public LaunchOptions(boolean signed, long tenantId, long groupId, String moduleId, String appName, String pageName, String modelName) {
    super(signed, tenantId);
    mGroupId = groupId;
    mModuleId = moduleId;
    mAppName = appName;
    mPageName = pageName;
    mModelName = modelName;
  }

  public long getGroupId() {
    return mGroupId;
  }

  public String getModuleId() {
    return mModuleId;
  }

  public String getAppName() {
    return mAppName;
  }

  public String getPageName() {
    return mPageName;
  }

  public String getModelName() {
    return mModelName;
  }

  public void setGroupId(long groupId) {
    mGroupId = groupId;
  }

  public void setModuleId(String moduleId) {
    mModuleId = moduleId;
  }

  public void setAppName(String appName) {
    mAppName = appName;
  }

  public void setPageName(String pageName) {
    mPageName = pageName;
  }

  public void setModelName(String modelName) {
    mModelName = modelName;
  }

  /**
   * 菜单点击接口
   */
  public interface OnMenuClickListener {
    /**
     * 当菜单被点击时发出的动作
     * @param context 上下文
     */
    void onMenuClick(Context context);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The superclass part must be written first because the Parcel constructor calls super(in)
    // before reading the fields here.
    super.writeToParcel(dest, flags);
    // Field order here and in the Parcel constructor must stay identical; reordering one side
    // makes each value land in the wrong field.
    dest.writeLong(this.mGroupId);
    dest.writeString(this.mModuleId);
    dest.writeString(this.mAppName);
    dest.writeString(this.mPageName);
    dest.writeString(this.mModelName);
  }

  /**
   * Used only by CREATOR to rebuild an instance from a Parcel; strings written as null read back
   * as null.
   */
  protected LaunchOptions(Parcel in) {
    super(in);
    this.mGroupId = in.readLong();
    this.mModuleId = in.readString();
    this.mAppName = in.readString();
    this.mPageName = in.readString();
    this.mModelName = in.readString();
  }

  /**
   * Android looks up this static CREATOR field to unparcel LaunchOptions, for example when the
   * chat activity reads its options from an Intent.
   */
  public static final Parcelable.Creator<LaunchOptions> CREATOR = new Parcelable.Creator<LaunchOptions>() {
    @Override
    public LaunchOptions createFromParcel(Parcel source) {
      return new LaunchOptions(source);
    }

    @Override
    public LaunchOptions[] newArray(int size) {
      return new LaunchOptions[size];
    }
  };
}
