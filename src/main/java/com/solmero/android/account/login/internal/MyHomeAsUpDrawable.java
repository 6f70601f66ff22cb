/*
 * Drawable that fills its area with the account background colour and draws a centred X in the
 * primary colour. Its size and stroke width are scaled by the display's scaledDensity when it is
 * constructed.
 */
package com.solmero.android.account.login.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solmero.android.account.R;

public class MyHomeAsUpDrawable extends Drawable{

    private Paint p;
    private int backgroundColor;//背景
    /**
     * Start as 16 and become pixel sizes in init. At scaledDensity 3 each becomes 48, so the X
     * spans from centre−24 to centre+24 on both axes.
     */
    private float offx = 16, offy = 16;

    public MyHomeAsUpDrawable(Context context){
        super();
        init(context);
    }

    private void init(Context context){
        backgroundColor = context.getResources().getColor(R.color.drAccountBg);
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(context.getResources().getColor(R.color.drPrimary));
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // 1.5 times scaledDensity, e.g. 4.5 px at a density of 3.
        p.setStrokeWidth(metrics.scaledDensity * 1.5f );

        offx *= metrics.scaledDensity;
        offy *= metrics.scaledDensity;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        float left = bound.centerX() - offx/2;
        float top = bound.centerY() - offy/2;
        float right = bound.centerX() + offx/2;
        float bottom = bound.centerY() + offy/2;
        // drawColor fills the whole canvas clip, not only getBounds().
        canvas.drawColor(backgroundColor);
        canvas.drawLine(left, top, right, bottom, p);
        canvas.drawLine(left, bottom, right, top, p);
    }

    /**
     * Alpha and colour filters are ignored; drawing always uses the fixed colours set in init.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Reported as OPAQUE because draw fills its area with a solid colour before drawing the
        // lines.
        return PixelFormat.OPAQUE;
    }
}
