package unnamed;

import android.support.v4.view.TintableBackgroundView;

/**
 * 可设置背景着色的 View
 */
public interface BackgroundTintTarget extends TintableBackgroundView {
}
