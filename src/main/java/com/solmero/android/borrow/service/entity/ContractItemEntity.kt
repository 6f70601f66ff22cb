/*
 * Holds one loan contract's applicant, application, product, rate, fee and payment plan details in
 * a mutable data class.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
data class ContractItemEntity(
        var name: String? = "",
        var ssn: String? = "",
        var applyId: String? = "",
        var loanId: String? = "",
        var applyDate: Long = 0,
        var applyAmount: Long = 0,
        var paymentMethod: String? = "",
        var paymentMethodText: String? = "",
        var maturity: Int = 0,
        var maturityType: String? = "",
        var purpose: String? = "",
        var purposeText: String? = "",
        var subType: String? = "",
        var productCode: String? = "",
        var intRate: Float = 0F,
        var approvalAmount: Long = 0,
        var loanContractFeeAmount: Float = 0F,
        var originationFee: Float = 0F,
        var totalServiceFee: Float = 0F,
        var riskFee: Float = 0F,
        var managementFee: Float = 0F,
        var paymentPlans: List<PaymentPlanEntity> = arrayListOf()
) : Entity
