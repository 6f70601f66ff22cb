/*
 * Carries a single application identifier, which stays 0L until it is assigned.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep class LoanApplicationEntity : Entity {
    var applicationId: Long = 0L
}
