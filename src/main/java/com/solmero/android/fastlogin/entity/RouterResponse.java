/*
 * Holds action, status and message strings that Jackson can fill and that Android can pass between
 * components as a Parcelable. A Parcel stores no field names, so writeToParcel and the Parcel
 * constructor must handle the three strings in the same order.
 */
package com.solmero.android.fastlogin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 路由能力发送后的返回Entity
 */

public class RouterResponse implements Parcelable {

    @JsonProperty
    private String action;

    @JsonProperty
    private String status;

    @JsonProperty
    private String message;

    /**
     * Setters return this so that a response built by hand can chain its calls.
     */
    public RouterResponse setAction(String action) {
        this.action = action;
        return this;
    }

    public RouterResponse setStatus(String status) {
        this.status = status;
        return this;
    }

    public RouterResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeString(this.status);
        dest.writeString(this.message);
    }

    public RouterResponse() {
    }

    /**
     * Reads action, status and message in the order writeToParcel wrote them, so swapping any two
     * reads would swap those values.
     */
    protected RouterResponse(Parcel in) {
        this.action = in.readString();
        this.status = in.readString();
        this.message = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<RouterResponse> CREATOR = new Parcelable.Creator<RouterResponse>() {
        @Override
        public RouterResponse createFromParcel(Parcel source) {
            return new RouterResponse(source);
        }

        @Override
        public RouterResponse[] newArray(int size) {
            return new RouterResponse[size];
        }
    };
}
