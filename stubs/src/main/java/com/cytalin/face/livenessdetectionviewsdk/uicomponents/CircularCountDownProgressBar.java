// A stand-in for the Cytalin liveness view SDK: a ring that shows the time left for the current action.
package com.cytalin.face.livenessdetectionviewsdk.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularCountDownProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int remaining;
    private int total = 1;

    public CircularCountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    /** remaining and total in the same unit (ms). */
    public void setRemainTimeSecond(int remaining, int total) {
        this.remaining = remaining;
        this.total = Math.max(total, 1);
        invalidate();
    }

    public void destory() {
        remaining = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360F * remaining / total, false, paint);
    }
}
