/*
 * Configures Glide's global caches: an internal disk cache directory named "image" capped at 200
 * MiB, a 10 MiB bitmap pool and a 50 MiB in-memory resource cache. It leaves component
 * registration empty.
 */
package com.misaza.depandency;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide calls applyOptions while building its instance. Each limit is an int byte count, e.g. 200
 * * 1024 * 1024 = 209,715,200 bytes, well within int range.
 */
public class ImageGlideModule implements GlideModule {
    /**
     * 配置全局的缓存设置
     *
     * @param context 上下文
     * @param builder 构建器
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        /*
         * 名为 "image" 的磁盘缓存, 200M
         */
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image", 200 * 1024 * 1024));
        /*
         * 10M
         */
        builder.setBitmapPool(new LruBitmapPool(10 * 1024 * 1024));
        /*
         * 50M
         */
        builder.setMemoryCache(new LruResourceCache(50 * 1024 * 1024));
    }

    /**
     * 不注册额外的组件
     */
    @Override
    public void registerComponents(Context context, Glide registry) {

    }
}
