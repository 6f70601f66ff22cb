/*
 * Pull-to-refresh header that draws three pulsing dots in the loading state and notifies a
 * listener as the dot animations end. setStatus changes the status field. Only STATUS_LOADING
 * makes onDraw paint anything, and switching to it restarts an AnimatorSet of three staggered
 * animators. Each animator writes its radius into circleRadii and invalidates, so onDraw reads the
 * array that the animation updates. The dots are placed using the width from the first measure and
 * the height from a dimension resource.
 */
package com.solmero.android.borrow.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.widgets.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Pull2RefreshHead extends View {

    @IntDef({STATUS_IDLE, STATUS_LOADING, STATUS_COMPLETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    public static final int STATUS_IDLE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_COMPLETE = 3;

    private @Status int status = STATUS_IDLE;

    private int homeSiteHeight;

    private Paint paint;
    /**
     * Radius per dot, written by the matching update listener; all start at 0, so nothing shows
     * before the first update.
     */
    private int[] circleRadii = new int[3];

    private AnimatorSet animatorSet;
    private int width;

    private ValueAnimator.AnimatorUpdateListener firstDotListener = this::updateFirstDot;
    private ValueAnimator.AnimatorUpdateListener secondDotListener = this::updateSecondDot;
    private ValueAnimator.AnimatorUpdateListener thirdDotListener = this::updateThirdDot;

    private void updateFirstDot(ValueAnimator animation) {
        circleRadii[0] = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void updateSecondDot(ValueAnimator animation) {
        circleRadii[1] = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void updateThirdDot(ValueAnimator animation) {
        circleRadii[2] = (int) animation.getAnimatedValue();
        invalidate();
    }

    private OnActionListener listener;

    public interface OnActionListener {

        void onAction(Pull2RefreshHead refreshHead);
    }

    public Pull2RefreshHead(Context context) {
        this(context, null);
    }

    public Pull2RefreshHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Pull2RefreshHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onDraw puts the dots at half of this height.
        homeSiteHeight = getResources().getDimensionPixelSize(R.dimen.drw_pull2RefreshHeadLoadingHomeHeight);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, com.solmero.android.borrow.R.color.refreshViewColor));
        animatorSet = new AnimatorSet();
        ValueAnimator firstDot = createDotAnimator(firstDotListener);
        ValueAnimator secondDot = createDotAnimator(secondDotListener);
        ValueAnimator thirdDot = createDotAnimator(thirdDotListener);
        firstDot.setStartDelay(0);
        // Delays of 0, 200 and 400 ms make the dots pulse one after another.
        secondDot.setStartDelay(200);
        thirdDot.setStartDelay(200 * 2);
        animatorSet.playTogether(firstDot, secondDot, thirdDot);
        reset();
    }

    private ValueAnimator createDotAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        // The radius swings between 6 and 8 px. With 300 ms per run, five reverse repeats make six
        // runs, or 1800 ms per dot, so with the 400 ms delay the whole set takes 2200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(6, 8).setDuration(300);
        animator.setRepeatCount(5);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addUpdateListener(listener);
        // Each of the three animators adds this, so the action listener is called once per dot.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyAction();
            }
        });
        return animator;
    }

    private void notifyAction() {
        if (listener != null) {
            listener.onAction(this);
        }
    }

    static class AnimatorListenerAdapter implements Animator.AnimatorListener {

        /**
         * The four callbacks are empty, so the anonymous subclass overrides only onAnimationEnd.
         */
        private AnimatorListenerAdapter() {}

        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animation) {}

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}

    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public int getHomeSiteHeight() {
        return homeSiteHeight;
    }

    public void setHeight(int height) {
        // Reads the existing layout params, so the view must already have them.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    public void reset() {
        status = STATUS_IDLE;
    }

    public void setStatus(@Status int status) {
        @Status int originStatus = this.status;
        this.status = status;
        // IDLE only stores the value, and neither IDLE nor COMPLETE stops a running animation.
        switch (status) {
            case STATUS_LOADING:
                startLoading();
                break;
            case STATUS_COMPLETE:
                // restores the status that was set before
                assignStatus(originStatus);
                break;
        }
        invalidate();
    }

    private void startLoading() {
        // Cancelling first makes a repeated LOADING restart the pulse from the beginning.
        stopLoading();
        animatorSet.start();
    }

    private void stopLoading() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    private void assignStatus(@Status int status) {
        this.status = status;
    }

    public @Status int getStatus() {
        return status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measured width is kept, so later size changes do not move the dots.
        if (width == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
    }

    private static final int circleGap = 30;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (status) {
            case STATUS_LOADING:
                // three dots centered horizontally
                for (int i = 0; i < 3; i++) {
                    // x = 15 + 30i + (width - 90)/2 with integer division. For width 1080 that
                    // gives 510, 540 and 570, so the middle dot sits exactly at the center.
                    canvas.drawCircle(15 + circleGap * 1f * i + (width - 3 * circleGap) / 2, (homeSiteHeight >> 1), circleRadii[i], paint);
                }
                break;
        }
    }

}
