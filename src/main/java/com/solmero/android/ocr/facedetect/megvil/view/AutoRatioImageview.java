/*
 * Sizes an ImageView from one measured side plus an aspect ratio. When the ratio attribute is
 * negative (its default is -1), the drawable's intrinsic aspect is used, or normal ImageView
 * measuring if there is no drawable. A set ratio is treated as height divided by width. The prefer
 * attribute picks which side is kept, and only the two-argument constructor reads either
 * attribute.
 */
package com.solmero.android.ocr.facedetect.megvil.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solmero.android.ocr.facedetect.megvil.R;

public class AutoRatioImageview extends ImageView {
    /**
     * Any prefer value other than this one keeps the height and derives the width.
     */
    private static final int PREFER_WIDTH = 0;

    private float ratio = -1;
    private int prefer = PREFER_WIDTH;

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (attributes != null) {
            ratio = attributes.getFloat(R.styleable.AutoRatioImageView_ratio, -1);
            prefer = attributes.getInt(R.styleable.AutoRatioImageView_prefer, PREFER_WIDTH);
            attributes.recycle();
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken from the specs whatever their mode, so an unspecified spec feeds its raw
        // size into the calculation.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (ratio < 0) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int drawableWidth = getDrawable().getIntrinsicWidth();
                int drawableHeight = getDrawable().getIntrinsicHeight();
                if (prefer == PREFER_WIDTH) {
                    // Multiplying before dividing keeps integer precision: a 300 px width with a
                    // 400 by 200 drawable gives 300 * 200 / 400 = 150.
                    int calculatedHeight = width * drawableHeight / drawableWidth;
                    setMeasuredDimension(width, calculatedHeight);
                } else {
                    int calculatedWidth = height * drawableWidth / drawableHeight;
                    setMeasuredDimension(calculatedWidth, height);
                }
            }
        } else {
            if (prefer == PREFER_WIDTH) {
                // A ratio of 0.5 with a 300 px width gives a height of 150, and the cast drops any
                // fraction.
                int calculatedHeight = (int) (width * ratio);
                setMeasuredDimension(width, calculatedHeight);
            } else {
                // The same ratio from the other side: a height of 150 / 0.5 gives a width of 300.
                int calculatedWidth = (int) (height / ratio);
                setMeasuredDimension(calculatedWidth, height);
            }
        }
    }
}
