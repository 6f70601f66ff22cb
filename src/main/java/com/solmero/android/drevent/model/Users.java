package com.solmero.android.drevent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class Users.
 */
public class Users implements User {
	
	/**
	 * Instantiates a new users.
	 */
	public Users() {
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
	@Override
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
     * @see com.solmero.android.drevent.model.User#isOnline()
     */
    public boolean isOnline() {
        return mIsOnline;
    }

    /**
     * Sets the online.
     *
     * @param online the new online
     */
    public void setOnline(boolean online) {
        mIsOnline = online;
    }
    
    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(long id) {
        mId = id;
    }

    /* (non-Javadoc)
     * @see com.solmero.android.drevent.model.User#getNickname()
     */
    public String getNickname() {
        return mNickname;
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
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Creates the from user.
     *
     * @param user the user
     * @return the users
     */
    public static Users createFromUser(User user){
        // Copies id, nickname and type only. The online flag is not copied, so the result always
        // reports offline. A null user throws NullPointerException.
        Users users = new Users();
        users.mId=user.getId();
        users.mNickname=user.getNickname();
        users.mType=user.getType();
        return users;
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
        // Written order is id, nickname, type, then the online flag as a byte.
        dest.writeLong(this.mId);
        dest.writeString(this.mNickname);
        dest.writeString(this.mType);
        dest.writeByte(this.mIsOnline ? (byte) 1 : (byte) 0);
    }

    /**
     * Instantiates a new users.
     *
     * @param in the in
     */
    protected Users(Parcel in) {
        // Reads in the same order writeToParcel writes.
        this.mId = in.readLong();
        this.mNickname = in.readString();
        this.mType = in.readString();
        this.mIsOnline = in.readByte() != 0;
    }

    /** The Constant CREATOR. */
    public static final Parcelable.Creator<Users> CREATOR = new Parcelable.Creator<Users>() {
    	
	    /* (non-Javadoc)
	     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	     */
	    @Override
        public Users createFromParcel(Parcel source) {
            // The Parcelable CREATOR rebuilds the object through the protected Parcel constructor.
            return new Users(source);
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public Users[] newArray(int size) {
            return new Users[size];
        }
    };
}
