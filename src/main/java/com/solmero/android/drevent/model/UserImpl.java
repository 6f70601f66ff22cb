package com.solmero.android.drevent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class UserImpl.
 */
public class UserImpl implements Parcelable,User {

    /**
     * Instantiates a new user impl.
     */
    public UserImpl() {
    }

    /** The id. */
    private long mId;
    
    /** The type. */
    private String mType;
    
    /** The nickname. */
    private String mNickname;
    
    /** The is online. */
    private boolean mIsOnline;

    /* (non-Javadoc)
     * @see com.solmero.android.drevent.model.User#getId()
     */
    public long getId() {
        return mId;
    }

    /* (non-Javadoc)
     * @see com.solmero.android.drevent.model.User#getType()
     */
    public String getType() {
        return mType;
    }

    /* (non-Javadoc)
     * @see com.solmero.android.drevent.model.User#getNickname()
     */
    public String getNickname() {
        return mNickname;
    }

    /* (non-Javadoc)
     * @see com.solmero.android.drevent.model.User#isOnline()
     */
    public boolean isOnline() {
        return mIsOnline;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(long id) {
        mId = id;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * Sets the nickname.
     *
     * @param nickname the new nickname
     */
    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * Sets the online.
     *
     * @param online the new online
     */
    public void setOnline(boolean online) {
        mIsOnline = online;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order is id, type, nickname, online. Users writes nickname before type and omits
        // the flag, so the two parcel layouts are not interchangeable.
        dest.writeLong(this.mId);
        dest.writeString(this.mType);
        dest.writeString(this.mNickname);
        // The boolean travels as one byte. When read back, any nonzero value gives true.
        dest.writeByte(this.mIsOnline ? (byte) 1 : (byte) 0);
    }

    /**
     * Instantiates a new user impl.
     *
     * @param in the in
     */
    protected UserImpl(Parcel in) {
        // Must read in exactly the order writeToParcel writes, or the fields shift into each
        // other.
        this.mId = in.readLong();
        this.mType = in.readString();
        this.mNickname = in.readString();
        this.mIsOnline = in.readByte() != 0;
    }

    /** The Constant CREATOR. */
    public static final Parcelable.Creator<UserImpl> CREATOR = new Parcelable.Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel source) {
            // The Parcelable CREATOR rebuilds the object through the protected Parcel constructor.
            return new UserImpl(source);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
