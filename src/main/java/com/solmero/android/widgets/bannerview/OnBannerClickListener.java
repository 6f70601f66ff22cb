package com.solmero.android.widgets.bannerview;

/**
 * Told which banner was tapped.
 */
public interface OnBannerClickListener {
    /**
     * index is the position in the list given to BannerView.setImageUrls.
     */
    void onBannerClick(int index);
}
