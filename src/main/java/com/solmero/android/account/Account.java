/*
 * Static entry points for account features, grouped as Register, Modify and Login. Each group has
 * a service interface whose calls return RxJava Flowables, plus a static field that its getter
 * fills with a default implementation on first use when none was set. Register and Modify let
 * callers replace the service, and a replacement applies to all later getService() calls. Login
 * also keeps third-party app ids in a main-thread singleton and opens the login screen through an
 * action intent limited to this app's package; Modify opens the password change screen directly.
 */
package com.solmero.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.DefaultAccountLoginService;
import com.solmero.android.account.login.LoginEntity;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.login.internal.LoginSmsEntity;
import com.solmero.android.account.modify.ChangePasswordActivity;
import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.account.modify.net.DefaultModifyService;
import com.solmero.android.account.register.net.DefaultRegisterService;
import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

public class Account {

  /**
   * Static configuration for registration: client credentials set by the app and the service used
   * for registration, reset and SMS-login captcha requests.
   */
  public static class Register {
    public static String getChannel() {
      return channel;
    }

    //服务相关的
    static RequestHelper service;

    public static void setClientCredentials(@NonNull String id, @NonNull String secret) {
      clientId = id;
      clientSecret = secret;
    }

    public static String getClientId() {
      return clientId;
    }

    public static String getClientSecret() {
      return clientSecret;
    }

    public static void setService(@NonNull RequestHelper aService) {
      // The annotation is not enforced at runtime, so null is rejected explicitly with an
      // IllegalArgumentException whose message says the helper must not be null.
      if (aService == null) {
        throw new IllegalArgumentException("RequestHelper不能为null");
      }
      service = aService;
    }

    public static RequestHelper getService() {
      // Created lazily and not synchronized; a service set earlier is kept.
      if (service == null) {
        service = new DefaultRegisterService();
      }
      return service;
    }

    /**
     * 请求注册相关的接口服务
     */
    public interface RequestHelper {
      Flowable<? extends GeeTestEntity> getRegisterGeeTest(Context context);

      Flowable<EmptyEntity> sendRegisterSms(Context context, String phone,
          String confCode);

      Flowable<EmptyEntity> verifyRegisterSms(Context context, String phone,
          String password, String confCode);

      Flowable<SmsCaptchaEntity> requestRegisterCaptcha(Context context, String phone,
          String challenge,
          String seccode,
          String validate, String captchaCode);

      Flowable<RegisterEntity> registerAccount(Context context, String phone, String password,
          String smsCode, String geeChallenge, String geeSeccode, String geeValidate, String captcha,
          String referralName, String securityToken);

      Flowable<Boolean> checkPhoneRegistered(Context context, boolean destroy);

      Flowable<EmptyEntity> sendResetSms(Context context, String phone,
          String confCode);

      Flowable<SmsCaptchaEntity> requestResetSmsCaptcha(Context context, String phone,
          String challenge,
          String seccode,
          String validate, String captchaCode);

      Flowable<SmsCaptchaEntity> requestLoginSmsCaptcha(Context context, String phone,
          String challenge,
          String seccode,
          String validate, String host);
    }

    private static String clientId;

    private static String clientSecret;

    private static String channel;

    //服务相关的--end
  }

  public static class Modify {
    public static void startChangePassword(@NonNull Activity activity, @NonNull String phone) {
      // Explicit intent to ChangePasswordActivity carrying the phone under extra_phone; setPackage
      // keeps it inside this app.
      Intent intent = new Intent(activity, ChangePasswordActivity.class);
      intent.putExtra("extra_phone", phone);
      intent.setPackage(activity.getPackageName());
      activity.startActivity(intent);
    }

    //服务相关的
    private static ModifyService service;

    public static void setService(ModifyService aService) {
      // No null check here: passing null makes the next getService() create a
      // DefaultModifyService.
      Modify.service = aService;
    }

    public static ModifyService getService() {
      if (service == null) {
        service = new DefaultModifyService();
      }
      return service;
    }

    /**
     * 修改登陆密码相关的接口
     */
    public interface ModifyService {

      Flowable<EmptyEntity> sendModifySms(Context context, String password);

      Flowable<EmptyEntity> verifyModifySms(Context context, String phone,
          String code);

      Flowable<CaptchaEntity> requestModifyCaptcha(Context context, String phone,
          String challenge,
          String seccode,
          String validate);

      Flowable<? extends GeeTestEntity> getGeeTestChallenge(Context context);

      Flowable<EmptyEntity> confirmModify(Context context, String phone,
          String code);

      Flowable<CaptchaEntity> requestResetCaptcha(Context context, String phone,
          String challenge,
          String seccode,
          String validate);

      Flowable<EmptyEntity> submitNewPassword(Context context, String phone,
          String code);

      Flowable<CaptchaEntity> requestConfirmCaptcha(Context context, String phone,
          String challenge,
          String seccode,
          String validate);

      //服务相关的--end
    }
  }

  public static String getUserId() {
    return userId;
  }

  public static class Login {
    //服务相关的
    private static AccountLoginService accountLoginService;

    /**
     * 最近一次登陆的id
     */
    private static String lastLoginId;

    private static String qqAppId;

    private static String weixinAppId;

    private static String weiboAppId;

    /**
     * Only getInstance() creates it, since the constructor is private.
     */
    private static Login instance;

    /**
     * Each app id keeps any value already present; otherwise it is taken from ContextUtils.getMetaData with
     * its key. The fields are static, so the instance getters only see values after getInstance()
     * has run.
     */
    @MainThread
    private Login() {
      qqAppId = TextUtils.isEmpty(qqAppId) ? ContextUtils.getMetaData("qq_appid") : qqAppId;
      weixinAppId =
          TextUtils.isEmpty(weixinAppId) ? ContextUtils.getMetaData("weixin_appid") : weixinAppId;
      weiboAppId =
          TextUtils.isEmpty(weiboAppId) ? ContextUtils.getMetaData("weibo_appid") : weiboAppId;
    }

    public static Login getInstance() {
      if (instance == null) {
        instance = new Login();
      }
      return instance;
    }

    public static void startLogin(Context context) {
      // Defaults to showing the last login id.
      startLoginWithHint(context, true);
    }

    public static void startLoginWithHint(Context context, boolean showLastLoginId) {
      // Implicit intent by action, limited by setPackage to activities in the calling app's
      // package; the flag travels as the showLastLoginId extra.
      Intent intent = new Intent("com.solmero.android.account.ACTION_LOGIN");
      intent.setPackage(context.getPackageName());
      intent.putExtra("showLastLoginId", showLastLoginId);
      context.startActivity(intent);
    }

    public static AccountLoginService getAccountLoginService() {
      // Login has no setter for this field, so once created, the same DefaultAccountLoginService
      // is returned on every call.
      if (accountLoginService == null) {
        accountLoginService = new DefaultAccountLoginService();
      }
      return accountLoginService;
    }

    /**
     * These instance getters read static fields, so every caller sees the same values.
     */
    public String getLastLoginId() {
      return lastLoginId;
    }

    public String getQqAppId() {
      return qqAppId;
    }

    public String getWeixinAppId() {
      return weixinAppId;
    }

    public String getWeiboAppId() {
      return weiboAppId;
    }

    public interface AccountLoginService {
      Flowable<String> getLoginSession(Context context);

      Flowable<? extends GeeTestEntity> getLoginGeeTest(Context context, String userIdentity);

      Flowable<EmptyEntity> login(Context context, String userName,
          String password, GtResult gtResult, String smsCode, String securityToken);

      Flowable<? extends LoginSmsEntity> loginWithSms(Context context, String template,
          String identity);

      Flowable<LoginEntity> loginWithPassword(Context context, String userIdentity,
          String password);

      Flowable<EmptyEntity> thirdPartyLogin(Context aContext, ThirdPartyInfo info);

      Flowable<EmptyEntity> bindThirdParty(Context context, String username, String password,
          ThirdPartyInfo info);

      //服务相关的--end
    }
  }

  private static String userId;
}
