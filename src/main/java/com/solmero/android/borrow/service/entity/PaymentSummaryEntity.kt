/*
 * Summarizes a loan's repayment for Jackson: the plan list, loan terms, deduction account and
 * current and next payments.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class PaymentSummaryEntity : Entity {

    @JsonProperty
    var paymentPlans: MutableList<PaymentPlanEntity>? = ArrayList()

    var paymentDay: Long = 0
    var interestRate: Float = 0f
    var earlyPayStatus: String? = ""
    var maturityType: String? = ""
    var maturity: Int = 0
    var loanAmount: Float = 0f
    var paidMaturityCount: Int = 0

    @JsonProperty
    var deductAccount: DeductAccountEntity? = DeductAccountEntity()

    /**
     * The nested objects start as fresh instances, so each new summary allocates them before any
     * values are set.
     */
    @JsonProperty
    var currentPayment: PaymentEntity? = PaymentEntity()

    @JsonProperty
    var nextPayment: PaymentEntity? = PaymentEntity()

}
