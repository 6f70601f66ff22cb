/*
 * Checks a ResponseWrapper's code, treating 0 as success and otherwise showing the server's
 * message as a toast. One check backs the Filter, RxJava Function and Predicate forms, so the same
 * object can sit in a filter or map step.
 */
package com.solmero.android.foxtalk.webservice;

import android.content.Context;

import com.solmero.android.foxtalk.util.ToastUtils;
import com.solmero.android.foxtalk.util.task.Filter;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * 错误结果过滤器
 */

public class ResponseErrorFilter<T> implements Filter<ResponseWrapper<T>>, Function<ResponseWrapper<T>, Boolean>, Predicate<ResponseWrapper<T>> {

    private Context context;

    public ResponseErrorFilter(Context context) {
        this.context = context;
    }

    /**
     * e.g. code 0 returns true without a toast; code 1001 shows the message and returns false.
     */
    public boolean checkResponse(ResponseWrapper<T> response) {
        boolean ret = response.code == 0;

        if (!ret) {
            ToastUtils.showToast(context, response.message);
        }

        return ret;
    }

    @Override
    public boolean test(ResponseWrapper<T> response) throws Exception {
        return checkResponse(response);
    }

    @Override
    public Boolean apply(ResponseWrapper<T> response) throws Exception {
        return checkResponse(response);
    }
}
