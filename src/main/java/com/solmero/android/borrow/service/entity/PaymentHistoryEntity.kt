/*
 * Holds payment history for Jackson: a nullable list of item records and an integer total.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class PaymentHistoryEntity : Entity {

    @JsonProperty
    var paymentList: MutableList<PaymentHistoryItemEntity>? = ArrayList()

    var total: Int = 0
}
