package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Megvil failed to detect all actions.
 */

public final class DetectFailed implements IEvent {

    private ArrayList<Integer> failedActions;

    private int minSuccessActionCount;

    private ArrayList<Integer> successActions;

    private ArrayList<Integer> totalActions;

    public static final Parcelable.Creator<DetectFailed> CREATOR = new Parcelable.Creator<DetectFailed>() {
        @Override
        public DetectFailed createFromParcel(Parcel in) {
            return new DetectFailed(in);
        }

        @Override
        public DetectFailed[] newArray(int size) {
            return new DetectFailed[size];
        }
    };

    /**
     * Constructor.
     *
     * @param failedActions         failed action list
     * @param minSuccessActionCount min action count to return success
     * @param successActions        success action list
     * @param totalActions          all actions enabled
     */
    public DetectFailed(ArrayList<Integer> failedActions, int minSuccessActionCount,
                        ArrayList<Integer> successActions, ArrayList<Integer> totalActions) {
        // The lists are kept by reference, so later changes made by the caller show through the
        // getters.
        this.failedActions = failedActions;
        this.minSuccessActionCount = minSuccessActionCount;
        this.successActions = successActions;
        this.totalActions = totalActions;
    }

    /**
     * Return failed action list.
     *
     * @return failed action list.
     */
    public ArrayList<Integer> getFailedActions() {
        return failedActions;
    }

    /**
     * Return min success action count
     *
     * @return min success action count.
     */
    public int getMinSuccessActionCount() {
        return minSuccessActionCount;
    }

    /**
     * Return all success action list.
     *
     * @return success action list.
     */
    public ArrayList<Integer> getSuccessActions() {
        return successActions;
    }

    /**
     * Return all actions enabled.
     *
     * @return all actions enabled.
     */
    public ArrayList<Integer> getTotalActions() {
        return totalActions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is the minimum count, then total, success and failed lists. The constructor
        // below reads in the same order, which is not the field or constructor-argument order.
        dest.writeInt(this.minSuccessActionCount);
        dest.writeList(this.totalActions);
        dest.writeList(this.successActions);
        dest.writeList(this.failedActions);
    }

    protected DetectFailed(Parcel in) {
        this.minSuccessActionCount = in.readInt();
        // readList appends into the list it is given, so each field gets a fresh list first. A
        // null list written by writeList comes back empty, not null.
        this.totalActions = new ArrayList<>();
        // The loader only has to resolve the Integer elements of the list.
        in.readList(this.totalActions, Integer.class.getClassLoader());
        this.successActions = new ArrayList<>();
        in.readList(this.successActions, Integer.class.getClassLoader());
        this.failedActions = new ArrayList<>();
        in.readList(this.failedActions, Integer.class.getClassLoader());
    }
}
