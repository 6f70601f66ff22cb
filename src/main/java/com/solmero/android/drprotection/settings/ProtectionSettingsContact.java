/*
 * Contract for the protection settings screen, split into four roles. The Presenter receives user
 * actions and activity results, and the Navigator launches the setup and verification screens. The
 * View shows the selected option and success feedback, and the Model reads and writes the stored
 * option. In the implementations shown, option 0 means none, 1 means gesture and 2 means
 * fingerprint.
 */
package com.solmero.android.drprotection.settings;

import android.content.Intent;

import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.BaseNavigator;
import com.solmero.android.drprotection.BasePresenter;
import com.solmero.android.drprotection.BaseView;

public interface ProtectionSettingsContact {
    interface Presenter extends BasePresenter {
        void loadProtectionState();

        void onGestureClicked();

        void onFingerprintClicked();

        void onDisableProtectionClicked();

        void onActivityResult(int requestCode, int resultCode, Intent data);

    }

    interface Navigator extends BaseNavigator {
        void navigateToCreateGesture();

        void navigateToVerifyFingerprint();

        void navigateToFingerprintSetup();

        void navigateToGestureVerifyForDisable();

        void navigateToFingerprintVerifyForDisable();
    }

    interface View extends BaseView<Presenter> {
        void setFingerprintVisible(boolean visible);

        void showGestureSelected();

        void showFingerprintSelected();

        void showNoProtection();

        void showSetupSuccess();

        void scheduleFinish();
    }

    interface Model extends BaseModel {
        int getProtectionOption();

        void setProtectionOption(int option);

        boolean isFingerprintAvailable();
    }
}
