/*
 * One payment history record: Long id and date, Float amount, nullable status text.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
class PaymentHistoryItemEntity : Entity {
    var transId: Long = 0
    var amount: Float = 0f
    var transDate: Long = 0
    var status: String? = ""
}
