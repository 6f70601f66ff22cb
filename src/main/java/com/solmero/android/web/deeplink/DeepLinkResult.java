package com.solmero.android.web.deeplink;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记处理某个 requestCode 和 resultCode 返回结果的无参方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeepLinkResult {
    int requestCode();

    int resultCode();
}
