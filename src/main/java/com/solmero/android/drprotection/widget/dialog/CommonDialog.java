/*
 * A reusable alert-style dialog with an optional title, description and scrolling content, plus up
 * to three buttons whose clicks go to one DialogInterface.OnClickListener. The constructor
 * inflates the layout, binds the views, sizes the window to 80% of the screen width and hides
 * every optional part. Callers then chain setters that reveal only what they fill in. Buttons are
 * addressed by the standard DialogInterface BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL
 * constants, mapped onto the buttons array by getButton.
 */
package com.solmero.android.drprotection.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drprotection.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CommonDialog extends Dialog implements View.OnClickListener {

    @Res
    private ImageView imgIcon;
    @Res
    private TextView txtTitle;
    @Res
    private TextView txtDescription;
    @Res
    private Button btnPositive;
    @Res
    private Button btnNegative;
    @Res
    private Button btnNeutral;
    @Res
    private View layoutTitle;
    @Res
    private TextView txtContent;

    private DialogInterface.OnClickListener clickListener;

    private Button[] buttons;

    public CommonDialog(Context ctx) {
        super(ctx, R.style.DR_AlertDialog);
        setContentView(R.layout.drprotection_common_dialog);
        // Must run before any @Res field is touched below, since the following lines use those
        // fields directly.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));

        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives round(864.0) = 864 px; the height follows the
        // content.
        int dialogWidth = (int) Math.round(screenWidth * 0.8);

        if (getWindow() != null)
            getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // Lets long text scroll inside the TextView itself instead of stretching the dialog.
        txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);

        // These parts start hidden and are shown only by their setters. The positive and negative
        // buttons keep the visibility the layout gives them.
        layoutTitle.setVisibility(View.GONE);
        txtDescription.setVisibility(View.GONE);
        btnNeutral.setVisibility(View.GONE);
        txtContent.setVisibility(View.GONE);

        // The order must match getButton's mapping: positive, negative, neutral.
        buttons = new Button[]{btnPositive, btnNegative, btnNeutral};
    }

    // Body of the dismissing click listener
    static void dismissOnClick(DialogInterface dialog, int which) {
        // The button id is ignored, so any button closes the dialog.
        dialog.dismiss();
    }

    @Override
    public void setTitle(int titleId) {
        txtTitle.setText(titleId);
        // The title area was hidden in the constructor, so setting a title must also reveal it.
        layoutTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
        layoutTitle.setVisibility(View.VISIBLE);
    }

    public CommonDialog setContent(int resourceId) {
        txtContent.setText(resourceId);
        txtContent.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public CommonDialog setButtonText(int whichButton, int resId) {
        // Reveals the button even if setVisibleButtons or the constructor hid it.
        getButton(whichButton).setVisibility(View.VISIBLE);
        getButton(whichButton).setText(resId);

        return this;
    }

    public Button getButton(int whichButton) {
        // Turns the negative DialogInterface constants into array slots: POSITIVE -1 gives 0,
        // NEGATIVE -2 gives 1, NEUTRAL -3 gives 2. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return buttons[-1 - whichButton];
    }

    public CommonDialog setVisibleButtons(int... buttons) {
        // Hides all three buttons first, so only the listed ones end up visible; calling with no
        // arguments hides every button.
        for (Button button : this.buttons)
            button.setVisibility(View.GONE);

        for (int button : buttons) {
            getButton(button).setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // With no listener set, button clicks do nothing, and the dialog does not dismiss itself.
        if (clickListener != null) {
            if (view == btnPositive)
                clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            else if (view == btnNegative)
                clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            else if (view == btnNeutral)
                clickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    /**
     * A stateless listener kept as one shared instance behind a private constructor; it closes
     * whichever dialog it is attached to.
     */
    static final class DismissListener implements DialogInterface.OnClickListener {
        private static final DismissListener instance = new DismissListener();

        private DismissListener() {}

        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            CommonDialog.dismissOnClick(dialog, which);
        }

    }
}
