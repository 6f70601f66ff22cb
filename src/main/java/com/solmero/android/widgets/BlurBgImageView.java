/*
 * Draws a bitmap scaled to the full width of its clip bounds, cropping rows from the bottom so
 * that the scale matches the vertical stretch. setImage ignores null or recycled bitmaps, keeps
 * the previous image in that case, and asks for a redraw.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BlurBgImageView extends View {
    private Bitmap image;
    private Rect drawRect = new Rect();
    private Paint paint = new Paint();

    public BlurBgImageView(Context context) {
        super(context);
    }

    public BlurBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(Bitmap image) {
        if (image == null || image.isRecycled()) return;
        this.image = image;
        this.drawRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas);
            return;
        }
        Rect bounds = canvas.getClipBounds();
        // This reduces to imageWidth * bottom / right, the number of source rows that fill the
        // bounds height at the width scale; e.g. an image 1000 wide in 500x400 bounds uses 800
        // rows. The long cast keeps the first product from overflowing int.
        int boundHeight = (int) ((long) image.getHeight() * image.getWidth() * bounds.bottom / bounds.right / image.getHeight());
        drawRect.set(0, 0, image.getWidth(), boundHeight);
        canvas.drawBitmap(image, drawRect, bounds, paint);
        super.onDraw(canvas);
    }
}
