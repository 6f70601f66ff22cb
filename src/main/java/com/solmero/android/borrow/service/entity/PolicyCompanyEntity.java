/*
 * Describes one website entry that is read from JSON and also carried between Android components
 * as a Parcelable. Besides the three JSON-bound fields, it keeps two flags, isAuthorized and
 * isSelected, which code sets through chaining setters and which parceling preserves. The Parcel
 * constructor and writeToParcel must keep the same five-field order.
 */
package com.solmero.android.borrow.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PolicyCompanyEntity implements Parcelable, Entity {

    @JsonProperty
    private String website;
    @JsonProperty
    private String websiteName;
    @JsonProperty
    private boolean online;
    /**
     * Not annotated. Both flags start false on a new object and are restored from the parcel, so a
     * selection survives being passed in an Intent or Bundle.
     */
    private boolean isAuthorized = false;
    private boolean isSelected = false;

    public PolicyCompanyEntity() {
    }

    protected PolicyCompanyEntity(Parcel in) {
        this.website = in.readString();
        this.websiteName = in.readString();
        this.online = in.readByte() != 0;
        this.isAuthorized = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    public String getWebsite() {
        return website;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * Returns this so calls can chain, for example setAuthorized(true).setSelected(false).
     */
    public PolicyCompanyEntity setAuthorized(boolean authorized) {
        isAuthorized = authorized;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public PolicyCompanyEntity setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    @Override
    public String toString() {
        // Prints only websiteName, so an entry named Foo logs as { websiteName: Foo }.
        return "{ websiteName: " + this.websiteName + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.website);
        dest.writeString(this.websiteName);
        dest.writeByte((byte) (this.online ? 1 : 0));
        dest.writeByte((byte) (this.isAuthorized ? 1 : 0));
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PolicyCompanyEntity> CREATOR = new Creator<PolicyCompanyEntity>() {
        @Override
        public PolicyCompanyEntity createFromParcel(Parcel source) {
            return new PolicyCompanyEntity(source);
        }

        @Override
        public PolicyCompanyEntity[] newArray(int size) {
            return new PolicyCompanyEntity[size];
        }
    };
}
