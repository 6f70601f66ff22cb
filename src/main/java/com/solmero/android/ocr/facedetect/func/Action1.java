package com.solmero.android.ocr.facedetect.func;

/**
 * Represents a function with one argument.
 *
 * @param <T> the first argument type
 */
public interface Action1<T> {

    /**
     * Call the function with the given value.
     *
     * @param t the first argument value
     */
    void call(T t);

}
