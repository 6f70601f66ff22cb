package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 背景着色: 读取 android:backgroundTint / backgroundTintMode, 并把着色应用到 View 的背景上
 */
public class BackgroundTintHelper {
    private final View view;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode;

    public BackgroundTintHelper(View view) {
        this.view = view;
    }

    public void init(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs,
                new int[]{android.R.attr.backgroundTint, android.R.attr.backgroundTintMode}, defStyleAttr, 0);
        tintList = a.getColorStateList(0);
        int mode = a.getInt(1, -1);
        a.recycle();
        if (mode == 3) tintMode = PorterDuff.Mode.SRC_OVER;
        else if (mode == 5) tintMode = PorterDuff.Mode.SRC_IN;
        else if (mode == 9) tintMode = PorterDuff.Mode.SRC_ATOP;
        else if (mode == 14) tintMode = PorterDuff.Mode.MULTIPLY;
        else if (mode == 15) tintMode = PorterDuff.Mode.SCREEN;
        applySupportBackgroundTint();
    }

    public ColorStateList getSupportBackgroundTintList() {
        return tintList;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return tintMode;
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        tintList = tint;
        applySupportBackgroundTint();
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        tintMode = mode;
        applySupportBackgroundTint();
    }

    public void onSetBackgroundDrawable(Drawable background) {
        applySupportBackgroundTint();
    }

    public void onSetBackgroundResource(int resId) {
        applySupportBackgroundTint();
    }

    public void applySupportBackgroundTint() {
        Drawable background = view.getBackground();
        if (background == null || tintList == null) return;
        Drawable wrapped = DrawableCompat.wrap(background).mutate();
        DrawableCompat.setTintList(wrapped, tintList);
        if (tintMode != null) DrawableCompat.setTintMode(wrapped, tintMode);
        wrapped.setState(view.getDrawableState());
        if (wrapped != background) view.setBackgroundDrawable(wrapped);
    }
}
