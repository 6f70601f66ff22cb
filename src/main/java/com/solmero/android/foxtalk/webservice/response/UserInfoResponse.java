package com.solmero.android.foxtalk.webservice.response;

/**
 * 用户信息封装类
 */

public class UserInfoResponse {
}
