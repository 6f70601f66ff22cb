/*
 * Lazily opens private "ULoan" shared preferences; context must be assigned first.
 */
package com.solmero.android.borrow.extensions

import android.content.Context

class Preference<T> {

  private val prefs by lazy { context.getSharedPreferences("ULoan", Context.MODE_PRIVATE) }

  private lateinit var context: Context
}
