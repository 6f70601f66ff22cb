/*
 * Builds theme-aware drawables: resolvePrimaryColor reads the theme's primary color, and
 * createTintedStateDrawable uses it to tint a two-state drawable so the enabled image shows in
 * that color and the other image in white.
 */
package com.solmero.android.imagepicker.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;

import com.solmero.android.imagepicker.R;

public class DrawableUtils {

    /**
     * Resolves R.attr.colorPrimary through the context's theme, following references because the
     * last argument is true, and returns the raw data word, which holds the ARGB value when the
     * attribute resolves to a color.
     */
    public static
    @ColorInt
    int resolvePrimaryColor(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        return tv.data;
    }

    public static Drawable createTintedStateDrawable(Context ctx, final @DrawableRes int enabled, final @DrawableRes int disable) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // Order matters: StateListDrawable and ColorStateList both take the first matching entry,
        // and the empty state set matches every state, so it must follow state_enabled or the
        // enabled image and color would never be picked.
        final int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{};

        Drawable checked = ContextCompat.getDrawable(ctx, enabled);
        Drawable uncheck = ContextCompat.getDrawable(ctx, disable);

        stateListDrawable.addState(states[0], checked);
        stateListDrawable.addState(states[1], uncheck);
        // Tint with the primary color when enabled, white otherwise.

        int[] colors = new int[2];
        colors[0] = DrawableUtils.resolvePrimaryColor(ctx);
        colors[1] = Color.WHITE;
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // The tint goes on a mutated copy built from the constant state, so it is not set on the
        // state shared with the original resource drawables; with no constant state the list
        // drawable itself is wrapped.
        Drawable.ConstantState constantState = stateListDrawable.getConstantState();
        Drawable constantCopy = DrawableCompat.wrap((constantState != null) ? constantState.newDrawable() : stateListDrawable);
        Drawable mutate = constantCopy.mutate();
        DrawableCompat.setTintList(mutate, colorStateList);
        return mutate;

    }
}
