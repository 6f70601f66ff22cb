/*
 * A NestedScrollView that leaves drags with more total horizontal than vertical travel to its
 * children and claims any event that arrives with exactly two pointers. Travel totals reset on
 * ACTION_DOWN.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyNestedScrollView extends NestedScrollView {
    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    /**
     * Last touch point plus the absolute travel summed on each axis since the latest ACTION_DOWN.
     */
    private float lastX;
    private float lastY;
    private float totalDy;
    private float totalDx;

    // Mostly horizontal drags are not intercepted so that children can handle them
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = ev.getX();
                float newY = ev.getY();
                // Example: moves of (5, 2) then (3, 4) sum to dx 8 and dy 6, so the gesture stays
                // with the children.
                totalDx += Math.abs(newX - lastX);
                totalDy += Math.abs(newY - lastY);
                lastX = newX;
                lastY = newY;
                if (totalDx > totalDy) {
                    // Returns before super sees this move, so no scroll drag starts from it.
                    return false;
                }
                break;
            default:
                break;
        }
        boolean intercepted = super.onInterceptTouchEvent(ev);
        return intercepted || ev.getPointerCount() == 2;
    }
}
