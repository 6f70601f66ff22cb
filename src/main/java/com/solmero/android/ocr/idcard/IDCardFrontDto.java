package com.solmero.android.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the ID card front scan, passed between screens as a Parcelable.
 */
public class IDCardFrontDto implements Parcelable {
    private String filepath;
    private String name;
    private String idNumber;
    private String address;
    private String birth;
    private String sex;
    private String nation;

    public String getFilepath() {
        return filepath;
    }

    public IDCardFrontDto setFilepath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public String getName() {
        return name;
    }

    public IDCardFrontDto setName(String name) {
        this.name = name;
        return this;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public IDCardFrontDto setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public IDCardFrontDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getBirth() {
        return birth;
    }

    public IDCardFrontDto setBirth(String birth) {
        this.birth = birth;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public IDCardFrontDto setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getNation() {
        return nation;
    }

    public IDCardFrontDto setNation(String nation) {
        this.nation = nation;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.idNumber);
        dest.writeString(this.address);
        dest.writeString(this.birth);
        dest.writeString(this.sex);
        dest.writeString(this.nation);
        dest.writeString(this.filepath);
    }

    public IDCardFrontDto() {
    }

    protected IDCardFrontDto(Parcel in) {
        this.name = in.readString();
        this.idNumber = in.readString();
        this.address = in.readString();
        this.birth = in.readString();
        this.sex = in.readString();
        this.nation = in.readString();
        this.filepath = in.readString();
    }

    public static final Parcelable.Creator<IDCardFrontDto> CREATOR = new Parcelable.Creator<IDCardFrontDto>() {
        @Override
        public IDCardFrontDto createFromParcel(Parcel source) {
            return new IDCardFrontDto(source);
        }

        @Override
        public IDCardFrontDto[] newArray(int size) {
            return new IDCardFrontDto[size];
        }
    };
}
