/*
 * Represents a city or region node from the server that serves three roles: a Jackson entity, an
 * Android Parcelable, and an entry in a pinyin-indexed list through BaseIndexPinyinBean. Nodes
 * nest through sub and form a tree. The parcel constructor and writeToParcel must handle the
 * fields in the same order, and sub is written and read back recursively through CREATOR.
 */
package com.solmero.android.borrow.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public class CityEntity extends BaseIndexPinyinBean implements Parcelable, Entity {
    @JsonProperty
    private String id;
    @JsonProperty
    private String name;// 等同于 BaseIndexPinyinBean
    @JsonProperty
    private String cityPinyin;// 拼音
    @JsonProperty
    private String code;
    @JsonProperty
    private String fullcode;
    @JsonProperty
    private int level;
    @JsonProperty
    private String category;
    @JsonProperty
    private List<CityEntity> sub; // 市级列表

    /**
     * Private, yet Jackson can still call it, because it can reach non-public constructors by
     * default.
     */
    private CityEntity() {
        // do nothing
    }

    /**
     * Leaves every field except name null or 0.
     */
    public CityEntity(String name) {
        this.name = name;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    protected CityEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        cityPinyin = in.readString();
        code = in.readString();
        fullcode = in.readString();
        level = in.readInt();
        category = in.readString();
        // Builds the nested list by calling CREATOR for each element, so a deep tree is restored
        // recursively; a null list written by writeTypedList reads back as null.
        sub = in.createTypedArrayList(CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getFullcode() {
        return fullcode;
    }

    public List<CityEntity> getSub() {
        return sub;
    }

    /**
     * The index base class works from this value, so name rather than cityPinyin is what it
     * converts.
     */
    @Override
    public String getTarget() {
        return name;
    }

    @Override
    public String toString() {
        return  "city: " + name;
    }

    public static final Creator<CityEntity> CREATOR = new Creator<CityEntity>() {
        @Override
        public CityEntity createFromParcel(Parcel in) {
            return new CityEntity(in);
        }

        @Override
        public CityEntity[] newArray(int size) {
            return new CityEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * cityPinyin, code, level and category have no getters here, but they are still carried across
     * the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cityPinyin);
        dest.writeString(code);
        dest.writeString(fullcode);
        dest.writeInt(level);
        dest.writeString(category);
        dest.writeTypedList(sub);
    }
}
