/*
 * Declares the model, view and presenter contracts for creating a gesture: the activity implements
 * View and forwards drawn patterns to Presenter.onPatternDetected, and the presenter calls back
 * into View and persists through Model.
 */
package com.solmero.android.drprotection.gesture;

import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.BasePresenter;
import com.solmero.android.drprotection.BaseView;
import com.solmero.android.drprotection.utils.LockPatternUtils;

import java.util.List;

public interface CreateGestureContact {
    interface Model extends BaseModel {
        /**
         * 保存好输入手势图案。
         *
         * @param pattern 手势图案。
         */
        void saveGesture(List<Integer> pattern);

        /**
         * 清除之前设置好的手势图案相关。
         */
        void clearGesture();
    }

    interface View extends BaseView<Presenter> {
        void showPattern(List<Integer> pattern);

        void showConfirmHint();

        void showTooShortHint();

        void showWrongHint();

        void showSuccessToast();

        void clearPattern();

        void showErrorAndReset();

        void finishWithResult();
    }

    interface Presenter extends BasePresenter {

        /**
         * Receives each completed drawing; the presenter implementation ignores null.
         */
        void onPatternDetected(List<LockPatternUtils.Cell> pattern);

        /**
         * Called when the screen closes without a confirmed gesture.
         */
        void reset();
    }
}
