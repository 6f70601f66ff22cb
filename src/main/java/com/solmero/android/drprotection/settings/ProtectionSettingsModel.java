/*
 * Stores the chosen protection option in the default user preferences. Alongside it, the current
 * user's id goes into the same preferences and the user token into the key chain, and both are
 * emptied when protection is turned off. Fingerprint availability is delegated to
 * FingerprintHelper.
 */
package com.solmero.android.drprotection.settings;

import android.content.Context;

import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.utils.FingerprintHelper;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.user.UserStatus;

public class ProtectionSettingsModel implements ProtectionSettingsContact.Model {
    private Context context;

    public ProtectionSettingsModel(Context context) {
        // Keeps only the application context, so the activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getProtectionOption() {
        // Returns 0, meaning no protection, when nothing has been saved yet.
        return UserStorageUtils.getDefaultPreferences().getInt("drprotection_key_account_protection_option", 0);
    }

    @Override
    public void setProtectionOption(int option) {
        // Any value other than 0, 1 or 2 throws before anything is written.
        if (option != 2
                && option != 1
                && option != 0) {
            throw new RuntimeException("保存的账号保护方式只能是TYPE_NO_PROTECTION,TYPE_GESTURE和TYPE_FINGERPRINT三者其一");
        }
        // Option 0 stores empty strings for the last user id and the token. Options 1 and 2 store
        // the current user's aid and token, so those options need a current user.
        boolean cleanToken = option == 0;
        UserStorageUtils.getDefaultPreferences().edit()
                .putInt("drprotection_key_account_protection_option", option)
                .putString("drprotection_key_account_protection_last_userid", cleanToken ? "" : UserStatus.getUser().getAid())
                .apply();
        KeyChainHelper.put("drprotection_key_user_token", cleanToken ? "" : UserStatus.getToken());
    }

    @Override
    public boolean isFingerprintAvailable() {
        return FingerprintHelper.isFingerprintAvailable(context);
    }
}
