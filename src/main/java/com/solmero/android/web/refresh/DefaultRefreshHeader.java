/*
 * Makes a pull-to-refresh header that slides by changing its LinearLayout top margin: it is hidden
 * at -headerHeight and fully shown at 0. onPull moves the margin by a damped drag distance and
 * swaps the tip text. onRelease either animates the header back out of sight or starts refreshing,
 * which sets the refreshing flag and calls the listener; onRefreshComplete hides the progress bar
 * and animates the header away again. createView must run before the other view methods, since the
 * view fields stay null until then, and the view must sit in a LinearLayout, because its params
 * are cast to LinearLayout.LayoutParams.
 */
package com.solmero.android.web.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.web.R;

public class DefaultRefreshHeader implements IRefreshHeader{
    protected Context context;
    protected View headerView;
    protected ProgressBar progressBar;
    protected TextView tipText;

    protected OnHeaderRefreshListener refreshListener;
    protected boolean refreshing;

    protected int headerHeight;

    public DefaultRefreshHeader(Context context) {
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        // Pixel height from the dimension resource, truncated to int; it is both the hidden offset
        // and the animated view height.
        headerHeight = (int) context.getResources().getDimension(R.dimen.drweb_refresh_header_height);
    }

    @Override
    public View createView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.drweb_refresh_header, null, false);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
        tipText = (TextView) headerView.findViewById(R.id.tvRefreshView);
        return headerView;
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void setRefreshListener(OnHeaderRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void onPull(int deltaY) {
        int topMargin = applyPullOffset(deltaY);
        // The text depends on the margin range: strictly between -headerHeight and 0 shows the
        // pull hint, above 0 shows the release hint, and exactly 0 or -headerHeight leaves the
        // text as it was.
        if (topMargin < 0 && topMargin > -headerHeight) {
            tipText.setText(context.getString(R.string.drweb_refresh_pull));
        } else if (topMargin > 0) {
            tipText.setText(context.getString(R.string.drweb_refresh_release));
        }
    }

    @Override
    public void onRelease() {
        // A margin of 0 or more (header fully shown) counts as pulled far enough to refresh.
        if (getTopMargin() < 0) {
            resetHeader();
        } else {
            startRefreshing();
        }
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onRefreshComplete() {
        progressBar.setVisibility(View.GONE);
        tipText.setText(context.getString(R.string.drweb_refresh_complete));
        refreshing = false;
        animateTopMargin(-headerHeight);
    }

    private void startRefreshing() {
        refreshing = true;
        progressBar.setVisibility(View.VISIBLE);
        tipText.setText(context.getString(R.string.drweb_refreshing));
        animateTopMargin(0);
        // The listener is told after the header has started animating into view; refreshing stays
        // true until onRefreshComplete or a reset.
        if (refreshListener != null) refreshListener.onHeaderRefresh();
    }

    private void resetHeader() {
        refreshing = false;
        animateTopMargin(-headerHeight);
    }

    private int getTopMargin() {
        return ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    private int applyPullOffset(int deltaY) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // the header follows the finger at a damped rate, never above its own height
        float topMargin = params.topMargin + deltaY * 0.4f;
        // Clamps to the measured view height rather than headerHeight; e.g. margin -100 with delta
        // -300 gives -220, clamped to -100 for a 100 px view.
        if (topMargin < -headerView.getHeight()) topMargin = -headerView.getHeight();
        // The int cast truncates toward zero, so -80.6 becomes -80.
        params.topMargin = (int) topMargin;
        headerView.setLayoutParams(params);
        headerView.invalidate();
        return params.topMargin;
    }

    private void animateTopMargin(int endValue) {
        // Runs from the current margin to endValue over 500 ms; a later call starts a second
        // animator without stopping the first.
        ValueAnimator animator = ValueAnimator.ofInt(((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin, endValue);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame replaces the params with fresh MATCH_PARENT by headerHeight params,
                // so any other fields of the previous params are dropped.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
                params.topMargin = (int) animation.getAnimatedValue();
                headerView.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
