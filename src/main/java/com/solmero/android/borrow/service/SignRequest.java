/*
 * Declares the loan-signing calls: task conditions, sign submission, contract data, and reading
 * and writing personal materials, plus two calls whose full URL the caller supplies. The slashless
 * api/v2 paths extend the base URL's path and parse a ContentWrapper, while the one host-root /gw
 * path returns a bare list. Of the two @Url calls, getJwtToken expects a ContentWrapper and
 * queryInsuranceStatus a bare BooleanEntity.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.ContractResultEntity;
import com.solmero.android.borrow.service.entity.ContractsPreviewEntity;
import com.solmero.android.borrow.service.entity.JwtTokenEntity;
import com.solmero.android.borrow.service.entity.PersonalEntity;
import com.solmero.android.borrow.service.entity.ProtocolBindEntity;
import com.solmero.android.borrow.service.entity.SignDetailEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * querySignDetail sends its loanAppId under the wire name appId. queryPersonalInfo and
 * uploadPersonalInfo use the same materials path with the same loanAppId and configCode pair. The
 * GET reads a PersonalEntity, and the POST sends one back through the client's converter; a null
 * entity is rejected by Retrofit. queryConditions shares its path with
 * IncreaseCreditAuthRequest.requestIncreaseCreditItems but parses a ProtocolBindEntity.
 */
public interface SignRequest {

    /**
     * 获取任务是否已经完成，以及该任务详细信息
     */
    @GET("api/v2/borrower/loanapp/process/conditions")
    Flowable<Result<ContentWrapper<ProtocolBindEntity>>> queryConditions(@Query("loanAppId") long loanAppId, @Query("process") String process);

    /**
     * 已到账提交
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/loanapp/accepted-application")
    Flowable<Result<ContentWrapper<BooleanEntity>>> doSign(@Field("loanAppId") long loanAppId);


    /**
     * 获取签署中各部分的状态详情
     */
    @GET("api/v2/borrower/loanapp/contract_items")
    Flowable<Result<ContentWrapper<SignDetailEntity>>> querySignDetail(@Query("appId") long loanAppId);


    /**
     * 获取合同 data
     */
    @GET("api/v2/borrowers/phase-contracts/{contractType}")
    Flowable<Result<ContentWrapper<ContractResultEntity>>> reviewContractDetail(@Path("contractType") String type,
                                                                                @Query("loanAppId") long loanAppId);

    /**
     * 获取合同 data
     */
    @GET("api/v2/borrowers/phase-contracts/preview/{contractType}")
    Flowable<Result<ContentWrapper<ContractResultEntity>>> reviewIDContractDetail(@Path("contractType") String type,
                                                                                @Query("productCode") String productCode);
    /**
     * 获取个人信息状态详情
     * configCode：这个参数需要传入创建UI时候传入的参数
     */
    @GET("api/v2/borrower/loanapp/materials")
    Flowable<Result<ContentWrapper<PersonalEntity>>> queryPersonalInfo(@Query("loanAppId") long loanAppId, @Query("configCode") String configCode);

    /**
     * 提交个人信息
     * configCode：这个参数需要传入创建UI时候传入的参数
     */
    @POST("api/v2/borrower/loanapp/materials")
    Flowable<Result<ContentWrapper<BooleanEntity>>> uploadPersonalInfo(@Query("loanAppId") long loanAppId, @Query("configCode") String configCode, @Body PersonalEntity entity);

    /**
     * 获取电子签名需要的签名
     */
    @GET
    Flowable<Result<ContentWrapper<JwtTokenEntity>>> getJwtToken(@Url String url);

    /**
     * 查询保险是否成功
     */
    @GET
    Flowable<Result<BooleanEntity>> queryInsuranceStatus(@Url String url);

    /**
     * Overloads reviewContractDetail, and Java picks the overload by the second argument's type.
     * reviewContractDetail(type, 12L) calls the phase-contracts/{contractType} path, while a
     * String second argument calls this /gw path and sends that value as owner.
     */
    @GET("/gw/borrow-api/v3/borrower/phase-contracts")
    Flowable<Result<List<ContractsPreviewEntity>>> reviewContractDetail(@Query("phase") String phase,
                                                                        @Query("owner") String creditAppId);

}
