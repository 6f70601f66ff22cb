/*
 * Optional nested payload of a RouterResponse that carries a single integer result. Jackson
 * serialises it through the annotated field, and it is parcelled as one int so it can travel
 * inside the parent's parcel.
 */
package com.solmero.android.drprotection.router;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RouterResponseContent implements Parcelable {

    /**
     * Defaults to 0 when never set, so in JSON or a parcel an unset result cannot be told apart
     * from an explicit 0.
     */
    @JsonProperty
    private int result;

    public RouterResponseContent() {

    }

    public RouterResponseContent setResult(int result) {
        this.result = result;
        return this;
    }

    protected RouterResponseContent(Parcel in) {
        result = in.readInt();
    }

    public static final Creator<RouterResponseContent> CREATOR = new Creator<RouterResponseContent>() {
        @Override
        public RouterResponseContent createFromParcel(Parcel in) {
            return new RouterResponseContent(in);
        }

        @Override
        public RouterResponseContent[] newArray(int size) {
            return new RouterResponseContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
    }


}
