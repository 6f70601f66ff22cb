/*
 * Shows a single-choice list of text options, with one radio button per string inside a
 * RadioGroup. The constructors inflate the container layout and find the group. setData then
 * replaces the group's children, and the selection methods address the buttons by child position,
 * so indexes follow the order of the strings passed in. Subclasses can swap both layouts through
 * getLayoutId and getItemLayout.
 */
package com.solmero.android.foxtalk.ui.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solmero.android.foxtalk.R;

import java.util.List;

public class ComplaintView extends FrameLayout {
    private RadioGroup radioGroup;

    public ComplaintView(@NonNull Context context) {
        this(context, null);
    }

    public ComplaintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplaintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), getLayoutId(), this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    public void setData(List<String> data) {
        // A null or empty list leaves the existing buttons in place instead of clearing them.
        if (data != null && data.size() > 0) {
            radioGroup.removeAllViews();
            final int size = data.size();

            for (int i = 0; i < size; i++) {
                View v = LayoutInflater.from(getContext()).inflate(getItemLayout(), radioGroup, false);
                // Only an item whose layout root is a RadioButton is added; any other inflated
                // root is dropped.
                if (v instanceof RadioButton) {
                    ((RadioButton) v).setText(data.get(i));
                    radioGroup.addView(v);
                }
            }
        }
    }

    @LayoutRes
    protected int getItemLayout() {
        return R.layout.foxtalk_layout_complaint_item;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.foxtalk_layout_complaint;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not pass down to children, so each button is enabled or disabled as
        // well as the group.
        radioGroup.setEnabled(enabled);
        final int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    public void setItemSelected(int selectedIndex) {
        // Negative or too large indexes are ignored; checking one button in a RadioGroup unchecks
        // the others.
        if (selectedIndex >= 0 && selectedIndex < radioGroup.getChildCount()) {
            View view = radioGroup.getChildAt(selectedIndex);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }
    }

    public void setSelectedLast() {
        int lastIndex = radioGroup.getChildCount() - 1;
        // With no children lastIndex is -1, getChildAt returns null and the instanceof test skips
        // it.
        View view = radioGroup.getChildAt(lastIndex);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    public int getSelectedIndex() {
        final int count = radioGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            if (radioGroup.getChildAt(i) instanceof RadioButton &&
                    ((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
                return i;
            }
        }

        // When nothing is checked the last position is returned, for example 4 with five options,
        // or -1 when the group is empty.
        return count - 1;
    }
}
