/*
 * Draws a vertical step indicator: a dot on a vertical line, with one or two text labels to its
 * right. The layout is chosen by `mode`, read from XML attributes along with the two labels.
 * `initialize` runs from every constructor and prepares the paints and colours. `onMeasure` uses
 * the size from the spec, falling back to 100dp by 200dp under AT_MOST. `onDraw` then places the
 * dot, line and labels from the view's height and left padding.
 */
package com.solmero.android.borrow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;

/**
 * Paints are reused on every draw, so `onDraw` changes the colour and style of `linePaint` before
 * using it.
 */
public class StepProgressView extends View {

    private Paint linePaint;

    private Paint textPaint;

    // 填充时的颜色值
    private int activeColor;

    // 空白区域的颜色值
    private int dividerColor;

    /**
     * Selects the layout in `onDraw`: 0 puts one coloured dot at mid-height, 1 puts one
     * divider-coloured dot at the bottom, and 2 puts two divider-coloured dots 30dp apart. Any
     * other value draws nothing.
     */
    private int mode = 0;

    private String firstText = "";
    private String secondText = "";

    public StepProgressView(Context context) {
        super(context);
        initialize(context, null);
    }

    public StepProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public StepProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @TargetApi(21)
    public StepProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Reads `mode` and both labels only when XML attributes are present; code-created views keep
     * mode 0 and empty labels. The TypedArray is recycled before the paints are built.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StepProgressView);
            mode = array.getInt(R.styleable.StepProgressView_mode, 0);
            // TypedArray.getString returns null for an unset attribute, in which case the
            // empty-string default is kept.
            firstText = array.getString(R.styleable.StepProgressView_text0);
            secondText = array.getString(R.styleable.StepProgressView_text1);
            if (firstText == null) firstText = "";
            if (secondText == null) secondText = "";
            array.recycle();
        }

        linePaint = new Paint();
        // Colours are resolved once here, so later theme or resource changes do not reach an
        // existing view.
        activeColor = context.getResources().getColor(R.color.C11);
        dividerColor = context.getResources().getColor(R.color.main_divider);
        textPaint = new Paint();
        // Text size and colour are shared by every label in every mode.
        textPaint.setTextSize(getResources().getDimension(R.dimen.S10));
        textPaint.setColor(context.getResources().getColor(R.color.C8));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int preferred = Utils.instance.dpToPx(getContext(), 100.0F);
        return getMeasurement(measureSpec, preferred);
    }

    private int measureHeight(int measureSpec) {
        int preferred = Utils.instance.dpToPx(getContext(), 200.0F);
        return getMeasurement(measureSpec, preferred);
    }

    /**
     * Resolves one dimension from its MeasureSpec. For example, AT_MOST 500 with a preferred 300
     * gives 300, while EXACTLY 500 gives 500.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement;

        switch (MeasureSpec.getMode(measureSpec)) {
            // UNSPECIFIED is handled like EXACTLY, so an unbounded spec yields its given size,
            // which may be 0, rather than the preferred size.
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                // Use the size given by the spec.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }

        return measurement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 0) {
            // 一个步骤
            int mid = getHeight() / 2;
            linePaint.setColor(activeColor);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setAntiAlias(true);
            // The radius is half the pixel size of 7dp, using integer division; if `dpToPx`
            // returns 21, r is 10.
            int r = Utils.instance.dpToPx(getContext(), 7.0F) / 2;
            canvas.drawCircle(getPaddingLeft() + r, mid, Utils.instance.dpToPx(getContext(), 7.0F) / 2, linePaint);
            // The line spans the full height through the dot's centre, which sits one radius in
            // from the left padding.
            canvas.drawLine(getPaddingLeft() + r, 0, getPaddingLeft() + r, getHeight(), linePaint);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Shifts the baseline so the text box is centred on `mid`. With top -30 and bottom 8,
            // the offset is 38/2 - 8 = 11, so the box spans mid-19 to mid+19.
            float baseline = mid + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            // Labels start 25dp right of the dot's right edge, that is left padding plus one
            // diameter plus 25dp; all three modes use this x.
            canvas.drawText(firstText, getPaddingLeft() + r * 2 + Utils.instance.dpToPx(getContext(), 25.0F), baseline, textPaint);
        } else if (mode == 1) {
            // 中间步骤
            int r = Utils.instance.dpToPx(getContext(), 7.0F) / 2;
            // The dot's bottom edge touches the view's bottom edge.
            int y0 = getHeight() - r;

            linePaint.setColor(dividerColor);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setAntiAlias(true);
            canvas.drawCircle(getPaddingLeft() + r, y0, r, linePaint);
            canvas.drawLine(getPaddingLeft() + r, 0, getPaddingLeft() + r, getHeight(), linePaint);

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The baseline is raised by the gap between the font's bottom and its descent, so the
            // label sits at the bottom of the view beside the dot.
            float bottomGap = fontMetrics.bottom - fontMetrics.descent;

            canvas.drawText(firstText, getPaddingLeft() + r * 2 + Utils.instance.dpToPx(getContext(), 25.0F), getHeight() - bottomGap, textPaint);
        } else if (mode == 2) {
            // 2个步骤的细节
            int r = Utils.instance.dpToPx(getContext(), 7.0F) / 2;
            int y0 = getHeight() - r;

            linePaint.setColor(dividerColor);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setAntiAlias(true);
            canvas.drawCircle(getPaddingLeft() + r, y0, r, linePaint);

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Same centring offset as mode 0; it is applied to the upper dot further down.
            float baselineOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            // Puts `secondText`'s baseline one descent above the bottom, so its descenders end at
            // the view's bottom edge.
            canvas.drawText(secondText, getPaddingLeft() + r * 2 + Utils.instance.dpToPx(getContext(), 25.0F), getHeight() - fontMetrics.descent, textPaint);

            // The upper dot sits 30dp above the lower one, and firstText is centred on it using
            // the offset baselineOffset.
            y0 = (getHeight() - r) - Utils.instance.dpToPx(getContext(), 30.0F);
            canvas.drawCircle(getPaddingLeft() + r, y0, r, linePaint);
            canvas.drawText(firstText, getPaddingLeft() + r * 2 + Utils.instance.dpToPx(getContext(), 25.0F), y0 + baselineOffset, textPaint);

            // The line is drawn last, in the same colour, over both dots.
            canvas.drawLine(getPaddingLeft() + r, 0, getPaddingLeft() + r, getHeight(), linePaint);
        }
    }
}
