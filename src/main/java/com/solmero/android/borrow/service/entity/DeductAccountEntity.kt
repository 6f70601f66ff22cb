/*
 * Describes a deduction account by institution, number and holder name, with an unpaid amount as a
 * Float starting at zero.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
class DeductAccountEntity : Entity {
    var financialInstitution: String? = ""
    var accountNumber: String? = ""
    var holderName: String? = ""
    var unpaidAmount: Float = 0F
}
