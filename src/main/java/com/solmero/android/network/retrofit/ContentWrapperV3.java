package com.solmero.android.network.retrofit;

import com.solmero.android.network.ContentWrapper;

/**
 * A ContentWrapper built locally for endpoints that answer with the bare payload, and for the
 * error details of failed HTTP responses.
 */
public class ContentWrapperV3<T> extends ContentWrapper<T> {
    T content;
    String result;
    String code;
    String message;

    @Override
    public T getContent() {
        return content;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getCode() {
        return code;
    }
}
