/*
 * Persists or clears the account-protection state that a new gesture turns on. saveGesture stores
 * the pattern, sets the protection option to 1 together with the current user's id, puts the
 * session token into the key chain and sets the upgrade flag to false; clearGesture removes the
 * option, the user id and the token key from preferences and the token from the key chain.
 */
package com.solmero.android.drprotection.gesture;

import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.utils.GesturePatternUtils;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.user.UserStatus;

import java.util.List;

public class CreateGestureModel implements CreateGestureContact.Model {
    @Override
    public void saveGesture(List<Integer> pattern) {
        GesturePatternUtils.savePattern(pattern);
        // 设置手势密码成功就自动使用手势密码作为登录选项。
        UserStorageUtils.getDefaultPreferences().edit()
                .putInt("drprotection_key_account_protection_option", 1)
                .putString("drprotection_key_account_protection_last_userid", UserStatus.getUser().getAid()).apply();
        // Writes the token under the same key name that clearGesture removes from the key chain.
        KeyChainHelper.put("drprotection_key_user_token", UserStatus.getToken());
        UserStorageUtils.getDefaultPreferences().edit().putBoolean("drprotection_key_is_upgrade_from_lender", false).apply();
    }

    @Override
    public void clearGesture() {
        UserStorageUtils.getDefaultPreferences().edit()
                .remove("drprotection_key_account_protection_last_userid")
                .remove("drprotection_key_account_protection_option")
                .remove("drprotection_key_user_token")
                .apply();
        // The token saved by saveGesture is in the key chain, so it is removed here as well as
        // under the preference key.
        KeyChainHelper.remove("drprotection_key_user_token");
    }
}
