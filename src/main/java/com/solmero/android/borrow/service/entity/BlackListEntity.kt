/*
 * Reports a status string and whether the subject is on the blacklist; it defaults to not listed.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep
data class BlackListEntity(var status: String? = "", var isInBlackList: Boolean = false): Entity
