package com.solmero.android.ocr.func;

/**
 * 单参数回调
 *
 * @param <T> 参数类型
 */
public interface Action1<T> {

    void call(T t);
}
