/*
 * Backs the gesture-unlock screen with network verification, token login and the stored gesture
 * toggle. Verification sends the user id and gesture, then requests a token and stores it in
 * UserStatus and the key chain. Token login sends the key-chain token together with the last
 * stored user id. Both calls chain RxJava Flowables and report through the supplied callback,
 * marking UserStatus ready only after every step succeeds. The gesture toggle is kept in cleanable
 * preferences and defaults to false.
 */
package com.solmero.android.drprotection.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.net.RequestHelper;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;

public class UnlockGestureModel implements UnlockGestureContact.Model {

  private static final String TOKEN_KEY = "drprotection_key_user_token";
  RequestHelper requestHelper;

  public UnlockGestureModel(Context context) {
    requestHelper = new RequestHelper(context.getApplicationContext());
  }

  /**
   * The stored token is read back from UserStatus after being set. A failure in either request
   * skips the storing step and goes straight to onError.
   */
  @Override public void verifyGesture(String gesture, final Callback callback) {
    String userId = resolveUserId();
    requestHelper.submitCredentials(userId, gesture)
        .flatMap(entity -> requestHelper.requestToken())
        .flatMap(token -> {
          UserStatus.setToken(token);
          UserStatus.setReady(true);
          KeyChainHelper.put(TOKEN_KEY, UserStatus.getToken());
          return Flowable.just(new EmptyEntity());
        })
        .subscribe(entity -> callback.onSuccess(entity), error -> callback.onError(error));
  }

  @Override public boolean isLoggedIn() {
    return UserStatus.isReady();
  }

  @Override public void loginWithToken(final Callback<EmptyEntity> callback) {
    String token = KeyChainHelper.get(TOKEN_KEY);
    SharedPreferences userPref = UserStorageUtils.getDefaultPreferences();
    String userId = userPref.getString("drprotection_key_account_protection_last_userid", "");

    requestHelper.login(userId, token)
        .flatMap(loginEntity -> {
          // A non-empty access token from the server replaces the stored one. Otherwise the
          // key-chain token stays in use and is not rewritten.
          if (!TextUtils.isEmpty(loginEntity.getAccessToken())) {
            String accessToken = loginEntity.getAccessToken();
            UserStatus.setToken(accessToken);
            KeyChainHelper.put(TOKEN_KEY, accessToken);
          } else {
            UserStatus.setToken(token);
          }
          UserStatus.setReady(true);
          return Flowable.just(new EmptyEntity());
        })
        .subscribe(entity -> callback.onSuccess(entity), error -> callback.onError(error));
  }

  @Override public boolean isGestureEnabled() {
    SharedPreferences prefs = UserStorageUtils.getCleanablePreferences();
    return prefs.getBoolean("_gesture_options", false);
  }

  @Override public void setGestureEnabled(boolean isGestureEnabled) {
    SharedPreferences prefs = UserStorageUtils.getCleanablePreferences();
    // apply makes the value visible in memory at once but writes it to disk in the background.
    prefs.edit().putBoolean("_gesture_options", isGestureEnabled).apply();
  }

  // Falls back to the last stored user id when no user is currently known
  private String resolveUserId() {
    String userId = "";
    // The current user's aid is used only when the user exists and the aid is non-empty. If both
    // sources are empty, the result is the empty string.
    if (UserStatus.getUser() != null && !TextUtils.isEmpty(UserStatus.getUser().getAid())) {
      userId = UserStatus.getUser().getAid();
    }
    if (TextUtils.isEmpty(userId)) {
      SharedPreferences prefs = UserStorageUtils.getDefaultPreferences();
      userId = prefs.getString("drprotection_key_account_protection_last_userid", "");
    }
    return userId;
  }
}
