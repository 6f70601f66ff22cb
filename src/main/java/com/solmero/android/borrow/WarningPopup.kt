/*
 * Shows one text bubble next to an anchor view and dims the host Activity while it is open. show
 * dismisses any current popup, builds a new PopupWindow, then inflates and measures the bubble to
 * place it below or above the anchor. Dismissing restores full window alpha and clears the shared
 * popupWindow field.
 */
package com.solmero.android.borrow

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import org.jetbrains.anko.dip

/**
 * One PopupWindow is kept at a time. Each call creates it with the Activity passed in, and it is
 * released when dismissed.
 */
object WarningPopup {
    /**
     * Non-null only while a popup built by show has not been dismissed.
     */
    private var popupWindow: PopupWindow? = null

    fun show(context: Activity?, bubbleResId: Int, anchor: View, anchorPosition: Int = 1) {
        // The old popup's dismiss listener restores alpha and nulls this field before the new
        // popup is assigned.
        popupWindow?.dismiss()
        popupWindow = createPopupWindow(context!!)

        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_bubble_popup, null)
        contentView.findViewById<TextView>(R.id.tvContent).setText(bubbleResId)
        val ivArrowTop = contentView.findViewById<View>(R.id.ivArrowTop)
        val ivArrowBottom = contentView.findViewById<View>(R.id.ivArrowBottom)
        ivArrowTop.visibility = if (anchorPosition == 1) View.VISIBLE else View.GONE
        ivArrowBottom.visibility = if (anchorPosition == 0) View.VISIBLE else View.GONE
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // With anchorPosition 1 the bubble drops below the anchor. Any other value moves it up,
        // e.g. a 40 px anchor and a 120 px bubble give -160.
        val yOffset = if (anchorPosition == 1) 0 else -(anchor.height + contentView.measuredHeight)
        popupWindow?.setContentView(contentView)
        applyWindowAlpha(context!!, 0.7f)
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                applyWindowAlpha(context, 1.0f)
                popupWindow = null
            }

        })
        // Shifted 50dp left of the anchor's left edge.
        popupWindow?.showAsDropDown(anchor, -context.dip(50), yOffset)
    }

    private fun createPopupWindow(context: Activity): PopupWindow {
        popupWindow = PopupWindow(context).apply {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent))
            height = WindowManager.LayoutParams.WRAP_CONTENT
            width = WindowManager.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            isClippingEnabled = false
        }
        return popupWindow!!
    }

    private fun applyWindowAlpha(context: Activity, alpha: Float) {
        val layoutParams = context.window.attributes
        layoutParams.alpha = alpha
        context.window.attributes = layoutParams
    }
}
