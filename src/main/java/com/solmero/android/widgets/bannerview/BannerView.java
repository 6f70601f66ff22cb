package com.solmero.android.widgets.bannerview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmero.android.widgets.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：按URL加载图片，可自动翻页，点击时回调所点的序号。
 */
public class BannerView extends FrameLayout {
    /**
     * Milliseconds each banner stays before auto play turns to the next one.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final List<String> imageUrls = new ArrayList<>();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private OnBannerClickListener onBannerClickListener;
    private boolean autoPlayEnabled;
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageUrls(List<String> urls) {
        imageUrls.clear();
        imageUrls.addAll(urls);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public void setBannerScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            ((ImageView) viewPager.getChildAt(i)).setScaleType(scaleType);
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        onBannerClickListener = listener;
    }

    /**
     * When disabled, startAutoPlay does nothing.
     */
    public void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
        if (!enabled) {
            stopAutoPlay();
        }
    }

    public void startAutoPlay() {
        removeCallbacks(autoPlay);
        if (autoPlayEnabled) {
            postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            NetImageView imageView = new NetImageView(container.getContext());
            imageView.setScaleType(scaleType);
            imageView.setImageUrl(imageUrls.get(position));
            imageView.setOnClickListener(v -> {
                if (onBannerClickListener != null) {
                    onBannerClickListener.onBannerClick(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
