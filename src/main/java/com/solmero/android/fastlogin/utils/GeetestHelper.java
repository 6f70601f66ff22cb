/*
 * Runs the Geetest human check in two steps. show() fetches challenge parameters from the server
 * behind a loading indicator, and a non-null response starts the Geetest dialog with them.
 * Outcomes go to a single Callback: onResult(false) when the fetch errors or returns no body,
 * onSuccess with the three verification strings when the check passes, and onClose when Geetest
 * reports failure. The current subscription is kept so that a repeated show() or a release() can
 * cancel it.
 */
package com.solmero.android.fastlogin.utils;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.fastlogin.R;
import com.solmero.android.fastlogin.entity.GeeTestEntity;
import com.solmero.android.fastlogin.net.LoginRequest;
import com.solmero.android.geetest.Geetest;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.disposables.Disposable;

public class GeetestHelper {

    private Activity activity;
    private Disposable disposable;
    private Callback callback;

    private LoadingHelper loadingHelper;

    private LoginRequest loginRequest;

    public GeetestHelper(@NonNull Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        loginRequest = NetworkFactory.getRetrofit().create(LoginRequest.class);
        loadingHelper = new LoadingHelper(activity);
    }

    /**
     * Cancels a query still running, so its response no longer reaches a destroyed screen.
     */
    public void release() {
        Utils.dispose(disposable);
    }

    public void show() {
        loadingHelper.show(false);

        // Cancelling the previous fetch first stops two overlapping calls to show() from both
        // starting a Geetest dialog.
        Utils.dispose(disposable);
        // The query path comes from a string resource and passes through AuthUrlBuilder, so the
        // base URL must be set before this runs.
        String requestUrl = AuthUrlBuilder.buildUrl(activity.getString(R.string.drfastlogin_config_api_queryGeetest));
        String code = activity.getString(R.string.drfastlogin_config_api_queryGeetest_param_code_value);
        disposable = ServiceCreator.createFlowable("geetest",
                loginRequest.queryGeetest(requestUrl, "SDK", code))
                .subscribe(contentWrapper -> handleResponse(contentWrapper), throwable -> handleError(throwable));
    }

    private void handleResponse(ContentWrapper<GeeTestEntity> contentWrapper) throws Exception {
        loadingHelper.dismiss(true);

        if (contentWrapper != null) {
            startGeetest(contentWrapper.getContent().getChallenge(),
                    contentWrapper.getContent().getGt(),
                    contentWrapper.getContent().isSuccess(),
                    contentWrapper.getContent().isNewCaptcha());
        } else {
            callback.onResult(false);
        }
    }

    private void handleError(Throwable throwable) throws Exception {
        // The failure is moved onto the UI thread because handleFailure dismisses the loading
        // dialog and calls the host callback.
        activity.runOnUiThread(() -> handleFailure());
    }

    private void handleFailure() {
        loadingHelper.dismiss(true);
        callback.onResult(false);
    }

    /**
     * The server's success flag is passed to Geetest as 1 or 0. Within this class a passed check
     * is reported only through onSuccess, never as onResult(true).
     */
    private void startGeetest(String challenge, String gt, boolean success, boolean newCaptcha) {
        new Geetest(activity, new Geetest.Callback() {
            @Override
            public void onSuccess(String challenge, String validate, String seccode) {
                callback.onSuccess(challenge, validate, seccode);
            }

            @Override
            public void onFailure() {
                callback.onClose();
            }
        }).startVerify(success ? 1 : 0, gt, challenge, newCaptcha);
    }

    public interface Callback {
        void onClose();

        void onSuccess(String challenge, String validate, String seccode);

        void onResult(boolean success);
    }

    /**
     * A no-op Callback, so a caller overrides only the events it needs.
     */
    public static class SimpleCallback implements Callback {

        @Override
        public void onClose() {
        }

        @Override
        public void onSuccess(String challenge, String validate, String seccode) {
        }

        @Override
        public void onResult(boolean success) {
        }
    }

}
