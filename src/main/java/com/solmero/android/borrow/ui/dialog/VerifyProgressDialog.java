/*
 * Shows a circular progress dialog that creeps forward on a one-second timer up to a target. Once
 * setTargetProgress gets 100 or more, it switches to a 20 ms animation that fills the bar to 100,
 * notifies the finished listener and dismisses. The status and description texts come from the
 * arguments written by newInstance, so instances must be made through it. Both timers are RxJava
 * intervals counted on the computation scheduler and handled on the main thread. Starting either
 * timer disposes the other, and dismiss and onDestroyView dispose both.
 */
package com.solmero.android.borrow.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Progress dialog for verification.
 *
 */

public class VerifyProgressDialog extends BaseDialogFragment {

    // Fields -------------------------------------------------------------------------------------
    private static final String TAG = "VerifyProgressDialog";

    private static final String PARAMS_STATUS_TEXT = "PARAMS_STATUS_TEXT";
    private static final String PARAMS_DESC = "PARAMS_DESC";

    private OnFinishedListener finishedListener;

    /**
     * This is the ceiling the one-second ticks may climb to. A value of 0 or less at view creation
     * is replaced by the bar's max.
     */
    private int targetProgress;

    @Res
    private ProgressBar circleProgress;
    @Res
    private TextView tvStatus;
    @Res
    private TextView tvProgress;
    @Res
    private TextView tvDesc;

    private Disposable tickDisposable;
    private Disposable animationDisposable;

    // Static factories ---------------------------------------------------------------------------

    public static VerifyProgressDialog newInstance(String statusText, String desc) {
        VerifyProgressDialog dialog = new VerifyProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS_STATUS_TEXT, statusText);
        bundle.putString(PARAMS_DESC, desc);
        dialog.setArguments(bundle);
        return dialog;
    }

    // Lifecycle ----------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(
            @NonNull  LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_verify_progress,
                container, false);
        AutomaticViewHolderUtil.bind(this, view);

        tvStatus.setText(getArguments().getString(PARAMS_STATUS_TEXT));
        tvDesc.setText(getArguments().getString(PARAMS_DESC));

        // With no target set beforehand and a max of 100, the ticks add 4 each second and reach
        // 100 after 25 ticks. The next tick then finishes the dialog.
        targetProgress = targetProgress <= 0 ? circleProgress.getMax() : targetProgress;

        //start timer
        startTickTimer();

        return view;
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.finishedListener = listener;
    }

    public void setTargetProgress(int progress) {
        this.targetProgress = progress;

        // Only 100 or more starts the fast animation, and this needs the view already bound. A
        // lower target just lets the next one-second ticks climb toward it.
        if (targetProgress >= 100) {
            startAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Disposing right after the dismiss stops further ticks from calling the listener or
        // dismiss a second time.
        disposeTimers();
        circleProgress.setProgress(0);
    }

    /**
     * A cancel by the back key does not go through dismiss, so the timers also stop with the view.
     */
    @Override
    public void onDestroyView() {
        disposeTimers();
        super.onDestroyView();
    }

    /**
     * Each handle is nulled after disposal so that startTickTimer's null check can start a fresh
     * tick timer later.
     */
    private void disposeTimers() {
        if (tickDisposable != null) {
            tickDisposable.dispose();
            tickDisposable = null;
        }

        if (animationDisposable != null) {
            animationDisposable.dispose();
            animationDisposable = null;
        }
    }

    private void startTickTimer() {
        // Going back to ticking stops any running animation first.
        if (animationDisposable != null) {
            animationDisposable.dispose();
            animationDisposable = null;
        }
        // An already running tick timer is kept, so the one-second ticks are never doubled.
        if (tickDisposable != null) {
            return;
        }
        tickDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onTick);
    }

    /**
     * Adds 4 only while progress is below both the max and the target, so the bar can overshoot
     * the target. For example, with a target of 30 it goes 28, then 32, and then waits. Reaching
     * the max calls the listener and dismisses instead.
     */
    private void onTick(Long tick) throws Exception {
        if (circleProgress.getProgress() < circleProgress.getMax()) {
            Log.d(TAG, "current : " + circleProgress.getProgress() + " pause : " + targetProgress);
            if (circleProgress.getProgress() < targetProgress) {
                circleProgress.setProgress(circleProgress.getProgress() + 4);
                // The format "%1$d%%" shows the value with a percent sign, for example "32%".
                tvProgress.setText(String.format(Locale.CHINA, "%1$d%%", circleProgress.getProgress()));
            }
        } else {
            if (this.finishedListener != null) {
                this.finishedListener.onFinished();
            }
            dismiss();
        }
    }

    private void startAnimation() {
        // Forcing the max to 100 makes the animation end at 100, whatever max the layout gave.
        circleProgress.setMax(100);

        if (tickDisposable != null) {
            tickDisposable.dispose();
            tickDisposable = null;
        }

        animationDisposable = Observable.interval(20, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAnimationTick);
    }

    /**
     * Each 20 ms tick adds 2. From 0 the bar needs 50 ticks, about one second, to reach 100, and
     * the tick after that notifies and dismisses.
     */
    private void onAnimationTick(Long tick) throws Exception {
        if (circleProgress.getProgress() < circleProgress.getMax()) {
            circleProgress.setProgress(circleProgress.getProgress() + 2);
            tvProgress.setText(String.format(Locale.CHINA, "%1$d%%", circleProgress.getProgress()));
        } else {
            if (this.finishedListener != null) {
                this.finishedListener.onFinished();
            }
            dismiss();
        }
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}
