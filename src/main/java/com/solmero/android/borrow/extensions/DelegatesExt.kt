/*
 * Factory that returns a fresh write-once delegate for non-null properties.
 */
package com.solmero.android.borrow.extensions

object DelegatesExt {

  fun <T : Any> notNullSingleValue(): NotNullSingleValueVar<T> = NotNullSingleValueVar()
}
