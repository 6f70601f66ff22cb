package com.solmero.android.foxtalk.webservice.response;

/**
 * 客服仍然在线的返回封装类
 */

public class CustomerOnlineResponse {
}
