/*
 * Holds the pull-to-refresh header, wrapping a single `Pull2RefreshHead` whose height is the
 * header's visible height. `XListView` resizes it with `setVisibleHeight` and reports states
 * through `setState`. Only states 2 and 3 are passed to the head, as loading and complete. When
 * the head raises its action callback, the header passes it to the `OnStopListener`, which
 * `XListView` uses to collapse the header.
 */
package com.solmero.android.borrow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class XListViewHeader extends LinearLayout implements Pull2RefreshHead.OnActionListener {

    private OnStopListener stopListener;

    private Pull2RefreshHead refreshHead;

    private final int flipThreshold = 180;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XListViewHeader(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // Clears any children so the head is the only child.
        if(getChildCount() > 0) {
            removeAllViews();
        }

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        refreshHead = new Pull2RefreshHead(context);
        refreshHead.setOnActionListener(this);
        // The head starts with zero height, so the header is collapsed until dragged.
        addView(refreshHead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0));
    }

    /**
     * Returns the head's current laid-out height, which `XListView` compares with the home height.
     */
    public int getVisibleHeight() {
        return refreshHead.getHeight();
    }

    /**
     * Collapsing to exactly 0 also resets the head.
     */
    public void setVisibleHeight(int height) {
        refreshHead.setHeight(height);
        if(height == 0) {
            refreshHead.reset();
        }
    }

    public int getHeaderHomeSiteHeight() {
        return refreshHead.getHomeSiteHeight();
    }

    /**
     * state: 0 idle, 1 ready, 2 refreshing, 3 success
     */
    private int state = 0;


    public int getState() {
        return state;
    }


    /**
     * The state is always recorded, but only 2 (refreshing) and 3 (success) change the head; 0 and
     * 1 leave it as it is.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 2:
                refreshHead.setStatus(Pull2RefreshHead.STATUS_LOADING);
                break;
            case 3:
                refreshHead.setStatus(Pull2RefreshHead.STATUS_COMPLETE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction(Pull2RefreshHead head) {
        OnStopListener onStopListener = getOnStopListener();
        if(onStopListener != null) {
            onStopListener.onStop(this);
        }
    }

    public interface OnStopListener {
        void onStop(XListViewHeader header);
    }

    public OnStopListener getOnStopListener() {
        return stopListener;
    }

    public void setOnStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

}
