/*
 * Animates this LinearLayout's layout height between zero and the height it had at its first
 * layout pass. The constructor registers a one-shot global layout listener that records that
 * height and builds both ValueAnimators. Until that happens, expand and collapse only record the
 * requested state, and createAnimators then applies it without animation. Each animator writes
 * every frame into layoutParams.height, and its end callback sets the state and notifies the
 * OnUpdateListener. Detaching from the window cancels both animators.
 */
package com.solmero.android.account.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * 一个可展开的LinearLayout, 可以设置展开和折叠动画.
 */
public class ExpandedLinearLayout extends LinearLayout {

    /**
     * Length in milliseconds of both the expand and the collapse animation.
     */
    private static final long ANIMATION_DURATION = 180;

    private ValueAnimator collapseAnimator;
    private ValueAnimator expandAnimator;

    /**
     * Height measured at the first global layout. It is the target of expand and the start of
     * collapse, and it is assigned nowhere else, so later content changes don't alter it.
     */
    private int expandedHeight;

    /**
     * Becomes true once createAnimators has run. Before that, expand and collapse only store the
     * requested state.
     */
    public boolean animatorsReady = false;

    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_CHANGING = 2;
    /**
     * Starts collapsed, so unless expand is called before the first layout, the view shrinks to
     * zero height right after it is first laid out.
     */
    private int state = STATE_COLLAPSED;
    private OnUpdateListener updateListener;

    public ExpandedLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the height is captured once. Later layouts,
                // including those caused by setLayoutHeight during an animation, would otherwise
                // overwrite expandedHeight, for example with 0 after a collapse.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                expandedHeight = getHeight();
                createAnimators();
            }
        });
    }

    /**
     * Builds the expand animator (0 to expandedHeight) and the collapse animator (expandedHeight
     * to 0), then applies the state stored before layout.
     */
    private void createAnimators() {
        //create animators
        expandAnimator = ValueAnimator.ofInt(0, expandedHeight);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setLayoutHeight(value);
            }
        });
        expandAnimator.setDuration(ANIMATION_DURATION);
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks the view as in motion so toggle ignores calls until onAnimationEnd.
                state = STATE_CHANGING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_EXPANDED;
                if (updateListener != null) {
                    updateListener.onExpanded();
                }
            }

            // ValueAnimator calls onAnimationEnd after a cancel of a running animation. A
            // cancelled expand therefore still sets EXPANDED and calls onExpanded, even though the
            // height stopped partway.
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //create collapse animator
        collapseAnimator = ValueAnimator.ofInt(expandedHeight, 0);
        collapseAnimator.setDuration(ANIMATION_DURATION);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setLayoutHeight(value);
            }
        });

        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_CHANGING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_COLLAPSED;
                if (updateListener != null) {
                    updateListener.onCollapsed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // From here on, expand(false) and collapse(false) no longer take the early return, so the
        // stored state is applied as an immediate height.
        animatorsReady = true;
        // Before this point, state can only have been set to EXPANDED or COLLAPSED, so one of
        // these branches always runs.
        if (state == STATE_EXPANDED) {
            expand(false);
        } else if (state == STATE_COLLAPSED) {
            collapse(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimators();
    }

    /**
     * Reassigning the params through setLayoutParams is what requests a new layout; changing the
     * height field alone would not.
     */
    private void setLayoutHeight(int layoutHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = layoutHeight;
        setLayoutParams(layoutParams);
    }

    private void cancelAnimators() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }
    }

    /**
     * Used only before the animators exist. It stores the state that createAnimators later
     * applies.
     */
    private void setFirstState(int state) {
        this.state = state;
    }

    public void expand(boolean animate) {
        if (!animatorsReady) {
            setFirstState(STATE_EXPANDED);
            return;
        }
        // Cancelling first stops a running collapse from competing with this expand over the
        // height.
        cancelAnimators();
        if (animate && expandAnimator != null) {
            expandAnimator.start();
        } else {
            state = STATE_EXPANDED;
            setLayoutHeight(expandedHeight);
        }
    }

    /**
     * Mirrors expand: before layout it only stores the state, and afterwards it either animates or
     * sets the height to 0 immediately.
     */
    public void collapse(boolean animate) {
        if (!animatorsReady) {
            setFirstState(STATE_COLLAPSED);
            return;
        }
        cancelAnimators();
        if (animate && collapseAnimator != null) {
            collapseAnimator.start();
        } else {
            state = STATE_COLLAPSED;
            setLayoutHeight(0);
        }
    }

    /**
     * Toggle expand or collapse state.
     *
     * @param animate whether this toggle should trigger a animation.
     */
    public void toggle(boolean animate) {
        // Does nothing while state is STATE_CHANGING, so calls made during an animation are
        // dropped.
        if (state == STATE_EXPANDED) {
            collapse(animate);
        } else if (state == STATE_COLLAPSED) {
            expand(animate);
        }
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * These callbacks fire only from the animators' end listeners. The immediate, non-animated
     * paths in expand and collapse never call them.
     */
    public interface OnUpdateListener {
        void onExpanded();
        void onCollapsed();
    }
}
