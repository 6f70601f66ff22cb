package com.solmero.android.borrow.extensions

import kotlin.reflect.KProperty

/**
 * Property delegate that must be assigned before it is read and may be assigned only once.
 */
class NotNullSingleValueVar<T : Any> {

  private var value: T? = null

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
      value ?: throw IllegalStateException("${property.name} not initialized")

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    // On the first assignment, let is skipped and value is stored. Any later assignment throws,
    // even when the value is equal.
    this.value = this.value?.let {
      throw IllegalStateException("${property.name} already initialized")
    } ?: value
  }
}
