/*
 * Holds one contact's name, relation and phone; all three must be passed, though each may be null.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep
data class BaseInfoContact(var contact_name: String?, var contact_relation: String?, var contact_phone: String?) : Entity
