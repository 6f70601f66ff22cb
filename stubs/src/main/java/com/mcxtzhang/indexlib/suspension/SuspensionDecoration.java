/*
 * A small replacement of IndexBar's SuspensionDecoration (com.mcxtzhang.indexlib) for this
 * project: a RecyclerView decoration that draws a section title above the first item of each
 * section, and keeps the title of the top section floating at the top of the list.
 */
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<? extends ISuspensionInterface> datas;
    private int titleHeight;
    private int colorTitleBg = 0xFFEEEEEE;
    private int colorTitleFont = 0xFF666666;
    private int headerViewCount;
    private final int paddingLeft;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int color) {
        colorTitleBg = color;
        return this;
    }

    public SuspensionDecoration setColorTitleFont(int color) {
        colorTitleFont = color;
        return this;
    }

    public SuspensionDecoration setTitleFontSize(int px) {
        paint.setTextSize(px);
        return this;
    }

    /** The rows of the list that come before the first item. */
    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        return this;
    }

    private ISuspensionInterface item(int position) {
        return datas != null && position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    private boolean startsSection(int position) {
        ISuspensionInterface item = item(position);
        if (item == null || !item.isShowSuspension() || item.getSuspensionTag() == null) {
            return false;
        }
        ISuspensionInterface previous = item(position - 1);
        return previous == null || !item.getSuspensionTag().equals(previous.getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerViewCount;
        outRect.set(0, startsSection(position) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child) - headerViewCount;
            if (startsSection(position)) {
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(canvas, parent, bottom - titleHeight, item(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0)) - headerViewCount;
        ISuspensionInterface item = item(position);
        if (item != null && item.isShowSuspension() && item.getSuspensionTag() != null) {
            drawTitle(canvas, parent, parent.getPaddingTop(), item.getSuspensionTag());
        }
    }

    private void drawTitle(Canvas canvas, RecyclerView parent, int top, String tag) {
        paint.setColor(colorTitleBg);
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, paint);
        paint.setColor(colorTitleFont);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(tag, parent.getPaddingLeft() + paddingLeft, top + titleHeight / 2f - (metrics.ascent + metrics.descent) / 2, paint);
    }
}
