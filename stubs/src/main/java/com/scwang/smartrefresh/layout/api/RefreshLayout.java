/*
 * A small replacement of SmartRefreshLayout (com.scwang.smartrefresh.layout) for this project: the
 * layout as its header and listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh that is running; the header then slides back. */
    RefreshLayout finishRefresh();
}
