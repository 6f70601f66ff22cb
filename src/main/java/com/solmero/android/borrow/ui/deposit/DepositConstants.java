package com.solmero.android.borrow.ui.deposit;

import com.solmero.android.common.UrlBuilder;

/**
 * Callback page addresses, one per deposit web flow.
 */
public class DepositConstants {

    /**
     * Read once when the class first loads. Every callback URL below is built from this value, so
     * a later base URL change is not picked up.
     */
    static String baseUrl = UrlBuilder.getBaseUrl();

    public static final String applicationCallbackUrl = baseUrl + "callback/deposit_callback_application.html";

    public static final String activateCallbackUrl = baseUrl + "callback/deposit_callback_activate.html";

    public static final String passwordCallbackUrl = baseUrl + "callback/deposit_callback_password.html";

    public static final String rebindCallbackUrl = baseUrl + "callback/deposit_callback_rebind.html";

    public static final String phoneModificationCallbackUrl = baseUrl + "callback/deposit_callback_phone_modification.html";

    public static final String chargeCallbackUrl = baseUrl + "callback/deposit_callback_charge.html";

    public static final String authorizationReopenCallbackUrl  = baseUrl + "callback/deposit_callback_authorization_reopen.html";

    /**
     * 存管开通状态
     */
    public static class DepositStatus {
    }

    public static class DepositProtocolBindStatus {
    }

    public static class DepositRedirectType {
    }

}
