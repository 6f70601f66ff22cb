/*
 * Carries a list of strings as a Parcelable result. It is written with writeStringList and read
 * back with createStringArrayList, so an unparcelled instance holds an ArrayList, or null if null
 * was written.
 */
package com.solmero.android.imagepicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PickResult implements Parcelable {
    private List<String> files;

    public PickResult(List<String> files) {
        this.files = files;
    }

    /**
     * Returns the stored list itself, so changes by the caller affect this result.
     */
    public List<String> getFiles() {
        return this.files;
    }

    @Override
    public String toString() {
        return "{ " +
                "files: " + files +
                " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with createStringArrayList in the Parcel constructor.
        dest.writeStringList(this.files);
    }

    protected PickResult(Parcel in) {
        this.files = in.createStringArrayList();
    }

    public static final Creator<PickResult> CREATOR = new Creator<PickResult>() {
        @Override
        public PickResult createFromParcel(Parcel source) {
            return new PickResult(source);
        }

        @Override
        public PickResult[] newArray(int size) {
            return new PickResult[size];
        }
    };
}
