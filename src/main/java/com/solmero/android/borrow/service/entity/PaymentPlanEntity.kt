/*
 * One scheduled repayment as a data class; every parameter has a default, so it can be built with
 * no arguments, and equality and copy cover all nine fields.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
data class PaymentPlanEntity(
        var dueDate: Long = 0,
        var duePrincipal: Float = 0f,
        var estimatedDueInterest: Float = 0f,
        var dueManagementFee: Float = 0f,
        var estimatedOtherFee: Float = 0f,
        var monthIntervalFromLastDueDate: Boolean = false,
        var index: Int = 0,
        var totalAmount: Float = 0f,
        var principalOut: String? = ""
) : Entity
