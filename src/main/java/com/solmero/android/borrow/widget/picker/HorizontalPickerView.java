/*
 * Hosts a horizontal RecyclerView and tracks which item sits centred as the selected one. The
 * content layout is inflated, given a LinearSnapHelper and a PickerLayoutManager, then added to
 * this frame. When scrolling goes idle, the layout manager reports its most opaque child. This
 * view maps that child to its adapter position, stores it in selectedPosition and passes it to the
 * listener. Setting an adapter smooth-scrolls back to the first item and sets the selection to 0
 * at once, without calling the listener.
 */
package com.solmero.android.borrow.widget.picker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solmero.android.borrow.R;

public class HorizontalPickerView extends FrameLayout {
    private RecyclerView recyclerView;
    private PickerLayoutManager layoutManager;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Stays -1 until setAdapter or the first scroll stop sets it.
     */
    private int selectedPosition = -1;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public HorizontalPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public HorizontalPickerView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        // Inflated with attachToRoot false so the view can be added below with explicit
        // match-parent params.
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_horizontal_picker_view_content, this, false);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv);
        // The snap helper settles the item closest to the centre after a fling or drag. This is
        // why the most opaque child at idle is the centred one.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        layoutManager = new PickerLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setOnScrollStopListener(new PickerLayoutManager.onScrollStopListener() {
            @Override
            public void onScrollStop(View view) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                if (viewHolder != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter
                    // changes are pending, and that value is stored and passed on as is.
                    selectedPosition = viewHolder.getAdapterPosition();
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(selectedPosition);
                    }
                }
            }
        });
        // A factor of 0 gives scale = 1 - 0 * ... = 1, so items keep full size. Alpha fading keeps
        // its default, and the scroll-stop choice of the centre item depends on that fading.
        layoutManager.setScaleFactor(0);
        recyclerView.setLayoutManager(layoutManager);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
    }

    public void setAdapter(RecyclerView.Adapter<? extends BaseHolder> adapter){
        recyclerView.setAdapter(adapter);
        resetSelection();
    }

    public void resetSelection(){
        recyclerView.smoothScrollToPosition(0);
        // Set straight away rather than waiting for the scroll to finish, even for an empty
        // adapter. The listener may still fire later when the smooth scroll goes idle.
        selectedPosition = 0;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        onItemSelectedListener = listener;
    }

    public int getCurrentSelectedPosition(){
        return selectedPosition;
    }

    public static class BaseHolder extends RecyclerView.ViewHolder{

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
