package com.solmero.android.account.login.internal;

import com.solmero.android.account.login.ThirdPartyInfo;

/**
 * 第三方授权成功后，用取得的授权信息登录
 */
public interface ThirdPartyLogin {
    void loginWithThirdParty(ThirdPartyInfo thirdPartyInfo);
}
