/*
 * Maps a response whose payload sits under the JSON key "myContent" onto the ContentWrapper
 * accessors, with errorCode as the code and a result that is always "success".
 */
package com.solmero.android.borrow.feedback;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MyContentWrapper<T extends Entity> extends ContentWrapper<T> {

    @JsonProperty("myContent")
    private T myContent;

    private String errorCode;

    @Override
    public T getContent() {
        return myContent;
    }

    @Override
    public String getCode() {
        return errorCode;
    }

    @Override
    public String getResult() {
        return "success";
    }
}
