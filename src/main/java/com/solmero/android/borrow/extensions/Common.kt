/*
 * Gives Java callers a singleton entry point that forwards to the Context.formatWithColor
 * extension, so each marked range gets the same single color.
 */
package com.solmero.android.borrow.extensions

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.text.SpannableStringBuilder

object Common {

  /** Java 代码经 Common.instance 调用 */
  @JvmField
  val instance = this

  fun formatWithColor(context: Context, @StringRes id: Int, @ColorRes colorId: Int,
      vararg args: Any): SpannableStringBuilder = context.formatWithColor(id, colorId, *args)
}
