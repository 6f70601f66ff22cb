/*
 * Callback a refresh header invokes once a pull starts refreshing.
 */
package com.solmero.android.web.refresh;

public interface OnHeaderRefreshListener {
    void onHeaderRefresh();
}
