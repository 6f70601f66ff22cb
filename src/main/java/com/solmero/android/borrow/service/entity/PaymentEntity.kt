/*
 * Models one repayment period as mutable fields, with most amounts as Float, the due date as Long
 * and the status as a nullable string.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep class PaymentEntity: Entity {

    var dueDate = 0L // 到期时间
    var dueDateStr: String? = ""
    var feeAmount = 0f                 // 单期的服务费
    var interestAmount = 0f           // 单期的利息
    var managementFeeAmount = 0f
    var number = 0                     // 本次回款期
    var onDueDate = false
    var otherFeeAmount = 0f
    var overDueAmount = 0f
    var overDueDays = 0
    var paidAmount = 0f
    var paymentStatus: String? = ""
    var principal = 0f
    var principalAmount = 0f         // 本金
    var riskGuaranteeFee = 0f
    var totalAmount = 0f             // 期望还款
    /**
     * Alone among the amounts this is a Double, because its 0.0 default infers Double while the
     * others use 0f.
     */
    var unpaidAmount = 0.0             // 尚未归还
    var upfrontManagementFee = 0f
}
