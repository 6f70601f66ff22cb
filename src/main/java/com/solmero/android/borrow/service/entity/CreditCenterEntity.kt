/*
 * Holds an authorization flag, false until set, plus captcha fields and an error message as
 * nullable strings.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
class CreditCenterEntity : Entity {
    var authorized: Boolean = false
    var captchaString: String? = ""
    var captchaValue: String? = ""
    var errorMessage: String? = ""
}
