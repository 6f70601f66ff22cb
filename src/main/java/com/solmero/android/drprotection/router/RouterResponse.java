/*
 * Reply record for router actions, holding an action name, a status, a message and an optional
 * nested content. Jackson serialises the four annotated private fields directly, and the
 * Parcelable methods let the same object travel inside an Intent or Bundle.
 */
package com.solmero.android.drprotection.router;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RouterResponse implements Parcelable {

    @JsonProperty
    private String action;

    @JsonProperty
    private String status;

    @JsonProperty
    private String message;

    @JsonProperty
    private RouterResponseContent content;


    public RouterResponse() {

    }

    /**
     * Each setter returns this so calls can be chained, as in
     * setStatus("success").setMessage(...).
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

    public RouterResponse setContent(RouterResponseContent content) {
        this.content = content;
        return this;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift every later value.
     */
    protected RouterResponse(Parcel in) {
        action = in.readString();
        status = in.readString();
        message = in.readString();
        // A null content written by writeParcelable comes back as null here.
        content = in.readParcelable(RouterResponseContent.class.getClassLoader());
    }

    public static final Creator<RouterResponse> CREATOR = new Creator<RouterResponse>() {
        @Override
        public RouterResponse createFromParcel(Parcel in) {
            return new RouterResponse(in);
        }

        @Override
        public RouterResponse[] newArray(int size) {
            return new RouterResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are always 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeParcelable(this.content, flags);
    }


}
