package com.solmero.android.foxtalk.webservice.response;

/**
 * 撤回消息的返回封装类
 */

public class WithdrawMessageResponse {
}
