/*
 * Draws a vertical timeline at the left edge of a vertical LinearLayout. The constructor adds 7dp
 * of left padding so children sit clear of it. onDraw paints a 1dp line in the divider colour at x
 * = 3dp, running from 6dp below the top to 6dp above the bottom, and adds a dot level with each
 * child except the first.
 */
package com.solmero.android.borrow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.solmero.android.borrow.R

import org.jetbrains.anko.dip

class TimelineLayout : LinearLayout {
    /**
     * Serves both as the x position of the line and dots and as the dot radius, so the dots are
     * centred on the line.
     */
    private val lineInset = dip(3).toFloat()
    private val paint = Paint()

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setPadding(paddingLeft + dip(7), paddingTop, paddingRight, paddingBottom)
        orientation = LinearLayout.VERTICAL
        // A ViewGroup without a background skips onDraw, so this white fallback also keeps the
        // timeline drawn.
        if (background == null) setBackgroundColor(context.resources.getColor(R.color.white))
    }

    override fun addView(child: View?, index: Int) {
        super.addView(child, index)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sep = dip(6)
        paint.color = context.resources.getColor(R.color.main_divider)
        paint.style = Paint.Style.FILL

        paint.isAntiAlias = true
        paint.strokeWidth = dip(1).toFloat()

        // Draw line.
        canvas.drawLine(lineInset, sep.toFloat(), lineInset, measuredHeight - sep.toFloat(), paint)

        // Draw circle point.
        val last = childCount - 1
        if (last >= 0) {
            var i = 0
            while (true) {
                val child = getChildAt(i)
                if (i != 0) {
                    // The dot's centre sits 9dp below the child's top, from the 3dp inset plus the
                    // 6dp gap; at density 1, a child with top 100 gets a dot at y = 109.
                    canvas.drawCircle(lineInset, child.top + lineInset + sep.toFloat(), lineInset, paint)
                }
                if (i == last) break
                i++
            }
            return

        }
    }
}
