package com.solmero.android.foxtalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.solmero.widget.refresh.LenderRefreshLayout;

/**
 * 聊天记录列表的下拉刷新布局, 下拉加载更早的消息
 */
public class RefreshLayout extends LenderRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
