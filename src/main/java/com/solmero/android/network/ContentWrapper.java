package com.solmero.android.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The API's response envelope, e.g.
 * {"result":"success","content":{...}} or {"result":"error","code":"...","errors":["..."]}.
 * A result of "login" marks an expired session (see ApiError).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentWrapper<T> {
    @JsonProperty
    private String result;
    @JsonProperty
    private T content;
    @JsonProperty
    private String code;
    @JsonProperty
    private String[] errors;

    public String getResult() {
        return result;
    }

    public T getContent() {
        return content;
    }

    public String getCode() {
        return code;
    }

    public String[] getErrors() {
        return errors;
    }

    /**
     * True when the result, as getResult gives it, is "success" (ignoring case).
     */
    public boolean isSuccessful() {
        return "success".equalsIgnoreCase(getResult());
    }
}
