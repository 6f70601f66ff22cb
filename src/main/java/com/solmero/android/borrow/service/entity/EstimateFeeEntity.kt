/*
 * Pairs a record count with a mutable list of payment plans, defaulting to zero and empty.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep data class EstimateFeeEntity (var totalRecords: Int = 0,
                                    var paymentPlans: MutableList<PaymentPlanEntity> = mutableListOf()): Entity
