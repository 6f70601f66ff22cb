/*
 * A parcelable pair of a display text resource id and a type string, so contract entries can
 * travel inside an Intent as a parcelable list.
 */
package com.solmero.android.borrow.ui.contract

import android.os.Parcel
import android.os.Parcelable

class ContractEntity() : Parcelable {

    /**
     * ContractListActivity passes this to getString, so it must be a string resource id.
     */
    var displayText: Int = 0
    var type: String = ""

    companion object CREATOR : Parcelable.Creator<ContractEntity> {
        override fun createFromParcel(parcel: Parcel): ContractEntity {
            return ContractEntity(parcel)
        }

        override fun newArray(size: Int): Array<ContractEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them, int first and then string;
     * reordering one side alone would corrupt the read.
     */
    constructor(parcel: Parcel) : this() {
        displayText = parcel.readInt()
        type = parcel.readString()
    }

    constructor(displayText: Int, type: String) : this() {
        this.displayText = displayText
        this.type = type
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(displayText)
        parcel?.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

}
