package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.IDVerifyDetailEntity;
import com.solmero.android.borrow.service.entity.SignAppContractRequestEntity;
import com.solmero.android.borrow.service.entity.UploadEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Paths are base-relative. Form fields are matched by annotation, not by position. Most parameters
 * are Strings, though, and validateName takes channel last while submitIdDetails takes it first,
 * so swapped arguments still compile and send the wrong values. signAppContracts needs a converter
 * that can serialize SignAppContractRequestEntity. uploadIdCardPhoto sends the image as a single
 * multipart part.
 */
public interface VerifyRequest {

    /**
     * 验证姓名的合法性
     *
     * @param name 名称
     * @param ssn  身份证
     * @return 校验结果
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/idinformation/validate")
    Flowable<Result<ContentWrapper<BooleanEntity>>> validateName(@Field("name") String name, @Field("ssn") String ssn, @Field("channel") String channel);

    /**
     * 上传身份证照片
     *
     * @param file 图片文件
     * @return 上传结果
     */
    @Multipart
    @POST("api/v2/borrower/upload/document")
    Flowable<Result<ContentWrapper<UploadEntity>>> uploadIdCardPhoto(@Part MultipartBody.Part file);

    /**
     * 提交身份证相关信息
     *
     * @param name       名称
     * @param ssn        身份证号
     * @param address    地址
     * @param issuer     签发机关
     * @param deadline   有效期
     * @param nation     民族
     * @return 上传结果
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/idinformation/details")
    Flowable<Result<ContentWrapper<BooleanEntity>>> submitIdDetails(
            @Field("channel") String channel,
            @Field("name") String name,
            @Field("ssn") String ssn,
            @Field("address") String address,
            @Field("issuer") String issuer,
            @Field("deadline") String deadline,
            @Field("nation") String nation);

    /**
     * 查询身份证详情
     *
     * @return 身份信息
     */
    @GET("api/v2/borrower/identitycard/info")
    Flowable<Result<ContentWrapper<IDVerifyDetailEntity>>> queryIdCardDetails();

    /**
     * 身份验证通过后，异步进行合同签署
     *
     * @param requestEntity 身份注册的请求
     * @return 成功信息
     */
    @POST("api/v2/protocol/real-name-sign")
    Flowable<Result<ContentWrapper<BooleanEntity>>> signAppContracts(@Body SignAppContractRequestEntity requestEntity);

    /**
     * 查询未确认的 app 合同
     */
    @GET("api/v2/borrowers/phase-contracts/no-app-contracts")
    Flowable<Result<ContentWrapper<BooleanEntity>>> queryAppContracts();
}
