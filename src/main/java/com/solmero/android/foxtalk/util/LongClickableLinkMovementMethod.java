/*
 * Link movement method that drops an ACTION_UP whose press lasted at least the system long-press
 * timeout, so a long press on link text does not also trigger the link's click and can be left to
 * the TextView's long-click handling. getInstance lazily creates one shared instance without
 * synchronization.
 */
package com.solmero.android.foxtalk.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod that works with TextView's setLongClickable(true).
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {

    private static LongClickableLinkMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((event.getEventTime() - event.getDownTime()) >= ViewConfiguration.getLongPressTimeout()) {
                // Returning false reports the event as unhandled, so the link's click is never
                // dispatched.
                return false;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public static LongClickableLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new LongClickableLinkMovementMethod();
        }

        return instance;
    }
}
