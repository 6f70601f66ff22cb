package com.solmero.android.borrow.ui.credit.jd

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solmero.android.borrow.R
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.IncreaseCreditAuthRequest
import com.solmero.android.borrow.service.entity.BooleanEntity
import com.solmero.android.borrow.service.entity.ECommerceEntity
import com.solmero.android.borrow.ui.credit.BaseCaptchaActivity
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog
import com.solmero.android.network.ContentWrapper
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * SMS-code step. Credentials and token arrive as extras from AuthJDActivity, and success returns
 * RESULT_OK to it.
 */
class AuthJDCaptchaActivity : BaseCaptchaActivity() {

  private var progressDialog: VerifyProgressDialog? = null

  private lateinit var token: String
  private lateinit var username: String
  private lateinit var password: String

  companion object {
    private val keyUserName = "AuthJDCaptchaActivity.UserName"
    private val keyPassword = "AuthJDCaptchaActivity.Password"
    private val keyToken = "AuthJDCaptchaActivity.Token"

    fun getUserNameKey(): String {
      return keyUserName
    }
    fun getPasswordKey(): String {
      return keyPassword
    }
    fun getTokenKey(): String {
      return keyToken
    }
  }

  override fun initView(savedInstanceState: Bundle?) {
    super.initView(savedInstanceState)
    setTitle(R.string.dynamicMsgCode)
    // AuthJDActivity always puts these three extras, with "" standing in for a missing token.
    password = intent.getStringExtra(keyPassword)
    token = intent.getStringExtra(keyToken)
    username = intent.getStringExtra(keyUserName)
    findViewById<TextView>(R.id.tvCaptchaHeaderSummary).visibility = View.GONE
  }

  override fun requestCaptcha() {
    val json = JSONObject()
    var requestBody: RequestBody? = null
    try {
      json.put("password", password)
      json.put("token", token)
      json.put("website", "jingdong")
      requestBody = RequestBody.create(MediaType.parse("application/json"),
          json.toString())
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Stays disabled until the request finishes. setCaptchaLoading(false) runs on both result and
    // error.
    setCaptchaButtonEnabled(false)
    val authRequest = retrofit.create(IncreaseCreditAuthRequest::class.java)
    request("fetchJDSmsCode",
        authRequest.fetchEcommerceMsgCode(requestBody),
        Consumer<ContentWrapper<BooleanEntity>> {
          setCaptchaLoading(false)
          // A false result gets a fixed message, because the response carries no text.
          if (!it.content.isResult) {
            findViewById<TextView>(R.id.tvErrorText).setText(R.string.cannot_connect_to_servcer)
          }
        },
        Consumer<Throwable> { setCaptchaLoading(false); findViewById<TextView>(R.id.tvErrorText).text = it.message })
  }

  override fun submitCaptcha(captcha: String) {
    showProgressDialog()
    val authRequest = retrofit.create(IncreaseCreditAuthRequest::class.java)
    request("submitJDAuth",
        authRequest.submitECommerce("jingdong",
            username,
            password,
            Utils.instance.getLoanAppId(),
            captcha,
            ""),
        Consumer<ContentWrapper<ECommerceEntity>> {
          // Same completion rule as AuthJDActivity: the screen closes only after the dialog
          // reaches 100.
          if (it.content.status?.contains("OK") == true) {
            progressDialog?.setOnFinishedListener(object : VerifyProgressDialog.OnFinishedListener {
              override fun onFinished() {
                progressDialog?.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
              }
            })
            progressDialog?.setTargetProgress(100)
          } else {
            // The dialog is dismissed but kept. showProgressDialog shows the same instance again
            // on the next submit.
            dismissProgressDialog()
            findViewById<TextView>(R.id.tvErrorText).text = it.content.message
          }
        },
        Consumer<Throwable> { dismissProgressDialog(); findViewById<TextView>(R.id.tvErrorText).text = it.message })
  }

  private fun showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inVerification), "")
    }
    // Reset on every submit, because a reused dialog may still be at 100 or dismissed.
    progressDialog?.setTargetProgress(96)
    progressDialog?.show(supportFragmentManager, "progress")
  }

  private fun dismissProgressDialog() {
    progressDialog?.dismiss()
  }

  override fun getPhoneNumber(): String {
    return ""
  }
}
