package com.solmero.android.foxtalk.webservice.response;

/**
 * 接待客服的返回封装类
 */

public class WaiterResponse {
}
