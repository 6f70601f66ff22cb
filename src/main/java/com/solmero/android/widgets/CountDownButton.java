/*
 * Shows a button that, once started, is hidden behind a progress bar and remaining-seconds text
 * driven by a linear ValueAnimator running from 0 to 100000 over the duration. startCountDown
 * shows the countdown and starts the animator. Each frame sets the progress and the whole seconds
 * left and tells the update listener. A natural end calls stopCountDown, which restores the button
 * and tells the stop listener. The cancelled flag stops onAnimationEnd from running stopCountDown
 * again when the end comes from a cancel, and detaching from the window also stops the count.
 */
package com.solmero.android.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 倒数Button
 *
 */
public class CountDownButton extends FrameLayout {
    private ProgressBar progressBar;
    private TextView countDownText;
    private FrameLayout countDownLayout;
    private Button button;
    private ValueAnimator animator;
    private boolean cancelled;
    /**
     * Milliseconds; the animator is built with this default of 1000 until setDuration changes it.
     */
    private long duration = 1000;

    private OnStartListener startListener;
    private OnStopListener stopListener;
    private OnUpdateListener updateListener;

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Clears any existing children so that only the inflated layout remains.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        // Attributes missing from XML fall back to the DR_CountDown style.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton, defStyleAttr, R.style.DR_CountDown);
        View layout = LayoutInflater.from(context).inflate(R.layout.drw_layout_countdown_button, this, false);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        button = (Button) layout.findViewById(R.id.button);
        button.setText(array.getString(R.styleable.CountDownButton_buttonText));

        countDownLayout = (FrameLayout) layout.findViewById(R.id.flCountDown);
        countDownLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) countDownLayout.findViewById(R.id.progressBar);
        progressBar.setRotation(-90);
        // The maximum matches the animator's 0 to 100000 range, so animated values map straight to
        // progress.
        progressBar.setMax(100000);
        countDownText = (TextView) countDownLayout.findViewById(R.id.tvCountDown);
        array.recycle();

        animator = ValueAnimator.ofInt(0, 100000).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                progressBar.setProgress(val);
                // Remaining fraction times duration in seconds, truncated; e.g. duration 60000 and
                // val 25000 gives 75000*60000/100000/1000 = 45, and the last second shows 0.
                int progress = (int) ((100000 - val) * duration * 1.0f / 100000 / 1000);
                countDownText.setText(String.valueOf(progress));
                if (updateListener != null) updateListener.onCountDownUpdate(progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on every start, because a restart cancels first and leaves the flag set.
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) stopCountDown();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator calls onAnimationEnd right after this, and the flag keeps that end
                // from calling stopCountDown.
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the count and fires the stop listener even if no count was running.
        stopCountDown();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Changing the duration aborts a running count and restores the button without telling the
        // stop listener.
        animator.cancel();
        countDownLayout.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        setEnabled(true);
        animator.setDuration(duration);
    }

    public void startCountDown() {
        // Cancelling first makes a second start begin again from zero; the cancel sets the flag
        // and onAnimationStart clears it.
        animator.cancel();
        countDownLayout.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
        setEnabled(false);
        animator.start();
        if (startListener != null) startListener.onCountDownStart();
    }

    public void stopCountDown() {
        animator.cancel();
        // The stop listener fires before the views are restored, and on every call, whether or not
        // a count was running.
        if (stopListener != null) stopListener.onCountDownStop();
        countDownLayout.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        setEnabled(true);
    }

    public void setOnStartListener(OnStartListener listener) {
        this.startListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        this.stopListener = listener;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    public interface OnStartListener {
        void onCountDownStart();
    }

    public interface OnStopListener {
        void onCountDownStop();
    }

    public interface OnUpdateListener {
        /**
         * Whole seconds left, as computed in the update listener.
         */
        void onCountDownUpdate(long remainTime);
    }
}
