package com.solmero.android.borrow.ui.credit.jd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.View
import com.solmero.android.account.utils.SimpleTextWatcher
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.common.Constants
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.IncreaseCreditAuthRequest
import com.solmero.android.borrow.service.entity.ECommerceEntity
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog
import com.solmero.android.network.ContentWrapper
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_jd_auth.*
import org.jetbrains.anko.startActivityForResult

/**
 * Login step of the "jingdong" e-commerce authorisation. The server replies OK (finish with
 * RESULT_OK), NEED_SMS_CAPTCHA (go to AuthJDCaptchaActivity) or anything else (a picture captcha
 * or an error message).
 */
class AuthJDActivity : BaseActivity() {

  private var progressDialog: VerifyProgressDialog? = null

  /**
   * Taken once per instance and matched in onActivityResult, so results for other request codes
   * are ignored.
   */
  private val requestCode = Constants.nextId()

  override fun getLayoutId(): Int {
    return R.layout.activity_jd_auth
  }

  override fun initView(savedInstanceState: Bundle?) {
    setTitle(R.string.jd_auth_title)

    cbEye.setOnCheckedChangeListener { _, isChecked ->

      etLoginPassword.inputType =
          if (isChecked) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
          } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
          }

      // Changing inputType can move the cursor, so it is put back at the end of the text.
      etLoginPassword.setSelection(etLoginPassword.text.length)
    }
    etLoginAccount.addTextChangedListener(inputWatcher)
    etLoginPassword.addTextChangedListener(inputWatcher)
    etPicCaptcha.addTextChangedListener(inputWatcher)

    btnSubmit.setOnClickListener { submitAuth() }
    // Sets the starting state, because the watchers only fire on later edits.
    updateSubmitButton()
  }

  private fun submitAuth() {
    showProgressDialog()
    val authRequest = retrofit.create(IncreaseCreditAuthRequest::class.java)
    request("submitJDAuth",
        authRequest.submitECommerce("jingdong",
            etLoginAccount.text.toString(),
            etLoginPassword.text.toString(),
            Utils.instance.getLoanAppId(),
            "",
            etPicCaptcha.text.toString()),
        Consumer<ContentWrapper<ECommerceEntity>> {
          // The OK branch is tested first, so a status that contains "OK" never reaches the SMS or
          // captcha branches.
          if (it.content.status?.contains("OK") == true) {
            progressDialog?.setOnFinishedListener(object : VerifyProgressDialog.OnFinishedListener {
              override fun onFinished() {
                progressDialog?.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
              }
            })
            // The dialog waits at 96 while the request runs. Raising it to 100 lets it finish its
            // animation before onFinished closes the screen.
            progressDialog?.setTargetProgress(100)
          } else if (it.content.status?.contains("NEED_SMS_CAPTCHA") == true) {
            hideProgressDialog()
            // The token falls back to "", so the captcha screen always receives a non-null token
            // extra.
            startActivityForResult<AuthJDCaptchaActivity>(
                requestCode, Pair(AuthJDCaptchaActivity.getUserNameKey(),
                etLoginAccount.text.toString()),
                Pair(AuthJDCaptchaActivity.getPasswordKey(),
                    etLoginPassword.text.toString()),
                Pair(AuthJDCaptchaActivity.getTokenKey(), it.content.token ?: ""))
          } else {
            // A picture captcha from the server is shown; otherwise its message is
            if (!it.content.captchaString.isNullOrEmpty()) {
              hideProgressDialog()
              // Once this row is visible, updateSubmitButton also needs a non-blank picture
              // captcha.
              llPicCode.visibility = View.VISIBLE
              // Clearing the field fires inputWatcher, which disables submit until a new captcha
              // is typed.
              etPicCaptcha.setText("")
              ivCaptcha.setImageBitmap(
                  Utils.instance.decodeDataUrlBitmap(it.content.captchaString))
            } else {
              hideProgressDialog()
              tvErrorText.text = it.content.message
            }
          }
        },
        Consumer<Throwable> { hideProgressDialog(); tvErrorText.text = it.message })
  }

  private fun showProgressDialog() {
    // A repeated submit while a request is pending reuses the open dialog instead of showing a
    // second one.
    if (progressDialog == null) {
      progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inVerification), "")
      progressDialog?.setTargetProgress(96)
      progressDialog?.show(supportFragmentManager, "progress")
    }
  }

  private fun hideProgressDialog() {
    progressDialog?.dismiss()
    // Nulling it lets the next submit create and show a new dialog.
    progressDialog = null
  }

  private val inputWatcher = object : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
      updateSubmitButton()
    }
  }

  private fun updateSubmitButton() {
    if (llPicCode.visibility == View.VISIBLE) {
      btnSubmit.isEnabled = !etLoginAccount.text.isBlank() && !etLoginPassword.text.isBlank()
          && !etPicCaptcha.text.isBlank()
    } else {
      btnSubmit.isEnabled = !etLoginAccount.text.isBlank() && !etLoginPassword.text.isBlank()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a successful SMS step closes this screen. Cancelling there returns to this form.
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK)
      finish()
    }
  }

  override fun isBackEnabled(): Boolean = true
}
