/*
 * Carries the registration fields (recipient id, channel, tenant id, recipient type) for an
 * outgoing socket packet body. It can be serialized to JSON through Gson's SerializedName keys and
 * passed across processes as a Parcelable. CREATOR rebuilds instances through the Parcel
 * constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package com.solmero.android.drevent.socket.packet.up;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.drsocket.socket.packet.Body;
import com.google.gson.annotations.SerializedName;

public class RegisterBody extends Body {
	
	/**
	 * The JSON key is "to"; Gson uses this key, not the Java field name.
	 */
	@SerializedName("to")
	private long mTo;

	@SerializedName("channel")
	private String mChannel;

	@SerializedName("tenantId")
	private long mTenantId;
	
	@SerializedName("toType")
	private String mToType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, String, long, String; changing it here without changing the Parcel
        // constructor makes every later read misalign.
        dest.writeLong(this.mTo);
        dest.writeString(this.mChannel);
		dest.writeLong(this.mTenantId);
		dest.writeString(this.mToType);
    }

    public RegisterBody() {
    }

    /**
     * Called by CREATOR; it mirrors the write order above field for field.
     */
    protected RegisterBody(Parcel in) {
        this.mTo = in.readLong();
        this.mChannel = in.readString();
		this.mTenantId = in.readLong();
		this.mToType = in.readString();
    }

	public long getTo() {
		return mTo;
	}

	public void setTo(long to) {
		mTo = to;
	}

	public String getChannel() {
		return mChannel;
	}

	public void setChannel(String channel) {
		mChannel = channel;
	}

	public long getTenantId() {
		return mTenantId;
	}

	public void setTenantId(long tenantId) {
		mTenantId = tenantId;
	}

	public String getToType() {
		return mToType;
	}

	public void setToType(String toType) {
		mToType = toType;
	}

	public static final Parcelable.Creator<RegisterBody> CREATOR = new Parcelable.Creator<RegisterBody>() {
        @Override
        public RegisterBody createFromParcel(Parcel source) {
            return new RegisterBody(source);
        }

        @Override
        public RegisterBody[] newArray(int size) {
            return new RegisterBody[size];
        }
    };
}
