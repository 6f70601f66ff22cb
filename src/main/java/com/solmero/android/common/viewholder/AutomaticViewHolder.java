package com.solmero.android.common.viewholder;

import android.view.View;

/**
 * View holder whose {@link Res} fields are bound from its root view on construction.
 */
public class AutomaticViewHolder {
    private final View rootView;

    public AutomaticViewHolder(View rootView) {
        this.rootView = rootView;
        AutomaticViewHolderUtil.bind(this, rootView);
    }

    public View getRootView() {
        return rootView;
    }
}
