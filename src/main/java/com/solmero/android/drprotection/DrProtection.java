package com.solmero.android.drprotection;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.utils.FingerprintHelper;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.user.UserStatus;

/**
 * Entry point of the DrProtection Module.
 *
 */
public class DrProtection {

    /**
     * KeyChainHelper key for the stored user token. clearProtection removes it along with the
     * preference entries.
     */
    private static final String KEY_USER_TOKEN = "drprotection_key_user_token";

    /**
     * Check if any protection feature is enabled, such as gesture unlock or fingerprint unlock,
     * and open corresponding unlock page if needed.
     * Also will ensure user is present and user token is not empty.
     *
     * @param activity the current activity
     * @return {@code true} if any protection feature is enabled, {@code false} otherwise
     */
    public static boolean showIfNeeded(@NonNull Activity activity) {
        return showIfNeeded(activity, true);
    }

    /**
     * Check if any protection feature is enabled, such as gesture unlock or fingerprint unlock,
     * and open corresponding unlock page if needed.
     * Also will ensure user is present and user token is not empty.
     *
     * @param activity                the current activity
     * @param showSwitchAccountOptions whether show the switch account option in further unlock pages
     * @return {@code true} if any protection feature is enabled, {@code false} otherwise
     */
    public static boolean showIfNeeded(@NonNull Activity activity, boolean showSwitchAccountOptions) {
        // Logs the last user id, but only whether the token is empty, never its value.
        Log.info("drprotection", String.format("showIfNeeded, user is null? %s, lastUserId: %s, lastToken is empty? %s", UserStatus.getUser() == null, getLastUserId(), TextUtils.isEmpty(getUserToken())));
        // All three must be present. Without a session, a last protected user id and a token, no
        // unlock page opens.
        if (UserStatus.getUser() == null || TextUtils.isEmpty(getLastUserId()) || TextUtils.isEmpty(getUserToken()))
            return false;

        // Stored option: 0 is none, 1 is gesture, 2 is fingerprint. A missing key reads as 0, and
        // any other value falls through to false.
        int option = UserStorageUtils.getDefaultPreferences().getInt("drprotection_key_account_protection_option", 0);
        if (option == 0) { /* no protection features */
            return false;
        } else if (option == 1) { /* check/open gesture login */
            openUnlockGesture(activity, showSwitchAccountOptions);
            return true;
        } else if (option == 2) { /* check/open fingerprint login */
            // Availability is checked on every call rather than being stored with the option.
            if (FingerprintHelper.isFingerprintAvailable(activity)) {
                openUnlockFingerprint(activity, showSwitchAccountOptions);
                return true;
            }
            /*
            if no available hardwares for fingerprint login, then:
            1. clear the protection
            2. clear the user session
            3. set user session not ready
            4. broadcast logged out event
            */
            clearProtection();
            UserStatus.clearSession();
            UserStatus.setReady(false);
            OttoBus.post("com.solmero.android.common.ACTION_LOGGED_OUT", null);
            // Returns false although the user was logged out, because no unlock page was opened.
            return false;
        }
        return false;
    }

    /**
     * Open the protection settings page for user login.
     *
     * @param activity the current activity
     */
    public static void openProtectionSettings(@NonNull Activity activity) {
        openProtectionSettings(activity, false);
    }

    /**
     * Check if the current user and last protected user are the same user,
     * open corresponding setting pages if not,
     * and the protection will be cleared when switch account.
     *
     * @param activity the current activity
     * @return {@code true} if the current user differs from the last protected user, {@code false} otherwise
     */
    public static boolean handleAccountSwitch(@NonNull Activity activity) {
        // No user maps to "", which the next check turns into a false return.
        final String currentUserId = UserStatus.getUser() == null ? "" : UserStatus.getUser().getAid();
        if (TextUtils.isEmpty(currentUserId))
            return false;

        // A user who skipped the guide is not treated as a switch. Both the last protected id and
        // the skip marker are compared.
        if (!currentUserId.equals(getLastUserId()) && !currentUserId.equals(getLastSkipGuideUserId())) {
            // With fingerprint available, the settings page opens with gesture skip allowed.
            // Otherwise gesture creation opens directly.
            if (FingerprintHelper.isFingerprintAvailable(activity)) {
                openProtectionSettings(activity, true);
            } else {
                openCreateGesture(activity);
            }

            // Clearing happens after startActivity, which returns before the new page is created,
            // so that page finds the old protection gone.
            clearProtection();
            clearLastSkipGuideUserId();
            return true;
        }
        return false;
    }

    /**
     * Check which protection option is currently enabled when user logging in.
     *
     * @return option that the user chose
     */
    public static int getProtectionOption() {
        // Same key and default as showIfNeeded. 0 means no protection.
        return UserStorageUtils.getDefaultPreferences().getInt("drprotection_key_account_protection_option", 0);
    }

    /**
     * Set whether the app was upgraded from the old one.
     *
     * @param upgradeFromLender whether the app was upgraded from the old one
     */
    public static void setUpgradeFromLender(boolean upgradeFromLender) {
        // apply() updates memory at once and writes to disk asynchronously.
        UserStorageUtils.getDefaultPreferences().edit()
                .putBoolean("drprotection_key_is_upgrade_from_lender", upgradeFromLender)
                .apply();
    }

    /**
     * Open gesture unlock page.
     *
     * @param activity               current activity
     * @param showSwitchAccountOptions whether show switch account options or not
     */
    private static void openUnlockGesture(@NonNull Activity activity, boolean showSwitchAccountOptions) {
        // setPackage keeps the implicit intent inside this app's own activities.
        Intent intent = new Intent("com.solmero.android.protection.ACTION_UNLOCK_GESTURE").setPackage(activity.getPackageName())
                .putExtra("extra_show_switch_account_options", showSwitchAccountOptions);
        activity.startActivity(intent);
    }

    /**
     * Open fingerprint unlock page.
     *
     * @param activity               current activity
     * @param showSwitchAccountOptions whether show switch account options or not
     */
    private static void openUnlockFingerprint(@NonNull Activity activity, boolean showSwitchAccountOptions) {
        Intent intent = new Intent("com.solmero.android.protection.ACTION_UNLOCK_FINGERPRINT").setPackage(activity.getPackageName())
                .putExtra("extra_show_switch_account_options", showSwitchAccountOptions);
        activity.startActivity(intent);
    }

    /**
     * Open gesture creation page.
     *
     * @param activity current activity
     */
    private static void openCreateGesture(@NonNull Activity activity) {
        Intent intent = new Intent("com.solmero.android.protection.ACTION_CREATE_GESTURE").setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * @param activity           the current activity
     * @param createGestureAllowSkip whether allow skip the gesture creation or not
     */
    private static void openProtectionSettings(@NonNull Activity activity, boolean createGestureAllowSkip) {
        // Tells the settings page whether gesture creation may be skipped. The public overload
        // passes false and account switch passes true.
        Intent intent = new Intent("com.solmero.android.protection.ACTION_PROTECTION_SETTINGS").setPackage(activity.getPackageName())
                .putExtra("extra_create_gesture_allow_skip", createGestureAllowSkip);
        activity.startActivity(intent);
    }

    /**
     * Returns "" when nobody is protected. Callers treat empty as absent.
     */
    private static String getLastUserId() {
        return UserStorageUtils.getDefaultPreferences().getString("drprotection_key_account_protection_last_userid", "");
    }

    private static String getLastSkipGuideUserId() {
        return UserStorageUtils.getDefaultPreferences().getString("drprotection_key_account_protection_last_skip_guide_userid", "");
    }

    /**
     * Removes the last user id, the option and the token. The skip-guide id survives and is
     * cleared only by clearLastSkipGuideUserId.
     */
    public static void clearProtection() {
        UserStorageUtils.getDefaultPreferences().edit()
                .remove("drprotection_key_account_protection_last_userid")
                .remove("drprotection_key_account_protection_option")
                .apply();
        KeyChainHelper.remove(KEY_USER_TOKEN);
    }

    private static void clearLastSkipGuideUserId() {
        UserStorageUtils.getDefaultPreferences().edit()
                .remove("drprotection_key_account_protection_last_skip_guide_userid")
                .apply();
    }

    /**
     * The token lives in KeyChainHelper, not preferences. showIfNeeded tests it with
     * TextUtils.isEmpty, which covers both null and "".
     */
    private static String getUserToken() {
        return KeyChainHelper.get(KEY_USER_TOKEN);
    }

}
