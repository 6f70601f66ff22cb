package com.solmero.android.ocr.utils;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;

public class ViewUtils {

    public static View findView(Activity activity, @IdRes int id) {
        return activity.findViewById(id);
    }
}
