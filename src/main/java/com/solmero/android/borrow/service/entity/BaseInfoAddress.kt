/*
 * Holds an address split into province, city, district and a detail line.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep
data class BaseInfoAddress(var province: String? = "", var city: String? = "", var district: String? = "",var detailedAddress:String?="") : Entity {
    /**
     * Leaves out detailedAddress; for example province A, city B and district C give "A/B/C", and
     * a null part prints as "null".
     */
    override fun toString(): String {
        return "$province/$city/$district"
    }
}
