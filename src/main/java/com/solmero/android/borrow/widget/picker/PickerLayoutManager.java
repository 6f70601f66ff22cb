/*
 * Lays out items in a row and, after every layout pass and every horizontal scroll, scales and
 * fades each child by how far its centre is from the middle of the RecyclerView. When scrolling
 * goes idle, the child with the highest alpha, which is the one nearest the middle, is handed to
 * the scroll-stop listener. Scale and alpha share the same distance rule, each with its own
 * strength factor.
 */
package com.solmero.android.borrow.widget.picker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PickerLayoutManager extends LinearLayoutManager {
    private float scaleFactor = 0.66f;
    private float alphaFactor = 0.66f;
    /**
     * Multiplier on half the width: children whose centres are this far from the middle or farther
     * get the full effect.
     */
    private float effectRange = 1.f;
    private onScrollStopListener scrollStopListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == RecyclerView.HORIZONTAL) {
            int scroll = super.scrollHorizontallyBy(dx, recycler, state);
            scaleChildren();
            return scroll;
        } else {
            // In vertical orientation no horizontal scroll is consumed and no scaling is redone.
            return 0;
        }
    }

    private void scaleChildren() {
        float mOffset = getWidth() / 2f;
        float mDistance = effectRange * mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childOffset = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float offsetDiff = mOffset - childOffset;
            // Distance is capped at mDistance, so the effect grows linearly from 0 to the factor.
            // Width 1000 gives mOffset and mDistance 500. A child centred at 250 has diff 250, so
            // scale = 1 - 0.66 * 250 / 500 = 0.67. A child centred at 0 or farther out gets 0.34.
            float scale = 1 - scaleFactor * Math.min(mDistance, Math.abs(offsetDiff)) / mDistance;
            float alpha = 1 - alphaFactor * Math.min(mDistance, Math.abs(offsetDiff)) / mDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(alpha);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        //滚动停止时通知监听
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrollStopListener != null) {
                float alpha = 0f;
                int centerPosition = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    // Strict comparison keeps the first child on ties. Starting from 0 means a
                    // child that is fully transparent is never chosen.
                    if (alpha < getChildAt(i).getAlpha()) {
                        alpha = getChildAt(i).getAlpha();
                        centerPosition = i;
                    }
                }
                scrollStopListener.onScrollStop(getChildAt(centerPosition));
            }
        }
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setOnScrollStopListener(onScrollStopListener scrollStopListener) {
        this.scrollStopListener = scrollStopListener;
    }

    public interface onScrollStopListener {
        void onScrollStop(View view);
    }
}
