package com.solmero.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.RawRes;
import android.util.AttributeSet;

import skin.support.content.res.SkinCompatResources;
import skin.support.helper.SkinCompatBackgroundHelper;

/**
 * Holds the raw ids of the header's pull and refresh animations and pushes their streams to the
 * view when applySkin() runs.
 */
class LenderAnimationRefreshHeaderViewSkinHelper extends SkinCompatBackgroundHelper implements LenderAnimationRefreshHeaderViewSkinSupportable {
    private final LenderAnimationRefreshHeaderView headerView;

    @RawRes
    private int pullAnimationRes;
    @RawRes
    private int refreshAnimationRes;

    public LenderAnimationRefreshHeaderViewSkinHelper(LenderAnimationRefreshHeaderView headerView) {
        super(headerView);
        this.headerView = headerView;
    }

    @Override
    public void loadFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(context, attrs, defStyleAttr);

        // An attribute that is missing reads as 0, and applySkin() skips any id of 0.
        TypedArray ta = headerView.getContext().obtainStyledAttributes(attrs, R.styleable.LenderAnimationRefreshHeaderView, defStyleAttr, 0);
        pullAnimationRes = ta.getResourceId(R.styleable.LenderAnimationRefreshHeaderView_pullAnimation, 0);
        refreshAnimationRes = ta.getResourceId(R.styleable.LenderAnimationRefreshHeaderView_refreshAnimation, 0);
        ta.recycle();
    }

    /**
     * Stores the id before calling applySkin(), so the new value is in place when applySkin() runs.
     */
    public void setPullAnimationRes(@RawRes int resId) {
        pullAnimationRes = resId;
        applySkin();
    }

    public void setRefreshAnimationRes(@RawRes int resId) {
        refreshAnimationRes = resId;
        applySkin();
    }

    @Override
    public void applySkin() {
        super.applySkin();

        // Resolve the skinned resource ids and push the animation streams to the view
        pullAnimationRes = checkResourceId(pullAnimationRes);
        // The stored id is replaced by the resolved one; 0 leaves the view's current stream
        // unchanged.
        if (pullAnimationRes != 0) {
            headerView.setPullAnimationStream(SkinCompatResources.openRawResource(headerView.getContext(), pullAnimationRes));
        }

        refreshAnimationRes = checkResourceId(refreshAnimationRes);
        if (refreshAnimationRes != 0) {
            headerView.setRefreshAnimationStream(SkinCompatResources.openRawResource(headerView.getContext(), refreshAnimationRes));
        }
    }
}
