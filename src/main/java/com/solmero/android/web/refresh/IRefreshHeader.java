/*
 * Contract RefreshView drives: it creates the header view, forwards drag deltas and release, and
 * reads refresh state and height.
 */
package com.solmero.android.web.refresh;

import android.view.View;

/**
 * Define Headers for RefreshView.
 */
public interface IRefreshHeader {
    View createView();

    int getHeaderHeight();

    boolean isRefreshing();

    void setRefreshListener(OnHeaderRefreshListener listener);

    void onPull(int deltaY);

    void onRelease();

    void setProgress(int progress);

    void onRefreshComplete();
}
