package com.solmero.android.drevent.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事件服务的启动参数: 是否以登录身份连接, 租户id
 */
public class StartOptions implements Parcelable {

    private boolean mSigned;
    private long mTenantId;

    public StartOptions(boolean signed, long tenantId) {
        mSigned = signed;
        mTenantId = tenantId;
    }

    protected StartOptions(Parcel in) {
        mSigned = in.readByte() != 0;
        mTenantId = in.readLong();
    }

    public boolean isSigned() {
        return mSigned;
    }

    public void setSigned(boolean signed) {
        mSigned = signed;
    }

    public long getTenantId() {
        return mTenantId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mSigned ? 1 : 0));
        dest.writeLong(mTenantId);
    }

    public static final Creator<StartOptions> CREATOR = new Creator<StartOptions>() {
        @Override
        public StartOptions createFromParcel(Parcel source) {
            return new StartOptions(source);
        }

        @Override
        public StartOptions[] newArray(int size) {
            return new StartOptions[size];
        }
    };
}
