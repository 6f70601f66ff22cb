/*
 * Describes one form parameter: a code, message, type and value bound by Jackson from JSON, plus
 * an enable flag that has no @JsonProperty and starts as true. Instances can also be built with
 * the no-arg constructor and chained setters. The object can be passed between Android components
 * as a Parcelable. writeToParcel writes the five values in a fixed order, and the protected
 * constructor reads them back in that same order through CREATOR.
 */
package com.solmero.android.borrow.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FieldEntity implements Parcelable, Entity {
    @JsonProperty
    private String parameterCode;
    @JsonProperty
    private String parameterMessage;
    @JsonProperty
    private String parameterType;
    @JsonProperty
    private String parameterValue;
    /**
     * Starts as true for objects built with the no-arg constructor. Objects restored from a parcel
     * take the byte that was written instead.
     */
    private boolean enable = true;

    /**
     * Android reads a public static field named CREATOR to unparcel this type. createFromParcel
     * delegates to the protected constructor, and newArray returns an array of the given size
     * whose slots are all null.
     */
    public static final Creator<FieldEntity> CREATOR = new Creator<FieldEntity>() {
        @Override
        public FieldEntity createFromParcel(Parcel source) {
            return new FieldEntity(source);
        }

        @Override
        public FieldEntity[] newArray(int size) {
            return new FieldEntity[size];
        }
    };

    /**
     * No-arg constructor, used when building an instance through the chained setters.
     */
    public FieldEntity() {
    }

    /**
     * The read order must match writeToParcel exactly: code, message, type, value, enable. Swapping two
     * reads silently swaps the values.
     */
    protected FieldEntity(Parcel in) {
        this.parameterCode = in.readString();
        this.parameterMessage = in.readString();
        this.parameterType = in.readString();
        this.parameterValue = in.readString();
        // Any nonzero byte reads as true. writeToParcel only ever writes 1 or 0.
        this.enable = in.readByte() != 0;
    }

    public String getParameterCode() {
        return parameterCode;
    }

    /**
     * Each setter returns this, so calls chain, as in new
     * FieldEntity().setParameterCode(c).setParameterValue(v).
     */
    public FieldEntity setParameterCode(String parameterCode) {
        this.parameterCode = parameterCode;
        return this;
    }

    public String getParameterMessage() {
        return parameterMessage;
    }

    public FieldEntity setParameterMessage(String parameterMessage) {
        this.parameterMessage = parameterMessage;
        return this;
    }

    public String getParameterType() {
        return parameterType;
    }

    public FieldEntity setParameterType(String parameterType) {
        this.parameterType = parameterType;
        return this;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public FieldEntity setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Only changes the local flag. The flag is not part of toString.
     */
    public FieldEntity setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public String toString() {
        // Prints the four parameter strings but leaves out enable.
        return "{ parameterCode: " + parameterCode + ", parameterMessage: " + parameterMessage + ", parameterType: " + parameterType + ", parameterValue: " + parameterValue + " }";
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold only strings and a byte, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null. Parcel.writeString records null, and readString returns null for
        // it.
        dest.writeString(this.parameterCode);
        dest.writeString(this.parameterMessage);
        dest.writeString(this.parameterType);
        dest.writeString(this.parameterValue);
        // The boolean goes out as a byte, 1 for true and 0 for false, matching the readByte check
        // in the constructor.
        dest.writeByte((byte) (this.enable ? 1 : 0));
    }
}
