/*
 * Mutable data record implementing Entity: a finish flag defaulting to false plus four nullable
 * strings that default to empty.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep data class ECommerceEntity(
        var finish: Boolean = false,
        var status: String? = "",
        var message: String? = "",
        var token: String? = "",
        var captchaString: String? = ""
): Entity
