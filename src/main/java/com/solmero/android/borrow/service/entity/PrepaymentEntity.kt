/*
 * Flat holder of prepayment figures: mostly Float amounts with Int period counts, all starting at
 * zero.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
class PrepaymentEntity : Entity {
    var interestRate: Float = 0f
    var outPrincipal: Float = 0f
    var fundedAmount: Float = 0f
    var upfrontManagementFee: Float = 0f
    var monthlyManageFee: Float = 0f
    var operationFee: Float = 0f
    var riskGuaranteeFee: Float = 0f
    var outPrincipalPeriods: Int = 0
    var penaltyFee: Float = 0f
    var refundableManageFee: Float = 0f
    var refundableRiskFee: Float = 0f
    var intBal: Int = 0
    var collectionFee: Float = 0f
    var lateFee: Float = 0f
    var overduePeriods: Int = 0
    var dueAmount: Float = 0f
    var accrueInterest: Float = 0f
    /**
     * Stored as given; the class has no logic, so nothing keeps this total in step with the fields
     * above.
     */
    var totalAmountToPay: Float = 0f
}
