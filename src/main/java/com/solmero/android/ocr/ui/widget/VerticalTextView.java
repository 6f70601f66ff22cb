/*
 * A text view that draws its text turned a quarter turn, reading either top-down or bottom-up.
 * Measuring and layout swap width and height, and `draw` rotates the canvas to match.
 */
package com.solmero.android.ocr.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final int gravity = getGravity();
        // Bottom gravity picks the bottom-up direction. It is then rewritten to top while keeping
        // the horizontal part, so `BOTTOM|LEFT` becomes `TOP|LEFT` with `topDown` false.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    // Width and height are swapped because the text is drawn rotated by 90 degrees
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(final int l, int t, int r, int b) {
        // The frame is swapped around the same top-left corner. For example, `(0,0,100,40)`
        // becomes `(0,0,40,100)`.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas c) {
        c.save();
        if (topDown) {
            // The canvas is shifted by the view's height before the 90° turn so that the rotated
            // text lands inside the view bounds.
            c.translate(getHeight(), 0);
            c.rotate(90);
        } else {
            c.translate(0, getWidth());
            c.rotate(-90);
        }
        super.draw(c);
        c.restore();
    }
}
