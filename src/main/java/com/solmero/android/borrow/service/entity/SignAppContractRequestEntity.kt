/*
 * Request body with the protocol types to sign and an owner string, both marked for Jackson.
 */
package com.solmero.android.borrow.service.entity

import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

class SignAppContractRequestEntity : Entity {

    @JsonProperty
    var protocolTypes: MutableList<String>? = ArrayList()

    @JsonProperty
    var owner: String? = ""
}
