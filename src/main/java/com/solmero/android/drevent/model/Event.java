package com.solmero.android.drevent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class Event.
 */
public class Event implements Parcelable {

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.mType = type;
    }

    /** The Type. */
    private String mType;

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the type is written. The Parcel constructor must read the same fields in the same
        // order.
        dest.writeString(this.mType);
    }

    /**
     * Instantiates a new event.
     */
    public Event() {
    }

    /**
     * Instantiates a new event.
     *
     * @param in the in
     */
    protected Event(Parcel in) {
        // A null type survives the round trip, since writeString and readString carry null.
        this.mType = in.readString();
    }

    /** The Constant CREATOR. */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
    	
	    /**
	     * Read event.
	     *
	     * @param source the source
	     * @return the event
	     */
	    @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
