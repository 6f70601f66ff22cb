/*
 * Lets a host hold one back-navigation listener that decides whether a back press may leave the
 * screen.
 */
package com.solmero.android.borrow.ui.webview;

public interface IWebListener {
    void setNavigationBackListener(NavigationBackListener listener);

    interface NavigationBackListener {
        /**
         * 根据webview是否可以后退返回是否可以执行后退导航
         * @return true: 可以执行后退导航
         *         false: 不执行后退导航
         */
        boolean onNavigationBack();
    }
}
