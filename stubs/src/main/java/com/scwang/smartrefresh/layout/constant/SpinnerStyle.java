/*
 * A small replacement of SmartRefreshLayout for this project: how the header moves. This layout
 * moves every header as Translate does (with the content).
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
