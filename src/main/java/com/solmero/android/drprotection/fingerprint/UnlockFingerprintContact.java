/*
 * Defines the contracts between the fingerprint unlock screen's parts. The activity implements
 * Navigator and View, and the presenter receives fingerprint and password events from it and
 * reports back through View methods. Model declares fingerprint and password checks that report
 * through a Callback.
 */
package com.solmero.android.drprotection.fingerprint;

import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.BaseNavigator;
import com.solmero.android.drprotection.BasePresenter;
import com.solmero.android.drprotection.BaseView;

public interface UnlockFingerprintContact {
    interface Navigator extends BaseNavigator {
        /**
         * Leaves the lock screen for the login screen.
         */
        void navigateToLogin();
    }

    interface Model extends BaseModel {
        void verifyFingerprint(Callback callback);

        void verifyPassword(String password, Callback callback);
    }

    interface Presenter extends BasePresenter {
        void onStoredTokenUnlock();

        void onFingerprintError(int errorCode, String errorMessage);

        /**
         * Called only with a non-empty password; the activity's dialogs reject empty input first.
         */
        void unlockWithPassword(String password);
    }

    interface View extends BaseView<Presenter> {

        void onUnlockSuccess();

        /**
         * Shows a password dialog that cannot be dismissed by back or outside taps.
         */
        void showFailedPasswordDialog();

        void hideLoading();

        void showLoading();

        void showNetworkError();

        void showTip(String tip);

        void showToast(String string);
    }
}
