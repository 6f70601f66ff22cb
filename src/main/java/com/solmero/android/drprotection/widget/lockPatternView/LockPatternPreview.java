/*
 * A read-only 3x3 preview of a lock pattern, built from nine cell views indexed 0 to 8. The
 * pattern is a list of cell indices. Each change goes through updateCells, which turns every cell
 * off and then turns on each listed index, so order and duplicates do not change the picture. The
 * list passed in is kept by reference and returned as is by getPattern.
 */
package com.solmero.android.drprotection.widget.lockPatternView;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solmero.android.drprotection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockPatternPreview extends FrameLayout {

    private List<View> cells;
    private List<Integer> pattern;

    public LockPatternPreview(@NonNull Context context) {
        this(context, null);
    }

    public LockPatternPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockPatternPreview(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot false and then calling addView attaches the root once, as a
        // direct child of this frame.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.drprotection_layout_gesture_preview, this, false);
        addView(root);

        cells = new ArrayList<>(9);
        // Starts empty so the first updateCells shows every cell off. This list is immutable.
        pattern = Collections.emptyList();

        // List position is the pattern index: vCell0 is index 0 through vCell8 at index 8.
        cells.add(findViewById(R.id.vCell0));
        cells.add(findViewById(R.id.vCell1));
        cells.add(findViewById(R.id.vCell2));
        cells.add(findViewById(R.id.vCell3));
        cells.add(findViewById(R.id.vCell4));
        cells.add(findViewById(R.id.vCell5));
        cells.add(findViewById(R.id.vCell6));
        cells.add(findViewById(R.id.vCell7));
        cells.add(findViewById(R.id.vCell8));

        updateCells();
    }

    private void updateCells() {
        for (View cell : cells) {
            cell.setBackgroundResource(R.drawable.drprotection_gesture_pattern_item_off);
        }

        for (Integer index : pattern) {
            // An index outside 0 to 8 throws IndexOutOfBoundsException, and a null list throws
            // NullPointerException.
            cells.get(index).setBackgroundResource(R.drawable.drprotection_gesture_pattern_demo_on);
        }
    }

    public void clearPattern() {
        // Resets to the shared immutable empty list, so callers must not add to what getPattern
        // returns afterwards.
        pattern = Collections.emptyList();
        updateCells();
    }

    public List<Integer> getPattern() {
        return pattern;
    }

    public void setPattern(List<Integer> pattern) {
        // Later changes to the caller's list are not drawn until setPattern or clearPattern runs
        // updateCells again.
        this.pattern = pattern;
        updateCells();
    }
}
