/*
 * Runs Weibo SSO authorization for an activity and hands the result to a ThirdPartyLogin. login()
 * shows loading, installs the SDK with the app key, redirect page and scope, and starts authorize
 * with a WeiboLoginListener. The listener turns each SDK outcome into one callback: success builds
 * a ThirdPartyInfo for loginWithThirdParty, failure hides the loading. The host activity must
 * forward onActivityResult, which does nothing until login() has created ssoHandler.
 */
package com.solmero.android.account.login.internal;

import android.content.Intent;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.common.utils.Log;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.widgets.ToastUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboLoginHelper {

    private BaseActivity activity;
    private String appKey;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private ThirdPartyLogin thirdPartyLogin;

    public WeiboLoginHelper(BaseActivity activity, ThirdPartyLogin thirdPartyLogin) {
        this.activity = activity;
        this.thirdPartyLogin = thirdPartyLogin;
        // The app key is read once here, so a later change in Account.Login does not affect this
        // helper.
        appKey = Account.Login.getInstance().getWeiboAppId();
    }

    public void login() {
        activity.showLoading(false);
        authInfo = new AuthInfo(this.activity,
                appKey, Constants.WEIBO_DEFAULT_REDIRECT_URL, Constants.WEIBO_SCOPE);
        WbSdk.install(activity, authInfo);

        ssoHandler = new SsoHandler(activity);
        //此时发起 SSO 授权请求即可。
        WeiboLoginListener weiboLoginListener = new WeiboLoginListener();
        // On success the loading indicator is left showing and control passes to thirdPartyLogin;
        // only the failure branch hides it.
        weiboLoginListener.setCallBackListener((isSuccess, source,  accessToken, expiresIn, openId) -> {
            if (isSuccess) {
                ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo()
                        .source("WEIBO")
                        .accessToken(accessToken)
                        .expiresIn(expiresIn)
                        .openId(openId)
                        .requestSource(Account.Login.getInstance().getLastLoginId());

                thirdPartyLogin.loginWithThirdParty(thirdPartyInfo);
            } else {
                activity.hideLoading(true);
            }
        });
        // If authorize throws, the user sees a "not responding" toast and the loading is hidden,
        // and no callback is made.
        try {
            ssoHandler.authorize(weiboLoginListener);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, R.string.drlogin_weiboNotResponse);
            activity.hideLoading(true);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ssoHandler is null until login() runs, and results arriving before then are dropped.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack( requestCode, resultCode, data);
        }
    }

    static class WeiboLoginListener implements WbAuthListener {
        private static final String TAG = "WEIBO";
        private WeiboLoginCallBackListener callBackListener;

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            // Success returns early only when the session is valid, the token and uid are non-null
            // and a listener is set. Every other path falls through to the failure callback with
            // all fields null. expiresIn comes from String.valueOf, so it is never null.
            if (oauth2AccessToken.isSessionValid()) {
                String accessToken = oauth2AccessToken.getToken();
                String expiresIn = String.valueOf(oauth2AccessToken.getExpiresTime());
                String uid = oauth2AccessToken.getUid();

                //成功获取授权信息，通知调用者
                if (accessToken != null && expiresIn != null && uid != null) {
                    if (callBackListener != null) {
                        callBackListener.callBack(true, "WEIBO", accessToken, expiresIn, uid);
                        Log.info(TAG, "Weibo login successfully.");
                        return;
                    }
                } else {
                    Log.debug(TAG, "Weibo login fails.");
                }
            } else {
                Log.debug(TAG, oauth2AccessToken.toString());
            }
            //login failed if reach here
            callBackListener.callBack(false, null, null, null, null);
        }

        /**
         * Both cancel and onFailure report failure with all fields null, the same as a rejected
         * token.
         */
        @Override
        public void cancel() {
            //授权取消
            Log.warn(TAG, "Weibo login cancelled.");
            //login failed if reach here
            callBackListener.callBack(false, null, null, null, null);
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            //授权失败
            Log.error(TAG, "Weibo login failed." + errorMessage.getErrorMessage());
            //login failed if reach here
            callBackListener.callBack(false, null, null, null, null);
        }

        /**
         * set the callback listener
         */
        public void setCallBackListener(WeiboLoginCallBackListener callBackListener) {
            this.callBackListener = callBackListener;
        }

        /**
         * callback listener for Weibo login
         */
        public interface WeiboLoginCallBackListener {

            /**
             * callback for login
             */
            public void callBack(boolean isSuccess, String source, String accessToken, String expiresIn, String openId);
        }
    }
}
