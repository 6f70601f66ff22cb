/*
 * Entry points for the fast login flow: opens the login screen, logs out, persists the last JWT
 * token in the default user preferences and keeps a login key and secret in static fields.
 */
package com.solmero.android.fastlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.fastlogin.net.DefaultLoginService;
import com.solmero.android.fastlogin.ui.FastLoginActivity;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;

/**
 * Facade class for initiating fast login operations
 */
public class FastLogin {
    private static String loginKey;
    private static String loginSecret;

    /**
     * Entry point for fast login process
     *
     * @param activity The activity that starts the fast login screen
     */
    public static void startFastLogin(@NonNull Activity activity) {
        // Launches FastLoginActivity from the given activity; no result is requested back.
        Intent intent = new Intent(activity, FastLoginActivity.class);
        activity.startActivity(intent);
    }

    public static void logout(Context context) {
        DefaultLoginService service = new DefaultLoginService(context);
        // The server logout runs asynchronously while the local session is cleared right away
        // below, without waiting for its outcome.
        service.logout().subscribe((EmptyEntity entity) -> {
            handleLogoutSuccess(entity);
        }, (Throwable e) -> {
            handleLogoutError(e);
        });

        // Uses the same preference key as getLastToken and saveLastToken, so getLastToken returns
        // "" after logout.
        UserStorageUtils.getDefaultPreferences().edit().remove("key_last_jwt_token").apply();
        NetworkFactory.removeHeader("Authorization");
        UserStatus.setReady(false);
        UserStatus.clearSession();
        OttoBus.post("com.solmero.android.common.ACTION_LOGGED_OUT", null);
    }

    private static void handleLogoutError(Throwable throwable) throws Exception {

    }

    private static void handleLogoutSuccess(EmptyEntity entity) throws Exception {
    }

    public static String getLastToken() {
        return UserStorageUtils.getDefaultPreferences().getString("key_last_jwt_token", "");
    }

    public static boolean saveLastToken(String token) {
        // commit writes synchronously and reports whether the write succeeded, unlike the apply
        // used in logout.
        return UserStorageUtils.getDefaultPreferences().edit().putString("key_last_jwt_token", token).commit();
    }

    public static void setLoginCredentials(@NonNull String key, @NonNull String secret) {
        // Held only in memory; both getters return null until this is called.
        loginKey = key;
        loginSecret = secret;
    }

    public static String getLoginKey() {
        return loginKey;
    }

    public static String getLoginSecret() {
        return loginSecret;
    }
}
