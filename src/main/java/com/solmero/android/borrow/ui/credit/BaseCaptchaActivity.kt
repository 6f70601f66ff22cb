/*
 * Base screen for entering a verification code: it wires the code field, the resend button and the
 * next-step button, and leaves sending, submitting and the header's phone value to subclasses
 * through three abstract methods. The next-step button is enabled only while the field holds
 * non-whitespace text, and only a non-blank code reaches submitCaptcha.
 */
package com.solmero.android.borrow.ui.credit

import android.os.Bundle
import android.text.Editable

import com.solmero.android.account.utils.SimpleTextWatcher
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.widgets.ToastUtil

import kotlinx.android.synthetic.main.layout_activity_captcha.*

abstract class BaseCaptchaActivity : BaseActivity() {

    override fun isBackEnabled(): Boolean {
        return true
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_activity_captcha
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Starts disabled because the field is empty; the text watcher below re-enables it.
        btnNextStep.isEnabled = false
        btnNextStep.setOnClickListener {
            // Repeats the blank check so a whitespace-only code never reaches submitCaptcha.
            if (etCaptcha.text.toString().isBlank()) {
                ToastUtil.show(this, R.string.baseInfoNotEmpty)
                return@setOnClickListener
            }
            submitCaptcha(etCaptcha.text.toString())
        }
        etCaptcha.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                btnNextStep.isEnabled = !s.toString().isBlank()
            }

        })
        btnCaptcha.setOnSendListener {
            requestCaptcha()
        }
        // The countdown starts as soon as the view is set up, before any resend tap.
        btnCaptcha.startCountDown()
        // getPhoneNumber is called during initView, so subclasses must be able to supply it that
        // early.
        tvCaptchaHeaderSummary.text = getString(R.string.msgCodeDesc, getPhoneNumber())
    }

    fun setCaptchaButtonEnabled(enabled: Boolean) {
        btnCaptcha.isEnabled = enabled
    }

    /**
     * 取验证码时的加载框
     */
    fun setCaptchaLoading(loading: Boolean) {
        if (loading) showLoading() else hideLoading()
    }

    /**
     * Called when the captcha button asks for a new code
     */
    abstract fun requestCaptcha()

    /**
     * submit the given captcha
     */
    abstract fun submitCaptcha(captcha: String)

    /**
     * @return the value shown in the captcha header summary
     */
    abstract fun getPhoneNumber(): String
}
