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

/**
 * Draws two crossing diagonals centred in the bounds, over a solid background.
 */
public class MyHomeAsUpDrawable extends Drawable{

    private Paint p;
    private int backgroundColor;//背景
    /**
     * Given in dp and scaled to px in init. With scaledDensity 3, the cross spans 48x48 px and the
     * stroke is 4.5 px.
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

        p.setStrokeWidth(metrics.scaledDensity * 1.5f );

        offx *= metrics.scaledDensity;
        offy *= metrics.scaledDensity;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        // Despite the names, (centerX, centerY) is the top-left end of the cross and (l, t) is the
        // bottom-right end.
        float centerX = bound.centerX() - offx/2;
        float centerY = bound.centerY() - offy/2;
        float l = bound.centerX() + offx/2;
        float t = bound.centerY() + offy/2;
        // drawColor fills the whole clip area, not just the bounds.
        canvas.drawColor(backgroundColor);
        canvas.drawLine(centerX, centerY, l, t, p);
        canvas.drawLine(centerX, t, l, centerY, p);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // OPAQUE matches the full background fill. Alpha and color filter are ignored.
        return PixelFormat.OPAQUE;
    }
}
