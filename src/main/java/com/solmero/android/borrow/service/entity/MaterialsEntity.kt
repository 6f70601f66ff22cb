/*
 * Groups one base-info object with a mutable contact list, both created fresh for each instance.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

@Keep class MaterialsEntity : Entity {

    /**
     * Annotated so Jackson includes this field in JSON binding.
     */
    @JsonProperty var ULOAN_baseinfo = ULoanBaseInfo()

    @JsonProperty var ULOAN_contactinfo = mutableListOf<BaseInfoContact>()

}
