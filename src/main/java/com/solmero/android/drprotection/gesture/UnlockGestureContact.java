/*
 * Groups the view, presenter, navigator and model interfaces for the gesture-unlock screen. The
 * presenter takes a drawn pattern or gesture string and asks the model to verify it or log in. It
 * reports outcomes back through view calls such as loading, mismatch, lockout and network error,
 * and uses the navigator to leave for the login screen.
 */
package com.solmero.android.drprotection.gesture;

import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.BaseNavigator;
import com.solmero.android.drprotection.BasePresenter;
import com.solmero.android.drprotection.BaseView;
import com.solmero.android.drprotection.utils.LockPatternUtils;
import com.solmero.android.network.EmptyEntity;

import java.util.List;

public class UnlockGestureContact {

  public interface View extends BaseView<Presenter>{

    void showSuccess();

    void showError(String error);

    void showRemainingAttempts(int remaining);

    void showGestureMismatch();

    void showTooShort();

    void setGestureSwitch(boolean isGestureEnabled);

    void showLoading();

    void hideLoading();

    void showHome();

    void showLockedOut();
    /**
     * The presenter shows this lockout variant instead of showLockedOut when it was built in token
     * mode.
     */
    void showLockedOutForLogin();

    void navigateToHome();

    void showLoginSuccess();

    void showNetworkError();
  }

  public interface Presenter extends BasePresenter {

    void verifyGesture(String gesture);

    void onPatternComplete(List<LockPatternUtils.Cell> pattern);

    void setGestureEnabled(boolean enabled);
  }

  public interface Navigator extends BaseNavigator{
    public void goToLogin();
  }

  public interface Model extends BaseModel {

    /**
     * Results arrive through the callback, not a return value.
     */
    void verifyGesture(String gesture, Callback<EmptyEntity> callback);

    boolean isGestureEnabled();

    boolean isLoggedIn();

    void loginWithToken(Callback<EmptyEntity> callback);

    void setGestureEnabled(boolean isGestureEnabled);
  }
}
