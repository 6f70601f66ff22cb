package com.solmero.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后开始倒计时并通知{@link OnSendListener}，倒计时结束前不可再次点击。
 */
public class VerifyCodeButton extends Button {
    /**
     * Seconds of one countdown.
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    // CaptchaActivity stops a countdown through these two fields by name.
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countDownRunnable = this::tick;

    /**
     * The text before the countdown; null while not counting.
     */
    private CharSequence sendText;
    private int secondsLeft;
    private OnSendListener onSendListener;

    public VerifyCodeButton(Context context) {
        this(context, null);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            startCountDown();
            if (onSendListener != null) {
                onSendListener.onSend(this);
            }
        });
    }

    public void setOnSendListener(OnSendListener listener) {
        onSendListener = listener;
    }

    /**
     * Disables the button and shows the seconds left; a running countdown starts over.
     */
    public void startCountDown() {
        handler.removeCallbacks(countDownRunnable);
        if (sendText == null) {
            sendText = getText();
        }
        secondsLeft = COUNT_DOWN_SECONDS;
        setEnabled(false);
        tick();
    }

    private void tick() {
        if (secondsLeft <= 0) {
            reset();
            return;
        }
        setText(getContext().getString(R.string.drw_verifyCode_countDown, secondsLeft));
        secondsLeft--;
        handler.postDelayed(countDownRunnable, 1000);
    }

    /**
     * Ends the countdown: the button is enabled again with the text it had before.
     */
    public void reset() {
        handler.removeCallbacks(countDownRunnable);
        if (sendText != null) {
            setText(sendText);
            sendText = null;
        }
        secondsLeft = 0;
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    public interface OnSendListener {
        void onSend(VerifyCodeButton button);
    }
}
