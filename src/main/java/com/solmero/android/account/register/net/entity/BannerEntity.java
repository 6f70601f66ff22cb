/*
 * Holds one banner record that Jackson fills from JSON properties named like its fields, and lets
 * it pass between Android components as a Parcelable. writeToParcel and the protected Parcel
 * constructor must handle the same fields in the same order with the same types. CREATOR rebuilds
 * instances through that constructor. Any new field therefore needs a matching write and read at
 * the same position, or every later field is read from the wrong bytes.
 */
package com.solmero.android.account.register.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BannerEntity implements Parcelable, Entity {
    @JsonProperty
    private String id;
    @JsonProperty
    private long modifyDate;
    @JsonProperty
    private long createDate;
    @JsonProperty
    private String image;
    @JsonProperty
    private long from;
    @JsonProperty
    private long until;
    @JsonProperty
    private String name;
    @JsonProperty
    private String link;
    @JsonProperty
    private String createdBy;
    @JsonProperty
    private int order;
    @JsonProperty
    private boolean isValid;

    public String getId() {
        return id;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getImage() {
        return image;
    }

    public long getFrom() {
        return from;
    }

    public long getUntil() {
        return until;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public int getOrder() {
        return order;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.modifyDate);
        dest.writeLong(this.createDate);
        dest.writeString(this.image);
        dest.writeLong(this.from);
        dest.writeLong(this.until);
        dest.writeString(this.name);
        dest.writeString(this.link);
        dest.writeString(this.createdBy);
        dest.writeInt(this.order);
        // Parcel is written without a boolean method here, so the flag goes out as one byte, 1 or
        // 0; the constructor turns any nonzero byte back into true.
        dest.writeByte(isValid ? (byte) 1 : (byte) 0);
    }

    /**
     * Jackson needs a no-argument constructor to create the object before it sets the annotated
     * fields, and the Parcel constructor below means Java would not supply one.
     */
    public BannerEntity() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. For example, swapping the reads of from
     * and until would not fail, because both are longs; it would silently exchange their values.
     */
    protected BannerEntity(Parcel in) {
        this.id = in.readString();
        this.modifyDate = in.readLong();
        this.createDate = in.readLong();
        this.image = in.readString();
        this.from = in.readLong();
        this.until = in.readLong();
        this.name = in.readString();
        this.link = in.readString();
        this.createdBy = in.readString();
        this.order = in.readInt();
        this.isValid = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; newArray lets the platform build typed arrays of
     * banners.
     */
    public static final Creator<BannerEntity> CREATOR = new Creator<BannerEntity>() {
        @Override
        public BannerEntity createFromParcel(Parcel source) {
            return new BannerEntity(source);
        }

        @Override
        public BannerEntity[] newArray(int size) {
            return new BannerEntity[size];
        }
    };
}
