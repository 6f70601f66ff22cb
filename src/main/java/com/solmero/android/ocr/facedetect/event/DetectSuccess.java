package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Megvil successfully detected all actions.
 */

public final class DetectSuccess implements IEvent {

    private ArrayList<Integer> failedActions;

    private int minSuccessActionCount;

    private ArrayList<Integer> successActions;

    private ArrayList<Integer> totalActions;

    public static final Parcelable.Creator<DetectSuccess> CREATOR = new Parcelable.Creator<DetectSuccess>() {
        @Override
        public DetectSuccess createFromParcel(Parcel in) {
            return new DetectSuccess(in);
        }

        @Override
        public DetectSuccess[] newArray(int size) {
            return new DetectSuccess[size];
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
    public DetectSuccess(ArrayList<Integer> failedActions, int minSuccessActionCount,
                         ArrayList<Integer> successActions, ArrayList<Integer> totalActions) {
        // The lists are kept by reference; nothing here copies them, so caller changes stay
        // visible.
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
        // Written as minimum count, then total, success and failed lists. The reads below must
        // keep this order or the lists land in the wrong fields.
        dest.writeInt(this.minSuccessActionCount);
        dest.writeList(this.totalActions);
        dest.writeList(this.successActions);
        dest.writeList(this.failedActions);
    }

    protected DetectSuccess(Parcel in) {
        this.minSuccessActionCount = in.readInt();
        // Each list is created before readList fills it, because readList only adds to an existing
        // list. A null list that was written reads back as an empty list.
        this.totalActions = new ArrayList<>();
        in.readList(this.totalActions, Integer.class.getClassLoader());
        this.successActions = new ArrayList<>();
        in.readList(this.successActions, Integer.class.getClassLoader());
        this.failedActions = new ArrayList<>();
        in.readList(this.failedActions, Integer.class.getClassLoader());
    }

}
