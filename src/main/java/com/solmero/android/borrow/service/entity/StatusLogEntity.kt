/*
 * Data class of four Long times for status stages, each defaulting to zero so it builds without
 * arguments.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
data class StatusLogEntity(
    var submittedTime: Long = 0,
    var approvedTime: Long = 0,
    var acceptedTime: Long = 0,
    var currentStatusTime: Long = 0
) : Entity
