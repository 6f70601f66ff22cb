/*
 * Runs a Geetest captcha in two stages. First, show() fetches challenge parameters through the
 * caller's GeetestRequest while a loading indicator is up. Then a Geetest widget is started with
 * those parameters, and its outcome goes to the Callback: success to onSuccess, failure to
 * onCancel. A failed init, meaning either an error from the Flowable or a null entity, reports
 * onInitResult(false). release() drops the pending subscription and destroys the widget.
 */
package com.solmero.android.account.utils;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.geetest.Geetest;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class GeetestHelper {
    private Activity activity;
    private Disposable initDisposable;
    private GeetestRequest request;
    /**
     * Every path calls this without a null check, so it must be set before show().
     */
    private Callback callback;
    private LoadingHelper loadingHelper;
    private Geetest geetest;

    public GeetestHelper(@NonNull Activity activity, GeetestRequest request, Callback callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
        this.loadingHelper = new LoadingHelper(activity);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        loadingHelper.show(false);
        // Disposing the previous init first stops an earlier request from also reaching handleInit
        // when show() is called again.
        Utils.disposeQuietly(initDisposable);
        // No scheduler is chosen here, so handleInit runs on whatever thread the request's
        // Flowable emits on. The error path switches to the UI thread explicitly.
        initDisposable = request.geetestInit().subscribe(new Consumer<GeeTestEntity>() {
            @Override
            public void accept(GeeTestEntity entity) throws Exception {
                handleInit(entity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleInitError(throwable);
            }
        });
    }

    private void handleInit(GeeTestEntity entity) throws Exception {
        loadingHelper.dismiss(true);
        if (entity != null) {
            // A successful init is not reported through onInitResult; only the failure paths call
            // it, with false.
            showGeetest(entity.getChallenge(), entity.getGt(), entity.isSuccess(),
                    entity.isNewCaptcha());
        } else {
            callback.onInitResult(false);
        }
    }

    private void handleInitError(Throwable throwable) throws Exception {
        // Dismissing the loading indicator and notifying the callback touch the UI, so they are
        // moved to the activity's main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitFailure();
            }
        });
    }

    private void showInitFailure() {
        loadingHelper.dismiss(true);
        callback.onInitResult(false);
    }

    /**
     * Cancels any init still in flight and destroys the shown challenge, if any.
     */
    public void release() {
        Utils.disposeQuietly(initDisposable);
        initDisposable = null;
        if (geetest != null) {
            geetest.destroy();
        }
    }

    /**
     * Forwards a configuration change so the visible challenge can adjust; it does nothing if no
     * challenge has been started.
     */
    public void handleConfigurationChanged() {
        if (geetest != null) {
            geetest.onConfigurationChanged();
        }
    }

    private void showGeetest(String challenge, String gt, boolean success, boolean newFailback) {
        geetest = new Geetest(activity, new Geetest.Callback() {
            @Override
            public void onSuccess(String geetestChallenge, String geetestValidate, String geetestSecCode) {
                callback.onSuccess(geetestChallenge, geetestValidate, geetestSecCode);
            }

            @Override
            public void onFailure() {
                callback.onCancel();
            }
        });
        // startVerify takes the init success flag as an int status: 1 for true, 0 for false.
        int statusCode = success ? 1 : 0;
        geetest.startVerify(statusCode, gt, challenge, newFailback);
    }

    public interface GeetestRequest {
        Flowable<? extends GeeTestEntity> geetestInit();
    }

    public interface Callback {
        void onInitResult(boolean success);

        void onSuccess(String challenge, String validate, String seccode);

        void onCancel();
    }
}
