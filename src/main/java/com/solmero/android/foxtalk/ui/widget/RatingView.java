/*
 * Displays a row of star images filled up to the current rating, and lets the user set the rating
 * by tapping a star. initAttributes reads drawables, counts, sizes and margins from XML
 * attributes, then creates one ImageView per star, tagged with its 1-based position. A tap goes
 * through onClick, which takes the rating from the tag, repaints through updateStars and notifies
 * the listener with fromUser true. setRating does the same from code with fromUser false, and only
 * when the value changes. While isIndicator is set, touches are intercepted so the stars receive
 * no clicks.
 */
package com.solmero.android.foxtalk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmero.android.foxtalk.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RatingView extends LinearLayout implements View.OnClickListener, Rating {
    public interface OnRatingChangeListener {
        /**
         * 评星改变
         */
        void onRatingChanged(RatingView ratingView, int newRating, boolean fromUser);
    }

    /**星的总数*/
    private int numStars;
    /** 初始化评星个数*/
    private int rating;
    /**
     * Image for an unfilled star; all empty stars share this one instance.
     */
    private Drawable normalDrawable;
    /**
     * Image for a filled star, shared by all filled stars.
     */
    private Drawable progressDrawable;
    /** 是否为只读*/
    private boolean isIndicator;

    /**
     * A value of 0 means WRAP_CONTENT in generateDefaultLayoutParams.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemMarginLeft;
    private int itemMarginRight;

    private OnRatingChangeListener listener;

    public RatingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatingView);

        normalDrawable = ta.getDrawable(R.styleable.RatingView_normalDrawable);
        if (normalDrawable == null) {
            normalDrawable = new ColorDrawable(Color.parseColor("#000000"));
        }

        progressDrawable = ta.getDrawable(R.styleable.RatingView_progressDrawable);
        if (progressDrawable == null) {
            progressDrawable = new ColorDrawable(Color.parseColor("#ff0000"));
        }

        numStars = ta.getInt(R.styleable.RatingView_numStars, 5);
        rating = ta.getInt(R.styleable.RatingView_rating, 5);
        // Clamped so that the defaults of 5 and 5 fill every star; a negative value fills none.
        if (rating > numStars) {
            rating = numStars;
        }

        isIndicator = ta.getBoolean(R.styleable.RatingView_isIndicator, false);

        // These sizes and margins must be read before the star views are created, because
        // generateDefaultLayoutParams uses them.
        itemWidth = ta.getDimensionPixelOffset(R.styleable.RatingView_itemWidth, 0);
        itemHeight = ta.getDimensionPixelOffset(R.styleable.RatingView_itemHeight, 0);

        // The default margin is 1dp converted to pixels and truncated, for example 3 px at a
        // density of 3.0.
        itemMarginLeft = ta.getDimensionPixelOffset(R.styleable.RatingView_itemMarginLeft,  (int)dpToPx(getContext(), 1));
        itemMarginRight = ta.getDimensionPixelOffset(R.styleable.RatingView_itemMarginRight, (int)dpToPx(getContext(), 1));

        //numStars
        for (int i = 0; i < numStars; i++) {
            ImageView view = new ImageView(getContext());
            // The tag is the rating that a tap on this star sets; onClick reads it back.
            view.setTag(i + 1);
            view.setOnClickListener(this);
            // addViewInLayout adds the view without requesting a new layout pass while the view is
            // still being built.
            addViewInLayout(view, i, generateDefaultLayoutParams());
            if ((i + 1) <= rating) {
                view.setImageDrawable(progressDrawable);
            } else {
                view.setImageDrawable(normalDrawable);
            }
        }

        ta.recycle();
    }

    @Override
    public LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // For example, itemWidth 0 and itemHeight 48 give WRAP_CONTENT x 48 px.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                itemWidth == 0 ? LayoutParams.WRAP_CONTENT : itemWidth,
                itemHeight == 0 ? LayoutParams.WRAP_CONTENT : itemHeight);
        layoutParams.leftMargin = itemMarginLeft;
        layoutParams.rightMargin = itemMarginRight;
        return layoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touches away from the star children, so onClick never fires;
        // setRating still works.
        return isIndicator;
    }

    /**
     * 获取评星
     */
    public int getRating() {
        return rating;
    }

    public void setIsIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    private void updateStars() {
        // Stars at indexes 0 to rating-1 are filled, so a rating of 3 fills indexes 0, 1 and 2,
        // and a rating of 0 fills none.
        final int selectIndex = rating - 1;
        for (int i = 0; i < numStars; i++) {
            // Assumes the first numStars children are the star ImageViews created in
            // initAttributes, in order.
            ImageView view = (ImageView) getChildAt(i);
            if (i <= selectIndex) {
                view.setImageDrawable(progressDrawable);
            } else {
                view.setImageDrawable(normalDrawable);
            }
        }
    }

    /**
     * 设置评星
     */
    public void setRating(int newRating) {
        // An unchanged value skips the redraw and the callback; a value above numStars fills every
        // star.
        if (rating != newRating) {
            rating = newRating;
            updateStars();
            if (listener != null) {
                listener.onRatingChanged(this, rating, false);
            }
        }
    }

    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 设置评星改变监听
     */
    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Unlike setRating, tapping the star that is already current still fires the listener.
        rating = (Integer) v.getTag();
        updateStars();
        if (listener != null) {
            listener.onRatingChanged(this, rating, true);
        }
    }
}
