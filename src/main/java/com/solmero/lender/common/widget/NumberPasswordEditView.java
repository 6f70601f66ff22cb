/*
 * Numeric input for a six-digit code that draws a rounded border split into six cells, with one
 * filled dot per entered character. initView fixes the input type, the length limit and the
 * paints. onMeasure works out the size and cell width, then computeLayout precomputes the border
 * rectangle, divider lines and dot centers that onDraw reuses. onDraw does not call the
 * superclass, so the dots stand in for the text. onTouchEvent passes only the up event on, moved
 * to the right edge.
 */
package com.solmero.lender.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solmero.android.widgets.R;

public class NumberPasswordEditView extends AppCompatEditText {

    public NumberPasswordEditView(Context context) {
        super(context);
        initView();
    }

    public NumberPasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NumberPasswordEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private int viewWidth;
    private int viewHeight;
    private int cornerRadius; //圆角
    private float strokeWidth;
    private Paint borderPaint;

    private int cellWidth; //分割的小区域宽度
    private RectF borderRect;
    /**
     * Five vertical lines, four floats each (x0, y0, x1, y1), in the layout drawLines expects.
     */
    private float[] dividerLines;

    private float[] dotCenters;
    private int dotRadius;
    private float centerY;
    private Paint dotPaint;

    private void initView() {
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits input to six characters, one per cell and dot.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.setTextIsSelectable(false);

        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.drw_radius);
        strokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.drw_strokeWidth);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.AT_MOST) {
            // With AT_MOST height, the height follows the width: a width of 600 gives a height of
            // 100.
            viewHeight = viewWidth / 6;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            if (viewWidth > viewHeight * 6) {
                // Otherwise, with AT_MOST width, the width is cut to six square cells: a height of
                // 80 and a width of 600 give 480.
                viewWidth = viewHeight * 6;
            }
        }

        cellWidth = viewWidth / 6;
        // Integer division: a 100-pixel cell gives 100 / 3 = 33, then 33 / 2 = 16.
        dotRadius = cellWidth / 3 / 2;
        setMeasuredDimension(viewWidth, viewHeight);

        computeLayout();
    }

    /**
     * calculate layout
     */
    private void computeLayout() {
        // Inset by half the stroke so the stroke stays inside the view.
        borderRect = new RectF(0 + strokeWidth / 2, 0 + strokeWidth / 2, viewWidth - strokeWidth / 2,
                viewHeight - strokeWidth / 2);
        dividerLines = new float[20];
        for (int i = 0; i < 5; i++) {
            // Dividers sit at the cell boundaries: with 100-pixel cells, at x = 100, 200, 300, 400
            // and 500.
            dividerLines[i * 4] = cellWidth * (i + 1);
            dividerLines[i * 4 + 1] = 0;
            dividerLines[i * 4 + 2] = cellWidth * (i + 1);
            dividerLines[i * 4 + 3] = viewHeight;
        }

        dotCenters = new float[6];
        for (int i = 0; i < 6; i++) {
            // Each dot is centered in its cell: 50, 150, and so on up to 550 for 100-pixel cells.
            dotCenters[i] = (i + 0.5f) * cellWidth;
        }
        centerY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        canvas.drawLines(dividerLines, borderPaint);

        // The i < 6 check keeps the index within dotCenters.
        for (int i = 0; i < getText().length() && i < 6; i++) {
            canvas.drawCircle(dotCenters[i], centerY, dotRadius, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Move the touch to the right edge so the cursor stays at the end
            event.setLocation(getWidth(), event.getY());
            boolean handled = super.onTouchEvent(event);
            return handled;
        }
        // Every event other than ACTION_UP is consumed here without reaching the EditText's own
        // handling.
        return true;
    }
}
