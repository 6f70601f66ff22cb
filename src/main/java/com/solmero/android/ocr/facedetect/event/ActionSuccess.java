package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Megvil successfully detected one action.
 */

public class ActionSuccess implements IEvent {

    /**
     * Android finds this static field by name to rebuild the event from a Parcel.
     */
    public static final Parcelable.Creator<ActionSuccess> CREATOR = new Parcelable.Creator<ActionSuccess>() {
        @Override
        public ActionSuccess createFromParcel(Parcel in) {
            return new ActionSuccess(in);
        }

        @Override
        public ActionSuccess[] newArray(int size) {
            return new ActionSuccess[size];
        }
    };

    private int currentStepIndex;

    private int totalActionCount;

    private int minSuccessActionCount;

    private int actionType;

    /**
     * Constructor
     *
     * @param actionType             action type
     * @param currentStepIndex       current step index
     * @param minSuccessActionCount  min success action count
     * @param totalActionCount       total action count
     */
    public ActionSuccess(int actionType, int currentStepIndex, int minSuccessActionCount,
                         int totalActionCount) {
        this.actionType = actionType;
        this.currentStepIndex = currentStepIndex;
        this.minSuccessActionCount = minSuccessActionCount;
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
     * Return the current step index.
     *
     * @return current step index.
     */
    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    /**
     * Return min success action count.
     *
     * @return min success action count.
     */
    public int getMinSuccessActionCount() {
        return minSuccessActionCount;
    }

    /**
     * Return total action count.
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
        // Parcel order is step index, total count, minimum success count, action type. This
        // differs from the public constructor's argument order, and the reads below must follow
        // this order, not the constructor's.
        dest.writeInt(currentStepIndex);
        dest.writeInt(totalActionCount);
        dest.writeInt(minSuccessActionCount);
        dest.writeInt(actionType);
    }

    /**
     * Reads mirror writeToParcel exactly; a mismatch would swap the int fields with no error
     * raised.
     */
    protected ActionSuccess(Parcel in) {
        this.currentStepIndex = in.readInt();
        this.totalActionCount = in.readInt();
        this.minSuccessActionCount = in.readInt();
        this.actionType = in.readInt();
    }
}
