package com.solmero.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新布局: 内容已在顶部(或监听器允许)时, 向下拉过一定距离松手即触发刷新,
 * 刷新期间内容下移, finishRefresh 后复位.
 */
public class LenderRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        /**
         * 触发刷新
         *
         * @param fromTop 是否从顶部下拉
         */
        void onPullRefresh(boolean fromTop);

        /**
         * 内容未在顶部时是否也允许下拉刷新
         */
        boolean canRefresh(RefreshObservable observable);
    }

    /**
     * 本布局的刷新状态
     */
    public interface RefreshObservable {
        boolean isRefreshing();
    }

    private OnRefreshListener listener;
    private boolean refreshable = true;
    private boolean refreshing;
    private float downY;
    private final int touchSlop;
    private final int triggerDistance;
    private final RefreshObservable observable = new RefreshObservable() {
        @Override
        public boolean isRefreshing() {
            return refreshing;
        }
    };

    public LenderRefreshLayout(Context context) {
        this(context, null);
    }

    public LenderRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void finishRefresh() {
        refreshing = false;
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).start();
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View content = getContent();
        if (!refreshable || refreshing || content == null) {
            return false;
        }
        return !content.canScrollVertically(-1) || (listener != null && listener.canRefresh(observable));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - downY > touchSlop && canPull();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        float dy = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canPull();
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(Math.min(dy / 2, triggerDistance * 1.5f));
                return true;
            case MotionEvent.ACTION_UP:
                if (dy / 2 >= triggerDistance && listener != null) {
                    refreshing = true;
                    content.animate().translationY(triggerDistance).start();
                    listener.onPullRefresh(!content.canScrollVertically(-1));
                } else {
                    finishRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishRefresh();
                return true;
            default:
                return true;
        }
    }
}
