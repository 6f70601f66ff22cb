package com.solmero.android.borrow.ui.auth.subauth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 网银登录的表单，作请求体发送，并随 Intent 交给短信验证页重发
 */
public class BankLoginModel implements Serializable {
    @JsonProperty
    private long loanAppId;
    @JsonProperty
    private String loginAccount;
    /**
     * id、card 或用户名
     */
    @JsonProperty
    private String loginType;
    @JsonProperty
    private String organizationId;
    @JsonProperty
    private String password;
    @JsonProperty
    private String ssn;

    public void setLoanAppId(long loanAppId) {
        this.loanAppId = loanAppId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }
}
