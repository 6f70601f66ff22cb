/*
 * Holds the result read from the back of an ID card (file path, issuing office and validity date)
 * and carries it across a Parcel. The setters return this so calls can be chained. writeToParcel
 * and the Parcel constructor move the three strings in the same order, office, validDate,
 * filepath, so they must be changed together, and CREATOR is how Android rebuilds the object.
 */
package com.solmero.android.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class IDCardBackDto implements Parcelable {
    private String filepath;
    private String office;
    private String validDate;

    public String getFilepath() {
        return filepath;
    }

    public IDCardBackDto setFilepath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public String getOffice() {
        return office;
    }

    public IDCardBackDto setOffice(String office) {
        this.office = office;
        return this;
    }

    public String getValidDate() {
        return validDate;
    }

    public IDCardBackDto setValidDate(String validDate) {
        this.validDate = validDate;
        return this;
    }

    /**
     * Invalid when the office or the validity date is null or empty; the file path is not checked.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(office) || TextUtils.isEmpty(validDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, which reads the fields back in
        // the same sequence.
        dest.writeString(this.office);
        dest.writeString(this.validDate);
        dest.writeString(this.filepath);
    }

    public IDCardBackDto() {
    }

    /**
     * Reads in the exact order writeToParcel wrote.
     */
    protected IDCardBackDto(Parcel in) {
        this.office = in.readString();
        this.validDate = in.readString();
        this.filepath = in.readString();
    }

    public static final Parcelable.Creator<IDCardBackDto> CREATOR = new Parcelable.Creator<IDCardBackDto>() {
        @Override
        public IDCardBackDto createFromParcel(Parcel source) {
            return new IDCardBackDto(source);
        }

        @Override
        public IDCardBackDto[] newArray(int size) {
            return new IDCardBackDto[size];
        }
    };
}
