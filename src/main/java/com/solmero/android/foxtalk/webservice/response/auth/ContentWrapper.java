package com.solmero.android.foxtalk.webservice.response.auth;

/**
 * 返回值包装类
 */
public class ContentWrapper<T> {
}
