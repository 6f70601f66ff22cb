package unnamed;

import android.view.animation.Interpolator;

/**
 * 下拉刷新动画的插值：先快后慢
 */
public class RefreshInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1 - (1 - input) * (1 - input);
    }
}
