package com.solmero.android.foxtalk.ui.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 聊天模块对话框的基类: 子类给出布局, 在 setupViews 中设置 rootView 里的控件
 */
public abstract class BaseDialog extends DialogFragment {

    protected View rootView;

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 在布局加载后, 对话框显示前调用
     */
    public abstract void setupViews();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupViews();
        return rootView;
    }
}
