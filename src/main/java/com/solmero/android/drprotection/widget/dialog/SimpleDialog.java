/*
 * A dialog that puts a caller-supplied view in place of a placeholder in its layout, beneath up to
 * three buttons. The constructor swaps in the custom view at 80% of the display width, then binds
 * the buttons. Button clicks and the back key are reported through one
 * DialogInterface.OnClickListener, using the standard DialogInterface button constants. getButton
 * uses the same index mapping as CommonDialog.
 */
package com.solmero.android.drprotection.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drprotection.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SimpleDialog extends Dialog implements View.OnClickListener {

    @Res
    private Button btnPositive;
    @Res
    private Button btnNegative;
    @Res
    private Button btnNeutral;

    protected DialogInterface.OnClickListener clickListener;

    private Button[] buttons;

    public SimpleDialog(Context ctx, ViewGroup customLayout) {
        super(ctx, R.style.DR_AlertDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drprotection_dialog_simple);

        // The context is cast to Activity to reach its WindowManager, so it must be an Activity or
        // this throws ClassCastException.
        Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        LinearLayout customHolder = (LinearLayout) findViewById(R.id.layoutCustom);
        ViewGroup parent = (ViewGroup) customHolder.getParent();
        int index = parent.indexOfChild(customHolder);
        // Removing the placeholder and inserting at the same index keeps the custom view where the
        // placeholder sat among its siblings. customLayout must not already have a parent, or
        // addView throws IllegalStateException.
        parent.removeViewAt(index);
        // The width is truncated, not rounded: a 1080 px display gives (int) 864.0 = 864 px.
        parent.addView(customLayout, index, new ViewGroup.LayoutParams((int) (size.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Binding comes after the swap, so the button fields are looked up in the final view tree.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);

        buttons = new Button[]{btnPositive, btnNegative, btnNeutral};
    }

    public SimpleDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public SimpleDialog setButtonText(int whichButton, int resId) {
        getButton(whichButton).setVisibility(View.VISIBLE);
        getButton(whichButton).setText(resId);

        return this;
    }

    public Button getButton(int whichButton) {
        return buttons[-1 - whichButton];
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (clickListener == null) return;

        // Buttons are matched by view id rather than by field reference; the checks are
        // independent, but one view has only one id, so at most one fires.
        if (v.getId() == R.id.btnNegative) clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);

        if (v.getId() == R.id.btnPositive) clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);

        if (v.getId() == R.id.btnNeutral) clickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back key first (normally cancelling the dialog). The listener
        // is then told BUTTON_NEGATIVE, so a back press looks the same as a negative click.
        super.onBackPressed();
        if (clickListener != null) {
            clickListener.onClick(this, Dialog.BUTTON_NEGATIVE);
        }
    }
}
