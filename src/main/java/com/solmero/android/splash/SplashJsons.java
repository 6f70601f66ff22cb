/*
 * Wraps one shared Jackson ObjectMapper for the splash code. toJson and fromJson turn Jackson's
 * checked exceptions into IllegalStateException. The OrEmpty and OrNull variants catch that
 * exception and return an empty string or null instead. SplashAdActivity reads the stored ad
 * through fromJsonOrNull, so a stored value that does not parse leads to the no-ad path instead of
 * an exception.
 */
package com.solmero.android.splash;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

/**
 * 对splash用的Json转换做一些typical的操作
 */

final class SplashJsons {
    private SplashJsons() {}

    private static final ObjectMapper mapper = new ObjectMapper();
    public static String toJsonOrEmpty(Object value) {
        String ret = "";
        try {
            ret = toJson(value);
        } catch (IllegalStateException e) {
            // do nothing
        }
        return ret;
    }

    public static String toJson(Object value) {
        // A null value gives "" here rather than the literal "null" that Jackson would write.
        if(value == null) { return ""; }
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJsonOrNull(String string, Class<T> objectClass) {
        T value = null;
        try {
            value = fromJson(string, objectClass);
        } catch (IllegalStateException e) {
            // do nothing
        }
        return value;
    }

    public static <T> T fromJson(String string, Class<T> objectClass) {
        T value = null;
        final ObjectReader reader = SplashJsons.mapper.readerFor(objectClass);
        try {
            value = reader.readValue(string);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }  catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return value;
    }
}
