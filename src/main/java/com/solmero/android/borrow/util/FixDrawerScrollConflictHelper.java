/*
 * Keeps the open start drawer from reacting to drag gestures that start on the drawer fragment's
 * banner. handleTouchEvent needs every MotionEvent of a gesture in order: a DOWN inside the banner
 * locks the drawer open, and the matching UP or CANCEL unlocks it.
 */
package com.solmero.android.borrow.util;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;

import com.solmero.android.borrow.ui.main.DrawerFragment;

public class FixDrawerScrollConflictHelper {
    private DrawerFragment drawerFragment;
    private DrawerLayout drawerLayout;


    public FixDrawerScrollConflictHelper(DrawerFragment drawerFragment, DrawerLayout drawerLayout) {
        this.drawerFragment = drawerFragment;
        this.drawerLayout = drawerLayout;
    }

    /**
     * 解决轮播图与抽屉菜单滑动冲突的问题
     */
    public void handleTouchEvent(MotionEvent event) {
        // Without a fragment nothing happens, and the drawer keeps its current lock mode.
        if (drawerFragment == null) return;
        if (drawerFragment.isBannerVisible() && drawerLayout.isDrawerOpen(Gravity.START)) {
            // Masking drops the pointer-index bits, so only the action code is compared.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // 新的手势事件开始，判断是否是在banner区域
                    int[] location = drawerFragment.getBannerLocation();
                    // A negative x means no usable banner position, so the drawer is not locked.
                    // Otherwise a touch at or below the banner's top locks it: with the top at
                    // 400, a DOWN at y 420 locks and one at y 380 does not.
                    if (location[0] >= 0) {
                        if (event.getY() >= location[1]) {
                            // 当前手势在轮播图范围内，锁定DrawerLayout
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        }
                    }
                    break;
                // ACTION_UP and ACTION_CANCEL release the lock. Other actions leave it as it is.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 手势事件结束，判断当前是否已经锁定DrawerLayout
                    if (drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                        // 解除锁定
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    break;
            }
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Only passes through to the fragment and leaves the drawer's lock mode alone.
        drawerFragment.updateCreditInquiryVisibility();
    }
}
