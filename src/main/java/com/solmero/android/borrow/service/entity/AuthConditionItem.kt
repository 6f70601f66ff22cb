/*
 * Holds one authorization condition as a mutable entity, one instance per item in AuthItemEntity's
 * list; each field starts at zero, an empty string or false, so a freshly built item has no null
 * fields.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AuthConditionItem:Entity {
    var processConditionId: Long = 0

    var conditionType: String? =""
    var ownerType: String? = ""
    //表示某个人或者loanApp的SSN
    var ownerSsn: String? = ""
    var conditionContent: String? = ""

    @JsonProperty
    var isCompleted:Boolean =false
    @JsonProperty
    var isRequired: Boolean=false
    @JsonProperty
    var displayWording: String? = ""


}
