package com.misaza.depandency;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.RefreshHeader;

/**
 * 下拉刷新列表的头部：状态（0 普通、1 松开刷新、2 刷新中、3 刷新结束）和露出的高度由子类显示，刷新结束时交给
 * OnStopListener。
 */
public abstract class XListViewHeader extends LinearLayout implements RefreshHeader {
    private RefreshHeader.OnStopListener onStopListener;

    public XListViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setOnStopListener(RefreshHeader.OnStopListener listener) {
        onStopListener = listener;
    }

    public RefreshHeader.OnStopListener getOnStopListener() {
        return onStopListener;
    }

    /**
     * 刷新时停留的高度
     */
    public abstract int getHeaderFixHeight();

    public abstract int getState();

    public abstract void setState(int state);

    public abstract int getVisibleHeight();

    public abstract void setVisibleHeight(int height);
}
