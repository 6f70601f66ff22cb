/*
 * Drives a ripple's animation with one ValueAnimator that moves four floats at once: alpha and
 * radius for the active Ripple and for the background Ripple, each from its start value to its end
 * value. On every frame the update listener reads the four values and passes them to the
 * OnUpdateCallback, which is also told when the animation starts and ends. Duration and
 * interpolator go straight to the inner animator, and start ignores a second call while the
 * animation is underway.
 */
package com.solmero.android.drprotection.widget.lockPatternView.ripple;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

class RippleAnimator {

  public interface OnUpdateCallback {
    /**
     * 动画开始
     */
    void onStart();

    /**
     * 当前需要绘制的动画的帧参数，用于计算Drawable的状态
     */
    void onUpdate(float activeAlpha, float activeRadius, float backgroundAlpha,
        float backgroundRadius);

    /**
     * 动画结束
     */
    void onEnd();
  }

  private ValueAnimator animator;
  private OnUpdateCallback callback;

  /**
   * Values are looked up by the names given to the holders in the constructor, so those strings
   * must match exactly; with a null callback the frame is simply dropped.
   */
  private ValueAnimator.AnimatorUpdateListener updateListener =
      new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float alphaActive = (float) animation.getAnimatedValue("active_alpha");
          float radiusActive = (float) animation
              .getAnimatedValue("active_radius");
          float alphaBackground = (float) animation
              .getAnimatedValue("background_alpha");
          float radiusBackground = (float) animation
              .getAnimatedValue("background_radius");
          if (callback != null) {
            callback.onUpdate(alphaActive, radiusActive, alphaBackground, radiusBackground);
          }
        }
      };

  /**
   * Only start and end are passed on to the callback.
   */
  private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {
      if (callback != null) {
        callback.onStart();
      }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      if (callback != null) {
        callback.onEnd();
      }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
  };

  protected RippleAnimator(Ripple active, Ripple background) {
    // The params are copied here as plain floats, so Builder changes made after this point do not
    // reach this animator.
    PropertyValuesHolder activeAlpha =
        PropertyValuesHolder.ofFloat("active_alpha",
            active.param.startAlpha,
            active.param.endAlpha);

    PropertyValuesHolder activeRadius =
        PropertyValuesHolder.ofFloat("active_radius",
            active.param.startRadius,
            active.param.endRadius);

    PropertyValuesHolder backgroundAlpha =
        PropertyValuesHolder.ofFloat("background_alpha",
            background.param.startAlpha,
            background.param.endAlpha);

    PropertyValuesHolder backgroundRadius =
        PropertyValuesHolder.ofFloat("background_radius",
            background.param.startRadius,
            background.param.endRadius);

    // Each holder runs from its Ripple's start value to its end value. With default params, alpha
    // goes from 1 to 0 and radius from 0.2 to 1.
    this.animator = ValueAnimator.ofPropertyValuesHolder(activeAlpha,
        activeRadius,
        backgroundAlpha,
        backgroundRadius);
    this.animator.addUpdateListener(updateListener);
    this.animator.addListener(animatorListener);
  }

  public static RippleAnimator create(Ripple active, Ripple background) {
    if (active == null || background == null) {
      // Checked here because the constructor reads both Ripples' params straight away.
      throw new NullPointerException("active or background can not be null !");
    }
    return new RippleAnimator(active, background);
  }

  // 动画插值
  public void setInterpolator(@NonNull Interpolator interpolator) {
    this.animator.setInterpolator(interpolator);
  }

  // 动画时长
  public void setDuration(int duration) {
    this.animator.setDuration(duration);
  }

  // 动画过程监听
  public void setCallback(OnUpdateCallback callback) {
    this.callback = callback;
  }

  public void start() {
    // isStarted is also true during a start delay, so a repeated call then is ignored as well,
    // instead of restarting from the beginning.
    if (animator.isRunning() || animator.isStarted()) {
      return;
    }
    this.animator.start();
  }

  public boolean isRunning() {
    return animator.isRunning();
  }
}
