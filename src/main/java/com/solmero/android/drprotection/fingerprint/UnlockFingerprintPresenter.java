/*
 * Connects the fingerprint unlock screen to the model: each unlock request shows loading, calls
 * the model, and turns its callback into view updates or navigation. A stored-token unlock failure
 * keeps the user on this screen only for an unknown-host network error. Every other failure clears
 * protection, posts a login-failed event and sends the user to login.
 */
package com.solmero.android.drprotection.fingerprint;

import android.os.Handler;
import android.os.Looper;

import com.solmero.android.common.OttoBus;
import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.DrProtection;
import com.solmero.android.network.retrofit.ApiError;

import java.net.UnknownHostException;

public class UnlockFingerprintPresenter implements UnlockFingerprintContact.Presenter {

    private UnlockFingerprintContact.Model model;
    private UnlockFingerprintContact.Navigator navigator;
    Handler handler;
    UnlockFingerprintContact.View view;

    public UnlockFingerprintPresenter(UnlockFingerprintContact.View view,
                               UnlockFingerprintContact.Model model,
                               UnlockFingerprintContact.Navigator navigator) {
        this.view = view;
        this.model = model;
        this.navigator = navigator;
        // Bound to the main looper, so work posted from model callbacks runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStoredTokenUnlock() {
        view.showLoading();
        //log in with the stored token
        //if failed for a reason other than the network, redirect to login
        model.verifyFingerprint(new BaseModel.Callback() {
            @Override
            public void onSuccess(Object entity) {
                view.hideLoading();
                view.onUnlockSuccess();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                // Only an ApiError whose result carries an UnknownHostException counts as a
                // network error; any other throwable, including other ApiErrors, falls through to
                // the logout path.
                if (e instanceof ApiError) {
                    ApiError apiError = (ApiError) e;
                    if (apiError.getResult().isError() && apiError.getResult().error() instanceof UnknownHostException) {
                        view.showNetworkError();
                        return;
                    }
                }
                // Protection is cleared before the event is posted and login opens, so both happen
                // after the unprotected state is in place.
                DrProtection.clearProtection();
                OttoBus.post("com.solmero.android.protection.EVENT_TOKEN_LOGIN_FAILED", null);
                navigator.navigateToLogin();
            }
        });
    }

    @Override
    public void onFingerprintError(int errorCode, String errorMessage) {
        // Code -2 opens the failed-password dialog, -1 produces nothing, and every other code
        // shows the message as a toast.
        if (errorCode == -2) {
            view.showFailedPasswordDialog();
        } else if (errorCode != -1) {
            view.showToast(errorMessage);
        }
    }

    @Override
    public void unlockWithPassword(String password) {
        view.showLoading();
        model.verifyPassword(password, new BaseModel.Callback() {
            @Override
            public void onSuccess(Object entity) {
                view.hideLoading();
                view.onUnlockSuccess();
            }

            @Override
            public void onError(final Throwable e) {
                // The error is posted to the main thread before the view is touched; the success
                // path calls the view directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.showTip(e.getMessage());
                    }
                });
            }
        });

    }

}
