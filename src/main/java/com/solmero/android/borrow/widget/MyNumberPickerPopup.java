/*
 * Bottom-anchored popup that lets the user pick one string from a list and hands the choice to a
 * callback. Setup inflates the picker layout, wires the confirm and cancel buttons and sizes the
 * window. Callers then supply strings with setValues and open the popup with showAtBottom or
 * showWithDim, which also store the listener. Confirm passes the selected string to the listener
 * before dismissing. showWithDim also lowers the host window's alpha and restores it when the
 * popup closes.
 */
package com.solmero.android.borrow.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;
import com.growingio.android.sdk.agent.VdsAgent;

public class MyNumberPickerPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private MyNumberPicker picker;
    private OnResultListener resultListener;

    public MyNumberPickerPopup(Context context) {
        super(context);
        setup(context);
    }

    public MyNumberPickerPopup(Context context, AttributeSet set) {
        super(context, set);
        setup(context);
    }

    public MyNumberPickerPopup(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_number_picker, null);
            setContentView(contentView);
            picker = (MyNumberPicker) contentView.findViewById(R.id.numberPicker);
            contentView.findViewById(R.id.tvConfirm).setOnClickListener(this::onConfirm);
            contentView.findViewById(R.id.tvCancel).setOnClickListener(this::onCancel);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A third of the screen height: a 1920 px screen gives 640 px.
        setHeight(Utils.instance.getScreenHeight(context) / 3);
        // Outside touches do not close the popup, which leaves the two buttons to do it.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setOutsideTouchable(false);
    }

    private void onConfirm(View view) {
        if (resultListener != null) {
            // setValues fixes the minimum at 0, so the value is an index into the displayed
            // strings: with {"A","B","C"} and value 2 the result is "C".
            String result = picker.getDisplayedValues()[picker.getValue()];
            resultListener.onResult(result);
        }
        dismiss();
    }

    private void onCancel(View view) {
        dismiss();
    }

    public void setValues(String[] values) {
        // Null or empty input is ignored and leaves the picker as it was.
        if (values != null && values.length > 0) {
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setWrapSelectorWheel(false);
            picker.setDisplayedValues(values);
            // Blocking descendant focus keeps the inner text field from taking focus.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            MyNumberPicker.setNumberPickerDividerColorTransparent(context, picker);
        }
    }

    public void showAtBottom(View parent, OnResultListener resultListener) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // GrowingIO tracking hook for PopupWindow.showAtLocation
        if (VdsAgent.isRightClass("com/solmero/android/borrow/widget/MyNumberPickerPopup", "showAtLocation",
                "(Landroid/view/View;III)V", "android/widget/PopupWindow")) {
            VdsAgent.showAtLocation(this, parent, Gravity.BOTTOM, 0, 0);
        }
        // The listener is stored after showing, but it is read only on a confirm click.
        this.resultListener = resultListener;
    }

    public void showWithDim(View parent, Window window, OnResultListener resultListener) {
        setDimAmount(window, 0.5f);
        // Replaces any earlier dismiss listener, and alpha 1 restores full opacity on every
        // dismiss.
        setOnDismissListener(() -> clearDim(window));
        showAtBottom(parent, resultListener);
    }

    private void clearDim(Window window) {
        setDimAmount(window, 1);
    }

    private void setDimAmount(Window window, float amount) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = amount;
        window.setAttributes(lp);
    }

    public interface OnResultListener {

        void onResult(String result);

    }

}
