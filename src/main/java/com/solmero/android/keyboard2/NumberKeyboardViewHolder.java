/*
 * Builds and drives the numeric keypad view that PopupKeyboard hosts. The constructor inflates the
 * layout and wires each tagged key to onClick, which sends the tag text to the
 * OnKeyboardActionListener, or a key code for delete, enter and hide. setKeyboardType repurposes
 * the dot and double-zero keys for each input kind. Holding delete starts DeleteRunnable through
 * onLongClick, and it repeats deletions on the shared handler until onTouch sees the finger lift.
 */
package com.solmero.android.keyboard2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Keyboard provider.
 */
class NumberKeyboardViewHolder implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, KeyboardViewHolder {

    /**
     * Stored on each setKeyboardType call after the null default has been applied.
     */
    private String keyboardType;

    private View dotView;
    private Button doubleZeroButton;
    private Button enterButton;
    private Runnable deleteRunnable;
    private Handler handler;
    private View deleteView;
    private Window window;
    private OnKeyboardActionListener actionListener;
    private View rootView;

    /**
     * Keyboard provider constructor.
     *
     * @param window - the window the keyboard belongs to.
     */
    NumberKeyboardViewHolder(Window window) {
        this.window = window;
        // A Handler built without a looper binds to the creating thread's looper, so repeated
        // deletes run on that thread.
        handler = new Handler();
        deleteRunnable = new DeleteRunnable();

        LayoutInflater inflater = (LayoutInflater) window.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; PopupKeyboard adds it to its container when this keyboard is
        // shown.
        rootView = inflater.inflate(R.layout.drk_number_layout, null);

        dotView = rootView.findViewById(R.id.btnDot);
        doubleZeroButton = (Button) rootView.findViewById(R.id.btn00);
        enterButton = (Button) rootView.findViewById(R.id.btnEnter);

        setupKeyClicks(rootView.findViewById(R.id.keysLayout));
        deleteView = rootView.findViewById(R.id.btnDelete);
        // Only the delete key gets a long-click listener, which is what starts the repeating
        // delete.
        deleteView.setOnLongClickListener(this);
        rootView.findViewById(R.id.btnHide).setOnClickListener(this);
    }

    /**
     * Recurses through containers; only leaf views with a non-null tag become keys, and onClick
     * casts that tag to String and sends it as text.
     */
    private void setupKeyClicks(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupKeyClicks(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getTag() != null) {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);

            // Hide key presses from accessibility services.
            view.setAccessibilityDelegate(new SecureAccessibilityDelegate());
        }
    }

    @Override
    public void setActionListener(OnKeyboardActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void setKeyboardType(String keyboardType) {
        // A null type, as when PopupKeyboard finds no name after the pipe, is treated as decimal;
        // unknown types also reach the decimal branch through default.
        if (keyboardType == null) {
            keyboardType = "decimal";
        }
        this.keyboardType = keyboardType;
        switch (keyboardType) {
            case "decimal":
            default:
                dotView.setEnabled(true);
                doubleZeroButton.setEnabled(true);
                doubleZeroButton.setTag("00");
                doubleZeroButton.setText("00");
                break;
            // This branch keeps the double-zero key's tag and text from the previous type but
            // disables the key so it sends nothing.
            case "natural":
                dotView.setEnabled(false);
                doubleZeroButton.setEnabled(false);
                break;
            case "phone":
                dotView.setEnabled(false);
                doubleZeroButton.setEnabled(true);
                doubleZeroButton.setTag("+");
                doubleZeroButton.setText("+");
                break;
            case "idCard":
                dotView.setEnabled(false);
                doubleZeroButton.setEnabled(true);
                doubleZeroButton.setTag("X");
                doubleZeroButton.setText("X");
                break;
        }
    }

    @Override
    public void setEnterText(CharSequence text) {
        // An empty or null text restores the default enter label, so a cached holder does not keep
        // a label from an earlier show.
        if (!TextUtils.isEmpty(text)) {
            enterButton.setText(text);
            return;
        }
        enterButton.setText(R.string.drk_enter);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the analytics agent before the key is handled.
        VdsAgent.onClick(this, view);
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        // Key codes: 32769 delete, 32770 enter, 32768 hide.
        if (view.getId() == R.id.btnDelete) {
            actionListener.onKey(32769);
        } else if (view.getId() == R.id.btnEnter) {
            actionListener.onKey(32770);
        } else if (view.getId() == R.id.btnHide) {
            actionListener.onKey(32768);
        } else {
            // Any other wired key sends its tag as text, e.g. "00" from the double-zero key in
            // decimal mode.
            String keyValue = (String) view.getTag();
            actionListener.onText(keyValue);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A press gives a haptic tick at touch-down; releasing delete cancels a pending repeat so
        // deletion stops with the finger.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // press
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // release
            if (deleteRunnable != null && view.getId() == R.id.btnDelete) {
                handler.removeCallbacks(deleteRunnable);
            }
        }
        // Returning false leaves the event to the view, so its own click and long-click handling
        // still run.
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // The first repeat comes 50 ms after the long press; returning false leaves the long press
        // unconsumed.
        handler.postDelayed(deleteRunnable, 50);
        return false;
    }

    class DeleteRunnable implements Runnable {
        private DeleteRunnable() {
        }

        @Override
        public void run() {
            // Each run sends one delete and reschedules itself 50 ms later while the key stays
            // pressed, about 20 deletes a second; it ends when the key is released or onTouch
            // removes the callback.
            if (deleteView.isPressed()) {
                actionListener.onKey(32769);
                handler.postDelayed(deleteRunnable, 50);
            }
        }
    }
}
