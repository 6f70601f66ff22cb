/*
 * Sends the account-modify requests for changing a password and changing a phone number. Each
 * public method reads an endpoint URL and the request field names from string resources of the
 * given Context, fills a form map, and calls one of three Retrofit proxies. It then passes the
 * call's Flowable through ServiceCreator.createFlowable and unwraps each ContentWrapper so that
 * its content is the emitted item. The password steps use the ChangePasswordRequest proxy, the
 * phone steps use ChangePhoneRequest, and getGeeTestChallenge is the only method that uses
 * GeetestRequest. The three captcha fetches send caller-supplied challenge, validate and seccode
 * values under Geetest field names.
 */
package com.solmero.android.account.modify.net;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Publisher;

public class DefaultModifyService implements Account.Modify.ModifyService {

    /**
     * The three proxies are created once, when the instance is constructed, from whatever Retrofit
     * NetworkFactory.getRetrofit returns at that moment. A Retrofit obtained later is not picked
     * up by an existing service.
     */
    private GeetestRequest geetestRequest = NetworkFactory.getRetrofit().create(GeetestRequest.class);
    private ChangePasswordRequest changePasswordRequest
            = NetworkFactory.getRetrofit().create(ChangePasswordRequest.class);
    private ChangePhoneRequest changePhoneRequest
            = NetworkFactory.getRetrofit().create(ChangePhoneRequest.class);

    /**
     * Fetches a Geetest challenge. The URL and the code come from resources, and the type is
     * fixed; both values travel as query parameters. The content is unwrapped with map, so a
     * wrapper with null content ends the stream with a NullPointerException, because RxJava 2
     * forbids null items.
     */
    @Override
    public Flowable<? extends GeeTestEntity> getGeeTestChallenge(Context context) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_geetest));
        // Sent as the geetype query parameter; it is the only request value in this class written
        // in code rather than read from resources.
        final String geetestType = "SDK";
        final String geetestCode
                = context.getString(R.string.drmodify_config_api_geetest_param_code);

        // The cast fixes the mapper's input and output types, which gives a Flowable of
        // GeeTestEntity for the wildcard return type.
        return ServiceCreator
                .createFlowable("captchaInit",
                        geetestRequest.geetest(url, geetestType, geetestCode))
                .map((Function<ContentWrapper<GeeTestEntity>, GeeTestEntity>) ContentWrapper::getContent);
    }

    /**
     * Asks the server to text a captcha to phone for the password-change flow. Seven form fields
     * are sent: the phone, the change-password template value, the three caller-supplied Geetest
     * values, and fixed code and tenant values read from resources. requestResetCaptcha posts to
     * the same URL with the same keys.
     */
    @Override
    public Flowable<CaptchaEntity>
    requestModifyCaptcha(Context context, String phone, String challenge, String seccode,
                         String validate) {

        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_fetchSmsCaptcha));

        // Keys are resource strings, so if two resources resolve to the same text, the later put
        // wins and only one field is sent. A null argument is stored as a null value, which
        // Retrofit's FieldMap rejects.
        final Map<String, String> params = new HashMap<>();
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_cellphone), phone);
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_template),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_param_template_value_forChangePassword));
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_param_geetest_challenge), challenge);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_param_geetest_validate), validate);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_param_geetest_seccode), seccode);
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_code),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_param_code_value));

        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_tenant),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_param_tenant_value));

        // The label passed to createFlowable differs for each endpoint; flatMap then re-emits the
        // wrapper's content as the single item.
        return ServiceCreator
                .createFlowable("fetchSmsCaptcha",
                        changePasswordRequest.smsCaptcha(url, params))
                .flatMap(wrapper -> emitCaptchaContent(wrapper));
    }

    /**
     * Turns one wrapper into a one-item Flowable of its content. Flowable.just throws
     * NullPointerException on null, so a wrapper without content fails the stream inside flatMap
     * instead of emitting. The six helpers after this one have the same body.
     */
    private static Publisher emitCaptchaContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * Checks the SMS code against phone under the change-password template. Three fields are sent:
     * the phone, the template value and the code. The stream emits the wrapper's EmptyEntity
     * content.
     */
    @Override
    public Flowable<EmptyEntity> verifyModifySms(Context context, String phone, String code) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_verifySmsCaptcha));

        final Map<String, String> params = new HashMap<>();
        params.put(context.getString(
                R.string.drmodify_config_api_verifySmsCaptcha_param_cellphone), phone);
        params.put(context.getString(
                R.string.drmodify_config_api_verifySmsCaptcha_param_template),
                context.getString(
                        R.string
                                .drmodify_config_api_verifySmsCaptcha_param_template_value_forChangePassword));
        params.put(context.getString(
                R.string
                        .drmodify_config_api_verifySmsCaptcha_param_phoneResponseCode), code);

        return ServiceCreator
                .createFlowable("verifyCaptcha",
                        changePasswordRequest.verifySmsCaptcha(url, params))
                .flatMap(wrapper -> emitVerifyCaptchaContent(wrapper));
    }

    private static Publisher emitVerifyCaptchaContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * Posts the new password to the change-password endpoint through changePassword. The password
     * is sent encrypted, next to a second field whose value is the password field's name.
     */
    @Override
    public Flowable<EmptyEntity> sendModifySms(Context context, String password) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_changePassword));

        final Map<String, String> params = new HashMap<>();
        // EncryptUtils.encrypt is applied to the password alone; no other value in this class
        // passes through it.
        params.put(context.getString(
                R.string.drmodify_config_api_changePassword_param_password),
                EncryptUtils.encrypt(password));
        // names the field whose value is sent encrypted
        params.put(context.getString(
                R.string.drmodify_config_api_changePassword_param_encryptedParam),
                context.getString(
                        R.string.drmodify_config_api_changePassword_param_password));

        return ServiceCreator
                .createFlowable("changePassword",
                        changePasswordRequest.changePassword(url, params))
                .flatMap(wrapper -> emitPasswordChangeContent(wrapper));
    }

    private static Publisher emitPasswordChangeContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * Texts a captcha to the current phone at the start of the phone-change steps. The URL and
     * keys match requestModifyCaptcha except for the template value, here the forChangePhone one,
     * and the call goes through changePhoneRequest.smsCaptchaForOldPhone.
     */
    @Override
    public Flowable<CaptchaEntity>
    requestResetCaptcha(Context context, String phone, String challenge, String seccode,
                        String validate) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_fetchSmsCaptcha));

        final Map<String, String> params = new HashMap<>();
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_cellphone), phone);
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_template),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_param_template_value_forChangePhone));
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_param_geetest_challenge), challenge);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_param_geetest_validate), validate);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_param_geetest_seccode), seccode);
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_code),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_param_code_value));
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_param_tenant),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_param_tenant_value));

        return ServiceCreator
                .createFlowable("fetchSmsCaptchaForOldPhone",
                        changePhoneRequest.smsCaptchaForOldPhone(url, params))
                .flatMap(wrapper -> emitOldPhoneCaptchaContent(wrapper));
    }

    private static Publisher emitOldPhoneCaptchaContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * Verifies the code sent to the current phone. It uses the same URL and keys as
     * verifyModifySms, but with the forChangePhone template value and the changePhoneRequest
     * proxy.
     */
    @Override
    public Flowable<EmptyEntity> submitNewPassword(Context context, String phone, String code) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_verifySmsCaptcha));

        final Map<String, String> params = new HashMap<>();
        params.put(context.getString(
                R.string.drmodify_config_api_verifySmsCaptcha_param_cellphone), phone);
        params.put(context.getString(
                R.string.drmodify_config_api_verifySmsCaptcha_param_template),
                context.getString(
                        R.string
                                .drmodify_config_api_verifySmsCaptcha_param_template_value_forChangePhone));
        params.put(context.getString(
                R.string
                        .drmodify_config_api_verifySmsCaptcha_param_phoneResponseCode), code);

        return ServiceCreator
                .createFlowable("verifyCaptchaForOldPhone",
                        changePhoneRequest.verifySmsCaptcha(url, params))
                .flatMap(wrapper -> emitOldPhoneVerifyContent(wrapper));
    }

    private static Publisher emitOldPhoneVerifyContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * Texts a captcha to the new phone through a separate endpoint whose field names all come from
     * forSetNewPhone resources. It sends the same seven kinds of value: template, phone, code, the
     * three Geetest values and tenant.
     */
    @Override
    public Flowable<CaptchaEntity>
    requestConfirmCaptcha(Context context, String phone, String challenge, String seccode,
                          String validate) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(
                        R.string.drmodify_config_api_fetchSmsCaptcha_forSetNewPhone));

        // These puts come in a different order from the other fetches, but HashMap keeps no
        // insertion order, so the order of fields in the body depends on key hashing, not on these
        // lines.
        final Map<String, String> params = new HashMap<>();
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_template),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_template_value));
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_cellphone),
                phone);
        params.put(context.getString(
                R.string.drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_code),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_code_value));
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_geetest_challenge),
                challenge);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_geetest_validate),
                validate);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_geetest_seccode),
                seccode);
        params.put(context.getString(
                R.string
                        .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_tenant),
                context.getString(
                        R.string
                                .drmodify_config_api_fetchSmsCaptcha_forSetNewPhone_param_tenant_value));

        return ServiceCreator
                .createFlowable("fetchSmsCaptchaForNewPhone",
                        changePhoneRequest.smsCaptchaForNewPhone(url, params))
                .flatMap(wrapper -> emitNewPhoneCaptchaContent(wrapper));
    }

    private static Publisher emitNewPhoneCaptchaContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * Completes the phone change by posting code under the confCode key and phone under the phone
     * key; no Geetest, template, code or tenant constants are sent.
     */
    @Override
    public Flowable<EmptyEntity> confirmModify(Context context, String phone, String code) {
        final String url = AuthUrlBuilder.buildUrl(
                context.getString(R.string.drmodify_config_api_changePhone));

        final Map<String, String> params = new HashMap<>();
        params.put(context.getString(
                R.string.drmodify_config_api_changePhone_param_confCode), code);
        params.put(context.getString(
                R.string.drmodify_config_api_changePhone_param_phone), phone);

        return ServiceCreator
                .createFlowable("changePhone", changePhoneRequest.changePhone(url, params))
                .flatMap(wrapper -> emitPhoneChangeContent(wrapper));
    }

    /**
     * Same body as emitCaptchaContent; here the content is the EmptyEntity that the changePhone
     * reply carries.
     */
    private static Publisher emitPhoneChangeContent(ContentWrapper wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }
}
