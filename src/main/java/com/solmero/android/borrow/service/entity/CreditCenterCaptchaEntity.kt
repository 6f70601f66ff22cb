/*
 * Holds two nullable captcha strings, empty by default; @Keep keeps their names through shrinking.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

@Keep
class CreditCenterCaptchaEntity : Entity {
    var captchaValue: String? = ""
    var captchaString: String? = ""
}
