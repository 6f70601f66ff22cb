/*
 * Wraps a single authorization flag that defaults to false when not supplied.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep
data class AuthEntity(var authStatus:Boolean=false):Entity
