/*
 * Sends a change-password request by overriding the default modify service. It resolves the API
 * URL from a string resource and builds a parameter map with an encrypted value. It calls the
 * Retrofit ChangePasswordRequest interface and emits only the response content.
 */
package com.solmero.android.borrow.service

import android.content.Context
import com.solmero.android.account.R
import com.solmero.android.account.modify.net.ChangePasswordRequest
import com.solmero.android.account.modify.net.DefaultModifyService
import com.solmero.android.account.utils.AuthUrlBuilder
import com.solmero.android.encrypt.EncryptUtils
import com.solmero.android.network.EmptyEntity
import com.solmero.android.network.NetworkFactory
import com.solmero.android.network.retrofit.ServiceCreator
import io.reactivex.Flowable

class ULoanModifyService : DefaultModifyService() {

  override fun sendModifySms(context: Context?, smsCode: String?): Flowable<EmptyEntity> {
    val apiUrl =
        AuthUrlBuilder.buildUrl(context?.getString(R.string.drmodify_config_api_changePassword))
    val params = HashMap<String?, String?>().apply {
      // The smsCode argument is encrypted and stored under the password parameter key.
      val encryptedValue = EncryptUtils.encrypt(smsCode)
      put(context?.getString(
          R.string.drmodify_config_api_changePassword_param_password), encryptedValue)
      // Tells the server which parameter is encrypted, since this value is the password key name
      // itself.
      put(context?.getString(
          R.string.drmodify_config_api_changePassword_param_encryptedParam),
          context?.getString(
              R.string.drmodify_config_api_changePassword_param_password))
      put("template",
          context?.getString(
              com.solmero.android.borrow.R.string.drmodify_config_api_changePassword_param_template_value))
    }
    // createFlowable wraps the call under the "changePassword" tag, and flatMap unwraps each
    // response wrapper to its content.
    return ServiceCreator.createFlowable(
        "changePassword", NetworkFactory.getRetrofit().create(
        ChangePasswordRequest::class.java).changePassword(apiUrl,
        params as Map<String, String>)).flatMap { contentWrapper ->
      Flowable.just(contentWrapper.content)
    }
  }
}
