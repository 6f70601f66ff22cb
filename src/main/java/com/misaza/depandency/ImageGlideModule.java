package com.misaza.depandency;

import android.content.Context;

import unnamed.rd;
import unnamed.re;
import unnamed.sw;
import unnamed.tf;
import unnamed.th;
import unnamed.xc;

/**
 * Sizes are int byte counts, e.g. 200 * 1024 * 1024 = 209,715,200; any factor above 2047 would
 * overflow int.
 */
public class ImageGlideModule implements xc {
    /**
     * 配置全局的缓存设置
     *
     * @param context 上下文
     * @param builder 构建器
     */
    @Override
    public void a(Context context, re builder) {
        /*
         * 名为 "image" 的磁盘缓存, 200M
         */
        builder.a(new tf(context, "image", 200 * 1024 * 1024));
        /*
         * 10M
         */
        builder.a(new sw(10 * 1024 * 1024));
        /*
         * 50M
         */
        builder.a(new th(50 * 1024 * 1024));
    }

    /**
     * 不注册额外的组件
     */
    @Override
    public void a(Context context, rd registry) {

    }
}
