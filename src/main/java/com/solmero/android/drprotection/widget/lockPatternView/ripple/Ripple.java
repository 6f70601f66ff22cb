/*
 * Describes one circle of a ripple animation: its start and end alpha, start and end radius, and
 * color, kept in a RippleParam that the Builder fills and checks. Alpha must lie in 0 to 1 and
 * radius must not be negative. Start and end are never compared, so a ripple may also shrink or
 * brighten. The defaults run alpha from 1 to 0 and radius from 0.2 to 1, in black.
 */
package com.solmero.android.drprotection.widget.lockPatternView.ripple;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class Ripple {

  protected RippleParam param;

  protected Ripple(RippleParam param) {
    this.param = param;
  }

  static class RippleParam {
    float startAlpha = 1f, endAlpha = 0f;
    float startRadius = 0.2f, endRadius = 1f;
    int color = Color.BLACK;
  }

  public static class Builder {

    /**
     * Every Ripple built by this Builder shares this one object, so setters called after build()
     * also change Ripples already built.
     */
    final RippleParam params = new RippleParam();

    public Builder setStartAlpha(float alpha) {
      if (alpha < 0 || alpha > 1) {
        throw new IllegalArgumentException("alpha value is illegal！");
      }
      this.params.startAlpha = alpha;
      return this;
    }

    public Builder setEndAlpha(float alpha) {
      if (alpha < 0 || alpha > 1) {
        throw new IllegalArgumentException("alpha value is illegal！");
      }
      this.params.endAlpha = alpha;
      return this;
    }

    /**
     * There is no upper limit; radius is a fraction, and values above 1 draw past the drawable's
     * bounds.
     */
    public Builder setStartRadius(float radius) {
      if (radius < 0) {
        throw new IllegalArgumentException("radius value is illegal！");
      }
      this.params.startRadius = radius;
      return this;
    }

    public Builder setEndRadius(float radius) {
      if (radius < 0) {
        throw new IllegalArgumentException("radius value is illegal！");
      }
      this.params.endRadius = radius;
      return this;
    }

    public Builder setColor(@ColorInt int color) {
      this.params.color = color;
      return this;
    }

    public Ripple build() {
      return new Ripple(params);
    }
  }
}
