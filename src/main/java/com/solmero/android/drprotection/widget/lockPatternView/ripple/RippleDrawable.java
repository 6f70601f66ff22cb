/*
 * Draws two concentric filled circles centered in its bounds, whose alpha and radius come from a
 * RippleAnimator built from the two Ripples passed to setRipples. Each animation frame arrives
 * through onUpdate, is stored in four fields and triggers a throttled invalidateSelf, which asks
 * the Drawable.Callback to redraw. draw then paints the active circle and the background circle.
 * setRipples must come first: without it setDuration, setInterpolator and isRunning throw, and
 * start does nothing. When the animation ends, onEnd calls the end callback.
 */
package com.solmero.android.drprotection.widget.lockPatternView.ripple;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

public class RippleDrawable extends Drawable implements RippleAnimator.OnUpdateCallback {

  final String tag = "RippleDrawable";
  private Paint paint = new Paint();
  private Ripple activeRipple, backgroundRipple;
  private RippleAnimator animator;
  private float activeAlpha, activeRadius;
  private float backgroundAlpha, backgroundRadius;
  /**
   * Wall-clock milliseconds of the last invalidation that was passed on; it starts at 0, so the
   * first call always passes.
   */
  private long lastInvalidateTime;

  /**
   * Position of the cell this drawable is drawn at
   */
  public float x, y;

  public interface OnRippleEndCallback {
    void onEnd();
  }

  private OnRippleEndCallback endCallback;

  public RippleDrawable() {
  }

  /**
   * set two ripples which will be used to create an animator
   */
  public void setRipples(@NonNull Ripple active, @NonNull Ripple background) {
    // Calling this again builds a fresh, unstarted animator, dropping any duration and
    // interpolator set on the old one.
    this.activeRipple = active;
    this.backgroundRipple = background;
    this.animator = RippleAnimator.create(activeRipple, backgroundRipple);
    this.animator.setCallback(this);
  }

  /**
   * ripple animation duration
   */
  public void setDuration(int duration) {
    if (animator == null) {
      throw new RuntimeException("please invoke setRipples() first !");
    }
    // Zero is allowed; only negative values throw.
    if (duration < 0) {
      throw new IllegalArgumentException("duration must be a positive number");
    }
    animator.setDuration(duration);
  }

  /**
   * set the interpolator of valueAnimator
   * {@link android.animation.ValueAnimator#setInterpolator(android.animation.TimeInterpolator)}
   */
  public void setInterpolator(@NonNull Interpolator interpolator) {
    if (animator == null) {
      throw new RuntimeException("please invoke setRipples() first !");
    }
    animator.setInterpolator(interpolator);
  }

  public void setEndCallback(OnRippleEndCallback callback) {
    this.endCallback = callback;
  }

  @Override
  public void draw(Canvas canvas) {
    // Order matters: the background circle is painted over the active one.
    drawActive(canvas);
    drawBackground(canvas);
  }

  private void drawActive(Canvas canvas) {
    Rect bounds = getBounds();
    int centerX = bounds.centerX();
    int centerY = bounds.centerY();

    // 取两个边界数中较大的一个
    int radius = bounds.width() > bounds.height() ? bounds.width() : bounds.height();

    // draw the active ripple
    paint.setColor(activeRipple.param.color);
    // Must follow setColor, which also replaces the paint's alpha; an alpha of 0.2 becomes (int)
    // (0.2 * 255) = 51.
    paint.setAlpha((int) (activeAlpha * 255));
    // A fraction of 1 makes a circle as wide as the longer side: bounds of 100x80 with
    // activeRadius 0.2 give a radius of 100 * 0.2 / 2 = 10.
    canvas.drawCircle(centerX, centerY, radius * activeRadius / 2, paint);
  }

  private void drawBackground(Canvas canvas) {
    final Rect bounds = getBounds();
    int centerX = bounds.centerX();
    int centerY = bounds.centerY();

    // 取两个边界数中较大的一个
    int radius = bounds.width() > bounds.height() ? bounds.width() : bounds.height();

    // draw the background ripple
    paint.setColor(backgroundRipple.param.color);
    paint.setAlpha((int) (backgroundAlpha * 255));
    canvas.drawCircle(centerX, centerY, radius * backgroundRadius / 2, paint);
  }

  @Override
  public void invalidateSelf() {
    // 1s最多刷新50次
    long current = System.currentTimeMillis();
    if (current - lastInvalidateTime >= 20) {
      lastInvalidateTime = current;
      // Drawable.invalidateSelf asks the callback from setCallback, if there is one, to redraw.
      super.invalidateSelf();
    }
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  public void start() {
    if (animator != null && !animator.isRunning()) {
      animator.start();
    }
  }

  public boolean isRunning() {
    if (animator == null) {
      throw new NullPointerException("mAnimator is null !");
    }
    return animator.isRunning();
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onUpdate(float alphaActive,
      float radiusActive,
      float alphaBackground,
      float radiusBackground) {
    this.activeAlpha = alphaActive;
    this.activeRadius = radiusActive;

    this.backgroundAlpha = alphaBackground;
    this.backgroundRadius = radiusBackground;
    invalidateSelf();
  }

  @Override
  public void onEnd() {
    // There is no null check here, so setEndCallback must run before the animation ends, as
    // startRipple in PatternRipple does on each start.
    endCallback.onEnd();
  }


}
