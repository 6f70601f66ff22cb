package com.solmero.android.foxtalk.util.task;

/**
 * 任务结果的检查: 结果可用时返回 true
 */
public interface Filter<T> {

    boolean checkResponse(T response);
}
