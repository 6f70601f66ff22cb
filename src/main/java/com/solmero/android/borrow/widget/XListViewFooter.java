/*
 * Holds the load-more footer: a centred spinning loading icon inside a LinearLayout. `XListView`
 * drives it with `setState`. State 2 shows the icon and starts a lazily loaded rotation animation,
 * and every other state stops the animation and hides the icon. The icon's bottom margin can also
 * be read and set.
 */
package com.solmero.android.borrow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmero.android.borrow.R;

public class XListViewFooter extends LinearLayout {

    private ImageView loadingIcon;

    /**
     * 菊花的旋转动画
     */
    private Animation rotateAnimation = null;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 1: ready, 2: loading, other: idle
    public void setState(int state) {
        if (state == 1) {
            stopLoadingAnimation();
        } else if (state == 2) {
            startLoadingAnimation();
        } else {
            stopLoadingAnimation();
        }
    }

    /**
     * Reads the icon's bottom margin, which `initView` sets to the `p` dimension.
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) loadingIcon.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 设置Footer距离底部的高度
     */
    public void setBottomMargin(int bottomMargin) {
        // Negative margins are ignored, leaving the previous margin.
        if (bottomMargin < 0) return;
        LayoutParams lp = (LayoutParams) loadingIcon.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        loadingIcon.setLayoutParams(lp);
    }

    public void stopLoading() {
        stopLoadingAnimation();
    }

    /**
     * Hides the icon without cancelling any running animation.
     */
    public void hideLoading() {
        loadingIcon.setVisibility(View.GONE);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);

        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.icon_loading);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The same dimension is used as top and bottom margin, so the icon is padded evenly.
        int padding = getResources().getDimensionPixelSize(R.dimen.p);

        params.setMargins(0, padding, 0, padding);
        addView(loadingIcon, params);
    }


    /**
     * The animation is loaded once on first use and reused: 1000ms linear, repeating indefinitely.
     */
    protected void startLoadingAnimation() {
        loadingIcon.setVisibility(View.VISIBLE);
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.INFINITE);
            rotateAnimation.setRepeatCount(Animation.INFINITE);

        }
        loadingIcon.startAnimation(rotateAnimation);

    }

    protected void stopLoadingAnimation() {
        // Before the first start there is no animation, so the icon's visibility is left
        // unchanged.
        if (rotateAnimation == null) return;
        rotateAnimation.cancel();
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
    }
}
