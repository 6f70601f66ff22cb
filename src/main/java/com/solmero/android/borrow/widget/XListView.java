/*
 * Implements a ListView with pull-down refresh and automatic load-more. `XListView` routes touch
 * events: while the list is at the top, drags resize `XListViewHeader`, and a release past the
 * header's home height sets `refreshing` and calls `IXListViewListener.onRefresh`. The view
 * registers itself as its own scroll listener, forwards events to the user's listener, and calls
 * `onLoadMore` when the last item becomes visible. `stopRefresh` and `stopLoadMore` clear the
 * flags that block repeat triggers. A Scroller animates the header back, driven from
 * `computeScroll`.
 */
package com.solmero.android.borrow.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class XListView extends ListView implements AbsListView.OnScrollListener, XListViewHeader.OnStopListener {
    /**
     * -1 means no touch is in progress; `onTouchEvent` re-seeds it from the next event's raw Y.
     */
    private float lastY = -1;  // save event y
    private Scroller scroller;  // used for scroll back

    private OnScrollListener scrollListener;  // user's scroll listener

    // the interface to trigger refresh and load more.
    private IXListViewListener listener;


    // the header view
    private XListViewHeader header;


    /**
     * Height the header must exceed to arm or hold a refresh. It is re-read from the header on
     * every layout pass.
     */
    private int headerHomeHeight;

    // is refreashing.
    private boolean refreshing = false;

    private boolean pullLoadEnabled;

    /**
     * Picks what `computeScroll` animates; 0 means the header's visible height.
     */
    private int scrollTarget;

    private XListViewFooter footer;

    /**
     * Latest total item count from `onScroll`, including the header and footer views.
     */
    private int totalItemCount;

    private boolean loadingMore;

    private boolean pullRefreshEnabled = true;

    /**
     * Ensures the footer is added only once, however many times `setAdapter` is called.
     */
    private boolean footerAdded = false;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(21)
    public XListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Installs this view as the real scroll listener via super, and adds the header. The footer is
     * created here but added in `setAdapter`.
     */
    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);
        header = new XListViewHeader(context);
        header.setOnStopListener(this);
        addHeaderView(header);
        footer = new XListViewFooter(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        headerHomeHeight = header.getHeaderHomeSiteHeight();
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before the adapter is set so it is part of the wrapped adapter.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onStop(XListViewHeader target) {
        resetHeaderHeight();
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            header.setVisibility(View.INVISIBLE);
        } else {
            header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footer.stopLoading();
            footer.setOnClickListener(null);
        } else {
            loadingMore = false;
            footer.hideLoading();
            footer.setState(0);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Only changes state while a refresh is running. State 3 shows the head's complete status
        // but does not change the header's height.
        if (refreshing) {
            refreshing = false;
            header.setState(3);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        // State 0 stops the footer spinner; clearing `loadingMore` lets the next scroll to the end
        // trigger again.
        if (loadingMore) {
            loadingMore = false;
            footer.setState(0);
        }
    }

    public void setRefreshTime(String time) {
    }

    private void notifyXScroll() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScroll(this);
        }
    }

    /**
     * Grows or shrinks the header by delta. When refresh is enabled and idle, state 1 (ready)
     * applies above the home height and state 0 otherwise.
     */
    private void updateHeaderHeight(float delta) {
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态
            if (header.getVisibleHeight() > headerHomeHeight) {
                header.setState(1);
            } else {
                header.setState(0);
            }
        }
        // Keeps the list pinned to the top so the header drag does not scroll the items.
        setSelection(0); // scroll to top each time
    }

    /**
     * reset header view's height.
     */
    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        // A zero height needs no animation.
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fuly. do nothing.
        if (refreshing && height <= headerHomeHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerHomeHeight) {
            finalHeight = headerHomeHeight;
        }
        scrollTarget = 0; // 滚回到header
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll
        invalidate();
    }


    private void startLoadMore() {
        footer.setState(2);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds `lastY` if no DOWN event was seen, so the first MOVE gives a zero delta.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is resized only with the first item visible, and only when the finger
                // moves down or the header is already open. This lets an open header shrink on an
                // upward drag.
                if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    // Drag resistance: a 90px finger move changes the header by 50px.
                    updateHeaderHeight(deltaY / 1.8f);
                    notifyXScroll();
                }
                break;
            // Covers UP, CANCEL and any other action: the touch ends, and a release past the home
            // height while idle starts a refresh.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!refreshing && pullRefreshEnabled
                            && header.getVisibleHeight() > headerHomeHeight) {
                        refreshing = true;
                        header.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // Runs whether or not a refresh started, snapping the header to the home
                    // height or to 0.
                    resetHeaderHeight();
                }
                break;
        }
        // The list still handles every event, so normal scrolling continues alongside the header
        // drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current Y and posts another invalidate
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyXScroll();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The user's listener is only stored; super keeps this view as its listener so `onScroll`
        // can detect load-more.
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // 检查是否加载更多
        if (pullLoadEnabled && (getLastVisiblePosition() == this.totalItemCount - 1) // 现在是最后一个的位置
                && !loadingMore) { // 非已经在加载更多中
            loadingMore = true;
            startLoadMore();
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScroll when the header is pulled or scrolls back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        /**
         * Called on header drags and on every frame of the header's scroll-back animation.
         */
        void onXScroll(View xListView);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

}
