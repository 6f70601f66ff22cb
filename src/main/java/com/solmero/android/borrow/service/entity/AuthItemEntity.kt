/*
 * Carries the list of authorization conditions, defaulting to an empty ArrayList so an unset list
 * is empty rather than null.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@Keep
data class AuthItemEntity(@JsonProperty var conditions:List<AuthConditionItem> = ArrayList()):Entity
