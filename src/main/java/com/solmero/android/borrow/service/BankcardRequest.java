/*
 * Declares the Retrofit endpoints for bank cards: listing supported banks and payment limits,
 * binding a card either through the password-related fast-pay form or through a JSON request,
 * confirming a binding with a code, reading bound and fast-pay cards, and verifying credit-card
 * elements. Every call emits a Result wrapping ContentWrapper, so failures arrive as data rather
 * than as onError. protocolCardConfirm takes an account id in the path together with a transaction
 * id and a verification code as form fields.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BankListLimitEntity;
import com.solmero.android.borrow.service.entity.BankcardEntity;
import com.solmero.android.borrow.service.entity.BindCardEntity;
import com.solmero.android.borrow.service.entity.CreditBankEntity;
import com.solmero.android.borrow.service.entity.FastCardEntity;
import com.solmero.android.borrow.service.entity.PublicCardBankEntity;
import com.solmero.android.borrow.service.entity.RepayFastCardEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BankcardRequest {

    /**
     * 获取银行列表(用于绑定银行)
     */
    @GET("api/v2/payment-banks/bank-acronyms")
    Flowable<Result<ContentWrapper<CreditBankEntity>>> getCreditSupportBanks();

    /**
     * 绑定银行卡 - 密码相关绑卡
     */
    @FormUrlEncoded
    @POST("api/v2/payment/account/fastpay-account")
    Flowable<Result<ContentWrapper<FastCardEntity>>> bindFastCard(
            @Field("bankCard") String bankCard,
            @Field("phone") String phone
    );

    /**
     * 绑定银行卡-无卡密码、协议绑卡
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("api/v2/borrow-accounts/bankcards")
    Flowable<Result<ContentWrapper<List<BindCardEntity>>>> bindCard(@Body RequestBody json);

    /**
     * 确认协议绑卡
     */
    @FormUrlEncoded
    @POST("api/v2/borrow-accounts/bankcards/{accountId}/confirm-binding")
    Flowable<Result<ContentWrapper<BindCardEntity>>> protocolCardConfirm(
            @Path("accountId") String accountId, @Field("transId") String transId,
            @Field("verifyCode") String verifyCode);

    /**
     * 查询支持快捷支付的银行
     */
    @GET("api/v2/payment/fastpay/getAmountLimit")
    Flowable<Result<ContentWrapper<BankListLimitEntity>>> querySupportBankList();

    /**
     * queryBindFastPay
     */
    @GET("api/v2/payment/account/fastpay")
    Flowable<Result<ContentWrapper<RepayFastCardEntity>>> getFastBankCard();

    /**
     * 信用卡要素验证
     */
    @FormUrlEncoded
    @POST("api/v2/lendingchannel/creditcard/verify/elements")
    Flowable<Result<ContentWrapper<EmptyEntity>>> submitCreditAuth(
            @Field("creditCardNo") String creditCardNo,
            @Field("cellphone") String cellphone,
            @Field("appId") String appId, @Field("financialInstitution") String bankCode);

    /**
     * 获取支持导入银行流水的银行列表
     */
    @GET("api/v2/authorizations/bank-statement/support-banks")
    Flowable<Result<ContentWrapper<List<PublicCardBankEntity>>>> getSupportBanks();

    /**
     * 查询绑定的银行卡
     */
    @GET("api/v2/payment/bankcards/infos")
    Flowable<Result<ContentWrapper<List<BankcardEntity>>>> queryBankCard();

}
