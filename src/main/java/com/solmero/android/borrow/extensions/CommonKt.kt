@file:JvmName("CommonKt")

package com.solmero.android.borrow.extensions

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

/**
 * Uses a single color for every marked range.
 */
fun Context.formatWithColor(@StringRes id: Int, @ColorRes colorId: Int,
    vararg args: Any): SpannableStringBuilder = applySpans(id, intArrayOf(colorId), *args)

/**
 * Formats the string and colors each range enclosed by a pair of "*span*" markers.
 * The n-th pair uses colors[n], or colors[0] when there are fewer colors than pairs.
 */
fun Context.applySpans(@StringRes id: Int, colors: IntArray,
    vararg args: Any): SpannableStringBuilder {
  val text = getString(id, *args)
  val sb = StringBuilder(text)
  val spanMarkers = mutableListOf<Int>()
  // Each marker is deleted before the next one is searched for, so every recorded index points
  // into the stripped text. For example, "a*span*bc*span*d" gives indexes 1 and 3, which colors
  // "bc".
  while (sb.contains("*span*")) {
    val index = sb.indexOf("*span*")
    spanMarkers += index
    sb.delete(index, index + "*span*".length)
  }
  val span = SpannableStringBuilder(sb.toString())
  // Markers are paired in order. An odd number of markers makes spanMarkers[i + 1] throw.
  for (i in spanMarkers.indices step 2) {
    // An empty colors array throws here.
    val colorId = colors.getOrElse(i / 2) { colors[0] }
    val colorSpan = ForegroundColorSpan(resources.getColor(colorId))
    span.setSpan(colorSpan, spanMarkers[i], spanMarkers[i + 1],
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
  }
  return span
}

fun View.OnClickListener.setOnClickListeners(vararg views: View) {
  views.forEach { it.setOnClickListener(this) }
}
