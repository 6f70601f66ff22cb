/*
 * A screen that collects an account, a password, a typed picture captcha and a six-character block
 * code, then submits them as an authorization request. It fetches a captcha image on start. Every
 * edit to the three text fields, and each completed block entry, reruns the submit-button check
 * against the fields and the shared captchaCode. An authorized response returns RESULT_OK and
 * closes the screen. A rejected one shows the server's error, clears the typed captcha and shows
 * the new captcha image from the response.
 */
package com.solmero.android.borrow.ui.credit.creditcenter

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.solmero.android.account.utils.SimpleTextWatcher
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.common.Constant
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.IncreaseCreditAuthRequest
import com.solmero.android.borrow.service.entity.CreditCenterCaptchaEntity
import com.solmero.android.borrow.service.entity.CreditCenterEntity
import com.solmero.android.borrow.widget.MyBlockEditTextViewGroup
import com.solmero.android.network.ContentWrapper
import com.solmero.android.web.WebControllerActivity
import com.solmero.android.widgets.MyEditText
import com.solmero.android.widgets.ToastUtil
import io.reactivex.functions.Consumer

class CreditCenterAuthActivity : BaseActivity() {
    override fun hideToolbar() = false

    override fun getLayoutId(): Int {
        return R.layout.activity_credit_center_auth
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle(R.string.creditCenterAuth)

        //验证码监听
        val etCode = findViewById<MyBlockEditTextViewGroup>(R.id.etCode)
        // The pieces are joined in order, so ["12","34","56"] becomes "123456". A joined length
        // other than 6, such as 7, empties captchaCode and clears the blocks, which keeps the
        // button disabled. An empty list skips the button update entirely.
        etCode.setOnCompleteAllInputListener { strList ->
            val etLoginAccount = findViewById<EditText>(R.id.etLoginAccount)
            // Focus moves to the account field whether or not the code passes the length check.
            etLoginAccount.requestFocus() //输入完成后把焦点给用户名
            if (strList.isNotEmpty()) {
                captchaCode = strList.joinToString("")
                
                //校验长度6位
                if (captchaCode.length != 6) {
                    captchaCode = ""
                    //清除input显示的内容
                    val etCode = findViewById<MyBlockEditTextViewGroup>(R.id.etCode)
                    etCode.clearAll()
                }
                updateSubmitButton()
            }
        }
        // The captcha is fetched while the view is being built, so the image appears without any
        // user action.
        requestCaptcha()

        val btnSubmit = findViewById<Button>(R.id.btnSubmit)
        btnSubmit.setOnClickListener { view -> submitCreditCenterAuth(view) }

        val etLoginAccount = findViewById<EditText>(R.id.etLoginAccount)
        etLoginAccount.addTextChangedListener(textWatcher)

        val etLoginPassword = findViewById<MyEditText>(R.id.etLoginPassword)
        etLoginPassword.addTextChangedListener(textWatcher)

        val etPicCaptcha = findViewById<MyEditText>(R.id.etPicCaptcha)
        etPicCaptcha.addTextChangedListener(textWatcher)

        // Sets the button state before any typing has happened.
        updateSubmitButton()

        val tvGoCreditCenterHelp = findViewById<TextView>(R.id.tvGoCreditCenterHelp)
        tvGoCreditCenterHelp.setOnClickListener {
            // All three help links open the same page with an empty third argument.
            WebControllerActivity.openPage(this, Constant.FAQLink.authenticationCode, "")
        }

        val tvNoAccount = findViewById<TextView>(R.id.tvNoAccount)
        tvNoAccount.setOnClickListener {
            WebControllerActivity.openPage(this, Constant.FAQLink.authenticationCode, "")
        }


        val tvHelp = findViewById<TextView>(R.id.tvHelp)
        tvHelp.setOnClickListener {
            WebControllerActivity.openPage(this, Constant.FAQLink.authenticationCode, "")
        }


    }

    /**
     * One watcher instance is shared by the account, password and picture-captcha fields. As a
     * property, it is initialized at construction, before initView attaches it.
     */
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            updateSubmitButton()
        }
    }

    /**
     * Checks run in order, and the first blank value disables the button and returns. A password
     * of only spaces counts as blank. The button is enabled only when all three fields and
     * captchaCode hold non-blank text.
     */
    private fun updateSubmitButton() {
        val btnSubmit = findViewById<Button>(R.id.btnSubmit)

        val etLoginAccount = findViewById<EditText>(R.id.etLoginAccount)
        if (etLoginAccount.text.isBlank()) {
            btnSubmit.isEnabled = false
            return
        }

        val etLoginPassword = findViewById<MyEditText>(R.id.etLoginPassword)
        if (etLoginPassword.text.isBlank()) {
            btnSubmit.isEnabled = false
            return
        }

        val etPicCaptcha = findViewById<MyEditText>(R.id.etPicCaptcha)
        if (etPicCaptcha.text.isBlank() || captchaCode.isBlank()) {
            btnSubmit.isEnabled = false
            return
        }

        btnSubmit.isEnabled = true
    }

    /**
     * Holds either a joined code of exactly six characters or an empty string. Both the button
     * check and the submit request read it.
     */
    private var captchaCode = ""

    private fun submitCreditCenterAuth(view: View) {
        showLoading(true)

        val authRequest = retrofit.create(IncreaseCreditAuthRequest::class.java)
        // Values are read at click time, so the request carries whatever the fields hold at that
        // moment.
        val account = findViewById<EditText>(R.id.etLoginAccount).text.toString()
        val password = findViewById<MyEditText>(R.id.etLoginPassword).text.toString()
        val picCaptcha = findViewById<MyEditText>(R.id.etPicCaptcha).text.toString()
        request(
            "submitCreditCenterAuth",
            authRequest.submitCreditCenter(account, password, picCaptcha, captchaCode, Utils.getLoanAppId()),
            Consumer<ContentWrapper<CreditCenterEntity>> { wrapper ->
                hideLoading(false)
                val creditCenterEntity = wrapper.content
                // The captcha image is refreshed only on rejection. captchaCode is kept, so only
                // the picture captcha must be retyped, and the cleared field disables the button
                // again through the watcher.
                if (creditCenterEntity.authorized) {
                    ToastUtil.show(this, R.string.authorizationSuccess)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    val tvErrorText = findViewById<TextView>(R.id.tvErrorText)
                    tvErrorText.text = creditCenterEntity.errorMessage
                    findViewById<MyEditText>(R.id.etPicCaptcha).setText("")
                    val ivCaptcha = findViewById<ImageView>(R.id.ivCaptcha)
                    ivCaptcha.setImageBitmap(Utils.decodeDataUrlBitmap(creditCenterEntity.captchaString))
                }
            },
            Consumer<Throwable> { throwable ->
                hideLoading(false)
                val tvErrorText = findViewById<TextView>(R.id.tvErrorText)
                // On failure, no field is cleared and the image stays, so the user can retry as
                // is.
                tvErrorText.text = throwable.message
            }
        )
    }

    private fun requestCaptcha() {
        showLoading(true)
        val authRequest = retrofit.create(IncreaseCreditAuthRequest::class.java)
        request(
            "requestCreditCenterCaptcha",
            authRequest.requestCreditCenterCaptcha(),
            Consumer<ContentWrapper<CreditCenterCaptchaEntity>> { wrapper ->
                hideLoading(false)
                // The typed picture captcha is cleared so that it never refers to the previous
                // image.
                findViewById<MyEditText>(R.id.etPicCaptcha).setText("")
                val ivCaptcha = findViewById<ImageView>(R.id.ivCaptcha)
                ivCaptcha.setImageBitmap(
                    Utils
                        .decodeDataUrlBitmap(wrapper.content.captchaString)
                )
            },
            Consumer<Throwable> { throwable ->
                hideLoading(false)
                val tvErrorText = findViewById<TextView>(R.id.tvErrorText)
                tvErrorText.text = throwable.message
            }
        )
    }
}
