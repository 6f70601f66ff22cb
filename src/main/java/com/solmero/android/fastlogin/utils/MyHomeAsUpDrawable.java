/*
 * Draws a cross of two diagonal lines in the primary colour over a solid background colour. The
 * size follows the display's scaled density, and the drawable reports itself opaque because the
 * fill covers everything beneath it.
 */
package com.solmero.android.fastlogin.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solmero.android.fastlogin.R;

public class MyHomeAsUpDrawable extends Drawable {

    private Paint paint;
    private int backgroundColor;
    private float width;
    private float height;


    public MyHomeAsUpDrawable(Context context) {
        backgroundColor = context.getResources().getColor(R.color.drFastLoginBg);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.drPrimary));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        paint.setStrokeWidth(1.5f * displayMetrics.scaledDensity);

        // Both sides are 16 scaled units. With scaledDensity 3 the cross spans 48 by 48 pixels and
        // the stroke is 4.5 pixels wide.
        width = 16 * displayMetrics.scaledDensity;
        height = 16 * displayMetrics.scaledDensity;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The cross is centred in the bounds. With centre (60, 60) and a 48-pixel side, the lines
        // run from (36, 36) to (84, 84) and from (36, 84) to (84, 36).
        float x0 = bounds.centerX() - width / 2;
        float y0 = bounds.centerY() -  height / 2;
        float x1 = bounds.centerX() + width / 2;
        float y1 = bounds.centerY() + height / 2;

        // drawColor fills the whole clip area of the canvas, not only the bounds, before the lines
        // are drawn on top.
        canvas.drawColor(backgroundColor);
        canvas.drawLine(x0, y0, x1, y1, paint);
        canvas.drawLine(x0, y1, x1, y0, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
