package com.solmero.android.drprotection.widget.lockPatternView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.LockPatternUtils;
import com.solmero.android.drprotection.widget.lockPatternView.ripple.RippleDrawable;
import com.solmero.android.drprotection.widget.lockPatternView.ripple.PatternRipple;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3手势解锁视图：手指划过的格子依次连成手势，抬起时交给监听者
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        /** 正常显示 */
        Correct,
        /** 演示 */
        Animate,
        /** 手势错误 */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<LockPatternUtils.Cell> pattern);

        void onPatternDetected(List<LockPatternUtils.Cell> pattern);
    }

    private final List<LockPatternUtils.Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PatternRipple ripple;
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inProgress;
    private float progressX, progressY;
    private float cellWidth, cellHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ripple = new PatternRipple(context);
        ripple.setCallback(this);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * 隐藏轨迹：不显示划过的格子和连线
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
        ripple.setGeometry((int) cellWidth, (int) cellHeight, cellWidth, cellHeight, getPaddingLeft(), getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void hit(float x, float y) {
        progressX = x;
        progressY = y;
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        if (row >= 0 && row < 3 && column >= 0 && column < 3 && !drawn[row][column]
                && Math.hypot(x - centerX(column), y - centerY(row)) < Math.min(cellWidth, cellHeight) * 0.35f) {
            if (!pattern.isEmpty()) {
                // 跨过的中间格子也算划过，例如0到2经过1
                LockPatternUtils.Cell last = pattern.get(pattern.size() - 1);
                int dRow = row - last.row;
                int dColumn = column - last.column;
                if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                    int middleRow = last.row + dRow / 2;
                    int middleColumn = last.column + dColumn / 2;
                    if (!drawn[middleRow][middleColumn]) {
                        addCell(new LockPatternUtils.Cell(middleRow, middleColumn));
                    }
                }
            }
            addCell(new LockPatternUtils.Cell(row, column));
        }
        invalidate();
    }

    private void addCell(LockPatternUtils.Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (!inStealthMode) {
            ripple.showRipple(cell, true);
        }
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth;
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int normal = ContextCompat.getColor(getContext(), R.color.drPrimary);
        int color = displayMode == DisplayMode.Wrong
                ? ContextCompat.getColor(getContext(), R.color.drprotection_unlock_failed) : normal;
        float radius = Math.min(cellWidth, cellHeight) * 0.3f;
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean lit = drawn[row][column] && showPath;
                cellPaint.setColor(lit ? color : normal);
                cellPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX(column), centerY(row), radius, cellPaint);
                if (lit) {
                    cellPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3, cellPaint);
                }
            }
        }
        if (showPath && !pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                LockPatternUtils.Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (inProgress) {
                path.lineTo(progressX, progressY);
            }
            pathPaint.setColor(color);
            canvas.drawPath(path, pathPaint);
        }
        ripple.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who instanceof RippleDrawable || super.verifyDrawable(who);
    }
}
