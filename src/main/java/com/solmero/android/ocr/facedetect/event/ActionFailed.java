package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Megvil failed to detect actions.
 */

public final class ActionFailed implements IEvent {

    /**
     * Android finds this static field by name to rebuild the event from a Parcel.
     */
    public static final Parcelable.Creator<ActionFailed> CREATOR = new Parcelable.Creator<ActionFailed>() {
        @Override
        public ActionFailed createFromParcel(Parcel in) {
            return new ActionFailed(in);
        }

        @Override
        public ActionFailed[] newArray(int size) {
            return new ActionFailed[size];
        }
    };

    private int totalActionCount;

    private int actionType;

    private String error;

    /**
     * Constructor.
     *
     * @param actionType           action type.
     * @param error                error message.
     * @param totalActionCount     total action count
     */
    public ActionFailed(int actionType, String error, int totalActionCount) {
        this.actionType = actionType;
        this.error = error;
        this.totalActionCount = totalActionCount;
    }

    /**
     * Return the action type.
     *
     * @return action type.
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * Return the error.
     *
     * @return error message.
     */
    public String getError() {
        return error;
    }

    /**
     * Return the total action count.
     *
     * @return total action count.
     */
    public int getTotalActionCount() {
        return totalActionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: total count, action type, error. Changing
        // one side alone shifts every value read back.
        dest.writeInt(totalActionCount);
        dest.writeInt(actionType);
        dest.writeString(error);
    }

    protected ActionFailed(Parcel in) {
        this.totalActionCount = in.readInt();
        this.actionType = in.readInt();
        // A null error written by writeString reads back as null.
        this.error = in.readString();
    }
}
