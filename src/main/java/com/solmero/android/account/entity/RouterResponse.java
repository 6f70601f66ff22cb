/*
 * Carries a router reply's action, status and message: Jackson fills the fields from JSON through
 * JsonProperty, Lombok adds chained setters that return this, and Parcelable lets the object
 * travel between Android components.
 */
package com.solmero.android.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Setter;
import lombok.experimental.Accessors;

public class RouterResponse implements Parcelable {
    @JsonProperty
    @Setter
    @Accessors(chain = true)
    private String action;

    @JsonProperty
    @Setter
    @Accessors(chain = true)
    private String status;

    @JsonProperty
    @Setter
    @Accessors(chain = true)
    private String message;

    public static final Creator<RouterResponse> CREATOR = new Creator<RouterResponse>() {
        public RouterResponse createRouterResponse(Parcel in) {return new RouterResponse(in);}
        public RouterResponse[] newRouterResponseArray(int size) {return new RouterResponse[size];}

        @Override
        public RouterResponse createFromParcel(Parcel source) {
            return createRouterResponse(source);
        }

        @Override
        public RouterResponse[] newArray(int size) {
            return newRouterResponseArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written here and read back in the Parcel constructor in the same
        // order, so changing one side without the other swaps fields when unparcelled. Null
        // strings survive the round trip because writeString and readString both handle null.
        dest.writeString(this.action);
        dest.writeString(this.status);
        dest.writeString(this.message);
    }

    public RouterResponse() {
    }

    protected RouterResponse(Parcel in) {
        this.action = in.readString();
        this.status = in.readString();
        this.message = in.readString();
    }
}
