/*
 * Keeps the signed-in user and session values in static fields shared by the whole process, and
 * stores the user object under one key so it survives restarts. The stored user is read lazily on
 * the first getUser call. getUserPreferences picks a preferences file named after the user's aid,
 * or the default file when there is no user or aid. clearSession empties that per-user file, drops
 * the user, and resets the token, session key and ready flag.
 */
package com.solmero.android.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.UserStorageUtils;

public class UserStatus {
    /**
     * Set before the first load, so a stored user of null is not read again on later calls.
     */
    private static boolean userLoaded;
    private static User currentUser;
    private static boolean ready;
    private static String token;
    private static String sessionKey;

    public static void clearSession() {
        SharedPreferences sp = getUserPreferences();
        // Must run while the user is still set, so that it clears this user's own file and not the
        // default one.
        sp.edit().clear().apply();
        setUser(null);
        token = null;
        sessionKey = null;
        ready = false;
        saveUser(null);
    }

    public static User getUser() {
        if (!userLoaded) {
            userLoaded = true;
            currentUser = loadUser();
        }
        return currentUser;
    }

    public static void setUser(User user) {
        currentUser = user;
        saveUser(user);
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        UserStatus.ready = ready;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserStatus.token = token;
    }

    /** The authentication JWT: the session key that a fast login or the auth server's JWT query sets. */
    public static String getJwtToken() {
        // Reads the same field as getSessionKey, so either setter changes what both getters
        // return.
        return sessionKey;
    }

    public static void setJwtToken(String jwtToken) {
        sessionKey = jwtToken;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String sessionKey) {
        UserStatus.sessionKey = sessionKey;
    }

    /**
     * User preference file name
     */
    private static final String USER_PREFERENCES ="sharedPreferenceWithUser";

    /**
     * User-related SharedPreferences, or the default ones when no user is set
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getUserPreferences() {
        // The aid is appended straight to the base name, so aid "42" selects the file
        // "sharedPreferenceWithUser42".
        return getUser() ==null|| TextUtils.isEmpty(getUser().getAid()) ? getDefaultPreferences() : UserStorageUtils.getPreferences(AppContext.getContext(), USER_PREFERENCES + getUser().getAid());
    }

    /**
     * Default SharedPreferences
     */
    public static SharedPreferences getDefaultPreferences() {
        return UserStorageUtils.getDefaultPreferences();
    }

    /**
     * User key
     */
    private static final String USER_KEY = "drUserKey";

    private static synchronized void saveUser(User user) {
        UserStorageUtils.writeObject(AppContext.getContext(), USER_KEY, user);
    }

    private static synchronized User loadUser() {
        return (User) UserStorageUtils.readObject(AppContext.getContext(), USER_KEY);
    }
}
