/*
 * Carries a transaction's numeric code and nullable status text, both mutable.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
class PaymentStatusEntity : Entity {
    var transCode: Int = 0
    var transStatus: String? = ""
}
