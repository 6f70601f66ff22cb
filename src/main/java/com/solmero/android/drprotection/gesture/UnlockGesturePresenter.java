/*
 * Drives the gesture-unlock screen by checking a drawn pattern locally, counting wrong attempts
 * and, on a match, either going straight home or first logging in with the stored token. Users
 * flagged as upgraded from lender are checked with LockPatternUtils and all others with
 * GesturePatternUtils. Success, failure and token-login failure are posted as OttoBus events. The
 * failure count lives in this instance, so a new presenter starts again at zero. tokenMode is
 * fixed at construction and picks the lockout message.
 */
package com.solmero.android.drprotection.gesture;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.DrProtection;
import com.solmero.android.drprotection.utils.GesturePatternUtils;
import com.solmero.android.drprotection.utils.LockPatternUtils;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ApiError;

import java.net.UnknownHostException;
import java.util.List;

public class UnlockGesturePresenter implements UnlockGestureContact.Presenter {

  UnlockGestureContact.View view;
  Handler handler;
  private UnlockGestureContact.Model model;
  private UnlockGestureContact.Navigator navigator;

  private int failedAttempts = 0;
  private boolean tokenMode = false;

  public UnlockGesturePresenter(UnlockGestureContact.View view, UnlockGestureContact.Model model, UnlockGestureContact.Navigator navigator, boolean tokenMode) {
    this.view = view;
    this.model = model;
    this.navigator = navigator;
    // Error results are posted through this main-looper handler so that they touch the view only
    // on the UI thread.
    handler = new Handler(Looper.getMainLooper());

    this.tokenMode = tokenMode;
    boolean isGestureEnabled = model.isGestureEnabled();
    view.setGestureSwitch(isGestureEnabled);
  }

  @Override public void verifyGesture(String gesture) {
    view.showLoading();
    model.verifyGesture(gesture, new BaseModel.Callback() {
      @Override public void onSuccess(Object data) {
        view.hideLoading();
        view.showHome();
        view.showLoginSuccess();
      }

      @Override public void onError(Throwable e) {
        handler.post(() -> {
          view.hideLoading();
          // A null throwable shows a fixed fallback message instead of being dereferenced.
          view.showError(e == null ? "unknow error" : e.getMessage());
        });
      }
    });
  }

  @Override public void setGestureEnabled(boolean enabled) {
    model.setGestureEnabled(enabled);
  }

  @Override
  public void onPatternComplete(List<LockPatternUtils.Cell> pattern) {
    // Patterns shorter than four cells are rejected before any stored-pattern check and do not
    // count as a wrong attempt. For example, three cells shows the too-short message but leaves
    // failedAttempts unchanged.
    if (pattern.size() < 4) {
      OttoBus.post("com.solmero.android.protection.EVENT_DETECT_GESTURE_FAILED", null);

      view.showTooShort();
      return;
    }
    SharedPreferences prefs = UserStorageUtils.getDefaultPreferences();
    // An upgraded-from-lender user with no pattern set cannot be verified. Protection and the
    // upgrade flag are therefore cleared, and the user is sent to login.
    if (prefs.getBoolean("drprotection_key_is_upgrade_from_lender", false)
        && !LockPatternUtils.getInstance().isPatternSet()) {
      view.hideLoading();
      OttoBus.post("com.solmero.android.protection.EVENT_TOKEN_LOGIN_FAILED", null);
      DrProtection.clearProtection();
      DrProtection.setUpgradeFromLender(false);
      navigator.goToLogin();
      return;
    }
    if (checkPattern(pattern)) {
      OttoBus.post("com.solmero.android.protection.EVENT_DETECT_GESTURE_SUCCESS", null);
      view.showSuccess();
      // A ready user in token mode goes home without a network call. Every other match logs in
      // with the stored token first.
      if ((model.isLoggedIn()) && (tokenMode)) {
        view.navigateToHome();
      } else {
        view.showLoading();
        //use login API;
        model.loginWithToken(new BaseModel.Callback<EmptyEntity>() {
          @Override public void onSuccess(EmptyEntity entity) {
            view.hideLoading();
            view.navigateToHome();
          }

          @Override public void onError(Throwable e) {
            view.hideLoading();
            // Only an ApiError wrapping an UnknownHostException counts as a network error, and it
            // leaves protection in place. Any other failure clears protection and returns to
            // login.
            if ((e instanceof ApiError)) {
              ApiError apiError = (ApiError) e;
              if (apiError.getResult().isError()) {
                if (apiError.getResult().error() instanceof UnknownHostException) {
                  view.showNetworkError();
                  return;
                }
              }
            }

            DrProtection.clearProtection();
            OttoBus.post("com.solmero.android.protection.EVENT_TOKEN_LOGIN_FAILED", null);
            navigator.goToLogin();
          }
        });
      }
    } else {
      OttoBus.post("com.solmero.android.protection.EVENT_DETECT_GESTURE_FAILED", null);
      view.showGestureMismatch();
      onWrongAttempt();
    }
  }

  public void onWrongAttempt() {
    failedAttempts += 1;
    // The remaining count is 5 minus the failures. The fourth miss shows 1, and the fifth shows 0
    // along with the lockout.
    view.showRemainingAttempts(5 - failedAttempts);

    if (failedAttempts >= 5) {
      if (tokenMode) {
        view.showLockedOutForLogin();
      } else {
        view.showLockedOut();
      }
    }
  }

  private boolean checkPattern(List<LockPatternUtils.Cell> pattern) {
    SharedPreferences prefs = UserStorageUtils.getDefaultPreferences();
    // Upgraded users are checked by LockPatternUtils, where any exception counts as a mismatch.
    // Others are checked by turning the cells into a string for GesturePatternUtils.
    if (prefs.getBoolean("drprotection_key_is_upgrade_from_lender", false)) {
      try {
        return LockPatternUtils.getInstance().verifyPattern(pattern);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    return GesturePatternUtils.isValidPattern(GesturePatternUtils.toPatternString(pattern));
  }
}
