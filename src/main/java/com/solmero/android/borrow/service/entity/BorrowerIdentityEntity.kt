/*
 * Holds a borrower's identity-card details; expired and identityCardInfoComplete are separate
 * flags, both false by default, so neither implies the other.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep
class BorrowerIdentityEntity : Entity {
    var name: String? = ""

    var ssn: String? = ""

    var signPlace: String? = ""

    var deadLine: String? = ""
    var expired: Boolean = false

    var identityCardInfoComplete: Boolean = false
    var address: String? = ""

}
