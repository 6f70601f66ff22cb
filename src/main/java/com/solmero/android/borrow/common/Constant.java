/*
 * Holds app-wide constants: a phone-number pattern, a settable base URL, the FAQLink page
 * addresses built from that URL, and several nested holder classes. setBaseUrl replaces the shared
 * baseUrl. FAQLink reads baseUrl only once, when that class is first initialised, so the order of
 * calls decides what the links contain.
 */
package com.solmero.android.borrow.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 仅在这个类中定义常量
 *
 */

public class Constant {
  /**
   * Accepts exactly eleven digits: a three-digit prefix from the listed groups, then eight more.
   * It is anchored at both ends, so spaces, a leading plus or a country code make it fail. For
   * example, a string starting 158 and followed by eight digits matches through the 15[0-3,5-9]
   * group, while one starting 154 matches no group.
   */
  public static final Pattern phoneNumberPattern = Pattern
      .compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$");

  /**
   * Starts empty and changes only through setBaseUrl; while it is empty, each FAQLink value is
   * just its page name, such as "login".
   */
  private static String baseUrl = "";

  /**
   * phone service async status
   */
  public static class PhoneServiceAsyncStatus {
  }

  public static class AuthCategory {
  }

  /**
   * face status
   */
  public static class FaceStatus {
  }

  /**
   * common status
   */
  public static class CommonStatus {
  }

  /**
   * otto actions
   */
  public static class OttoActions {
  }

  public static class LoanStatus {
    /**
     * 子状态
     */
    public static class LoanSubStatus {
    }
  }

  public static class ConditionContent {
  }

  /**
   * 银行卡的认证状态
   */
  public static class BankAuthStatus {
  }

  public static class BankType {
  }

  public static class MaturityType {
  }

  /**
   * 银行登录方式
   */
  public static class BankLoginType {
  }

  public static class TransactionStatus {
  }

  /**
   * pay transaction status
   */
  public static class PaymentStatus {
  }

  /**
   * 资金用途
   */
  public static class FundPurpose {
  }

  /**
   * 借款历史显示状态
   */
  public static class LoanHistoryDisPlayStatus {
  }

  /**
   * 交易状态
   */
  public static class TransStatus {
  }

  /**
   * 静态url
   */
  public static class FAQLink {
    /**
     * Each link is baseUrl plus a page name, fixed once when FAQLink is first initialised. A later
     * setBaseUrl call does not change these values, so the base URL must be set before any code
     * touches this class; with baseUrl "X/", login becomes "X/login".
     */
    public static final String aboutUWallet = baseUrl + "about_u_wallet";
    public static final String aboutUWallet1Detail = baseUrl + "about_u_wallet_1_detail";
    public static final String applyProcess = baseUrl + "apply_process";
    public static final String applyProcess1Detail = baseUrl + "apply_process_1_detail";
    public static final String applyProcess2Detail = baseUrl + "apply_process_2_detail";
    public static final String applyProcess3Detail = baseUrl + "apply_process_3_detail";
    public static final String applyProcess4Detail = baseUrl + "apply_process_4_detail";
    public static final String applyProcess5Detail = baseUrl + "apply_process_5_detail";
    public static final String applyProcess6Detail = baseUrl + "apply_process_6_detail";
    public static final String applyProcess7Detail = baseUrl + "apply_process_7_detail";
    public static final String applyProcess8Detail = baseUrl + "apply_process_8_detail";
    public static final String applyProcess9Detail = baseUrl + "apply_process_9_detail";
    public static final String login = baseUrl + "login";
    public static final String login1Detail = baseUrl + "login_1_detail";
    public static final String login2Detail = baseUrl + "login_2_detail";
    public static final String login3Detail = baseUrl + "login_3_detail";
    public static final String personalCenter = baseUrl + "personal_center";
    public static final String personalCenter1Detail = baseUrl + "personal_center_1_detail";
    public static final String repayment = baseUrl + "repayment";
    public static final String repayment1Detail = baseUrl + "repayment_1_detail";
    public static final String repayment2Detail = baseUrl + "repayment_2_detail";
    public static final String repayment3Detail = baseUrl + "repayment_3_detail";
    public static final String repayment4Detail = baseUrl + "repayment_4_detail";
    public static final String repayment5Detail = baseUrl + "repayment_5_detail";
    public static final String verifyAndSign = baseUrl + "verify_and_sign";
    public static final String verifyAndSign1Detail = baseUrl + "verify_and_sign_1_detail";
    public static final String verifyAndSign2Detail = baseUrl + "verify_and_sign_2_detail";
    public static final String verifyAndSign3Detail = baseUrl + "verify_and_sign_3_detail";
    public static final String verifyAndSign4Detail = baseUrl + "verify_and_sign_4_detail";
    public static final String authenticationCode = baseUrl + "authentication_code";
    public static final String FACE_AUTH = baseUrl + "face_auth";

  }

  public static class Analytics {

  }

  public interface NbaConstants {
    interface URL {

    }
  }

  /**
   * 拒绝种类
   */
  public static class RejectCategory {
  }

  /**
   * Banner类型
   */
  public static class BannerType {
  }

  /**
   * 设置Base Url
   *
   * @param value base url
   */
  public static void setBaseUrl(String value) {
    // Null or empty input is ignored, so an unset value cannot clear a base URL that is already in
    // place.
    if (TextUtils.isEmpty(value)) {
      return;
    }
    baseUrl = value;
  }
}
