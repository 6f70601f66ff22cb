/*
 * A small replacement of SmartRefreshLayout for this project: the handle a header is given when
 * it is set up. The headers of this project call nothing on it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
