/*
 * Holds the deposit callback page addresses, each built by appending a fixed path under callback/
 * to a base URL that is read once when the class is initialized.
 */
package com.solmero.android.borrow.ui.deposit;

import com.solmero.android.common.UrlBuilder;

public class DepositConstants {

    /**
     * Static initializers run from top to bottom, so this field must stay above the constants that
     * concatenate it; because it is not final, those constants are computed at run time.
     */
    static String baseUrl = UrlBuilder.getBaseUrl();

    public static final String CALLBACK_APPLICATION = baseUrl + "callback/deposit_callback_application.html";

    public static final String CALLBACK_ACTIVATION = baseUrl + "callback/deposit_callback_activate.html";

    public static final String CALLBACK_PASSWORD = baseUrl + "callback/deposit_callback_password.html";

    public static final String CALLBACK_REBIND = baseUrl + "callback/deposit_callback_rebind.html";

    public static final String CALLBACK_PHONE_MODIFICATION = baseUrl + "callback/deposit_callback_phone_modification.html";

    public static final String CALLBACK_CHARGE = baseUrl + "callback/deposit_callback_charge.html";

    public static final String CALLBACK_AUTHORIZATION = baseUrl + "callback/deposit_callback_authorization_reopen.html";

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
