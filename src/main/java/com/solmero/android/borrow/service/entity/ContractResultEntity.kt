/*
 * Carries one nullable result string, which Jackson treats as a serialized property.
 */
package com.solmero.android.borrow.service.entity

import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

class ContractResultEntity : Entity {
    @JsonProperty
    var result: String? = ""
}
