/*
 * Draws a spinning stroked arc as a looping progress indicator, driven by three ValueAnimators.
 * The rotate animator turns the base angle without pause. The sweep and length animators take
 * turns, and each one's end listener starts the other while running is set. Their update callbacks
 * combine the current rotation with their own value in updateArc to set startAngle and sweepAngle,
 * then invalidate so draw renders the arc inside arcBounds. The constructors start the animation
 * at once, and stop() breaks the loop by clearing running before ending the animators.
 */
package com.solmero.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.LinearInterpolator;

public final class PureCircleDrawable extends Drawable implements Animatable {
	
	private static final String TAG = "PureCircleDrawable";
	
	private ValueAnimator rotateAnimator;

	private ValueAnimator sweepAnimator;

	private ValueAnimator lengthAnimator;

	/**
	 * Base angle from 0 to 360 degrees, written by rotateAnimator; it only reaches the screen on
	 * the next sweep or length update.
	 */
	private float rotation;

	/**
	 * Angles computed by updateArc and read by draw.
	 */
	private float startAngle;
	private float sweepAngle;

	/**
	 * Read by the end listeners to decide whether to chain the next phase.
	 */
	private volatile boolean running;

	private final RectF arcBounds = new RectF();

	private Paint paint;
	
	public PureCircleDrawable() {
		// Default durations in milliseconds: 3000 for a full turn, 1000 for the sweep phase, 500
		// for the length phase.
		this(3000, 1000, 500);
	}

    public PureCircleDrawable(int rotationDuration, int durationSweep, int durationToFull) {
        initPaint();
        setupAnimators(rotationDuration, durationSweep, durationToFull);
        start();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

	private void setupAnimators(int rotationDuration, int durationSweep, int durationToFull) {
        final LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimator = ValueAnimator.ofFloat(0, 360);
		rotateAnimator.setDuration(rotationDuration);
		rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setInterpolator(linearInterpolator);
		rotateAnimator.addUpdateListener(this::onRotationUpdate);
        FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

        sweepAnimator = ValueAnimator.ofFloat(0, 1);
		sweepAnimator.setInterpolator(fastOutSlowInInterpolator);
		sweepAnimator.setDuration(durationSweep);
		sweepAnimator.addUpdateListener(this::onSweepUpdate);
		sweepAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (running) {
					lengthAnimator.start();
				}
			}
		});

		// Runs from 90 to 360 so that it picks up where the sweep phase ends: at 90 the arc spans
		// 270 degrees, as it does at the end of the sweep.
		lengthAnimator = ValueAnimator.ofFloat(90, 360);
		lengthAnimator.setInterpolator(fastOutSlowInInterpolator);
		lengthAnimator.setDuration(durationToFull);
		lengthAnimator.addUpdateListener(this::onLengthUpdate);
		lengthAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (running) {
					sweepAnimator.start();
				}
			}
		});
	}

	private void onRotationUpdate(ValueAnimator animation) {
		rotation = (float) animation.getAnimatedValue();
	}

	private void onSweepUpdate(ValueAnimator animation) {
		float progress = (float) animation.getAnimatedValue();
		// Offset grows from 0 to 90 and length from 0 to 360; at progress 0.5 the arc starts 45
		// degrees past rotation and spans 180 - 45 = 135 degrees, and at 1 it spans 270.
		updateArc(90 * progress, 360 * progress);
		invalidateSelf();
	}

	private void onLengthUpdate(ValueAnimator animation) {
		float p = (float) animation.getAnimatedValue();
		// The length stays at 360, so the arc shrinks from 270 degrees at p = 90 to 0 at p = 360,
		// which matches the zero-length start of the next sweep.
		updateArc(p, 360);
		invalidateSelf();
	}


	@Override
	public void setBounds(Rect r) {
		// arcBounds is kept equal to the bounds, so the arc fills the drawable's rectangle.
		super.setBounds(r);
		arcBounds.set(r);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		arcBounds.set(left, top, right, bottom);
	}

    /**
     * @param offset Sets the start position of the arc.
     * @param length Sets the length of the arc.
     */
    private void updateArc(float offset, float length) {
        // The arc's start follows the rotation plus the offset, and its span is the length minus
        // the offset.
        startAngle = rotation + offset;
        sweepAngle = length - offset;
    }

	@Override
	public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}


    /**
     * Stroke width and color changes show on the next redraw, which the running animators trigger.
     */
    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColor(int rgb) {
        paint.setColor(rgb);
    }

    @Override
	public void start() {
		if (running) {
			return;
		}
		// The flag is set before the animators start, so the chain between sweep and length is
		// active from the first cycle.
		running = true;
		rotateAnimator.start();
		sweepAnimator.start();
	}

	@Override
	public void stop() {
		if (!running) {
			return;
		}
		// The flag must be cleared before end(), because end() fires onAnimationEnd and would
		// otherwise start the other phase again.
		running = false;
		rotateAnimator.end();
		sweepAnimator.end();
		lengthAnimator.end();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * Empty Animator.AnimatorListener, so subclasses only override what they need.
	 */
	static class AnimatorListenerAdapter implements Animator.AnimatorListener {
		private AnimatorListenerAdapter() {
		}

		@Override
		public void onAnimationStart(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
		}

		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}

	}
}
