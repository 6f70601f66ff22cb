/*
 * Copies each animated value into GT3View's progress field. The animator must produce Integers, as
 * ValueAnimator.ofInt does, or the cast fails.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.animation.ValueAnimator;

class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final GT3View view;

    ValueUpdateListener(GT3View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.progress = (Integer) valueAnimator.getAnimatedValue();
    }
}
