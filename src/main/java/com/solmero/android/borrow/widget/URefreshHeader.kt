/*
 * Acts as a pull-to-refresh header for SmartRefreshLayout, switching between two Lottie views
 * inflated from layout_refresh_view. While dragging, the pull animation is scrubbed to the drag
 * percentage. A release at or beyond the header's height swaps in the refresh animation, which
 * onStartAnimator plays and onFinish cancels. Both onInitialized and a return to RefreshState.None
 * put the header back to the pull view at progress 0 with the refresh view hidden, so the next
 * pull starts clean.
 */
package com.solmero.android.borrow.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.solmero.android.borrow.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class URefreshHeader : FrameLayout, RefreshHeader {

    private lateinit var pullAnimationView: LottieAnimationView
    private lateinit var refreshAnimationView: LottieAnimationView

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews(context)
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // These layout params are set before inflation so the header spans the full width and
        // takes the height of its inflated content.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        FrameLayout.inflate(context, R.layout.layout_refresh_view, this)
        pullAnimationView = findViewById(R.id.animationViewPull)
        refreshAnimationView = findViewById(R.id.animationViewRefresh)
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun getView(): View = this

    override fun setPrimaryColors(vararg colors: Int) {
    }

    /**
     * Stops the refresh animation and returns 200, which the refresh layout treats as the delay in
     * milliseconds before it closes the header.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        refreshAnimationView.cancelAnimation()
        return 200
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        refreshAnimationView.cancelAnimation()
        pullAnimationView.visibility = View.VISIBLE
        refreshAnimationView.visibility = View.GONE
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Compares the released drag height with this view's measured height, so a partial pull
        // keeps showing the pull animation.
        if (height >= getHeight()) {
            pullAnimationView.visibility = View.GONE
            refreshAnimationView.visibility = View.VISIBLE
        }
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        refreshAnimationView.playAnimation()
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        //newState == RefreshState.None 表示下拉刷新控件完全闭合，返回到原始状态
        //需要此时回复下拉刷新控件的状态
        if (newState == RefreshState.None) {
            pullAnimationView.visibility = View.VISIBLE
            pullAnimationView.progress = 0f
            refreshAnimationView.cancelAnimation()
            refreshAnimationView.visibility = View.GONE
        }
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // The percentage goes above 1 when the user pulls past the header height; those values are
        // skipped, so Lottie progress stays within 0..1. A move at 1.3, for example, leaves the
        // last value up to 1.0 in place.
        if (percent <= 1.0f) {
            pullAnimationView.progress = percent
        }
    }
}
