/*
 * A LinearLayout that lets its background be tinted with a color state list and a blend mode by
 * passing every background change and tint setting to a BackgroundTintHelper. The first three
 * constructors chain into the four-argument one, which builds the helper only after the
 * LinearLayout constructor has returned. The overrides may be reached from inside that super
 * constructor, before tintHelper is assigned, so each one checks the helper for null. When there
 * is no helper, the tint setters do nothing and the tint getters return null.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.BackgroundTintHelper;
import unnamed.BackgroundTintTarget;

public class AppCompatLinearLayout extends LinearLayout implements BackgroundTintTarget {

    private BackgroundTintHelper tintHelper;

    public AppCompatLinearLayout(Context context) {
        this(context, null);
    }

    public AppCompatLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.layout);
    }

    public AppCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AppCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        tintHelper = new BackgroundTintHelper(this);
        // The helper reads the tint attributes from attrs using the same defStyleAttr as the
        // layout, so it must exist before init runs.
        tintHelper.init(attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        // Super runs first so that the drawable state is updated before the helper reapplies the
        // tint for that state.
        super.drawableStateChanged();

        if (tintHelper != null) {
            tintHelper.applySupportBackgroundTint();
        }
    }

    @Override
    public ColorStateList getSupportBackgroundTintList() {
        return tintHelper != null ? tintHelper.getSupportBackgroundTintList() : null;
    }

    @Override
    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return tintHelper != null ? tintHelper.getSupportBackgroundTintMode() : null;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The helper is told about a background only after super has installed it, so it can tint
        // the drawable now in place.
        super.setBackgroundDrawable(background);

        if (tintHelper != null) {
            tintHelper.onSetBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        // A resource id is passed on as well, because super loads the drawable itself and the
        // helper would otherwise not know which resource was set.
        super.setBackgroundResource(resId);

        if (tintHelper != null) {
            tintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (tintHelper != null) {
            tintHelper.setSupportBackgroundTintList(tint);
        }
    }

    @Override
    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (tintHelper != null) {
            tintHelper.setSupportBackgroundTintMode(tintMode);
        }
    }
}
