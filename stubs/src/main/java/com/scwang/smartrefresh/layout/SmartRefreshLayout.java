/*
 * A small replacement of SmartRefreshLayout (com.scwang.smartrefresh.layout) for this project: a
 * layout around one content view. Pulled down where the content can't scroll up, it moves the
 * content and the header (set with setRefreshHeader) down; let go past the header's height, it
 * holds the header open and tells the listener to refresh, until finishRefresh(). A disabled
 * layout takes no pull.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_DURATION = 250;

    private final int touchSlop;
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private boolean headerInitialized;
    private int offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        View view = newHeader.getView();
        LayoutParams params = view.getLayoutParams();
        addView(view, 0, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerInitialized = false;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            int delay = header.onFinish(this, true);
            setState(RefreshState.RefreshFinish);
            postDelayed(() -> animateTo(0, () -> setState(RefreshState.None)), delay);
        }
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (header == null || getChildAt(i) != header.getView()) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (child == content()) {
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            view.layout(getPaddingLeft(), getPaddingTop() - view.getMeasuredHeight(),
                    getPaddingLeft() + view.getMeasuredWidth(), getPaddingTop());
            if (!headerInitialized) {
                headerInitialized = true;
                header.onInitialized(kernel, headerHeight(), maxDrag());
            }
        }
    }

    private int maxDrag() {
        return (int) (headerHeight() * MAX_DRAG_RATE);
    }

    private boolean canPull() {
        return isEnabled() && header != null && content() != null && state == RefreshState.None;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canPull() && startsPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return canPull() && (startsPull(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = (int) Math.max(0, Math.min(maxDrag(), (event.getY() - downY) * DRAG_RATE));
                moveTo(target, true);
                setState(target >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    /** Whether the event begins a pull: a drag down past the touch slop where the content can't scroll up. */
    private boolean startsPull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop
                && !canScrollUp(content(), event.getX(), event.getY())) {
            dragging = true;
            downY += touchSlop;
            if (animator != null) {
                animator.cancel();
            }
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        return false;
    }

    private void release() {
        final int height = headerHeight();
        if (height > 0 && offset >= height) {
            setState(RefreshState.RefreshReleased);
            header.onReleased(this, height, maxDrag());
            animateTo(height, () -> {
                setState(RefreshState.Refreshing);
                header.onStartAnimator(this, height, maxDrag());
                if (refreshListener != null) {
                    refreshListener.onRefresh(this);
                }
            });
        } else {
            setState(RefreshState.PullDownCanceled);
            animateTo(0, () -> setState(RefreshState.None));
        }
    }

    /** Whether the view under (x, y), or one inside it there, can scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x - view.getLeft() + group.getScrollX();
                float childY = y - view.getTop() + group.getScrollY();
                if (child.getVisibility() == VISIBLE && childX >= child.getLeft() && childX < child.getRight()
                        && childY >= child.getTop() && childY < child.getBottom()) {
                    return canScrollUp(child, childX, childY);
                }
            }
        }
        return false;
    }

    private void moveTo(int newOffset, boolean isDragging) {
        offset = newOffset;
        content().setTranslationY(offset);
        header.getView().setTranslationY(offset);
        int height = headerHeight();
        header.onMoving(isDragging, height == 0 ? 0 : offset / (float) height, offset, height, maxDrag());
    }

    private void animateTo(int target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue(), false));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        if (newState != state) {
            RefreshState old = state;
            state = newState;
            if (header != null) {
                header.onStateChanged(this, old, newState);
            }
        }
    }
}
