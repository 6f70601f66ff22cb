/*
 * Moves a ViewPager forward one page on a fixed interval, wrapping from the last page to the
 * first. Any page selection, manual or automatic, stops and restarts the timer, so a swipe gives
 * the user a full interval before the next automatic move. The switch runnable posts itself again
 * on a Handler tied to the Looper of the thread that built the helper, and startAutoScroll and
 * stopAutoScroll add or remove that posted runnable.
 */
package com.solmero.android.account.utils;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class BannerSwitchHelper implements ViewPager.OnPageChangeListener {
    /**
     * Keeps startAutoScroll from posting a second runnable while one is already scheduled.
     */
    private boolean autoScrolling = false;
    private int intervalMillis = 5 * 1000;
    /**
     * Next page to show, taken from the pager each time scrolling starts.
     */
    private int currentPosition = 0;

    private Handler handler = new Handler();
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            currentPosition++;
            // Wraps past the end. With 3 pages, position 2 becomes 3 and then 3 - 3 = 0.
            if (currentPosition > pagerAdapter.getCount() - 1) {
                currentPosition = currentPosition - pagerAdapter.getCount();
            }
            viewPager.setCurrentItem(currentPosition, true);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public BannerSwitchHelper(@NonNull ViewPager viewPager, @NonNull PagerAdapter pagerAdapter) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.viewPager.addOnPageChangeListener(this);
    }

    public void startAutoScroll() {
        // With fewer than two pages there is nothing to rotate, and autoScrolling stays false.
        if (pagerAdapter.getCount() <= 1) {
            return;
        }
        if (!autoScrolling) {
            autoScrolling = true;
            // Resynchronises with the pager, so the cycle continues from the page the user swiped
            // to.
            currentPosition = viewPager.getCurrentItem();
            handler.postDelayed(switchRunnable, intervalMillis);
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(switchRunnable);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        stopAutoScroll();
        startAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
