package com.solmero.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import java.io.InputStream;

/**
 * 下拉刷新头部: 下拉时显示 pullAnimation, 刷新时播放 refreshAnimation (Lottie json, 可换肤)
 */
public class LenderAnimationRefreshHeaderView extends LottieAnimationView {
    private final LenderAnimationRefreshHeaderViewSkinHelper skinHelper;
    private LottieComposition pullAnimation;
    private LottieComposition refreshAnimation;

    public LenderAnimationRefreshHeaderView(Context context) {
        this(context, null);
    }

    public LenderAnimationRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new LenderAnimationRefreshHeaderViewSkinHelper(this);
        skinHelper.loadFromAttributes(context, attrs, 0);
        skinHelper.applySkin();
    }

    void setPullAnimationStream(InputStream stream) {
        pullAnimation = LottieCompositionFactory.fromJsonInputStreamSync(stream, null).getValue();
        setRefreshing(false);
    }

    void setRefreshAnimationStream(InputStream stream) {
        refreshAnimation = LottieCompositionFactory.fromJsonInputStreamSync(stream, null).getValue();
    }

    public void setRefreshing(boolean refreshing) {
        LottieComposition composition = refreshing ? refreshAnimation : pullAnimation;
        if (composition == null) return;
        setComposition(composition);
        setRepeatCount(refreshing ? LottieDrawable.INFINITE : 0);
        if (refreshing) playAnimation();
    }
}
