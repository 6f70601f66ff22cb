// A stand-in for a part of the Geetest GT3 SDK (compiled with the app from stubs/src/app/java, in the package of the SDK files
// it uses): the success mark, a green ring drawn as the animation runs; its listener hears when it ends.
package com.geetest.gt3unbindsdk.Bind;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GT3View extends View {
    int progress;
    private GtListener gtListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public GT3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.rgb(0x2E, 0xA0, 0x43));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setGtListener(GtListener listener) {
        this.gtListener = listener;
    }

    public void play() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(800L);
        animator.addUpdateListener(new ValueUpdateListener(this));
        animator.addUpdateListener(animation -> invalidate());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (gtListener != null) {
                    gtListener.onClose();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = this.paint.getStrokeWidth();
        this.bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(this.bounds, -90, this.progress * 3.6F, false, this.paint);
    }

    public interface GtListener {
        void onClose();
    }
}
