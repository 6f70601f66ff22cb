package com.solmero.android.foxtalk.callback;

/**
 * 评价完成回调
 */

public interface OnEstimateFinishListener {
}
