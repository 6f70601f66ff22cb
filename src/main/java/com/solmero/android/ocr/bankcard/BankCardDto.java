/*
 * Carries one bank card record (bank name, card number, valid date and image file path) between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR rebuilds instances on the receiving side.
 */
package com.solmero.android.ocr.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardDto implements Parcelable {
    private String bankName;
    private String cardNumber;
    private String validDate;
    private String filepath;

    /**
     * The argument order puts filepath before validDate, unlike the parcel order, so positional
     * callers must follow this signature.
     */
    public BankCardDto(String bankName, String cardNumber, String filepath, String validDate) {
        this.bankName = bankName;
        this.cardNumber = cardNumber;
        this.filepath = filepath;
        this.validDate = validDate;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getValidDate() {
        return validDate;
    }

    @Override
    public String toString() {
        return "{ bankcard: { bankName: " + bankName
                + ", cardNumber: " + cardNumber
                + ", filepath: " + filepath
                + ", validDate: " + validDate + " } }";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is bankName, cardNumber, validDate, filepath; the Parcel constructor reads in
        // exactly this order, and swapping either side would put values into the wrong fields.
        dest.writeString(this.bankName);
        dest.writeString(this.cardNumber);
        dest.writeString(this.validDate);
        dest.writeString(this.filepath);
    }

    public BankCardDto() {
    }

    protected BankCardDto(Parcel in) {
        this.bankName = in.readString();
        this.cardNumber = in.readString();
        this.validDate = in.readString();
        this.filepath = in.readString();
    }

    /**
     * Android looks up this static CREATOR when unparcelling, for example in getParcelableExtra,
     * so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<BankCardDto> CREATOR = new Parcelable.Creator<BankCardDto>() {
        @Override
        public BankCardDto createFromParcel(Parcel source) {
            return new BankCardDto(source);
        }

        @Override
        public BankCardDto[] newArray(int size) {
            return new BankCardDto[size];
        }
    };
}
