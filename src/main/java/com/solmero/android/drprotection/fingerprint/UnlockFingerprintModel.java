/*
 * Unlocks the protected account over the network by one of two routes and reports the outcome
 * through a BaseModel.Callback. The password route sends the user's credentials and then fetches a
 * token. The stored-token route logs in again with the token saved in the key chain. Both routes
 * write the resulting token into UserStatus, mark the user ready and persist the token under the
 * same key-chain key, so a successful password unlock leaves the token that a later stored-token
 * unlock reads.
 */
package com.solmero.android.drprotection.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.account.login.LoginEntity;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.BaseModel;
import com.solmero.android.drprotection.net.RequestHelper;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class UnlockFingerprintModel implements UnlockFingerprintContact.Model {
    /**
     * Given the application context rather than the context passed in, which may be an activity.
     */
    RequestHelper requestHelper;

    public UnlockFingerprintModel(Context context) {
        requestHelper = new RequestHelper(context.getApplicationContext());
    }

    @Override
    public void verifyPassword(String password, final BaseModel.Callback callback) {
        // Comes from the signed-in user when there is one, otherwise from the saved last user id;
        // see getCurrentUserId.
        final String userId = getCurrentUserId();
        Flowable<EmptyEntity> result = requestHelper.submitCredentials(userId, password)
                .flatMap(new Function<EmptyEntity, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(EmptyEntity entity) throws Exception {
                        // Runs only after submitCredentials emits, so a credential failure skips
                        // the token request and goes straight to onError.
                        return requestHelper.requestToken();
                    }
                }).flatMap(new Function<String, Publisher<EmptyEntity>>() {
                    @Override
                    public Publisher<EmptyEntity> apply(String token) throws Exception {
                        // The token is set in UserStatus first and then read back for the key
                        // chain, so both hold the same value.
                        UserStatus.setToken(token); //set access token
                        UserStatus.setReady(true);
                        KeyChainHelper.put("drprotection_key_user_token", UserStatus.getToken());
                        return Flowable.just(new EmptyEntity());
                    }
                });
        // No scheduler is set here, so the callbacks run on whichever thread the request Flowables
        // emit on.
        result.subscribe(new Consumer<EmptyEntity>() {
            @Override
            public void accept(EmptyEntity emptyEntity) {
                callback.onSuccess(emptyEntity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    @Override
    public void verifyFingerprint(final BaseModel.Callback callback) {
        //log in again with the stored token
        final String accessToken = KeyChainHelper.get("drprotection_key_user_token");
        // Unlike verifyPassword, the id comes only from the saved preference, with an empty
        // default when it was never stored.
        final String userId = UserStorageUtils.getDefaultPreferences().getString("drprotection_key_account_protection_last_userid", "");
        Flowable<EmptyEntity> result = requestHelper.login(userId, accessToken)
                .flatMap(new Function<LoginEntity, Publisher<EmptyEntity>>() {
                    @Override
                    public Publisher<EmptyEntity> apply(LoginEntity loginEntity) throws Exception {
                        // A non-empty token in the login response replaces the stored one in
                        // memory and in the key chain; otherwise the stored token stays in use and
                        // the key chain is left unchanged.
                        if (!TextUtils.isEmpty(loginEntity.getAccessToken())) {
                            String token = loginEntity.getAccessToken();
                            UserStatus.setToken(token); //set access token
                            KeyChainHelper.put("drprotection_key_user_token", token);
                        } else {
                            //no new token returned, keep using the stored one
                            UserStatus.setToken(accessToken);
                        }
                        // Reached on both branches, so the user is marked ready whenever login
                        // emits a response.
                        UserStatus.setReady(true);
                        return Flowable.just(new EmptyEntity());
                    }
                });
        result.subscribe(new Consumer<EmptyEntity>() {
            @Override
            public void accept(EmptyEntity emptyEntity) {
                callback.onSuccess(emptyEntity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Prefers the aid of the current UserStatus user; a missing user or empty aid falls back to
     * the saved last user id, and the result is empty when neither exists.
     */
    private String getCurrentUserId() {
        String userId = "";
        if (UserStatus.getUser() != null && !TextUtils.isEmpty(UserStatus.getUser().getAid())) {
            userId = UserStatus.getUser().getAid();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = UserStorageUtils.getDefaultPreferences().getString("drprotection_key_account_protection_last_userid", "");
        }
        return userId;
    }

}
