package com.solmero.android.account.register.net.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solmero.android.network.Entity;

/**
 * 注册成功的结果；注册之后用同一账号密码登录，其内容不再读取
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterEntity implements Entity {
    private static final long serialVersionUID = 1L;
}
