package com.solmero.android.account.login.internal;

import android.content.Intent;

import com.solmero.android.account.Account;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.common.utils.Log;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.widgets.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ授权登录。宿主Activity需把onActivityResult转给本类
 */
public class QQLoginHelper implements IUiListener {
    private BaseActivity activity;
    private Tencent tencent;
    private ThirdPartyLogin thirdPartyLogin;

    public QQLoginHelper(BaseActivity activity, ThirdPartyLogin thirdPartyLogin) {
        this.activity = activity;
        this.thirdPartyLogin = thirdPartyLogin;
    }

    public void login() {
        if (tencent == null) {
            tencent = Tencent.createInstance(Account.Login.getInstance().getQqAppId(), activity.getApplicationContext());
        }
        activity.showLoading(false);
        tencent.login(activity, "get_simple_userinfo", this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
        String openId = json.optString("openid");
        String accessToken = json.optString("access_token");
        if (openId.isEmpty() || accessToken.isEmpty()) {
            activity.hideLoading(true);
            return;
        }
        thirdPartyLogin.loginWithThirdParty(new ThirdPartyInfo()
                .source("QQ")
                .accessToken(accessToken)
                .expiresIn(json.optString("expires_in"))
                .openId(openId)
                .requestSource(Account.Login.getInstance().getLastLoginId()));
    }

    @Override
    public void onError(UiError uiError) {
        Log.error("QQ", "QQ login failed: " + uiError.errorMessage);
        activity.hideLoading(true);
        ToastUtil.show(activity, uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        activity.hideLoading(true);
    }
}
