package com.solmero.android.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证正反面的识别结果
 */
public class IDCardDto implements Parcelable {
    private IDCardFrontDto idCardFront;
    private IDCardBackDto idCardBack;

    public IDCardDto(IDCardFrontDto idCardFront, IDCardBackDto idCardBack) {
        this.idCardFront = idCardFront;
        this.idCardBack = idCardBack;
    }

    public IDCardFrontDto getIdCardFront() {
        return idCardFront;
    }

    public IDCardBackDto getIdCardBack() {
        return idCardBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.idCardFront, flags);
        dest.writeParcelable(this.idCardBack, flags);
    }

    protected IDCardDto(Parcel in) {
        this.idCardFront = in.readParcelable(IDCardFrontDto.class.getClassLoader());
        this.idCardBack = in.readParcelable(IDCardBackDto.class.getClassLoader());
    }

    public static final Parcelable.Creator<IDCardDto> CREATOR = new Parcelable.Creator<IDCardDto>() {
        @Override
        public IDCardDto createFromParcel(Parcel source) {
            return new IDCardDto(source);
        }

        @Override
        public IDCardDto[] newArray(int size) {
            return new IDCardDto[size];
        }
    };
}
