/*
 * Hosts a refresh header above a WebView child and turns downward drags at the page top into
 * header movement. attachHeader gets the header from WebController, inserts its view at index 0
 * hidden by a negative top margin, and takes the child then at index 1 as the WebView.
 * onInterceptTouchEvent claims a gesture only when the page is scrolled to the top, the finger
 * moves down and no refresh is running; onTouchEvent then forwards per-event deltas and the
 * release to the header. Both touch methods do nothing unless WebController.isRefreshEnabled() is
 * true, and attachHeader must run first, because canPullDown dereferences refreshHeader.
 */
package com.solmero.android.web.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solmero.android.common.utils.Log;
import com.solmero.android.web.WebController;

/**
 * component for WebView to refresh
 */
public class RefreshView extends LinearLayout {
    private WebView webView;
    private IRefreshHeader refreshHeader;
    private View headerView;

    private int headerHeight;
    /**
     * Raw screen Y of the last handled event, shared by both touch methods.
     */
    private int lastTouchY;
    private Context context;

    public RefreshView(Context context) {
        super(context);
        initContext(context);
    }

    public RefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public RefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public void attachHeader(OnHeaderRefreshListener listener) {
        refreshHeader = WebController.getRefreshHeader(context);
        refreshHeader.setRefreshListener(listener);
        headerView = refreshHeader.createView();
        headerHeight = refreshHeader.getHeaderHeight();
        LayoutParams headerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerLayoutParams.topMargin = -headerHeight;
        // Inserting at index 0 shifts the previously first child to index 1, which the check below
        // relies on.
        addView(headerView, 0, headerLayoutParams);
        // Only index 1 is checked; if that child is not a WebView, webView stays null and
        // canPullDown always returns false.
        if (getChildCount() > 1) {
            View child = getChildAt(1);
            if (child instanceof WebView) {
                this.webView = (WebView) child;
            }
        }
    }

    private boolean canPullDown(final int deltaY) {
        if (refreshHeader.isRefreshing())
            return false;
        // A positive delta means the finger moved down, since raw Y grows downward.
        if (webView != null && deltaY > 0 && webView.getScrollY() == 0)
            return true;
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if (WebController.isRefreshEnabled()) {
            int currentY = (int) event.getRawY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Intercept never updates lastTouchY on MOVE, so the delta is measured from
                    // the down point; e.g. down at 300 and a move at 310 gives 10, so the gesture
                    // is claimed.
                    lastTouchY = currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = currentY - lastTouchY;
                    if (canPullDown(deltaY)) {
                        Log.debug("RefreshView", "onInterceptTouchEvent: belong to ParentView");
                        intercept = true;
                    }
                    break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (WebController.isRefreshEnabled()) {
            int currentY = (int) event.getRawY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = currentY - lastTouchY;
                    Log.debug("RefreshView", "onTouchEvent: pull down begin-->" + deltaY);
                    refreshHeader.onPull(deltaY);
                    // After interception the anchor moves with every event, so deltas are per
                    // step: 310 then 318 passes 8 to the header.
                    lastTouchY = currentY;
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up, so the header still settles when the gesture is
                // aborted.
                case MotionEvent.ACTION_UP:
                    refreshHeader.onRelease();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
