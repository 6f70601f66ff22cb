/*
 * Holds the server's reply to a request to change the borrower's phone number. Jackson fills the
 * annotated private fields, and the app reads them back only through getters. The outer object
 * carries the result status, a message, the finish flag and an image captcha. The nested ApplyVo
 * carries the application details, such as the token, whether an SMS code is required, and the
 * cellphone.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 申请修改手机号码entity
 */

public class ApplyResetPhoneServiceEntity implements Entity {

    @JsonProperty
    private ApplyVo applyVo;
    /**
     * Kept as a plain string, so any value the server sends is stored as it is, including values
     * outside the listed codes.
     */
    @JsonProperty
    private String status; // ERROR_CAPTCHA码错误,ERROR_BORROWER_STATUS状态错误,ERROR_APPID拿到的appId不合法,ERROR_OTHER 其它错误,OK码正确
    /**
     * Because this is a primitive boolean, it reads false when the response leaves the field out.
     */
    @JsonProperty// ERROR_BORROWER_STATUS错误，可以用这个判断是否还可以修改,true表示还可以修改进行下一步
    private boolean finish;
    @JsonProperty
    private String message;
    @JsonProperty// 验证码图形
    private String picCaptcha;

    public ApplyVo getApplyVo() {
        return applyVo;
    }

    public String getStatus() {
        return status;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getMessage() {
        return message;
    }

    public String getPicCaptcha() {
        return picCaptcha;
    }

    /**
     * ApplyVo has its own picCaptcha, separate from the outer one, so either field may be set or
     * null on its own.
     */
    public static class ApplyVo implements Entity {
        @JsonProperty
        private String token;
        @JsonProperty
        private boolean smsRequired;
        @JsonProperty
        private String website;
        @JsonProperty
        private String name;
        @JsonProperty
        private String category;
        @JsonProperty
        private String categoryName;
        @JsonProperty
        private String cellphone;
        @JsonProperty
        private String picCaptcha;

        public String getToken() {
            return token;
        }

        public boolean isSmsRequired() {
            return smsRequired;
        }

        public String getWebsite() {
            return website;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCellphone() {
            return cellphone;
        }

        public String getPicCaptcha() {
            return picCaptcha;
        }
    }
}
