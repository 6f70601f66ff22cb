/*
 * Decides what the settings screen does for each action, based on the stored option (0 none, 1
 * gesture, 2 fingerprint). Clicks only lead to navigator calls. Nothing changes until a launched
 * screen returns RESULT_OK: then the presenter updates the view, saves the new option, shows
 * success and schedules the screen to close.
 */
package com.solmero.android.drprotection.settings;

import android.app.Activity;
import android.content.Intent;

public class ProtectionSettingsPresenter implements  ProtectionSettingsContact.Presenter {
    private ProtectionSettingsContact.View view;
    private ProtectionSettingsContact.Model model;
    private ProtectionSettingsContact.Navigator navigator;

    public ProtectionSettingsPresenter(ProtectionSettingsContact.View view, ProtectionSettingsContact.Navigator navigator
            , ProtectionSettingsContact.Model model) {
        this.view = view;
        this.model = model;
        this.navigator = navigator;
    }

    @Override
    public void loadProtectionState() {
        view.setFingerprintVisible(model.isFingerprintAvailable());
        int option = model.getProtectionOption();
        if (option == 0) {
            view.showNoProtection();
        } else if (option == 1) {
            view.showGestureSelected();
        } else if (option == 2) {
            view.showFingerprintSelected();
        }
    }

    @Override
    public void onGestureClicked() {
        int option = model.getProtectionOption();
        // With no protection, gesture creation starts directly. Switching from fingerprint first
        // verifies the fingerprint (request 201). When gesture is already active nothing happens,
        // which matches the activity's own early return.
        if (option == 0) {
            navigator.navigateToCreateGesture();
        } else if (option == 2) {
            navigator.navigateToVerifyFingerprint();
        }
    }


    @Override
    public void onFingerprintClicked() {
        // The current option is not checked, so fingerprint setup is launched from either no
        // protection or gesture.
        navigator.navigateToFingerprintSetup();
    }

    /**
     * 取消保护前的的验证界面
     */
    @Override
    public void onDisableProtectionClicked() {
        int option = model.getProtectionOption();
        if (option == 1) {
            navigator.navigateToGestureVerifyForDisable();
        } else if (option == 2) {
            navigator.navigateToFingerprintVerifyForDisable();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Example: RESULT_OK on 101 marks gesture as selected, stores 1 and closes after the
        // delay. A result on 201 only chains into gesture creation, so the option changes later,
        // under 101.
        if (requestCode == 101) {
            view.showGestureSelected();
            model.setProtectionOption(1);
            view.showSetupSuccess();
            view.scheduleFinish();
        } else if (requestCode == 201) {
            navigator.navigateToCreateGesture();
        } else if (requestCode == 200) {
            view.showFingerprintSelected();
            model.setProtectionOption(2);
            view.showSetupSuccess();
            view.scheduleFinish();

        } else if (requestCode == 202 || requestCode == 100) {
            view.showNoProtection();
            model.setProtectionOption(0);
            view.showSetupSuccess();
            view.scheduleFinish();
        }
    }
}
